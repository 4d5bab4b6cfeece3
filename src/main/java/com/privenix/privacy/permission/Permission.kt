/*
 * Ties each Android manifest permission string used here to the PermissionGroup it belongs to.
 */
package com.privenix.privacy.permission

import android.Manifest

/**
 * key holds the Manifest.permission string passed to the system. group names the group constant,
 * and PermissionGroup lists the same constants in the other direction.
 */
enum class Permission(val key: String, val group: PermissionGroup) {

	// group : CAMERA
	CAMERA(Manifest.permission.CAMERA, PermissionGroup.CAMERA),

	// group : LOCATION
	ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, PermissionGroup.LOCATION),
	ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, PermissionGroup.LOCATION),

	// group : MICROPHONE
	RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, PermissionGroup.MICROPHONE),

	// group : PHONE
	READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, PermissionGroup.PHONE),
	CALL_PHONE(Manifest.permission.CALL_PHONE, PermissionGroup.PHONE),
	READ_CALL_LOG(Manifest.permission.READ_CALL_LOG, PermissionGroup.PHONE),
	WRITE_CALL_LOG(Manifest.permission.WRITE_CALL_LOG, PermissionGroup.PHONE),

	// group : STORAGE
	READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionGroup.STORAGE),
	WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionGroup.STORAGE);

}
