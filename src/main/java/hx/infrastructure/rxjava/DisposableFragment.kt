/*
 * Holds a fragment's subscriptions in one CompositeDisposable, added with + and disposed in
 * onDestroy, so they outlast onDestroyView. GlobalDisposableGetter gives its implementers an
 * extension that returns the same container.
 */
package hx.infrastructure.rxjava

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DisposableFragment : Fragment {

    private val gCompositeDisposable = CompositeDisposable()

    constructor() : super()

    constructor(@LayoutRes id: Int) : super(id)

    protected operator fun plus(d: Disposable) {
        gCompositeDisposable.add(d)
    }

    override fun onDestroy() {
        super.onDestroy()
        gCompositeDisposable.dispose()
    }

    /**
     * 通过扩展函数获取内部的[CompositeDisposable]
     */
    interface GlobalDisposableGetter {

        /**
         * Disposing the returned container ends every subscription the fragment has added.
         */
        fun DisposableFragment.getGlobalDisposable() = gCompositeDisposable
    }
}
