// Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer SDK): the deep-link callback the stand-in fires.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener
{
    void onAppOpenAttribution(Map<String, String> attributionData);
}
