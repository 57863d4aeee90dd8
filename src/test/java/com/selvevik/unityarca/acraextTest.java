/*
 * Checks acraext, the Application class these tests run under, and its static calls against the
 * ACRA error reporter. Robolectric creates the application before each test, so the configuration
 * and custom data set by its onCreate can be read directly. Calling onCreate again shows that it
 * rereads the GUID from shared preferences. errorReport is checked by pointing the form URI at a
 * local socket acting as the crash log server, while crash and anr are checked only for queueing
 * work on the main looper.
 */
package com.selvevik.unityarca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class acraextTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startConfiguresTheCrashLogServerAndCustomData() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof acraext);
        assertEquals("https://crashlog.example:5984/acra-gcmbind/_design/acra-storage/_update/report", ACRA.getConfig().formUri());
        assertEquals("android", ACRA.getErrorReporter().getCustomData("STORE_TYPE"));
        assertEquals("com.selvevik.gcmbind", ACRA.getErrorReporter().getCustomData("APP_ID"));
        // With no saved GUID, the GUID custom data is an empty string.
        assertEquals("", ACRA.getErrorReporter().getCustomData("GUID"));

        // The GUID is stored under the key ACRAGUID in the preferences named after the package,
        // and commit writes it before onCreate reads it again.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.selvevik.gcmbind", Context.MODE_PRIVATE)
                .edit().putString("ACRAGUID", "guid-15").commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("guid-15", ACRA.getErrorReporter().getCustomData("GUID"));
    }

    @Test
    public void setGUIDSetsTheGUIDOfLaterReports() {
        acraext.setGUID("guid-16");
        assertEquals("guid-16", ACRA.getErrorReporter().getCustomData("GUID"));
    }

    @Test
    public void errorReportPutsASilentReportToTheFormUri() throws Exception {
        // Port 0 picks a free port, and the socket listens on loopback only with a backlog of 1,
        // since one report is expected. The 30 s timeout makes accept fail rather than hang if no
        // report comes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(30000);
            // ACRA then sends the report as a PUT to this path followed by a report id, as the
            // request-line check shows.
            ACRA.getConfig().setFormUri("http://127.0.0.1:" + server.getLocalPort() + "/acra-gcmbind/report");
            acraext.errorReport("guid-17");
            assertEquals("guid-17", ACRA.getErrorReporter().getCustomData("GUID"));
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // Reads the request line, then the headers up to the blank line, and takes
                // Content-Length so the body can be read exactly. substring(15) skips the 15
                // characters of "content-length:".
                String requestLine = in.readLine();
                StringBuilder request = new StringBuilder();
                int length = 0;
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    request.append(line).append('\n');
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                char[] body = new char[length];
                // read may return fewer characters than asked for, so it loops until the whole
                // body is in.
                for (int n = 0; n < length; ) n += in.read(body, n, length - n);
                // The reply is sent before the assertions, so the sender gets an answer even when
                // a check fails.
                socket.getOutputStream().write("HTTP/1.1 201 Created\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                assertTrue(requestLine, requestLine.startsWith("PUT /acra-gcmbind/report/"));
                assertTrue(new String(body).contains("CRMLog"));
            }
        }
    }

    @Test
    public void crashThrowsOnTheUiThread() throws Exception {
        acraext.crash();
        awaitUiWork();
        // The queued work throws ArrayIndexOutOfBoundsException when the looper runs it.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void anrQueuesWorkOnTheUiThread() throws Exception {
        acraext.anr();
        // the queued work never ends, so it is left unrun
        awaitUiWork();
    }

    private static void awaitUiWork() throws InterruptedException {
        // Waits up to about 5 s (500 x 10 ms) for work to reach the main looper, since it may be
        // posted later, then requires that work is queued.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
