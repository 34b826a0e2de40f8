/*
 * Declares showing a text-entry keyboard, answered under callbackId, and hiding it.
 */
package com.lanlerel.platformlib.interfaces;

public interface VirtualKeyboardInterface
{
	void show(String captionText, String defaultText, int lines, int maxCharacters, boolean cancelable, int callbackId);
	void hide();
}
