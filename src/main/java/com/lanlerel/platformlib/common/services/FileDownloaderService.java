/*
 * Runs download jobs for native callers, letting at most four run at once and queuing the rest
 * until finishedDownload frees a slot and starts one queued job. Memory and picture downloads hand
 * their bytes to Native.onCallback under the caller's callback id. Picture downloads first decode
 * the bytes into a bitmap and repack it as raw RGBA pixels. Background downloads go through the
 * system DownloadManager, which onCreate obtains, so onCreate has to run before any background
 * call. The jobs and waitingJobs maps are only changed inside synchronized methods or from helpers
 * those methods call.
 */
package com.lanlerel.platformlib.common.services;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderJobBase;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderToFileJob;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderToMemoryJob;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderToStreamJob;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.FileDownloaderInterface;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FileDownloaderService extends PlatformLibService implements FileDownloaderInterface {
    private static final String TAG = "FileDownloader";
    /**
     * Upper bound on entries in jobs; handleDownload puts anything beyond it into waitingJobs.
     */
    private static final int MAX_PARALLEL_DOWNLOADS = 4;

    /**
     * Status codes sent to native code in DownloadInfo.m_Status; backgroundDownloadQuery maps
     * DownloadManager statuses onto them.
     */
    private static final int BACKGROUND_DOWNLOAD_STATUS_DOWNLOADING = 0;
    private static final int BACKGROUND_DOWNLOAD_STATUS_SUCCESSFUL = 1;
    private static final int BACKGROUND_DOWNLOAD_STATUS_PAUSED = 2;
    private static final int BACKGROUND_DOWNLOAD_STATUS_FAILED_STORAGE = 3;
    private static final int BACKGROUND_DOWNLOAD_STATUS_FAILED_GENERAL = 4;

    /**
     * Started jobs keyed by job id; an entry stays here until finishedDownload removes it, even
     * after it is cancelled.
     */
    private SparseArray<FileDownloaderJobBase> jobs = new SparseArray<>();
    /**
     * Queued jobs keyed by job id; SparseArray keeps its keys sorted, so valueAt(0) in
     * finishedDownload picks the lowest id, which need not be the oldest job.
     */
    private SparseArray<FileDownloaderJobBase> waitingJobs = new SparseArray<>();
    private DownloadManager m_DownloadManager;

    /**
     * One row of a DownloadManager query as passed to native code; m_DownloadPath is only filled
     * for successful downloads.
     */
    public static class DownloadInfo {
        public long m_Id;
        public String m_Uri;
        public String m_DownloadPath;
        public long m_TotalSize;
        public long m_Downloaded;
        public int m_Status;
    }

    @Override
    public String getInterfaceName() {
        return FileUtils.getFileExtension(FileDownloaderInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both background download methods and backgroundDownloadQuery dereference this manager,
        // so they need onCreate to have run first.
        m_DownloadManager = (DownloadManager)m_Activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void downloadToFile(String strURL, String strDestPath, String payload, int iOffset, int iCallbackId) {
        // The string payload is turned into bytes with the platform default charset before the job
        // is built.
        handleDownload(new FileDownloaderToFileJob(this, strURL, strDestPath, payload.getBytes(), iOffset, iCallbackId));
    }

    @Override
    public void downloadToMemory(String strURL, String payload, final int iCallbackId) {
        handleDownload(new FileDownloaderToMemoryJob(this, strURL, payload.getBytes(), iCallbackId, new FileDownloaderToMemoryJob.FinishedCallback() {
            @Override
            public void OnFinished(byte[] data) {
                Native.onCallback(iCallbackId, 0, data);
            }
        }));
    }

    @Override
    public void downloadToMemoryByteArray(String strURL, byte[] payload, final int iCallbackId) {
        handleDownload(new FileDownloaderToMemoryJob(this, strURL, payload, iCallbackId, new FileDownloaderToMemoryJob.FinishedCallback() {
            @Override
            public void OnFinished(byte[] data) {
                Native.onCallback(iCallbackId, 0, data);
            }
        }));
    }

    @Override
    public void  downloadToStream(String strURL, String expectedHeaderValue, String payload,  int iCallbackId) {
        String[] expectedHeader = null;

        if (expectedHeaderValue.length() > 0) {
            if (expectedHeaderValue.indexOf('|') != -1) {
                expectedHeader = expectedHeaderValue.split("\\|");
            }
            else {
                expectedHeader = new String[1];
                expectedHeader[0] = expectedHeaderValue;
            }
        }

        handleDownload(new FileDownloaderToStreamJob(this, strURL, expectedHeader, payload.getBytes(), iCallbackId));
    }

    @Override
    public void downloadPicture(String strURL, final int iCallbackId) {
        // Picture downloads send no payload, so the job gets null.
        handleDownload(new FileDownloaderToMemoryJob(this, strURL, null, iCallbackId, new FileDownloaderToMemoryJob.FinishedCallback() {
            @Override
            public void OnFinished(byte[] data) {
                // decodeByteArray returns null when the bytes are not a decodable image; the
                // caller then gets status 1 and no data.
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (image == null) {
                    Log.d(TAG, "Image conversion failed, data length: " + data.length);
                    Native.onCallback(iCallbackId, 1, null);
                }
                else {
                    int w = image.getWidth();
                    int h = image.getHeight();
                    // A 4-byte header holds width and height as two shorts, followed by 4 bytes
                    // per pixel; a 2x3 image gives 4 + 24 = 28 bytes. The casts keep only the low
                    // 16 bits of each dimension.
                    int size = 4 + (4 * w * h);
                    // A new ByteBuffer is big-endian, so the header and each pixel are written
                    // most significant byte first.
                    ByteBuffer b = ByteBuffer.allocateDirect(size);
                    b.putShort((short) w);
                    b.putShort((short) h);
                    for (int y = 0; y < h; ++y)
                    {
                        for (int x = 0; x < w; ++x)
                        {
                            // color is argb, we want rgba
                            int pixel = image.getPixel(x, y);
                            int a = Color.alpha(pixel);
                            // Only fully transparent pixels are made opaque; any other alpha value
                            // is kept as it is.
                            if (a == 0)
                            {
                                a = 255;
                            }
                            // Red goes into the top byte and alpha into the lowest byte; opaque
                            // red, ARGB 0xFFFF0000, becomes 0xFF0000FF. The fields never overlap,
                            // so the additions act like bitwise ORs.
                            int rgba = (Color.red(pixel) << (3 * 8)) + (Color.green(pixel) << (2 * 8)) + (Color.blue(pixel) << (1 * 8)) + (a);
                            b.putInt(rgba);
                        }
                    }
                    // The buffer is copied into a plain array after rewinding it to position 0,
                    // because a direct buffer may have no backing array.
                    byte[] rawData = new byte[size];
                    b.rewind();
                    b.get(rawData);

                    Native.onCallback(iCallbackId, 0, rawData);
                }
            }
        }));
    }

    @Override
    public synchronized void cancelDownload(int jobId) {
        //Is it waiting?
        FileDownloaderJobBase waitingJob = waitingJobs.get(jobId);
        // A queued job is taken off the queue, flagged as cancelled and then started through
        // startDownloadJob, which skips the MAX_PARALLEL_DOWNLOADS check in handleDownload.
        if (waitingJob != null){
            waitingJobs.remove(jobId);
            waitingJob.cancelJob();
            startDownloadJob(waitingJob);
            return;
        }

        //Is it actively doing something...
        FileDownloaderJobBase activeJob = jobs.get(jobId);
        // An active job is only flagged here; it leaves jobs when finishedDownload is called for
        // it.
        if (activeJob != null){
            activeJob.cancelJob();
            return;
        }

        // Ids that are unknown or already finished are only logged.
        Log.d(TAG,"cancelDownload. Job: " + jobId + " not found");
    }

    @Override
	public void backgroundDownloadToFile(String url, String targetPath ){
        // Any existing file at the target path is deleted before the request is queued.
        File toFile = new File(targetPath);
        if(toFile.exists()){
            toFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // File.toURI yields a file: URI, the form setDestinationUri expects.
        request.setDestinationUri(Uri.parse(toFile.toURI().toString()));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false);
        request.setTitle(m_Activity.getApplicationInfo().loadLabel(m_Activity.getPackageManager()).toString());
        // The returned download id is discarded; callers find their downloads again through
        // backgroundDownloadQuery.
        m_DownloadManager.enqueue(request);
    }

    @Override
	public void backgroundDownloadQuery(int callbackId){
        // A query with no filters matches every download this app can see in DownloadManager.
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor downloads = m_DownloadManager.query(query);
        List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

        // An empty cursor skips the loop, so the callback receives an empty array.
        for (boolean more = downloads.moveToFirst(); more; more = downloads.moveToNext()) {
            DownloadInfo downloadInfo = new DownloadInfo();
            try {
                // Fetch the download data
                downloadInfo.m_Id = downloads.getLong(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                downloadInfo.m_Uri = downloads.getString(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                downloadInfo.m_TotalSize = downloads.getLong(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                downloadInfo.m_Downloaded = downloads.getLong(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int dlStatus = downloads.getInt(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                int reason = downloads.getInt(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));

                // Any status not listed leaves m_Status at its default of 0, which reads as
                // downloading.
                switch (dlStatus){
                    case DownloadManager.STATUS_PAUSED:
                        downloadInfo.m_Status = BACKGROUND_DOWNLOAD_STATUS_PAUSED;
                        break;
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        downloadInfo.m_Status = BACKGROUND_DOWNLOAD_STATUS_DOWNLOADING;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Only insufficient-space failures stay in DownloadManager; any other
                        // failure is removed right away, although it is still reported in this
                        // result.
                        if(reason == DownloadManager.ERROR_INSUFFICIENT_SPACE){
                            downloadInfo.m_Status = BACKGROUND_DOWNLOAD_STATUS_FAILED_STORAGE;
                        }
                        else {
                            downloadInfo.m_Status = BACKGROUND_DOWNLOAD_STATUS_FAILED_GENERAL;
                            backgroundDownloadCancel(downloadInfo.m_Id);
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String localFileUri = downloads.getString(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                        Uri pathUri = Uri.parse(localFileUri);
                        downloadInfo.m_DownloadPath = pathUri.getPath();
                        downloadInfo.m_Status = BACKGROUND_DOWNLOAD_STATUS_SUCCESSFUL;
                        break;
                }

            } catch(Exception ex){
                // treat unreadable entries as failed and drop them
                downloadInfo.m_Status = BACKGROUND_DOWNLOAD_STATUS_FAILED_GENERAL;
                // If reading the id column itself failed, m_Id is still 0, and remove is called
                // with 0.
                backgroundDownloadCancel(downloadInfo.m_Id);
            }

            downloadInfos.add(downloadInfo);
        }

        downloads.close();
        // toArray returns an Object[] whose elements are DownloadInfo instances.
        Native.onCallback(callbackId, 0, downloadInfos.toArray());
    }

    @Override
	public void backgroundDownloadCancel(long downloadID){
        // DownloadManager.remove cancels the download and deletes any partial or complete file it
        // wrote.
        m_DownloadManager.remove(downloadID);
    }

    public Context getContext(){
        return m_Activity;
    }

    /**
     * Frees the finished job's slot and uses it to start the queued job with the lowest id; each
     * call starts at most one job.
     */
    public synchronized void finishedDownload(FileDownloaderJobBase jobFinished){
        jobs.remove(jobFinished.getJobId());

        if (waitingJobs.size() > 0){
            FileDownloaderJobBase jobToStart = waitingJobs.valueAt(0);
            waitingJobs.remove(jobToStart.getJobId());
            startDownloadJob(jobToStart);
        }
    }

    /**
     * Synchronized so that the size check and the start or enqueue happen atomically with respect
     * to finishedDownload and cancelDownload.
     */
    private synchronized void handleDownload(FileDownloaderJobBase job){
        if (jobs.size() < MAX_PARALLEL_DOWNLOADS) {
            startDownloadJob(job);
        }
        else {
            // A queued job whose id matches a job already waiting replaces that job.
            waitingJobs.put(job.getJobId(), job);
        }
    }

    /**
     * Not synchronized itself; every caller in this class already holds the service lock.
     */
    private void startDownloadJob(FileDownloaderJobBase job){
        job.start();
        jobs.put(job.getJobId(), job);
    }
}
