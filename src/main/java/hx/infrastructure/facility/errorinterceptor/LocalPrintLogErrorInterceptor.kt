/*
 * Handles an intercepted throwable only by printing its stack trace, without rethrowing it.
 */
package hx.infrastructure.facility.errorinterceptor

import hx.infrastructure.facility.ErrorInterceptor

/**
 * 使用标准错误输出方式将错误信息打印出来
 */
@Deprecated("用途不明确")
class LocalPrintLogErrorInterceptor : ErrorInterceptor {

    override fun interceptError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
