/*
 * Declares a dialog with ok, cancel and intermediate button labels, answered under callbackId.
 */
package com.lanlerel.platformlib.interfaces;

public interface MessageBoxInterface
{
	void show
	(
		final int cancelable,
		final String title,
		final String message, 
		final String okButtonName,
		final String cancelButtonName,
		final String intermediateButtonName, 
		final int callbackId
	);
}
