/*
 * Exposes the app's identity, version, restart and store-rating actions, reading each value from
 * the package manager of the inherited m_Activity. Failed lookups in the name and version getters
 * return fallback values ("" or -1) instead of throwing. restartGame schedules a relaunch of the
 * activity named in manifest meta-data and then kills the current process. rateApp chooses between
 * two store links based on isAmazonBuild, which defers to the activity.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.AppInterface;

public class AppService extends PlatformLibService implements AppInterface {

    public String getInterfaceName() {
        return FileUtils.getFileExtension(AppInterface.class.getName());
    }

    public String getApplicationName() {
        try {
            // Flags 0 is enough because only the label is read; any exception, not just a missing
            // package, makes the method return "".
            ApplicationInfo applicationInfo = m_Activity.getPackageManager().getApplicationInfo(m_Activity.getPackageName(), 0);
            return (String) m_Activity.getPackageManager().getApplicationLabel(applicationInfo);
        } catch (Exception exception) {
            return "";
        }
    }

    public String getPackageName() {
        return m_Activity.getPackageName();
    }

    public int getVersionCode() {
        try {
            // -1 is the failure value, so callers can tell a failed lookup from a real version
            // code.
            return m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
        } catch (Exception exception) {
            return -1;
        }
    }

    public String getVersionString() {
        try {
            return m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionName;
        } catch (Exception exception) {
            return "";
        }
    }

    public void restartGame() {
        try {
            PackageManager packageManager = m_Activity.getPackageManager();
            // GET_META_DATA is required here; without it the returned ApplicationInfo carries no
            // metaData bundle to read from.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(m_Activity.getPackageName(), PackageManager.GET_META_DATA);
            // The "GameActivity" meta-data entry holds the class name of the activity to relaunch.
            String activityName = applicationInfo.metaData.getString("GameActivity");

            Intent i = new Intent().setClassName(m_Activity, activityName).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 123456 combined with FLAG_CANCEL_CURRENT replaces any pending restart
            // intent made earlier with the same code; FLAG_ONE_SHOT lets it fire once, and
            // FLAG_IMMUTABLE satisfies the mutability flag newer Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(m_Activity, 123456, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) m_Activity.getSystemService(m_Activity.ALARM_SERVICE);
            // The alarm is owned by the system, so it still fires 500 ms later after this process
            // is gone; it must be set before the kill below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

            // Ends the current process; a missing package name skips the whole sequence, so
            // nothing is killed.
            Process.killProcess(Process.myPid());
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public int getTimeElapsedInPause() {
        return m_Activity.getTimeElapsedInPause();
    }

    public boolean isAmazonBuild() {
        return m_Activity.isAmazonBuild();
    }

    public void rateApp() {
        if (isAmazonBuild()) {
            // Amazon Appstore web link, with the package name passed as the p query parameter.
            String url = "http://www.amazon.com/gp/mas/dl/android?p=" + m_Activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            m_Activity.startActivity(intent);
        } else {
            m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_Activity.getPackageName())));
        }
    }
}
