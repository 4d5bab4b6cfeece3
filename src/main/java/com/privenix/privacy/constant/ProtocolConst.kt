/*
 * Shared preference keys for the stored protocol versions, protocol addresses and the user's
 * agreement flag, plus integer codes that tell service protocols (1) from privacy protocols (2).
 */
package com.privenix.privacy.constant

/**
 * All members are compile-time constants and are inlined where used, so renaming a key string
 * leaves values saved under the old key unread.
 */
object ProtocolConst {

    /**
     * 最新隐私协议版本
     */
    const val PREFERENCE_NEWEST_PRIVACY_VERSION = "preference_agree_privacy_version"

    /**
     * 最新服务协议版本
     */
    const val PREFERENCE_NEWEST_SERVICE_VERSION = "preference_agree_service_version"

    /**
     * 隐私协议对应的oss地址
     */
    const val PREFERENCE_OSS_PRIVACY_PROTOCOL = "preference_oss_privacy_protocol"

    /**
     * 服务协议对应的oss地址
     */
    const val PREFERENCE_OSS_SERVICE_PROTOCOL = "preference_oss_service_protocol"

    /**
     * 用户是否同意该协议
     */
    const val PREFERENCE_USER_IS_AGREE_PROTOCOL = "key_user_agree_protocol"

    /**
     * 协议类型 - 服务
     */
    const val TYPE_SERVICE_PROTOCOL = 1

    /**
     * 协议类型 - 隐私
     */
    const val TYPE_PRIVACY_PROTOCOL = 2

}
