/*
 * Keeps a bounded FIFO of string records in memory and mirrors it to a file in app storage, so
 * unsent records survive a restart. Each record gets a rising index and a boot-clock timestamp.
 * push appends and trims the oldest past 1024 entries. getSendData returns a batch from the head,
 * and delSendData drops the head up to an index once a batch is sent. flushToFile rewrites the
 * whole file from a snapshot taken under the lock, and deletes the file once the queue is empty.
 * Only the data strings are stored, so index and time are reassigned on load.
 */
package com.misarel.gsp.android.dc;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DataQueue {
    private static final String LOG_TAG = "DataQueue";
    /**
     * Head is the oldest entry; indices rise from head to tail because entries are only appended
     * with maxIndex++.
     */
    private LinkedList<Entry> queue = new LinkedList<Entry>();
    /**
     * Set by push and delSendData, cleared when flushToFile takes a snapshot to write.
     */
    private boolean queueChanged = false;
    /**
     * Next index to assign; not persisted, so after a restart reloaded lines take 0..n-1 in file
     * order.
     */
    private int maxIndex = 0;

    private String filePath;
    /**
     * Set after loading an existing file or a successful write; lets flushToFile delete the file
     * once the queue empties.
     */
    private boolean fileExists = false;

    /**
     * Milliseconds since boot, including sleep, not wall-clock time, so stored times compare only
     * within one boot.
     */
    private static long getCurrentTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    public static class Entry {
        public long time;
        public int index;
        public String data;

        public Entry(int index, long time, String data) {
            this.time = time;
            this.index = index;
            this.data = data;
        }
    }


    public DataQueue(Context context) {
        try {
            long startTime = System.currentTimeMillis();
            // Records live in the app's private files directory under the name dc_log.
            filePath = context.getFilesDir() + "/dc_log";
            readFromFile(filePath, queue);
            long endTime = System.currentTimeMillis();
            Log.i(LOG_TAG, "加载上次未发送数据耗时:" + (endTime - startTime) + ",记录数量" + queue.size());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Not synchronized itself; used from push under the lock and from the constructor before the
     * object is shared.
     */
    Entry createEntry(String s) {
        return new Entry(maxIndex++, getCurrentTimeMillis(), s);
    }

    public synchronized void push(String data) {
        Entry e = createEntry(data);
        queue.add(e);

        // Cap of 1024: with 1025 entries the oldest is dropped without being sent. After loading a
        // larger file, the first push trims everything above the cap.
        while (queue.size() > 1024) {

            Log.d(LOG_TAG, "缓存日志太多, size:" + queue.size() + ",删除部分日志日志.....");

            Entry entry = queue.poll();

        }

        queueChanged = true;
    }

    public synchronized void delSendData(int index) {
        // index is the highest sent index; head entries with index <= it are removed, e.g. indices
        // 3..7 and delSendData(5) leave 6 and 7, while delSendData(7) clears all.
        if (index != maxIndex - 1) {
            while (true) {
                Entry first = queue.peek();
                if (first == null || first.index > index) {
                    break;
                }
                queue.poll();
            }
        } else {
            queue.clear();
        }

        // Marked changed even if nothing was removed, so the next flush may rewrite an identical
        // file.
        queueChanged = true;
    }

    public void flushToFile() {
        List<Entry> list = null;
        synchronized (this) {
            // 0 means the queue is empty, since getQueueStartTime returns 0 when there is no head
            // entry.
            long startTime = getQueueStartTime();

            if (startTime == 0) {
                if (fileExists) {
                    File file = new File(filePath);
                    file.delete();
                    fileExists = false;
                }
                return;
            }

            // Writes only when something changed and the oldest entry is older than 5000 ms; e.g.
            // head stamped 10000, a flush at 14000 skips and keeps queueChanged true, and a flush
            // at 15001 writes.
            if (queueChanged && getCurrentTimeMillis() > startTime + 5000L) {
                queueChanged = false;
                // Copy is taken under the lock so the slow file write can run without it; pushes
                // during the write set queueChanged again for the next flush.
                list = new ArrayList<Entry>(queue);
            }

            if (list == null) {
                return;
            }
        }
        writeToFile(filePath, list);
    }

    /**
     * Batch from the head: up to 10 entries, or stop once the summed length reaches 40960; the
     * entry that crosses the limit is included. For example, entries of 30000 and 20000 chars give
     * sizes 30001 then 50002, so both are returned. The list holds the queue's own Entry objects.
     */
    public synchronized List<Entry> getSendData() {
        int size = 0;
        List<Entry> arr = new ArrayList<Entry>(10);

        for (Entry d : queue) {
            arr.add(d);
            // The +1 per entry counts one separator per record.
            size += d.data.length() + 1;

            if (size >= 40960 || arr.size() == 10) {
                break;
            }
        }

        return arr;
    }

    public synchronized boolean hasData() {
        return queue.size() > 0;
    }

    /**
     * Reads the head without locking; its only caller is inside flushToFile's synchronized block.
     */
    private long getQueueStartTime() {
        Entry dataEntry = queue.peek();
        return dataEntry != null ? dataEntry.time : 0;
    }

    private void readFromFile(String path, Queue<Entry> queue) {
        BufferedReader reader = null;
        try {
            File file = new File(path);

            if (!file.exists()) {
                return;
            }

            reader = new BufferedReader(new FileReader(file));

            String line;
            // Each line becomes one entry, so a record that contained '\n' comes back as several
            // entries.
            while ((line = reader.readLine()) != null) {
                Entry dataEntry = createEntry(line);
                queue.add(dataEntry);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "读取本地缓存文件失败", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached after an IOException too, so a partly read file still counts as existing.
        fileExists = true;
    }

    private void writeToFile(String path, List<Entry> list) {
        long startTime = System.currentTimeMillis();
        BufferedWriter writer = null;
        try {
            // FileWriter without append truncates first, so the file holds exactly the snapshot,
            // one data string per line.
            writer = new BufferedWriter(new FileWriter(new File(path)));

            for (Entry e : list) {
                writer.write(e.data);
                writer.write('\n');
            }

            writer.flush();
            long endTime = System.currentTimeMillis();
            Log.i(LOG_TAG, "数据写到本时间:" + (endTime - startTime) + ",记录条数:" + list.size());
            fileExists = true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "同步内存数据到本地失败", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
