/*
 * Runs each use case's Single through shared handling before callers see it. execute(params) adds
 * not-logged-in handling, defaultSchedulers and a diagnostic message built from app version, use
 * case ID and user ID. The callback overloads subscribe that Single into a CompositeDisposable,
 * given directly or taken from a view model, activity or fragment. They also log each error
 * through DiagnoseFacade and hand callers the origin of a DiagnosticThrowable.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import hx.infrastructure.rxjava.DisposableActivity
import hx.infrastructure.rxjava.DisposableFragment
import hx.infrastructure.rxjava.DisposableViewModel
import hx.infrastructure.rxjava.defaultSchedulers
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.observers.ConsumerSingleObserver

/**
 * Subclasses supply only doExecute and getDiagnosticID; execute(params) is final, so every caller
 * path gets the same wrapping.
 */
abstract class BaseUseCase2<P, T> : UseCase2<P, T>(),
    ThrowableWrapperMixin,
    UniformResponseTransformMixin,
    SimpleResponseTransformMixin,
    DisposableViewModel.GlobalDisposableGetter,
    DisposableActivity.GlobalDisposableGetter,
    DisposableFragment.GlobalDisposableGetter,
    NotLoggedInContract.UseCase {

    /**
     * Adapts plain lambdas into a ConsumerSingleObserver for the parent's lifecycle-bound execute.
     */
    fun execute(lifecycle: CompositeDisposable,
                params: P,
                onSuccess: (T) -> Unit,
                onError: ((Throwable) -> Unit)? = null) {
        // Every error is logged first, even when onError is null; a DiagnosticThrowable is
        // unwrapped so callers can match on the original exception type, such as
        // NotLoggedInException.
        val wrappedOnError: (Throwable) -> Unit = { error: Throwable ->
            DiagnoseFacade.handleDiagnoseError(error)
            if (error is DiagnosticThrowable) {
                onError?.invoke(error.origin)
            } else {
                onError?.invoke(error)
            }
        }
        execute(lifecycle, params,
            ConsumerSingleObserver(Consumer(onSuccess), Consumer(wrappedOnError))
        )
    }

    /**
     * Uses the owner's global CompositeDisposable as the lifecycle; the activity and fragment
     * overloads below do the same.
     */
    fun execute(lifecycleOwner: DisposableViewModel,
                params: P,
                onSuccess: (T) -> Unit,
                onError: ((Throwable) -> Unit)? = null) {
        execute(lifecycleOwner.getGlobalDisposable(), params, onSuccess, onError)
    }

    fun execute(lifecycleOwner: DisposableActivity,
                params: P,
                onSuccess: (T) -> Unit,
                onError: ((Throwable) -> Unit)? = null) {
        execute(lifecycleOwner.getGlobalDisposable(), params, onSuccess, onError)
    }

    fun execute(lifecycleOwner: DisposableFragment,
                params: P,
                onSuccess: (T) -> Unit,
                onError: ((Throwable) -> Unit)? = null) {
        execute(lifecycleOwner.getGlobalDisposable(), params, onSuccess, onError)
    }

    /**
     * doOnError only observes, so after handleGlobalError runs the error still travels on to the
     * subscriber.
     */
    final override fun execute(params: P): Single<T> {
        return doExecute(params)
            .doOnError {
                handleGlobalError(it)
            }.defaultSchedulers()
            .lazyWrapDiagnosticMsg {
                getDiagnosticMsg(params)
            }
    }

    /**
     * Only NotLoggedInException triggers an action; other errors pass through untouched.
     */
    private fun handleGlobalError(throwable: Throwable) {
        if (throwable is NotLoggedInException) {
            throwable.handleNotLoggedInException()
        }
    }

    /**
     * Runs another use case's raw doExecute without its global error handling, schedulers or
     * diagnostic wrapping, so it can be composed inside this doExecute and the outer execute
     * applies them once.
     */
    fun <P1, T1> BaseUseCase2<P1, T1>.nest(params: P1): Single<T1> {
        return doExecute(params)
    }

    protected abstract fun doExecute(params: P): Single<T>

    /**
     * Identifies the use case in diagnostic messages.
     */
    protected abstract fun getDiagnosticID(): String

    protected open fun getDiagnosticMsg(params: P): String {
        val uid = DiagnoseFacade.UID
        return "App-Version: ${DiagnoseFacade.appVersion} | UseCase-ID: ${getDiagnosticID()} | UID: $uid"
    }
}
