/*
 * Returns the text after a name's last dot, so "a.tar.gz" gives "gz" and "readme" gives "readme".
 */
package com.lanlerel.platformlib.common.utils;

public class FileUtils
{
	public static String getFileExtension(String fileName)
	{
		String[] data = fileName.split("\\.");
		
		if (data.length == 0)
			return fileName;
		
		return data[data.length - 1];
	}
}
