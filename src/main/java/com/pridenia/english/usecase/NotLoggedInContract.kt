/*
 * Routes not-logged-in failures from use cases to screens through an event bus. A UseCase
 * implementer calls handleNotLoggedInException to emit the singleton NotLoggedInEvent. A View
 * implementer registers an activity with setupForNotLoggedInException and answers each event by
 * running LogoutUseCase2. unsetForNotLoggedInException removes that activity's observer.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import com.pridenia.english.page.base.BaseActivity
import com.pridenia.english.usecase.user.LogoutUseCase2
import hx.infrastructure.lifecycle.LiveEventBus
import org.koin.android.ext.android.inject

interface NotLoggedInContract {
    interface View {
        fun setupForNotLoggedInException(act: BaseActivity) {
            LiveEventBus.with(NotLoggedInEvent::class)
                .observe(act) { handleNotLoggedIn(act) }
        }

        fun unsetForNotLoggedInException(act: BaseActivity) {
            LiveEventBus.with(NotLoggedInEvent::class)
                .removeObserver(act)
        }

        private fun handleNotLoggedIn(act: BaseActivity) {
            // by inject is lazy, so LogoutUseCase2 is resolved from Koin through the activity only
            // when it is used on the next line, once per event.
            val logoutUseCase by act.inject<LogoutUseCase2>()
            logoutUseCase.execute(act, null, {})
        }
    }

    interface UseCase {
        fun NotLoggedInException.handleNotLoggedInException() {
            LiveEventBus.with(NotLoggedInEvent::class.java)
                .emitEvent(NotLoggedInEvent)
        }
    }

    object NotLoggedInEvent : LiveEventBus.Event
}
