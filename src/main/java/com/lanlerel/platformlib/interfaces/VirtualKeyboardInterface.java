package com.lanlerel.platformlib.interfaces;

public interface VirtualKeyboardInterface
{
	void show(String defaultText, String hintText, int hintColor, int inputType, boolean multiLine, int callbackId);
	void hide();
}
