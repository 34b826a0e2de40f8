/*
 * Download job that collects the whole response in memory. OnStart creates an empty buffer, and
 * each OnChunkReceived appends the valid bytes of a chunk. OnFinished then hands the full byte
 * array to a Java callback on success. On cancel or error it reports straight to native with the
 * job's callback id. Success is never sent to native from here, and no request headers are passed
 * to the base job. The buffer made in OnStart must exist before a chunk is written.
 */
package com.lanlerel.platformlib.common.filedownloader;

import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;

import java.io.ByteArrayOutputStream;

public class FileDownloaderToMemoryJob extends FileDownloaderJobBase
{
	//|===================================================================================================================================================|
	//| Interfaces
	//|===================================================================================================================================================|
	public interface FinishedCallback
	{
		/**
		 * Receives the complete response body, and is called only when the download succeeds.
		 */
		void OnFinished( byte[] bytes );
	}
	
	//|===================================================================================================================================================|
	//| Vars
	//|===================================================================================================================================================|
	private ByteArrayOutputStream m_Output;
	private FinishedCallback m_FinishedCallback;
	
	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public FileDownloaderToMemoryJob( FileDownloaderService downloaderService, String urlString, byte[] postData, int callbackId, FinishedCallback finishedCallback )
	{
		// Null headers: this job cannot send custom request headers.
		super( downloaderService, urlString, null, postData, callbackId );
		
		m_FinishedCallback = finishedCallback;
	}
	
	@Override
	protected void OnStart() throws Exception
	{
		// Create the in-memory buffer
		m_Output = new ByteArrayOutputStream();
	}
	
	@Override
	protected void OnChunkReceived( byte[] chunk, int count ) throws Exception
	{
		// Append chunk to the buffer
		m_Output.write( chunk, 0, count );
	}
	
	@Override
	protected void OnFinished( eResult result, String errorMessage )
	{
		// On cancel or error, the bytes gathered so far are dropped.
		if( result == eResult.Downloaded )
		{
			// Success
			byte[] data = m_Output.toByteArray();
			// Delivering the data onward is the callback's job; native gets no success notice
			// here.
			m_FinishedCallback.OnFinished(data);
		}
		else if( result == eResult.Cancelled )
		{
	        // A cancel carries no payload and no message.
	        Native.onCallback( m_CallbackId, FileDownloaderJobBase.RESULT_CANCELLED, null );
		}
		else
		{
			// Send error callback to native
			Native.onCallback( m_CallbackId, FileDownloaderJobBase.RESULT_ERROR, errorMessage );
		}
	}

}
