/*
 * Holds the main mode, initially VideoOnly, and an openCamera flag that CameraFragment observes to
 * open or close its camera.
 */
package com.pridenia.english.page.main

import com.pridenia.english.page.base.BaseViewModel

class MainViewModel : BaseViewModel() {

    val mode = VmLiveData(MainFragment.Mode.VideoOnly)
    val openCamera = VmLiveData<Boolean>()

    fun openCamera() { setValue(openCamera, true) }
    fun closeCamera() { setValue(openCamera, false) }

    fun setMode(mode: MainFragment.Mode) {
        setValue(this.mode, mode)
    }
}
