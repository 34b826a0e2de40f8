/*
 * Network helpers for native callers: opening a URL in whatever app handles ACTION_VIEW, composing
 * an email whose body starts with the app's version name and code, and checking connectivity. The
 * connectivity check runs on a new thread and reports through Native.onCallback with status 0 for
 * success and 1 for any failure.
 */
package com.lanlerel.platformlib.common.services;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.NetworkInterface;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class NetworkService extends PlatformLibService implements NetworkInterface {
    private static final String TAG = "PX";

    @Override
    public String getInterfaceName() {
        return FileUtils.getFileExtension(NetworkInterface.class.getName());
    }

	@Override
	public void showWebPage(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		m_Activity.startActivity(intent);
	}

    @Override
    public void showMailAppWithParams(String recipient, String subject, String body) {
        // The body is two header lines followed by the caller's text, for example
        // "AppVersionName:1.2\nAppVersionCode:12\n" and then the body.
        String emailBody = "";

        // Add version information
        String versionName = "AppVersionName:UNKNOWN";
        // If the package lookup fails, the UNKNOWN placeholder set above stays in place.
        try {
            versionName = "AppVersionName:" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException nnfe) { // Our own package, so this should not happen
        }
        emailBody += versionName + "\n";

        emailBody += "AppVersionCode:";
        try {
            emailBody += m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException nnfe) { // Our own package, so this should not happen
            emailBody += "UNKNOWN";
        }
        emailBody += "\n";

        emailBody += body;

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The selector limits which apps can handle the intent to mailto handlers, while the
        // ACTION_SEND intent carries the recipient, subject and text extras.
        emailIntent.setSelector( new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // The activity is only started if some app resolves the intent; otherwise the attempt is
        // just logged.
        if (emailIntent.resolveActivity(m_Activity.getPackageManager()) != null) {
            m_Activity.startActivity(emailIntent);
        }
        else {
            Log.d(TAG, "Can not start activity - invalid emailIntent: " + emailIntent);
        }
    }

    @Override
    public void checkInternetConnection(final int iCallbackId) {
        Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A DNS lookup comes first; a lookup failure throws and is caught below as
                        // status 1.
                        InetAddress ipAddr = InetAddress.getByName("www.google.com");
                        if (!ipAddr.getHostAddress().equals("")) {

                            URL url = new URL("http://www.google.com");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setRequestProperty("User-Agent", "Android Application");
                            urlc.setRequestProperty("Connection", "close");
                            // A HEAD request with a 30-second connect timeout; only the connect
                            // phase has a time limit.
                            urlc.setRequestMethod("HEAD");
                            urlc.setConnectTimeout(30000);
                            urlc.connect();

                            // Only HTTP 200 counts as connected; any other response code reports
                            // 1.
                            if (urlc.getResponseCode() == 200) {
                                Native.onCallback(iCallbackId, 0, null);
                            }
                            else {
                                Native.onCallback(iCallbackId, 1, null);
                            }
                        }
                        else {
                            Native.onCallback(iCallbackId, 1, null);
                        }
                    }
                    catch (Exception e) {
                        Native.onCallback(iCallbackId, 1, null);
                    }
                }
            };
        // The check runs on a new thread, so the callback also fires from that thread rather than
        // from the caller's.
        new Thread(run).start();
    }
}
