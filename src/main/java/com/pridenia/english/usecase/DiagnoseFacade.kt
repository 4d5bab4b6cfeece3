/*
 * Gives use cases best-effort diagnostic values and error logging by resolving providers from the
 * global Koin context on every access. Any lookup or provider failure yields a fallback instead of
 * throwing.
 */
package com.pridenia.english.usecase

import hx.infrastructure.android.app.AppInfoProvider
import hx.infrastructure.facility.LogService
import org.koin.core.context.KoinContextHandler

object DiagnoseFacade {
    val appVersion: String
        get() {
            // Falls back to 0.0.0 when Koin is not started or AppInfoProvider is not bound.
            return try {
                KoinContextHandler.get().get<AppInfoProvider>().appVersion()
            } catch (_: Exception) {
                "0.0.0"
            }
        }

    val UID: Long
        get() {
            // -1 stands for an unknown user.
            return try {
                KoinContextHandler.get().get<DiagnosticUserInfoProvider>().diagnosticUID
            } catch (e: Exception) {
                -1
            }
        }

    val userName: String
        get() {
            return try {
                KoinContextHandler.get().get<DiagnosticUserInfoProvider>().diagnosticUserName
            } catch (e: Exception) {
                "Unknown Name"
            }
        }

    fun handleDiagnoseError(throwable: Throwable) {
        // Logging failures are swallowed, so reporting an error never throws from inside an error
        // callback.
        try {
            KoinContextHandler.get().get<LogService>().error(throwable)
        } catch (_: Exception) {

        }
    }
}
