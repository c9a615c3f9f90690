package com.raldavel.datalink;

public interface ProgressListener {
    /**
     * 下载进度回调方法
     *
     * @param taskID   任务id
     * @param progress 下载进度
     * @param total    文件总大小
     */
    void onProgress(String taskID, long progress, long total);
}
