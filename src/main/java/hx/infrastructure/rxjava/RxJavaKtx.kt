/*
 * Holds shorthands for threading and click throttling. The default variants subscribe on the io
 * pool and the compute variant on the computation pool, and all of them deliver results on the
 * Android main thread.
 */
package hx.infrastructure.rxjava

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

fun <T> Single<T>.defaultSchedulers() = this
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

fun <T> Observable<T>.defaultSchedulers() =
        this.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

/**
 * throttleFirst passes the first item and then drops the rest for 500 ms, so taps at 0, 200 and
 * 600 ms yield two items.
 */
fun <T> Observable<T>.preventRapidlyClick(): Observable<T> =
        this.throttleFirst(500, TimeUnit.MILLISECONDS)

fun <T> Single<T>.computeSchedulers() = this
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.computation())
