/*
 * Requests Google Play license verification for a package through the Play Store licensing service
 * and reports each outcome to native code by callback id. verifyGameLicense wraps the package
 * name, nonce and callback id in a LicenseRequest. checkLicense binds to the service if needed,
 * queues the request and drains the queue once connected, either at once or from
 * onServiceConnected. Each request gets its own ResultListener, which fills in the request's
 * LicenseInfo and reports it. A non-null m_Service marks the connection for binding, running and
 * unbinding.
 */
package com.lanlerel.googleplayservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.LicenseCheckInterface;

import java.util.LinkedList;
import java.util.Queue;

public class GoogleLicenseCheckService extends PlatformLibService implements LicenseCheckInterface, ServiceConnection
{
	private static String TAG = "GoogleLicenseCheckService";
	
	// Initialization
	
	public String getInterfaceName()
	{
    	return FileUtils.getFileExtension(LicenseCheckInterface.class.getName());
    }
	
    // Resource mgmt

    public void onDestroy()
    {
    	super.onDestroy();
    	// unbindService returns early while m_Service is null, so a bind that never reached
    	// onServiceConnected is not undone here.
    	unbindService();
    }

    // License verification

    public void verifyGameLicense(String packageName, long nonce, int callbackId)
    {
    	LicenseRequest request = new LicenseRequest(packageName, nonce, callbackId);
    	checkLicense(request);
    }

    // ServiceConnection
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		m_Service = ILicensingService.Stub.asInterface(service);
		// Requests queued while the bind was still pending are sent from here.
		runChecks();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Clearing the reference makes the next check bind again and stops runChecks from using
		// the lost binder.
		m_Service = null;
	}
    
    // Private methods
	
    private class ResultListener extends ILicenseResultListener.Stub
	{
    	private LicenseRequest m_Request;
    	
    	ResultListener(LicenseRequest request)
    	{
    		m_Request = request;
    	}
    	
		@Override
		public void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException
		{
			Log.d(TAG, String.format("ResponseCode: %d, SignedData: %s, Signature: %s", responseCode, signedData, signature));
			// The response code is stored as received and still reported with status 0; deciding
			// whether it means licensed is left to the callback's receiver.
			m_Request.m_Result.m_ResponseCode = responseCode;
			m_Request.m_Result.m_SignedData = signedData;
			m_Request.m_Result.m_Signature = signature;
			m_Request.success();
		}

	}

    private ILicensingService m_Service;
    
    /**
     * FIFO of requests waiting for a connected service; checkLicense adds to it and runChecks
     * empties it.
     */
    private Queue<LicenseRequest> m_PendingChecks = new LinkedList<LicenseRequest>();
    
    private class LicenseRequest
    {
    	private int m_CallbackId;
    	public LicenseInfo m_Result;
    	
    	LicenseRequest(String packageName, long nonce, int callbackId)
    	{
    		m_CallbackId = callbackId;
    		m_Result = new LicenseInfo();
    		m_Result.m_PackageName = packageName;
    		m_Result.m_Nonce = nonce;
    	}
    	
    	/**
    	 * Status 0 carries the filled-in LicenseInfo; failed sends status 1 with no result.
    	 */
    	void success()
    	{
    		Native.onCallback(m_CallbackId, 0, m_Result);
    	}
    	
    	void failed()
    	{
    		Native.onCallback(m_CallbackId, 1, null);
    	}
    }
    
    private void checkLicense(LicenseRequest request)
    {
    	// A failed bind reports status 1 at once, and the request is never queued.
    	if (!bindService())
    	{
        	request.failed();
    		return;
    	}
    	
		m_PendingChecks.add(request);
		runChecks();
    }

    private boolean bindService()
    {
    	// An existing connection counts as bound, so no second bind is made.
    	if (m_Service != null)
    		return true;
    	
    	boolean bound = false;
    	try
    	{
        	bound = m_Activity.bindService(
    				new Intent(ILicensingService.class.getName()).setPackage("com.android.vending"),
    				this,
    				Context.BIND_AUTO_CREATE);
			
		}
    	catch (Exception e)
    	{
    		Log.d(TAG, "Service bind failed: " + e);
    	}
    	return bound ? true : false;
    }
    
    private void unbindService()
    {
    	if (m_Service == null)
    		return;
    	try
    	{
    		m_Activity.unbindService(this);
    	}
    	catch (Exception e)
    	{
    		Log.d(TAG, "Service unbind failed: " + e);
    	}
    }
    
    private void runChecks()
    {
    	if (m_Service == null)
    		return;
    	
    	LicenseRequest request = null;
        // poll takes each request off the queue before its call, so one whose call throws is only
        // logged and not retried.
        while ((request = m_PendingChecks.poll()) != null)
        {
            try
            {
				m_Service.checkLicense(request.m_Result.m_Nonce, request.m_Result.m_PackageName, new ResultListener(request));
            }
            catch (Exception e)
            {
                Log.d(TAG, "Exception in checkLicense call");
			}
        }
    }
}
