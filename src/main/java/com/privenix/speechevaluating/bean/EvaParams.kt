/*
 * Bundles the user, core type, reference text and audio path for one evaluation.
 */
package com.privenix.speechevaluating.bean

import com.privenix.speechevaluating.core.KernelType

data class EvaParams(
    val userInfo: UserInfo,
    val coreType: KernelType?,
    val document: String?,
    val path: String?,
)
