/*
 * Shared string constants: the intent extra key for user authorization and the names of the three
 * environments.
 */
package com.privenix.privacy.constant

object PrivacyConst {

    const val KEY_USER_AUTHORIZATION = "key_user_authorization"

    const val ENVIRONMENT_PRODUCT = "product"
    const val ENVIRONMENT_BETA = "beta"
    const val ENVIRONMENT_DEVELOP = "develop"

}
