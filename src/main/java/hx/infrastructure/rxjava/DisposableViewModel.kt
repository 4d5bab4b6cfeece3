/*
 * Ties subscriptions added with + to the ViewModel's lifetime, so they survive configuration
 * changes and are disposed together in onCleared.
 */
package hx.infrastructure.rxjava

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DisposableViewModel : ViewModel() {

    private val gCompositeDisposable = CompositeDisposable()

    protected operator fun plus(d: Disposable) {
        gCompositeDisposable.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // After clearing, any further addition is disposed immediately.
        gCompositeDisposable.dispose()
    }

    /**
     * 通过扩展函数获取内部的[CompositeDisposable]
     */
    interface GlobalDisposableGetter {

        fun DisposableViewModel.getGlobalDisposable() = gCompositeDisposable
    }
}
