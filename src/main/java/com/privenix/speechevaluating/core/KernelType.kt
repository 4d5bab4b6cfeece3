package com.privenix.speechevaluating.core

import com.privenix.speechevaluating.bean.Mode

abstract class KernelType(open var service: Mode) {
    /**
     * Core type string, passed through LanvatiaParamsUtils.transformKernelType before starting the
     * engine.
     */
    abstract val value: String
}
