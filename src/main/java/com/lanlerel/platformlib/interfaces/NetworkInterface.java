/*
 * Declares a connectivity check tied to a callback id, opening a web page, and opening mail
 * prefilled.
 */
package com.lanlerel.platformlib.interfaces;

public interface NetworkInterface
{
	void checkInternetConnection(int callbackId);
	void showWebPage(String url);
	void showMailAppWithParams(final String recipient, final String subject, final String message);
}
