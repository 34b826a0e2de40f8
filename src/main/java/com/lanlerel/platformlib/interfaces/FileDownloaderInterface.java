package com.lanlerel.platformlib.interfaces;

public interface FileDownloaderInterface
{
	void backgroundDownloadToFile(String remoteUrl, String backgroundFileName);
	void backgroundDownloadCancel(long downloadId);
	void backgroundDownloadQuery(int callbackId);
	void cancelDownload(int id);
	void downloadToFile(String remoteUrl, String localPath, String localFileName, int timeout, int callbackId);
	void downloadToStream(String remoteUrl, String outputFilePath, String outputFileName, int callbackId);
	void downloadToMemory(String remoteUrl, String eTag, int callbackId);
	void downloadToMemoryByteArray(String remoteUrl, byte[] dataBuffer, int callbackId);
	void downloadPicture(String remoteUrl, int callbackId);
}
