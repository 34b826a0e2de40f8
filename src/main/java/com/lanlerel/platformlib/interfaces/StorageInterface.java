package com.lanlerel.platformlib.interfaces;

public interface StorageInterface
{
	String getInternalStoragePath();
	String getExternalStoragePath();
	String getApkExpansionPath();
	String getApkExpansionMainFilePath(boolean mustExist);
	String getApkExpansionPatchFilePath(boolean mustExist);
	long getInternalStorageFreeSpace();
	long getExternalStorageFreeSpace();
}
