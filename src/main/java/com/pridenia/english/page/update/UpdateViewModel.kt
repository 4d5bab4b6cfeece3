/*
 * Runs the update check and the APK download through injected use cases. Each outcome is published
 * as a pair of live values, one for the result and one for the error. A success sets the result
 * and clears the error, and a failure does the reverse.
 */
package com.pridenia.english.page.update

import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.page.base.BaseViewModel
import com.pridenia.english.usecase.CheckUpdateUseCase
import com.pridenia.english.usecase.DownloadApkUseCase
import org.koin.core.component.inject

class UpdateViewModel : BaseViewModel() {
    private val downloadApkUseCase by inject<DownloadApkUseCase>()
    private val checkUpdateUseCase by inject<CheckUpdateUseCase>()

    val updateInfo = VmLiveData<CommonService.UpdateInfo>()
    val checkUpdateError = VmLiveData<Throwable>()
    val apkFilePath = VmLiveData<String>()
    val downloadError = VmLiveData<Throwable>()

    /**
     * Holds the last successful check result; unlike updateInfo, it is not cleared when a later
     * check fails.
     */
    var data: CommonService.UpdateInfo? = null

    fun checkUpdate() {
        checkUpdateUseCase.execute(
                this, Any(),
                onSuccess = {
                    data = it
                    updateInfo.value = it
                    checkUpdateError.value = null
                }, onError = {
            updateInfo.value = null
            checkUpdateError.value = it
        })
    }

    fun download(url: String) {
        downloadApkUseCase.execute(
                this, url,
                onSuccess = {
                    apkFilePath.value = it
                    downloadError.value = null
                }, onError = {
            apkFilePath.value = null
            downloadError.value = it
        })
    }
}
