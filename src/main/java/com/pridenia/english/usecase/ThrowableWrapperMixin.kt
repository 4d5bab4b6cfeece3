/*
 * Attaches a diagnostic message to errors by wrapping a Throwable in DiagnosticThrowable, which
 * keeps the original as its cause argument, either directly or on a Single's error path.
 */
package com.pridenia.english.usecase

import hx.infrastructure.rxjava.SingleOnErrorMap

import io.reactivex.Single
import io.reactivex.functions.Function

interface ThrowableWrapperMixin {
    fun Throwable.wrapDiagnosticMsg(msg: String): DiagnosticThrowable =
        DiagnosticThrowable(msg, this)

    fun <T> Single<T>.wrapDiagnosticMsg(msg: String): Single<T> =
        SingleOnErrorMap(this, Function<Throwable, Throwable> { throwable -> throwable.wrapDiagnosticMsg(msg) })

    /**
     * getMsg runs inside the mapper, so the message is built only when an error is mapped, not
     * when the Single is assembled.
     */
    fun <T> Single<T>.lazyWrapDiagnosticMsg(getMsg: () -> String): Single<T> =
        SingleOnErrorMap(this, Function<Throwable, Throwable> { throwable -> throwable.wrapDiagnosticMsg(getMsg()) })
}
