/*
 * Pairs the service and privacy protocol entries, and either one may be null.
 */
package com.privenix.privacy.bean

import java.io.Serializable

data class AppUpdateBean(val service: AppProtocolBean?, val privacy: AppProtocolBean?) :
    Serializable
