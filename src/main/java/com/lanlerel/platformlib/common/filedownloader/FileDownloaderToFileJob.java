/*
 * Writes an HTTP response body into a file starting at a given byte offset, then reports the
 * outcome to native code by callback id. It sends no extra headers. OnStart opens the file, each
 * chunk is written at the current position, and OnFinished closes the file and maps the result to
 * RESULT_OK, RESULT_CANCELLED or RESULT_ERROR.
 */
package com.lanlerel.platformlib.common.filedownloader;

import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDownloaderToFileJob extends FileDownloaderJobBase
{
	//|===================================================================================================================================================|
	//| Vars
	//|===================================================================================================================================================|
	private String m_DownloadToPath;
	/**
	 * Null until OnStart runs, which is why OnFinished checks it before closing.
	 */
	private RandomAccessFile m_FileStream;
	private int m_Offset;
	
	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public FileDownloaderToFileJob( FileDownloaderService downloaderService, String urlString, String filePath, byte[] postData, int offset, int callbackId )
	{
		super( downloaderService, urlString, null, postData, callbackId );
		
		m_DownloadToPath = filePath;
		m_Offset = offset;
	}
	
	@Override
	protected void OnStart() throws Exception
	{
		// Open the random access file for write
		m_FileStream = new RandomAccessFile( m_DownloadToPath, "rw" );
		try
		{
			// skipBytes moves the position forward but not past the end of the file, so an offset
			// of 100 on a 40-byte file starts writing at byte 40; an IOException here is ignored.
			m_FileStream.skipBytes(m_Offset);
		}
		catch (IOException e) 
		{
		}
	}
	
	/**
	 * Each write advances the file position, so consecutive chunks land back to back after the
	 * offset.
	 */
	@Override
	protected void OnChunkReceived( byte[] chunk, int count ) throws Exception
	{
		// Write chunk to the file
		m_FileStream.write( chunk, 0, count );
	}
	
	@Override
	protected void OnFinished( eResult result, String errorMessage )
	{
		try
		{
			// The file is closed for every outcome before the callback, so its contents are
			// complete when native code is notified.
			if( m_FileStream != null )
				m_FileStream.close();
		}
		catch (IOException e)
		{
		}

		if( result == eResult.Downloaded )
		{
			// Send complete callback to native
			Native.onCallback( m_CallbackId, FileDownloaderJobBase.RESULT_OK, null );
		}
		else if( result == eResult.Cancelled )
		{
	        Native.onCallback( m_CallbackId, FileDownloaderJobBase.RESULT_CANCELLED, null );
		}
		else
		{
			// Send error callback to native
			Native.onCallback( m_CallbackId, FileDownloaderJobBase.RESULT_ERROR, errorMessage );
		}
	}

}
