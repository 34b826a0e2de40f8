/*
 * Declares the download operations a platform provides: fetching a URL into a file, a stream,
 * memory or a picture, with background downloads queried and cancelled separately.
 */
package com.lanlerel.platformlib.interfaces;

public interface FileDownloaderInterface
{
	void backgroundDownloadToFile(String remoteUrl, String backgroundFileName);
	/**
	 * Background downloads are cancelled by a long id, while cancelDownload below takes an int id.
	 */
	void backgroundDownloadCancel(long downloadId);
	void backgroundDownloadQuery(int callbackId);
	void cancelDownload(int id);
	void downloadToFile(String remoteUrl, String localPath, String postData, int offset, int callbackId);
	void downloadToStream(String remoteUrl, String headers, String postData, int callbackId);
	void downloadToMemory(String remoteUrl, String postData, int callbackId);
	void downloadToMemoryByteArray(String remoteUrl, byte[] postData, int callbackId);
	void downloadPicture(String remoteUrl, int callbackId);
}
