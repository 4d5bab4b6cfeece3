/*
 * Wraps a Single so that subscription and success pass straight through, while an error is
 * replaced by the mapper's result before it reaches the downstream observer. Each subscriber gets
 * its own MapSingleObserver, which forwards to that subscriber.
 */
package hx.infrastructure.rxjava

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function

/**
 * 当[Single]出现错误时，会调用[Function]转换错误；若转换时出错，则将两个错误封装成为异常 [CompositeException]
 */
class SingleOnErrorMap<T>(internal val source: SingleSource<out T>, internal val mapper: Function<Throwable, out Throwable>) : Single<T>() {

    override fun subscribeActual(s: SingleObserver<in T>) {
        source.subscribe(MapSingleObserver(s))
    }

    internal inner class MapSingleObserver(private val s: SingleObserver<in T>) : SingleObserver<T> {

        override fun onSubscribe(d: Disposable) {
            s.onSubscribe(d)
        }

        override fun onSuccess(value: T & Any) {
            s.onSuccess(value)
        }

        override fun onError(e: Throwable) {
            try {
                // 获得转换后的错误对象
                val ret = mapper.apply(e)

                s.onError(ret)
            } catch (ex: Throwable) {
                // Errors that Exceptions.throwIfFatal judges fatal are rethrown here rather than
                // delivered. Any other failure of the mapper is sent downstream together with the
                // original error, the original first.
                Exceptions.throwIfFatal(ex)
                s.onError(CompositeException(e, ex))
            }

        }
    }
}
