/*
 * Declares a single share action taking popup text and dialog text.
 */
package com.lanlerel.platformlib.interfaces;

public interface ShareInterface
{
	void share(String popupText, String dialogText);
}
