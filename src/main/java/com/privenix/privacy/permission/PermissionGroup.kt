/*
 * Lists the Permission constants in each group. The array is only a constructor parameter, not a
 * property, so it cannot be read back from a constant.
 */
package com.privenix.privacy.permission

enum class PermissionGroup(elements: Array<Permission>) {

	CAMERA(arrayOf(Permission.CAMERA)),

	LOCATION(arrayOf(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)),

	MICROPHONE(arrayOf(Permission.RECORD_AUDIO)),

	PHONE(
		arrayOf(
			Permission.READ_PHONE_STATE,
			Permission.CALL_PHONE,
			Permission.READ_CALL_LOG,
			Permission.WRITE_CALL_LOG
		)
	),

	STORAGE(arrayOf(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE));

}
