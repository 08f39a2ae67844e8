/*
 * Covers the data-collection agent. An event raised while posting fails is kept in the "dc_log"
 * file and is still there for a new DataQueue. Once the backend answers again, the event is posted
 * to /restapi.php, the file is removed, and a second send posts nothing. Push messages handled by
 * GspGcmListenerService raise notifications, and together with the click that reopens the activity
 * they add event lines. A raw socket test checks that a post closes its connection once it is
 * answered.
 */
package com.misarel.gsp.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.notification.gcm.GspGcmListenerService;
import com.misarel.gsp.android.unity.GspUnityProxy;
import com.misarel.gsp.backend.GspBackendStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class DataCollectionTest extends GspTestBase {

    private List<GspBackendStandIn.Request> posts() {
        return backend.requestsTo("/restapi.php");
    }

    @Test
    public void loginErrorIsQueuedKeptAcrossRestartAndPostedOnceTheNodeAnswers() throws Exception {
        initUnity();
        GspUnityProxy.callLogin();
        // The login screen is answered RESULT_OK with no data intent, which Unity receives as
        // onLoginFailure with an empty message.
        Intent loginScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(loginScreen, Activity.RESULT_OK, null);
        assertEquals("", awaitUnity("onLoginFailure"));

        // With the backend stopped, posting fails, so the queued event has to be written to the
        // file.
        backend.stop();
        GspDcAgent agent = GspDcAgent.getInstance();
        // Advances the main looper's clock by 6 s, so work delayed on it runs before sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        agent.sendData();
        File file = new File(activity.getFilesDir(), "dc_log");
        assertTrue(file.exists());
        assertTrue(new DataQueue(activity).hasData());

        // The new backend listens on another port, so http.proxyPort is pointed at it before the
        // retry.
        backend = new GspBackendStandIn();
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        agent.sendData();
        assertEquals(1, posts().size());
        GspBackendStandIn.Request post = posts().get(0);
        assertEquals("on", post.gzHeader);
        // The single post carries key "kirara_tw_he" and a "data" line holding event 101, action
        // "login_sdk_error" and platform "he".
        assertEquals("kirara_tw_he", post.form.get("key"));
        String line = post.form.get("data");
        assertTrue(line, line.contains("\"event\":101") && line.contains("\"action\":\"login_sdk_error\"")
                && line.contains("\"platform\":\"he\""));
        // After the successful post the file is gone, and the second sendData finds nothing to
        // send.
        assertFalse(file.exists());
        agent.sendData();
        assertEquals(1, posts().size());
    }

    @Test
    public void pushMessageIsShownAndRecordedAndItsClickIsRecorded() throws Exception {
        GspGcmListenerService service = Robolectric.setupService(GspGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("body", "Stamina is full")
                .addData("id", "7").addData("nid", "abcde12_x").addData("src", "gsp").build());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message with "id" "7" is looked up under notification id 12. The second message,
        // which has no "id" field, is looked up under 0.
        Notification shown = shadowOf(manager).getNotification(12);
        assertNotNull(shown);
        assertEquals("Kirara", shadowOf(shown).getContentTitle());
        assertEquals("Stamina is full", shadowOf(shown).getContentText());
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("body", "Gift")
                .addData("nid", "x").build());
        assertEquals("Gift", shadowOf(shadowOf(manager).getNotification(0)).getContentText());

        Intent opened = new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "m1").putExtra("id", "7")
                .putExtra("nid", "abcde12_x").putExtra("src", "gsp");
        // Delivering the tapped notification's extras as a new intent and resuming records the
        // click. The second pause and resume carries no new intent.
        controller.pause().newIntent(opened).resume();
        controller.pause().resume();

        GspDcAgent.getInstance().sendData();
        StringBuilder data = new StringBuilder();
        // Events may be spread over several posts, so every data field is joined before splitting
        // into lines.
        for (GspBackendStandIn.Request post : posts()) {
            data.append(post.form.get("data"));
        }
        String[] lines = data.toString().split("\n");
        // Exactly two lines are expected, events 88 and 89 in that order, both for notification
        // "7_abcde12_x".
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].contains("\"event\":88") && lines[0].contains("\"notification_id\":\"7_abcde12_x\""));
        assertTrue(lines[1], lines[1].contains("\"event\":89") && lines[1].contains("\"notification_id\":\"7_abcde12_x\""));
    }

    @Test
    public void aPostClosesItsConnection() throws Exception {
        // A loopback server with a backlog of one plays the node. The post runs on its own thread
        // because respFromPost waits for the answer that this thread writes.
        try (ServerSocket node = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread post = new Thread(() -> {
                try {
                    DataHelper.respFromPost("http://127.0.0.1:" + node.getLocalPort() + "/restapi.php", Collections.singletonMap("key", "v"));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
            post.start();
            Socket socket = node.accept();
            InputStream in = socket.getInputStream();
            // Reads only the first chunk of the request, then answers with a two-byte body.
            in.read(new byte[4096]);
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
            post.join(15000);
            // Reading until end of stream ends only when the client closes. With a 3 s read
            // timeout, a connection left open raises SocketTimeoutException and fails the test.
            socket.setSoTimeout(3000);
            while (in.read(new byte[4096]) >= 0) {
                // the rest of the request, until the client closes the connection
            }
        }
    }
}
