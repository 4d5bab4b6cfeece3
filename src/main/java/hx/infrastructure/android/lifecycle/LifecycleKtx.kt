package hx.infrastructure.android.lifecycle

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Runs [call] right away when resumed, otherwise on the next resume.
 * A non-null [callKey] keeps the same call from being queued more than once.
 */
@Synchronized
fun LifecycleOwner.ensureLifecycle(callKey: String? = null, call: () -> Unit) {
    val lifecycle = this.lifecycle
    // DESTROYED sorts below INITIALIZED, so an owner that is destroyed or not yet created neither
    // runs nor queues the call.
    if (lifecycle.currentState <= Lifecycle.State.INITIALIZED) {
        return
    }

    // An owner that is neither a FragmentActivity nor a Fragment attached to one throws here.
    val activity =
        (this as? Fragment)?.let {
            (it.activity ?: it.context as? FragmentActivity)
        } ?: (this as? FragmentActivity) ?: throw Exception()

    val supportFragmentManager = activity.supportFragmentManager

    fun addResumeObserver() {
        lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onResume(owner: LifecycleOwner) {
                call()
                // The observer removes itself, so each queued call runs at most once. Clearing the
                // key afterwards lets a later call with that key queue again.
                lifecycle.removeObserver(this)
                if (callKey != null) {
                    (supportFragmentManager.findFragmentByTag(LifecycleCallbackStoreFragment.TAG) as? LifecycleCallbackStoreFragment)?.removeCallback(
                        callKey
                    )
                }
            }

        })
    }

    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            call()
        } else {
            ((this as? Activity) ?: (this as? Fragment)?.activity
            ?: (this as? Fragment)?.context as? Activity)?.runOnUiThread(call)
        }
    } else activity.runOnUiThread {
        // The observer and the fragment are added on the main thread, as the lifecycle and the
        // fragment manager require; off it, this runs once the main thread takes it up.
        if (callKey != null) {
            var fgt =
                supportFragmentManager.findFragmentByTag(LifecycleCallbackStoreFragment.TAG) as? LifecycleCallbackStoreFragment
            if (fgt == null) {
                fgt = LifecycleCallbackStoreFragment()
                // The fragment is committed now so the next call finds it by tag, even after state
                // has been saved.
                supportFragmentManager.beginTransaction()
                    .add(fgt, LifecycleCallbackStoreFragment.TAG)
                    .commitNowAllowingStateLoss()
                fgt.markCallback(callKey)
                addResumeObserver()
            } else {
                // A marked key means an observer is already pending, so the repeat call is dropped
                // rather than queued again.
                if (!fgt.containCallback(callKey)) {
                    fgt.markCallback(callKey)
                    addResumeObserver()
                }
            }
        } else {
            addResumeObserver()
        }
    }
}
