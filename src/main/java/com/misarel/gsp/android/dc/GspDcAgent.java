/*
 * Each dc* call turns its arguments into a map, and track adds the common fields: event number,
 * time, key, platforms, udid, session and stored user id. It then pushes the JSON text into the
 * DataQueue. The constructor starts an AppTaskManager whose timer task calls sendData. Each batch
 * is posted to the server node's dc URL as a "key"/"data" form, and entries are deleted only up to
 * the last one the post returned for. Because runInBackground is false, uploads stop while the app
 * is in the background and start again when it resumes.
 */
package com.misarel.gsp.android.dc;

import android.util.Log;

import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data collection: every event becomes one JSON line in the DataQueue; a timer posts the queued
 * lines in batches to the DC node and drops them once the node has accepted them.
 */
public class GspDcAgent {
    private static final String TAG = "GspDcAgent";
    /**
     * The first upload runs 10 s after scheduling, and later ones follow every 30 s.
     */
    private static final long UPLOAD_DELAY = 10 * 1000L;
    private static final long UPLOAD_PERIOD = 30 * 1000L;

    private final DcServerNode serverNode;
    private final String uniqueKey;
    private final String platform;
    private final String subPlatform;
    private final DataQueue dataQueue;

    public GspDcAgent(BasicEnvironment environment, DcServerNode serverNode, String uniqueKey, String platform, String subPlatform) {
        this.serverNode = serverNode;
        this.uniqueKey = uniqueKey;
        this.platform = platform;
        this.subPlatform = subPlatform;
        this.dataQueue = new DataQueue(environment.getApplication());

        // A daemon timer, named after TAG, so it never keeps the process alive. The factory makes
        // a new TimerTask for every reschedule, because a cancelled TimerTask cannot be scheduled
        // again.
        AppTaskManager taskManager = new AppTaskManager(new Timer(TAG, true), new AppTaskManager.TaskFactory() {
            @Override
            public TimerTask createTask() {
                return new TimerTask() {
                    @Override
                    public void run() {
                        sendData();
                    }
                };
            }
        }, UPLOAD_DELAY, UPLOAD_PERIOD, false);
        taskManager.addApplicationEventListener();
        // Schedule the uploads here, since the lifecycle listener only reschedules on resume.
        taskManager.schdule();
    }

    public static GspDcAgent getInstance() {
        return BasicEnvironment.getInstance().getDcAgent();
    }

    public String getPlatform() {
        return platform;
    }

    public void dcUserTrack_101(String category, String action, Map<String, String> data) {
        // Copy the caller's map so it is left unchanged. "category" and "action" overwrite any
        // entries of the same name in data.
        Map<String, String> fields = new HashMap<String, String>(data);
        fields.put("category", category);
        fields.put("action", action);
        track(101, fields);
    }

    public void dcReceiveNotification_88(String notificationId, Map<String, String> param) {
        trackNotification(88, notificationId, param);
    }

    public void dcOnclickNotification_89(String notificationId, Map<String, String> param) {
        trackNotification(89, notificationId, param);
    }

    /**
     * Shared by events 88 and 89, which differ only in their event number.
     */
    private void trackNotification(int event, String notificationId, Map<String, String> param) {
        Map<String, String> fields = new HashMap<String, String>(param);
        fields.put("notification_id", notificationId);
        track(event, fields);
    }

    private void track(int event, Map<String, String> fields) {
        JSONObject line = new JSONObject();
        try {
            line.put("event", event);
            line.put("time", System.currentTimeMillis());
            line.put("key", uniqueKey);
            line.put("platform", platform);
            line.put("subplatform", subPlatform);
            line.put("udid", GspMetaInfo.getInstance().getUdid());
            line.put("session", GspMetaInfo.getInstance().getSessionUuid());
            line.put("user", GspMetaHive.getInstance().getGameUserIdInStorage());
            // Caller fields are put after the common ones, so a field named "time" or "user", for
            // example, replaces the common value.
            for (Map.Entry<String, String> en : fields.entrySet()) {
                line.put(en.getKey(), en.getValue());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to build event " + event, e);
            // An event that cannot be built is logged and dropped, and nothing is queued.
            return;
        }
        dataQueue.push(line.toString());
    }

    /**
     * Posts the queue batch by batch; a failed post keeps the rest for the next run. The queue is
     * then flushed to its file, so what is unsent survives a restart.
     */
    synchronized void sendData() {
        try {
            while (dataQueue.hasData()) {
                List<DataQueue.Entry> batch = dataQueue.getSendData();
                StringBuilder data = new StringBuilder();
                for (DataQueue.Entry entry : batch) {
                    // The batch is sent as one body with one JSON line per entry, each ending in
                    // '\n'.
                    data.append(entry.data).append('\n');
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", uniqueKey);
                params.put("data", data.toString());
                // If this throws, the delete below is skipped. The batch stays queued and the loop
                // ends until the next timer run.
                DataHelper.respFromPost(serverNode.getDcUrl(), params);
                // Deletes up to the index of the batch's last entry. This relies on getSendData
                // returning at least one entry whenever hasData is true.
                dataQueue.delSendData(batch.get(batch.size() - 1).index);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to send dc data to " + serverNode.getDcUrl(), e);
        } finally {
            // Runs after both success and failure, so deletions and unsent entries alike reach the
            // file.
            dataQueue.flushToFile();
        }
    }
}
