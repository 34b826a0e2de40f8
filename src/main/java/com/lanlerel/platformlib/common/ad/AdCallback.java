/*
 * Carries the outcome of one ad request from a provider back to the service. A provider calls
 * success or one of the failed overloads. Each records a result code (0 for success, 1 for the
 * plain failure, or a code the caller gives) and an optional message, then hands this object to
 * the service's onProviderCallback. There the id, result and message are read back.
 */
package com.lanlerel.platformlib.common.ad;

import com.lanlerel.platformlib.common.services.AdService;

public class AdCallback
{
	//|===================================================================================================================================================|
	//| Vars
	//|===================================================================================================================================================|
	private AdService m_Service;
	private int m_Result;
	private int m_CallbackId;
	private String m_ErrorMessage;
	
	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public AdCallback(	AdService service, int callbackId )
	{
		m_Service = service;
		m_CallbackId = callbackId;
		// Starts at 0, so isSuccess reads true until a failure is reported.
		m_Result = 0;
	}
	
	public void success()
	{
		m_Result = 0;
		m_Service.onProviderCallback(this);
	}
	
	public void failed( String errorMessage )
	{
		// Fixed failure code used by the message-only and no-argument overloads.
		m_Result = 1;
		m_ErrorMessage = errorMessage;
		m_Service.onProviderCallback(this);
	}
	
	public void failed( int result, String errorMessage )
	{
		m_Result = result;
		m_ErrorMessage = errorMessage;
		m_Service.onProviderCallback(this);
	}
	
	public void failed()
	{
		// Reports failure with an empty message rather than a null one.
		failed( "" );
	}
	
	public boolean isSuccess()
	{
		// Any nonzero code counts as failure, so a result of 0 passed to failed(int, String) reads
		// as success.
		return m_Result == 0;
	}
	
	public String getErrorMessage()
	{
		return m_ErrorMessage;
	}
	
	public int getCallbackId()
	{
		return m_CallbackId;
	}
	
	public int GetResult()
	{
		return m_Result;
	}
}
