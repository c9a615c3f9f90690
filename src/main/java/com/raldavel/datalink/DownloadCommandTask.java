/*
 * Runs one timer tick of a DownloadTask. On a due tick it resends the oldest unanswered command;
 * otherwise it requests the next file segment while any remain, and then it counts the tick.
 */
package com.raldavel.datalink;

import android.util.Log;

import java.util.TimerTask;

class DownloadCommandTask extends TimerTask {
    final DownloadTask owner;

    DownloadCommandTask(DownloadTask downloadTask) { this.owner = downloadTask; }

    @Override
    public void run() {
        try {
            if (owner.isCommandDue(owner.commandCount)) {
                Log.d(owner.tag, "isSavePacketLoss: sendCommandCount = " + owner.commandCount);
                owner.resendPendingCommand();
            } else if (owner.segmentIndex <= owner.totalLength / owner.chunkThreshold) {
                // 计算下载起始位置
                long from = owner.segmentIndex * owner.chunkThreshold;
                // The last segment ends at totalLength rather than at a full chunk. For example,
                // with totalLength 200000 and chunkThreshold 83886, 200000 / 83886 = 2, so segment
                // 2 requests 167772 to 200000.
                long to = (owner.segmentIndex == (owner.totalLength / owner.chunkThreshold)) ? owner.totalLength : (owner.segmentIndex + 1) * owner.chunkThreshold;
                // Both ends are 0 only for segment 0 of a file whose totalLength is 0, so the task
                // is released instead of asking for an empty range.
                if (to == 0 && from == 0) {
                    owner.release();
                    return;
                } else {
                    // 发送下载请求
                    owner.sendDownloadCommand(from, to);
                    owner.segmentIndex += 1;
                }
            }
            owner.commandCount += 1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(owner.tag, "sendDownloadCommand: error = " + e);
        }
    }
}
