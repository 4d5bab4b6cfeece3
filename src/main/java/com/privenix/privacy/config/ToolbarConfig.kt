package com.privenix.privacy.config

/**
 *
 * @param navigationIconRes 默认0
 */
class ToolbarConfig(val navigationIconRes: Int = 0)
