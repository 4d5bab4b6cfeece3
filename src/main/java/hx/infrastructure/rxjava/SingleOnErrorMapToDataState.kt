/*
 * Maps a Single<T> to a Single<DataState<out T>> that succeeds either way. A value v arrives as
 * DataState.Success(v), and an error e is handed to the mapper and arrives as
 * DataState.Failure(mapper(e)). Only a non-fatal exception thrown during that step becomes
 * onError, as a CompositeException holding e and then the thrown exception; fatal ones are
 * rethrown.
 */
package hx.infrastructure.rxjava

import hx.infrastructure.collection.DataState
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function

/**
 * 当[Single]出现错误时，会调用[Function]转换错误并以[DataState.Failure]发出；若转换时出错，则将两个错误封装成为异常 [CompositeException]
 */
class SingleOnErrorMapToDataState<T : Any, R : Throwable>(
        internal val source: SingleSource<out T>,
        internal val mapper: Function<Throwable, R>
) : Single<DataState<out T>>() {

    override fun subscribeActual(s: SingleObserver<in DataState<out T>>) {
        source.subscribe(MapSingleObserver(s))
    }

    internal inner class MapSingleObserver(
            private val s: SingleObserver<in DataState<out T>>
    ) : SingleObserver<T> {

        override fun onSubscribe(d: Disposable) {
            s.onSubscribe(d)
        }

        /**
         * T is bounded by Any, so the wrapped value is never null.
         */
        override fun onSuccess(value: T) {
            s.onSuccess(DataState.Success(value))
        }

        override fun onError(e: Throwable) {
            try {
                s.onSuccess(
                        DataState.Failure(
                                mapper.apply(e)
                        )
                )
            } catch (ex: Throwable) {
                Exceptions.throwIfFatal(ex)
                s.onError(CompositeException(e, ex))
            }

        }
    }
}
