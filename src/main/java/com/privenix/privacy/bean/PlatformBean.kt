/*
 * Carries a single platform code as a plain Int.
 */
package com.privenix.privacy.bean

import java.io.Serializable

data class PlatformBean(val platform: Int) : Serializable
