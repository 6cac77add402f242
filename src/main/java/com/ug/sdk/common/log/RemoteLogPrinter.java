/*
 * Buffers LogInfo entries in a synchronized list and posts them in batches to a URL from a daemon
 * Timer. The first print starts the timer, then each tick drains the buffer through getAndClear.
 * The drained entries are joined into a JSON array string and sent as the "log" form parameter.
 * printImmediate skips the buffer and posts a single entry. An exception inside a tick calls stop.
 */
package com.ug.sdk.common.log;

import com.ug.sdk.common.http.HttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteLogPrinter {
    /**
     * Period in milliseconds between batch posts; the no-argument constructor keeps 1000 and
     * leaves url null.
     */
    private int interval = 1000;
    private List<LogInfo> logs;
    private boolean running;
    private String url;
    private Timer timer;

    public RemoteLogPrinter() {
        this.logs = Collections.synchronizedList(new ArrayList<LogInfo>());
    }

    public RemoteLogPrinter(String url, int interval) {
        this.logs = Collections.synchronizedList(new ArrayList<LogInfo>());
        this.url = url;
        this.interval = interval;
    }

    public void print(LogInfo log) {
        start();

        // Locking the list makes this add atomic against the copy-and-clear in getAndClear, so no
        // entry is dropped between the two steps.
        synchronized (this.logs) {
            this.logs.add(log);
        }
    }

    public void printImmediate(String url, LogInfo log) {
        Map<String, String> params = new HashMap<>();
        params.put("log", log.toJSON());
        HttpClient.getInstance().post(url, params, null);
    }

    public List<LogInfo> getAndClear() {
        synchronized (this.logs) {
            List<LogInfo> result = new ArrayList<LogInfo>(this.logs);
            this.logs.clear();
            return result;
        }
    }

    /**
     * The running flag keeps to a single timer; the first run comes after 100 ms, then one every
     * interval ms.
     */
    public synchronized void start() {
        if (this.running)
            return;
        this.running = true;

        LogPrintTask task = new LogPrintTask();
        // A daemon timer thread does not keep the JVM alive on its own.
        this.timer = new Timer(true);
        this.timer.scheduleAtFixedRate(task, 100L, this.interval);
    }

    /**
     * A cancelled Timer cannot be reused, so clearing running lets the next start create a new
     * one.
     */
    public synchronized void stop() {
        if (this.timer != null)
            this.timer.cancel();
        this.running = false;
    }

    class LogPrintTask extends TimerTask {
        @Override
        public void run() {
            try {
                List<LogInfo> logs = getAndClear();
                if (logs.size() > 0) {

                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (LogInfo log : logs) {
                        sb.append(log.toJSON()).append(",");
                    }
                    // Drops the trailing comma, so the entries a and b give "[a,b]"; the size
                    // check guarantees at least one comma exists.
                    sb.deleteCharAt(sb.length() - 1).append("]");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("log", sb.toString());
                    HttpClient.getInstance().post(url, params, null);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The batch already drained is not put back; the next print restarts the timer.
                stop();
            }
        }
    }
}
