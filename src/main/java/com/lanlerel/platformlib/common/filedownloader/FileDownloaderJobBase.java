/*
 * Runs a download on its own thread: it opens an HTTP connection, adds any headers and POST body,
 * and streams the response to a subclass in 8 KB chunks. run holds a partial wake lock throughout
 * and calls the subclass hooks in order: OnStart, then OnChunkReceived for each read, then
 * OnFinished with the outcome. Errors and cancellation are reported inside the try, while success
 * is reported only after the stream and connection are closed. On every path the service's
 * finishedDownload is called last, and cancelJob from another thread stops the loop at its next
 * read.
 */
package com.lanlerel.platformlib.common.filedownloader;

import android.content.Context;
import android.os.PowerManager;

import com.lanlerel.platformlib.common.services.FileDownloaderService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class FileDownloaderJobBase extends Thread
{
	//|===================================================================================================================================================|
	//| Const values
	//|===================================================================================================================================================|
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_CANCELLED = 2;
	public static final int RESULT_CHUNK = 3;
	
	//|===================================================================================================================================================|
	//| Enumerations
	//|===================================================================================================================================================|
	public enum eResult
	{
		/**
		 * Outcome handed to OnFinished; subclasses map it to the integer codes above.
		 */
		Downloaded,
		Cancelled,
		Error
	}
	
	//|===================================================================================================================================================|
	//| Vars
	//|===================================================================================================================================================|
	private FileDownloaderService m_DownloaderService;
	private URL m_Url;
	private String[] m_Headers;
	private byte[] m_PostData;
	/**
	 * Also serves as the job id returned by getJobId.
	 */
	protected int m_CallbackId;
	
	/**
	 * volatile, so a cancelJob call from another thread is seen by the download loop without
	 * locking.
	 */
	private volatile boolean m_Cancelled;

	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public FileDownloaderJobBase( FileDownloaderService downloaderService, String urlString, String[] headers, byte[] postData, int callbackId )
	{
		try
		{
			m_DownloaderService = downloaderService;
			m_CallbackId = callbackId;
			m_Url = new URL( urlString );
			m_Headers = headers;
			m_PostData = postData;
			
			m_Cancelled = false;
		}
		catch( MalformedURLException ex )
		{
			// A malformed URL is reported here at construction and leaves m_Url null, so run
			// returns early without a second report.
			OnFinished( eResult.Error, ex.getMessage() );
		}
	}
	
	public void cancelJob()
	{
		m_Cancelled = true;
	}
	
	public int getJobId()
	{
		return m_CallbackId;
	}
	
	public void run()
	{
		// A partial wake lock keeps the CPU running even if the screen turns off, so the download
		// is not stalled by sleep.
		PowerManager pm = (PowerManager)m_DownloaderService.getContext().getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		try
		{
			// If the lock cannot be acquired, the failure is ignored and the download goes ahead
			// without it.
			wl.acquire();
		}
		catch( Exception ex )
		{
		}
		
		InputStream input = null;
		HttpURLConnection connection = null;
		boolean downloaded = false;
		try 
		{
			// A malformed URL has been reported by the constructor
			if( m_Url == null )
				return;

			// Download the data and hand it to the job in chunks
			OnStart();
			{
				connection = (HttpURLConnection)m_Url.openConnection();
				// A read that stalls for 10 seconds throws, and the catch below reports it as an
				// error.
				connection.setReadTimeout(10000);

			    // Set any additional headers
			    if( ( m_Headers != null ) && ( m_Headers.length > 0 ) )
			    {
			    	for( String header : m_Headers )
			    	{
			    		// Each header is split at its first colon, so "Accept: text/plain" becomes
			    		// name "Accept" and value "text/plain"; a header with no colon makes
			    		// substring throw, and the catch reports an error.
			    		int index = header.indexOf(':');
			    		connection.addRequestProperty( header.substring( 0, index ).trim(), header.substring( index + 1 ).trim() );
			    	}
			    }
			    
			    // Write any post data
			    if( ( m_PostData != null ) && ( m_PostData.length > 0 ) )
			    {
			    	// Any non-empty body turns the request into a raw POST; without a body the
			    	// connection keeps its default GET.
			    	connection.setDoInput(true);
			    	connection.setDoOutput(true);
			    	connection.setRequestMethod("POST");
			    	connection.setRequestProperty("Content-Type", "application/octet-stream");
			    	
				    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
				    os.write(m_PostData);
	
				    os.flush();
				    // The body is fully written and closed before getResponseCode, which sends the
				    // request and waits for the reply.
				    os.close();
			    }

		        final int responseCode = connection.getResponseCode();
		        // Only 2xx counts as success; a 404, for example, ends with the error text "Http
		        // response code: 404".
		        if( ( responseCode >= 200 ) && ( responseCode <= 299 ) )
		        {
		        	// Download the file
		        	input = connection.getInputStream();
		        	
		            byte data[] = new byte[8192];
		            int count;
		            while((count = input.read(data)) != -1) 
		            {
		    			// Check if download has been cancelled
		    			if( m_Cancelled )
		    			{
		    				// Cancellation is checked after each read, so the chunk just read is
		    				// dropped and never passed on.
		    				OnFinished( eResult.Cancelled, "" );
		    				return;
		    			}
		    				
		                // Only the first count bytes of the buffer are new, and the same array is
		                // refilled on the next read, so the subclass must use them before
		                // returning.
		                OnChunkReceived( data, count );
		            }
		        }
		        else
		        {
		        	// Return with error
		        	OnFinished( eResult.Error, String.format( "Http response code: %d", responseCode ) );
		        	return;
		        }
			}
			
			// Success, reported after the connection is closed
	        downloaded = true;
		}
		catch( Exception ex )
		{
			// Any exception from the hooks, the connection or the streams ends up here, with its
			// message as the error text.
			OnFinished( eResult.Error, ex.getMessage() );
		}
		finally
		{
			try 
			{
	            if( input != null)
	            	input.close();
	        } 
			catch (IOException ignored) 
			{
	        }
	
	        if( connection != null )
	        	connection.disconnect();

	        try
	        {
	        	// Success is reported only after input and connection are released, whereas the
	        	// error and cancel paths report first and clean up afterwards.
	        	if( downloaded )
	        		OnFinished( eResult.Downloaded, "" );
	        }
	        finally
	        {
		    	try
		    	{
		    		// Release failures are swallowed so that finishedDownload still runs.
		    		wl.release();
				}
		    	catch( Exception ex )
		    	{
				}
		
		    	// Reached on every path, including the early return for a malformed URL, so the
		    	// service always learns this thread has ended.
		    	m_DownloaderService.finishedDownload(this);
	        }
		}
	}
	
	protected abstract void OnStart() throws Exception;
	protected abstract void OnChunkReceived( byte[] chunk, int count ) throws Exception;
	protected abstract void OnFinished( eResult result, String errorMessage );

}
