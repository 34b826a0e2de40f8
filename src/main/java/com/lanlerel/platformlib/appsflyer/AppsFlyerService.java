/*
 * Connects the platform layer to the AppsFlyer SDK. onCreate reads the dev key from resources,
 * initializes the SDK with a conversion listener and the application context, then starts it with
 * the activity. The event methods build a map of values and log it through AppsFlyerLib; purchases
 * and ad views use fixed event and parameter names. The listener stores app-open attribution data
 * in m_DeeplinkData, which the query methods read. The field is volatile, and each reader copies
 * it once into a local, so one check always sees a single map even if it is replaced meanwhile.
 */
package com.lanlerel.platformlib.appsflyer;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.AppsFlyerInterface;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerService extends PlatformLibService implements AppsFlyerInterface
{
	//----------------------------------------------------------------------------------------------
	private static final String TAG										= "AppsFlyerService";

	private static final String EVENT_PURCHASE							= "af_purchase";
	private static final String EVENT_AD_VIEW							= "af_ad_view";
	private static final String PARAM_CONTENT_ID						= "af_content_id";
	private static final String PARAM_REVENUE							= "af_revenue";
	private static final String PARAM_CURRENCY							= "af_currency";
	private static final String PARAM_ORDER_ID							= "af_order_id";
	private static final String PARAM_QUANTITY							= "af_quantity";

	//----------------------------------------------------------------------------------------------
	private volatile Map<String, String>								m_DeeplinkData;

	//----------------------------------------------------------------------------------------------
	@Override
	public String getInterfaceName()
	{
		// The name is the interface's fully qualified class name passed through
		// FileUtils.getFileExtension; PlatformLibActivity.getInterface matches callers against
		// this exact string.
		return FileUtils.getFileExtension(AppsFlyerInterface.class.getName());
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle iSavedInstanceState)
	{
		super.onCreate(iSavedInstanceState);

		String devKey = m_Activity.getString(R.string.appsflyer_dev_key);
		AppsFlyerLib.getInstance().init(devKey, m_ConversionListener, m_Activity.getApplicationContext());
		AppsFlyerLib.getInstance().start(m_Activity);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void sendEvent(String iEventName, Object[] iEventKeys, Object[] iEventValues)
	{
		Map<String, Object> eventValues = new HashMap<String, Object>();
		// Keys and values are paired by index: iEventValues must be at least as long as iEventKeys
		// or an ArrayIndexOutOfBoundsException is thrown, and any extra values are ignored. A null
		// key throws on toString. Keys with equal strings keep the later value: keys
		// {"level","level"} with values {1,2} log level=2.
		for (int i = 0; i < iEventKeys.length; i++)
			eventValues.put(iEventKeys[i].toString(), iEventValues[i]);
		AppsFlyerLib.getInstance().logEvent(m_Activity, iEventName, eventValues);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void purchaseProduct(String iProductId, float iPrice, String iCurrency, String iOrderId)
	{
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put(PARAM_CONTENT_ID, iProductId);
		// The price is autoboxed to a Float in the map.
		eventValues.put(PARAM_REVENUE, iPrice);
		eventValues.put(PARAM_CURRENCY, iCurrency);
		eventValues.put(PARAM_ORDER_ID, iOrderId);
		AppsFlyerLib.getInstance().logEvent(m_Activity, EVENT_PURCHASE, eventValues);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void adWatched(float iValue, long iCoinsAwarded)
	{
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put(PARAM_REVENUE, iValue);
		// The coin count is sent under the quantity parameter, autoboxed to a Long.
		eventValues.put(PARAM_QUANTITY, iCoinsAwarded);
		AppsFlyerLib.getInstance().logEvent(m_Activity, EVENT_AD_VIEW, eventValues);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean isDeeplinkDataSet()
	{
		Map<String, String> data = m_DeeplinkData;
		// Both a map that was never set (null) and an empty one count as not set.
		return data != null && !data.isEmpty();
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean hasDeeplinkData(String iDataName)
	{
		Map<String, String> data = m_DeeplinkData;
		return data != null && data.containsKey(iDataName);
	}

	//----------------------------------------------------------------------------------------------
	private final AppsFlyerConversionListener m_ConversionListener = new AppsFlyerConversionListener()
	{
		@Override
		public void onAppOpenAttribution(Map<String, String> iAttributionData)
		{
			Log.d(TAG, "onAppOpenAttribution: " + iAttributionData);
			// A copy is stored, so later changes to the SDK's map do not show here; null data
			// leaves the previous map in place.
			if (iAttributionData != null)
				m_DeeplinkData = new HashMap<String, String>(iAttributionData);
		}
	};
}
