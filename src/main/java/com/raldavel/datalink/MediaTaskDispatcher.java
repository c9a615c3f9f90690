/*
 * Keeps one USB session's running downloads by task id, each registered as an observer of the
 * accessory manager, and settles their promises from progress reports. Negative progress rejects
 * the promise with the progress value as its code. Progress at or beyond the total resolves it
 * with the target path. Either way, the task is removed from the map and unregistered. While
 * streaming is on, stream data is passed to the stream hub, and release turns streaming off and
 * releases every task.
 */
package com.raldavel.datalink;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.raldavel.d.e.UsbStreamHub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media side of one USB session: passes stream data on while streaming, runs the downloads and
 * settles each download's promise when it ends.
 */
class MediaTaskDispatcher implements ProgressListener {
    private final Map<String, FileDownloadTask> tasks = new ConcurrentHashMap<>();
    private volatile boolean streaming;
    /**
     * Copied into each task as its bit rate when the task starts, so a later setMaxMBs does not
     * affect running tasks.
     */
    private double maxMBs;

    MediaTaskDispatcher(ReactApplicationContext context) {
    }

    void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    void onStreamData(byte[] data) {
        if (streaming) {
            UsbStreamHub.getInstance().onStreamData(data);
        }
    }

    void setMaxMBs(double maxMBs) {
        this.maxMBs = maxMBs;
    }

    void downloadMedia(String taskID, String name, boolean thumbnail, int timeout, String toPath, Promise promise) {
        startTask(taskID, new FileDownloadTask(name, thumbnail, false, promise), toPath);
    }

    void downloadFile(String taskID, String name, int timeout, String toPath, Promise promise) {
        startTask(taskID, new FileDownloadTask(name, false, true, promise), toPath);
    }

    /**
     * The task is stored and observing before its size request goes out, so the first response
     * finds it registered.
     */
    private void startTask(String taskID, FileDownloadTask task, String toPath) {
        task.taskId = taskID;
        task.filePath = toPath;
        task.bitRate = maxMBs;
        task.setProgressListener(this);
        tasks.put(taskID, task);
        UsbAccessoryManager.getInstance().addObserver(task);
        task.onTaskStarted(taskID);
    }

    void cancelTask(String taskID) {
        FileDownloadTask task = tasks.get(taskID);
        if (task != null) {
            task.release();
        }
    }

    @Override
    public void onProgress(String taskID, long progress, long total) {
        // Progress in [0, total) is an in-flight report, such as 40 of 100, and is ignored. Both
        // -1 and 100 of 100 end the task.
        if (progress >= 0 && progress < total) {
            return;
        }
        // Removing first means each promise is settled at most once, even if several end reports
        // arrive.
        FileDownloadTask task = tasks.remove(taskID);
        if (task == null) {
            return;
        }
        UsbAccessoryManager.getInstance().deleteObserver(task);
        if (progress < 0) {
            task.promise.reject(String.valueOf(progress), "Download failed: " + taskID);
        } else {
            task.promise.resolve(task.filePath);
        }
    }

    void release() {
        streaming = false;
        for (FileDownloadTask task : tasks.values()) {
            task.release();
        }
    }
}
