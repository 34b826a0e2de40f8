/*
 * Download job that passes data to native as it arrives. Each chunk is trimmed to its valid bytes
 * and sent as RESULT_CHUNK under the job's callback id. OnFinished then sends one final RESULT_OK,
 * RESULT_CANCELLED or RESULT_ERROR with the error message. Nothing is buffered, so OnStart has no
 * work.
 */
package com.lanlerel.platformlib.common.filedownloader;

import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;

public class FileDownloaderToStreamJob extends FileDownloaderJobBase
{
	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public FileDownloaderToStreamJob( FileDownloaderService downloaderService, String urlString, String[] headers, byte[] postData, int callbackId )
	{
		super( downloaderService, urlString, headers, postData, callbackId );
	}
	
	@Override
	protected void OnChunkReceived( byte[] chunk, int count ) throws Exception
	{
		// Send chunk to native
		byte[] b = new byte[ count ];
		System.arraycopy( chunk, 0, b, 0, count );
		Native.onCallback( m_CallbackId, FileDownloaderJobBase.RESULT_CHUNK , b );
	}
	
	@Override
	protected void OnStart() throws Exception
	{

	}
	
	@Override
	protected void OnFinished( eResult result, String errorMessage )
	{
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
