package com.privenix.privacy.config

/**
 *
 * @param isNeedAlbum 是否需要 相册 权限
 */
class PermissionConfig(val isNeedAlbum: Boolean)
