/*
 * Resolves Android storage locations, free space and APK expansion (OBB) file paths for the
 * storage interface, using the activity held in m_Activity. Expansion names follow
 * main.<version>.<package>.obb or patch.<version>.<package>.obb, placed under <external
 * storage>/Android/obb/<package>/ when external storage is mounted. Versions come from the
 * application meta-data keys ContentVersion (main) and ConfigVersion (patch). Instance methods
 * cache both versions in two fields after the first lookup, while the static Context overloads
 * re-read the meta-data on every call and can be used without an instance.
 */
package com.lanlerel.platformlib.common.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.StorageInterface;

import java.io.File;

public class StorageInfoService extends PlatformLibService implements StorageInterface
{
    public StorageInfoService()
    {
    }

    @Override
    public String getInterfaceName()
    {
        return FileUtils.getFileExtension(StorageInterface.class.getName());
    }

    @Override
    public String getInternalStoragePath()
    {
        File filesDir = m_Activity.getFilesDir();
        if (filesDir != null)
        {
            return filesDir.getAbsolutePath();
        }
        // An empty string signals that no files directory was available.
        return "";
    }

    @Override
    public String getExternalStoragePath()
    {
        // Stays empty when the media is not mounted or the app-specific external directory is
        // null.
        String path = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            File sdCardDir = m_Activity.getExternalFilesDir(null);
            if (sdCardDir != null)
                path = sdCardDir.getAbsolutePath();
        }
        return path;
    }

    @Override
    public String getApkExpansionPath()
    {
        return getApkExpansionPath(m_Activity);
    }

    /**
     * Returns the OBB directory with a trailing slash, or an empty string when external storage is
     * not mounted.
     */
    public static String getApkExpansionPath(Context context)
    {
        String filePath = "";

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            filePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + context.getPackageName() + "/";
        }

        return filePath;
    }

    @Override
    public String getApkExpansionMainFilePath( boolean full )
    {
        // No main file for Amazon builds
        if( m_Activity.isAmazonBuild() )
        {
            // Returns this fixed placeholder whether or not a full path was requested.
            return "file.na";
        }

        return getApkExpansionFilePath( full, true );
    }

    public static String getApkExpansionMainFilePath(Context context, boolean full)
    {
        return getApkExpansionFilePath(context, full, true);
    }

    @Override
    public String getApkExpansionPatchFilePath( boolean full )
    {
        return getApkExpansionFilePath( full, false );
    }

    public static String getApkExpansionPatchFilePath(Context context, boolean full)
    {
        return getApkExpansionFilePath(context, full, false);
    }

    @Override
    public long getInternalStorageFreeSpace()
    {
        File path = new File(m_Activity.getFilesDir().getAbsoluteFile().toString());
        // File.getFreeSpace reports bytes, and 0 when the path does not name a partition.
        return path.getFreeSpace();
    }

    @Override
    public long getExternalStorageFreeSpace()
    {
        try
        {
            File path = new File(m_Activity.getExternalFilesDir(null).toString());
            return path.getFreeSpace();
        }
        catch (Exception e)
        {
            // If getExternalFilesDir returns null, toString throws; catching it falls back to the
            // internal free space.
            return getInternalStorageFreeSpace();
        }
    }

    /**
     * Builds the name from metadata on each call. For package com.x with ContentVersion 3 and
     * mounted media, full gives <external>/Android/obb/com.x/main.3.com.x.obb and otherwise
     * main.3.com.x.obb.
     */
    private static String getApkExpansionFilePath(Context context, boolean full, boolean main)
    {
        int version = -1;
        String filePath = "";

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            filePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + context.getPackageName() + "/";
        }

        // ask the packagemanager for the version
        try
        {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            if (main)
            {
                version = ai.metaData.getInt("ContentVersion");
            }
            else
            {
                version = ai.metaData.getInt("ConfigVersion");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Returns only the directory prefix, which is empty when unmounted, regardless of
            // full.
            return filePath;
        }

        String fileName = main ? "main." : "patch.";
        fileName += version + ".";
        fileName += context.getPackageName() + ".obb";

        filePath += fileName;

        // When storage is unmounted the prefix is empty, so full and short results are the same
        // bare name.
        return (full) ? filePath : fileName;
    }

    private String getApkExpansionFilePath(boolean full, boolean main)
    {
        String filePath = "";

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            filePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + m_Activity.getPackageName() + "/";
        }

        String fileName = main ? "main." : "patch.";
        // Uses the cached versions, so meta-data is read at most once per instance unless that
        // lookup failed.
        fileName += getExpansionFileVersion(main) + ".";
        fileName += m_Activity.getPackageName() + ".obb";

        filePath += fileName;

        return (full) ? filePath : fileName;
    }

    private int getExpansionFileVersion(boolean main)
    {
        // -1 marks a version not yet loaded, so a cached value is returned only once it is 0 or
        // greater.
        if (m_MainFileVersion > -1 && main)
        {
            return m_MainFileVersion;
        }
        if (m_PatchFileVersion > -1 && !main)
        {
            return m_PatchFileVersion;
        }

        try
        {
            // Cache file versions for later calls
            ApplicationInfo ai = m_Activity.getApplicationContext().getPackageManager().getApplicationInfo(m_Activity.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // Both versions are stored from one lookup so a later call for the other file skips
            // the package manager. Bundle.getInt yields 0 for a missing key, which is then cached.
            m_MainFileVersion = ai.metaData.getInt("ContentVersion");
            m_PatchFileVersion = ai.metaData.getInt("ConfigVersion");

            if (main)
            {
                return m_MainFileVersion;
            }
            else
            {
                return m_PatchFileVersion;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The cache stays at -1 here, so the next call retries the lookup and the file name
            // gets version -1.
            return -1;
        }
    }

    /**
     * Cached meta-data versions, -1 until getExpansionFileVersion loads them.
     */
    private int m_MainFileVersion = -1;
    private int m_PatchFileVersion = -1;
}
