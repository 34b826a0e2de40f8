package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.services.FileDownloaderService;
import com.lanlerel.platformlib.common.services.NetworkService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

// The connection check, browser and mail, and downloads; a local HTTP server stands in for the hosts
public class NetworkJobsTest extends GameTestBase
{
    /**
     * Created by serve; set to null once it has been stopped, so stopServer does not stop it
     * again.
     */
    private HttpServer m_Server;
    /**
     * Runs the server's handlers, so a blocked /slow answer does not hold up the others.
     */
    private final ExecutorService m_Threads = Executors.newCachedThreadPool();

    @After
    public void stopServer()
    {
        if (m_Server != null)
            m_Server.stop(0);
        m_Threads.shutdownNow();
    }

    private interface Answer
    {
        /**
         * Returns the response body; it may read the request first.
         */
        byte[] answer(HttpExchange exchange) throws IOException;
    }

    private String serve(int port) throws IOException
    {
        // Port 0 lets the system pick a free port; connectionBrowserAndMail asks for 80, where the
        // connection check finds the server.
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_Server.setExecutor(m_Threads);
        m_Server.start();
        // getAddress gives the port actually bound, which differs from the one requested when 0
        // was asked for.
        return "http://127.0.0.1:" + m_Server.getAddress().getPort();
    }

