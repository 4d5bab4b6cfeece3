/*
 * Lets you write composite + d to add d; it returns Unit, so calls cannot be chained.
 */
package hx.infrastructure.rxjava

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plus(d: Disposable) {
    add(d)
}
