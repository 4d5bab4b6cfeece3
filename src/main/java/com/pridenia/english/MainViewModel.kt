package com.pridenia.english

import androidx.lifecycle.LiveData
import com.pridenia.english.audio.AudioPlayerManager
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.page.base.BaseViewModel
import com.pridenia.english.page.update.UpdateActivity
import com.pridenia.english.usecase.CheckUpdateUseCase
import com.pridenia.english.usecase.GetStringUseCase
import org.koin.core.component.inject
import timber.log.Timber

/** MainActivity's view model: the game's sounds, remote JSON, the update check and the consent. */
class MainViewModel : BaseViewModel() {
    val audioPlayerManager = AudioPlayerManager()

    private val getStringUseCase by inject<GetStringUseCase>()
    private val checkUpdateUseCase by inject<CheckUpdateUseCase>()
    private val appDataPrefs by inject<AppDataPrefs>()

    private val string = VmLiveData<String?>()

    /** The body of the last [getString] request. */
    fun getString(): LiveData<String?> = string

    fun getString(url: String) {
        getStringUseCase.execute(this, url, { setValue(string, it) }, { Timber.e(it, "getString: $url") })
    }

    /** Keeps the server's update info, which the game's update check reads. */
    fun checkUpdate() {
        checkUpdateUseCase.execute(this, Unit, { UpdateActivity.updateInfo = it }, { Timber.e(it, "checkUpdate") })
    }

    fun agreePolicy() {
        appDataPrefs.protocolAccepted = true
    }
}