    // Answers the path with the bytes the Answer gives (other paths get 404)
    private void answer(String path, Answer answer)
    {
        m_Server.createContext(path, exchange ->
        {
            byte[] body = answer.answer(exchange);
            // An empty body is sent with length -1, which HttpExchange treats as no body; any
            // other body is sent with its fixed length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static List<Object[]> callbacks(int callbackId)
    {
        // equals is used so the boxed id is compared by value.
        return calls("onCallback").stream().filter(call -> call.m_Args[0].equals(callbackId)).map(call -> call.m_Args).collect(Collectors.toList());
    }

    // Waits up to 10 s for the background thread's result
    private static Object[] await(int callbackId) throws InterruptedException
    {
        // 1000 tries of 10 ms make the 10 s; callback then fails the test if nothing has come.
        for (int i = 0; i < 1000 && callbacks(callbackId).isEmpty(); i++)
            Thread.sleep(10);
        return callback(callbackId);
    }

    @Test
    public void connectionBrowserAndMail() throws Exception
    {
        startGame();
        NetworkService network = (NetworkService) Java.getInterface("NetworkInterface");
        serve(80);
        answer("/", exchange -> new byte[0]);
        network.checkInternetConnection(1);
        // The check succeeds while something answers on port 80 and reports 1 once the server is
        // stopped.
        assertEquals(0, await(1)[1]);
        m_Server.stop(0);
        m_Server = null;
        network.checkInternetConnection(2);
        assertEquals(1, await(2)[1]);

        network.showWebPage("https://www.lanlerel.com/tables");
        // showWebPage starts a VIEW intent for the address straight away.
        Intent browser = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.lanlerel.com/tables", browser.getDataString());

        network.showMailAppWithParams("help@lanlerel.com", "Help", "It broke");
        // With no app to take the mail intent, nothing is started.
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
        // Android finds the mail app through the intent's selector (ACTION_SENDTO mailto:); Robolectric's package manager
        // ignores selectors, so the installed mail app is registered for the intent itself
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(m_Activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(m_Activity.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        network.showMailAppWithParams("help@lanlerel.com", "Help", "It broke");
        Intent mail = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertArrayEquals(new String[] {"help@lanlerel.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is preceded by the app's version name and code, one per line.
        assertEquals("AppVersionName:1.0\nAppVersionCode:1\nIt broke", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloads() throws Exception
    {
        startGame();
        FileDownloaderService downloader = (FileDownloaderService) Java.getInterface("FileDownloaderInterface");
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFF112233);
        image.setRGB(1, 0, 0xFF445566);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String host = serve(0);
        answer("/file", exchange -> "DATA".getBytes());
        answer("/post", exchange -> (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes());
        answer("/stream", exchange -> (exchange.getRequestHeaders().getFirst("X-Token") + "," + exchange.getRequestHeaders().getFirst("X-Table")).getBytes());
        answer("/picture", exchange -> png.toByteArray());

        File file = new File(m_Activity.getFilesDir(), "table.pak");
        // The file already holds eight bytes; with 4 as the fourth argument, HEAD stays and DATA
        // replaces the rest, giving HEADDATA.
        Files.write(file.toPath(), "HEAD0000".getBytes());
        downloader.downloadToFile(host + "/file", file.getPath(), "", 4, 1);
        assertEquals(0, await(1)[1]);
        assertEquals("HEADDATA", new String(Files.readAllBytes(file.toPath())));
        // Scans the process's open descriptors under /proc and fails if any still points at the
        // downloaded file.
        for (File open : new File("/proc/self/fd").listFiles())
            assertNotEquals("the file is left open", file.getCanonicalPath(), open.getCanonicalPath());

        // The body score=1 is sent as a POST, as the echoed method and body show.
        downloader.downloadToMemory(host + "/post", "score=1", 2);
        assertEquals("POST score=1", new String((byte[]) await(2)[2]));

        // Headers are passed as one string of name: value pairs separated by |; the handler echoes
        // both values.
        downloader.downloadToStream(host + "/stream", "X-Token: abc|X-Table: 7", "", 3);
        await(3);
        // A stream job sends its data as a result-3 callback carrying the bytes, then a closing
        // result 0 with no value.
        assertArrayEquals(new Object[] {new Object[] {3, 3, "abc,7".getBytes()}, new Object[] {3, 0, null}}, callbacks(3).toArray());

        downloader.downloadPicture(host + "/picture", 4);
        // The picture arrives as width 2 and height 1 in two big-endian bytes each, then each
        // pixel's red, green, blue and alpha: 0xFF112233 becomes 11 22 33 FF.
        assertArrayEquals(new byte[] {0, 2, 0, 1, 0x11, 0x22, 0x33, (byte) 0xFF, 0x44, 0x55, 0x66, (byte) 0xFF}, (byte[]) await(4)[2]);

        downloader.backgroundDownloadToFile(host + "/file", new File(m_Activity.getFilesDir(), "later.pak").getPath());
        downloader.backgroundDownloadQuery(5);
        // The query answers at once with an array of DownloadInfo; the first one is the file just
        // queued, with status 0.
        FileDownloaderService.DownloadInfo info = (FileDownloaderService.DownloadInfo) ((Object[]) callback(5)[2])[0];
        assertEquals(host + "/file", info.m_Uri);
        assertEquals(0, info.m_Status);
    }

    @Test
    public void errorCancelAndAtMostFourAtOnce() throws Exception
    {
        startGame();
        FileDownloaderService downloader = (FileDownloaderService) Java.getInterface("FileDownloaderInterface");
        // Holds every /slow answer until it is released, so the first four jobs stay busy.
        Semaphore release = new Semaphore(0);
        AtomicInteger waiting = new AtomicInteger();
        String host = serve(0);
        answer("/slow", exchange ->
        {
            waiting.incrementAndGet();
            release.acquireUninterruptibly();
            return "slow".getBytes();
        });
        answer("/fast", exchange -> "fast".getBytes());

        downloader.downloadToMemory(host + "/missing", "", 9);
        // A path with no context gets 404 from the server, which is reported as result 1 with this
        // message.
        assertArrayEquals(new Object[] {9, 1, "Http response code: 404"}, await(9));
        downloader.downloadToMemory("", "", 8);
        // An empty address also fails with 1.
        assertEquals(1, await(8)[1]);

        for (int id = 1; id <= 4; id++)
            downloader.downloadToMemory(host + "/slow", "", id);
        // Waits until all four slow requests have reached the server.
        for (int i = 0; i < 1000 && waiting.get() < 4; i++)
            Thread.sleep(10);
        downloader.downloadToMemory(host + "/fast", "", 5);
        downloader.cancelDownload(1);
        Thread.sleep(300);
        // Even with job 1 cancelled, the fifth job has not finished after 300 ms, because the four
        // places are still held.
        assertEquals(0, callbacks(5).size());

        release.release(4);
        // Once released, the cancelled job 1 reports 2 with no value, job 2 gets its data, and job
        // 5 runs in a freed place.
        assertArrayEquals(new Object[] {1, 2, null}, await(1));
        assertEquals("slow", new String((byte[]) await(2)[2]));
        assertEquals("fast", new String((byte[]) await(5)[2]));
    }
}
