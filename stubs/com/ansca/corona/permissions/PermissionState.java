/*
 * Stand-in for the Corona engine's PermissionState.
 */
package com.ansca.corona.permissions;

public enum PermissionState {
	GRANTED, DENIED
}
