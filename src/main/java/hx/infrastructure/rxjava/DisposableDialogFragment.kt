/*
 * Collects subscriptions added with + in one CompositeDisposable and disposes them in onDestroy,
 * so they live as long as the whole fragment rather than only its view.
 */
package hx.infrastructure.rxjava

import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DisposableDialogFragment : DialogFragment() {

    private val gCompositeDisposable = CompositeDisposable()

    protected operator fun plus(d: Disposable) {
        gCompositeDisposable.add(d)
    }

    override fun onDestroy() {
        super.onDestroy()
        gCompositeDisposable.dispose()
    }
}
