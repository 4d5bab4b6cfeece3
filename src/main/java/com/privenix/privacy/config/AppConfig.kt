/*
 * Immutable app settings; the user source defaults to UserSource.HXX when omitted.
 */
package com.privenix.privacy.config

import com.privenix.privacy.constant.UserSource

class AppConfig(
    val platform: Int,
    val appName: String,
    val updateUrl: String,
    val source: UserSource = UserSource.HXX
)
