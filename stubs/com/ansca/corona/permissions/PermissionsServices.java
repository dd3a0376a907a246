/*
 * Stand-in for the Corona engine's PermissionsServices: whether this app holds a permission.
 */
package com.ansca.corona.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsServices {
	private final Context fContext;

	public PermissionsServices(Context context) {
		fContext = context;
	}

	public PermissionState getPermissionStateFor(String permission) {
		return fContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
				? PermissionState.GRANTED : PermissionState.DENIED;
	}
}
