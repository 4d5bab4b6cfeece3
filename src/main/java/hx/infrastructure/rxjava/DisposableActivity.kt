/*
 * Gives an activity one CompositeDisposable that collects subscriptions through the + operator and
 * disposes them all when the activity is destroyed. Implementers of GlobalDisposableGetter get an
 * extension that reaches the same container.
 */
package hx.infrastructure.rxjava

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 整个Activity的生命周期
 */
abstract class DisposableActivity : AppCompatActivity {

    private val gCompositeDisposable = CompositeDisposable()

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    protected operator fun plus(d: Disposable) {
        gCompositeDisposable.add(d)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the container is disposed, anything added to it later is disposed at once.
        gCompositeDisposable.dispose()
    }

    /**
     * 通过扩展函数获取内部的[CompositeDisposable]
     */
    interface GlobalDisposableGetter {

        fun DisposableActivity.getGlobalDisposable() = gCompositeDisposable
    }
}
