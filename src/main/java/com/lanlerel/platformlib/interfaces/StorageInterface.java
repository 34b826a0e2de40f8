/*
 * Declares lookups of storage paths, APK expansion file paths and free space for internal and
 * external storage.
 */
package com.lanlerel.platformlib.interfaces;

public interface StorageInterface
{
	String getInternalStoragePath();
	String getExternalStoragePath();
	String getApkExpansionPath();
	String getApkExpansionMainFilePath(boolean full);
	String getApkExpansionPatchFilePath(boolean full);
	long getInternalStorageFreeSpace();
	long getExternalStorageFreeSpace();
}
