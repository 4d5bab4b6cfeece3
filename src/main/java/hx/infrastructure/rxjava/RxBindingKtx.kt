/*
 * Turns a view's clicks into an Observable; by default only the first click in each 500 ms window
 * passes.
 */
package hx.infrastructure.rxjava

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable

fun View.clicks(preventRapidlyClick: Boolean = true): Observable<Any> {
    val click = RxView.clicks(this)
    return if (preventRapidlyClick) click.preventRapidlyClick() else click
}
