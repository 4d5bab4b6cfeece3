/*
 * Wraps the Android update entry, which is null when the data has none.
 */
package com.privenix.privacy.bean

import java.io.Serializable

data class AppUpdateAllBean(
    val android: AppUpdateBean?
) : Serializable
