/*
 * Declares queries about the running app's build, package, name, version and pause time, plus
 * restart and rating actions.
 */
package com.lanlerel.platformlib.interfaces;

public interface AppInterface
{
	boolean isAmazonBuild();
	String getPackageName();
	String getApplicationName();
	String getVersionString();
	int getVersionCode();
	int getTimeElapsedInPause();
	void restartGame();
	void rateApp();
}
