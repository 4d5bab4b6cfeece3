/*
 * Forwards each intercepted throwable to the error(Throwable) call of the supplied LogService.
 */
package hx.infrastructure.facility.errorinterceptor

import hx.infrastructure.facility.ErrorInterceptor
import hx.infrastructure.facility.LogService

/**
 * 提供错误统计能力
 */
@Deprecated("用途不明确")
class RemoteLogErrorInterceptor(private val errorLogger: LogService) : ErrorInterceptor {

    companion object {
        /**
         * This name constant is public but is not read anywhere in this class.
         */
        const val NAME = "RemoteLogErrorInterceptor"
    }

    override fun interceptError(throwable: Throwable) {
        errorLogger.error(throwable)
    }
}
