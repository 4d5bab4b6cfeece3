/*
 * Builds the list shown on the permission screen. The groups from PermissionManager are read on
 * the IO scheduler and delivered on the main thread. An album group may be added, and then the
 * list is posted to permissions. The subscription is handed to the base class through plus.
 */
package com.privenix.privacy.permission.list

import androidx.lifecycle.MutableLiveData
import com.privenix.privacy.BasePrivacyViewModel
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.bean.PermissionGroupBean
import com.privenix.privacy.permission.Permission
import com.privenix.privacy.permission.PermissionGroup
import com.privenix.privacy.permission.PermissionManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PermissionListViewModel: BasePrivacyViewModel() {

    /**
     * Only set on the main thread, from handlerPermissionList.
     */
    val permissions = MutableLiveData<List<PermissionGroupBean>>()

    fun queryPermissionList() {
        Observable.create<List<PermissionGroupBean>> {
            it.onNext(PermissionManager.getPermissionManagerList())
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<PermissionGroupBean>>{
                override fun onSubscribe(d: Disposable) {
                    plus(d)
                }
                override fun onNext(t: List<PermissionGroupBean>) {
                    // Copied to a mutable list because an album group may be inserted.
                    handlerPermissionList(t.toMutableList())
                }
                override fun onError(e: Throwable) {
                    // The error is only printed, and permissions keeps its previous value, or none
                    // if this is the first load.
                    e.printStackTrace()
                }
                override fun onComplete() {

                }
            })
    }

    private fun handlerPermissionList(list: MutableList<PermissionGroupBean>) {
        val containsStorage = list.any { it.key == PermissionGroup.STORAGE.name }
        val needAlbum = PrivacyManager.permissionConfig.isNeedAlbum
        // Insert an album group right before the storage group
        if (containsStorage && needAlbum) {
            // The album group asks for external storage read and write, so its row's state
            // reflects those two grants.
            val permission = PermissionGroupBean(
                "ALBUM",
                "相册权限",
                "实现相册中图片或视频的取用与上传",
                "我们将在您开启相册权限后访问您的相册（图片库/视频库），帮助您实现手机上的图片、视频的取用与上传，便于您进行头像更新、作业上传、反馈问题时提供图片证明。",
                mutableSetOf(
                    Permission.READ_EXTERNAL_STORAGE.key,
                    Permission.WRITE_EXTERNAL_STORAGE.key
                )
            )
            // The containsStorage check means the index is never -1 here. For example, [CAMERA,
            // STORAGE, LOCATION] gives index 1, and the list becomes [CAMERA, ALBUM, STORAGE,
            // LOCATION].
            val storageIndex = list.indexOfFirst { it.key == PermissionGroup.STORAGE.name }
            list.add(storageIndex, permission)
        }

        // Publishes a read-only copy, detached from the list that was just modified.
        permissions.value = list.toList()
    }


}
