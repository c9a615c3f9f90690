/*
 * Downloads a file in byte ranges over the USB accessory link and writes it, in order, to
 * filePath. start() sizes the chunks, creates the shared maps, starts SaveThread and schedules
 * DownloadCommandTask every 80 ms; that task requests segments through sendDownloadCommand and at
 * intervals calls resendPendingCommand. Chunks passed to onDataReceived are cached by offset in
 * pendingPackets, and a command is retired once its whole range has been counted. SaveThread
 * drains pendingPackets from writtenOffset onward and reports progress. release() stops all of
 * this, reports progress -1 and deletes the file.
 */
package com.raldavel.datalink;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import proto.DownloadCommand;
import proto.DownloadResponse;

/**
 * 公共的文件下载方法
 */
abstract class DownloadTask extends AbstractObserver {
    /**
     * Bytes requested per command and per segment; start() recomputes it from bitRate when bitRate
     * is positive.
     */
    long chunkThreshold = (long) Math.floor(83886.08000000002);
    /**
     * Log tag with an object hash code appended, which tells tasks apart in the logs.
     */
    final String tag = "Usb" + new Object().hashCode();
    /**
     * Set in start(); sendDownloadCommand sends nothing while it is null.
     */
    private UsbAccessoryManager usb;
    /**
     * Timer ticks, incremented by DownloadCommandTask and tested by isCommandDue.
     */
    long commandCount = 0;
    /**
     * Index of the next segment to request; segment i starts at i * chunkThreshold.
     */
    int segmentIndex = 0;
    /**
     * Bytes written so far. SaveThread writes only the packet keyed by exactly this offset, which
     * keeps the file in order.
     */
    private long writtenOffset = 0;
    String taskId;
    /**
     * File size in bytes; it fixes where the last segment ends and stops SaveThread once that many
     * bytes are written.
     */
    long totalLength;
    /**
     * Next command id. It keys sentCommands and is raised after each send, so a lower id means an
     * older command.
     */
    int sequenceId;
    String filePath;
    ProgressListener progressListener;
    private SaveThread saveThread;
    /**
     * When positive, start() derives chunkThreshold from it.
     */
    double bitRate;
    private Timer timer;
    /**
     * Time of the last progress callback, used by the 250 ms throttle in SaveThread.
     */
    private long lastProgressTime = 0;
    // 下载命令
    private ConcurrentHashMap<Integer, DownloadCommand> sentCommands;
    // 缓存数据块（透传 图传）
    private ConcurrentHashMap<Long, ByteString> pendingPackets;
    // 已下载的数据大小
    private ConcurrentHashMap<Integer, Long> receivedLengths;
    /**
     * Marks chunks already counted, keyed by offset, command id and data end joined as decimal
     * strings, so the same chunk is not added twice to receivedLengths.
     */
    private ConcurrentHashMap<String, Integer> receivedKeys;
    /**
     * Id of the command last picked for resend; retryCount counts consecutive picks of that same
     * id.
     */
    private long lastCommandId;
    private int retryCount = 0;
    /**
     * Streams opened lazily by writeData and closed either when the file completes or by release.
     */
    private FileOutputStream fileOutput;
    private BufferedOutputStream bufferedOutput;

    /**
     * Reuses or creates the Timer, then runs DownloadCommandTask at once and every 80 ms after
     * that.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new DownloadCommandTask(this), 0L, 80L);
    }

    /**
     * 每20个下载命令,重传未响应的命令
     */
    final void resendPendingCommand() {
        // Picks the pending command with the lowest id, which is the oldest one sent.
        Set<Integer> keySet = sentCommands.keySet();
        if (keySet.isEmpty()) return;
        // The ids are copied and sorted because ConcurrentHashMap keeps no key order.
        List<Integer> commandIds = new ArrayList<>(keySet);
        Collections.sort(commandIds);
        // 未下载完成的数据
        DownloadCommand pendingCommand = sentCommands.get(commandIds.get(0));
        // The entry may have been removed by onDataReceived after the keys were copied.
        if (pendingCommand == null) return;
        int commandId = pendingCommand.getCommandId();
        long offset = pendingCommand.getRange().getOffset();
        // Counts consecutive checks that find the same command oldest. For example, the same id on
        // three checks gives 1, 2, 3; a different id starts again at 1.
        if (commandId == lastCommandId) {
            retryCount += 1;
        } else {
            retryCount = 1;
        }
        lastCommandId = pendingCommand.getCommandId();
        // On the 11th consecutive pick of the same command the download is abandoned, and release
        // deletes the partial file.
        if (retryCount > 10) {
            Log.d(tag, "currentRetryCount > MAX_RETRY_COUNT--下载失败-: " + retryCount);
            release();
            return;
        }
        // 重传
        long loadLen = offset - writtenOffset;
        if (loadLen <= chunkThreshold && loadLen >= 0) {
            if (retryCount < 2)
                return;
        }
        Log.d(tag, "sendNotSavedCommand---重传------: " + pendingCommand.toString());
        // Resends the stored command unchanged, with the same id, so its answer still matches the
        // entry in sentCommands.
        usb.send(pendingCommand.toByteArray(), MessageType.FPV_DATA_ID);
    }

    /**
     * 文件下载命令
     */
    final void sendDownloadCommand(long from, long to) {
        // 构造下载请求
        DownloadCommand.Builder commandBuilder = buildCommand(from, to);
        // The id comes from sequenceId, not from the subclass builder.
        commandBuilder.setCommandId(sequenceId);
        DownloadCommand downloadCommand = commandBuilder.build();
        // 缓存下载请求
        if (usb != null && sentCommands != null) {
            // The command is stored before it is sent, so an answer that arrives at once still
            // finds it. Before start() or after release() nothing is stored or sent, and
            // sequenceId stays the same.
            sentCommands.put(sequenceId, downloadCommand);
            Log.d(tag, "sendCommandToFpv------: " + downloadCommand.toString());
            // 发送下载请求
            usb.send(downloadCommand.toByteArray(), MessageType.FPV_DATA_ID);
            // Raised only after a send, so a skipped send does not use up an id.
            sequenceId += 1;
        }
    }

    /**
     * Subclass builds the request for bytes from..to; the caller sets the command id.
     */
    abstract DownloadCommand.Builder buildCommand(long from, long to);

    /**
     * Deletes the output file if it exists; in this class only release calls it, so an aborted
     * download leaves no partial file.
     */
    private void deleteFile() {
        // 删除文件
        if (filePath == null) return;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Must run before the other methods use the maps or usb. For example, bitRate 2 gives floor(2
     * * 0.08 * 0.8 * 1048576) = floor(134217.728) = 134217 bytes per command.
     */
    void start() {
        if (bitRate > 0) {
            chunkThreshold = (long) Math.floor(bitRate * 0.08 * 0.8 * 1024 * 1024);
        }
        // 初始化文件保存线程
        pendingPackets = new ConcurrentHashMap<>();
        sentCommands = new ConcurrentHashMap<>();
        receivedLengths = new ConcurrentHashMap<>();
        receivedKeys = new ConcurrentHashMap<>();
        usb = UsbAccessoryManager.getInstance();
        saveThread = new SaveThread();
        saveThread.start();
        startTimer();
    }

    abstract void onTaskStarted(String taskId);

    /**
     * 释放资源
     */
    synchronized void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (saveThread != null) {
            // Interrupting ends SaveThread's loop at its next check.
            saveThread.interrupt();
        }
        saveThread = null;
        if (pendingPackets != null) {
            pendingPackets.clear();
        }
        pendingPackets = null;
        if (sentCommands != null) {
            sentCommands.clear();
        }
        sentCommands = null;
        if (receivedLengths != null) {
            receivedLengths.clear();
        }
        receivedLengths = null;
        if (receivedKeys != null) {
            receivedKeys.clear();
        }
        receivedKeys = null;

        try {
            if (fileOutput != null) {
                fileOutput.close();
            }
            if (bufferedOutput != null) {
                bufferedOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            fileOutput = null;
            bufferedOutput = null;
        }

        if (progressListener != null) {
            // Progress -1 tells the listener that the download stopped; after that the listener is
            // cleared.
            progressListener.onProgress(taskId, -1, totalLength);
        }
        progressListener = null;
        deleteFile();
    }

    /**
     * 决定执行周期数判断
     */
    boolean isCommandDue(long currentCount) {
        // True on every 20th tick (counts 19, 39, 59, ...) but only while some command is still
        // unanswered; DownloadCommandTask then resends instead of requesting a new segment.
        if ((currentCount % 20) + 1 == 20) {
            return sentCommands != null && !sentCommands.isEmpty();
        }
        return false;
    }

    /**
     * Parses only the first length bytes of content. Returns null when those bytes are not a valid
     * DownloadResponse, so callers must check for null.
     */
    DownloadResponse parseResponse(byte[] content, int length) {
        DownloadResponse downloadResponse = null;
        try {
            byte[] bytes = new byte[length];
            System.arraycopy(content, 0, bytes, 0, length);
            downloadResponse = DownloadResponse.parseFrom(bytes);

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return downloadResponse;
    }

    /**
     * Records one received chunk covering offset..dataEnd for command commandId. The chunk is
     * cached for SaveThread, and the command's received byte count grows by dataEnd - offset. When
     * that count equals the length of the command's range, the command is retired and is no longer
     * resent.
     */
    void onDataReceived(int commandId, long offset, long dataEnd, ByteString chunk) {
        try {
            // Nothing is pending before start, after release or once every command has completed,
            // so late chunks are ignored.
            if (sentCommands == null || sentCommands.isEmpty()) return;
            // 判断是否响应了下载请求
            if (!sentCommands.containsKey(commandId)) return;
            // 判断是否收到了响应数据
            if (pendingPackets.containsKey(offset)) return;
            // 缓存图传数据
            pendingPackets.put(offset, chunk);
            if (receivedLengths != null && receivedKeys != null) {
                long rangeEnd = 0;
                long rangeOffset = 0;
                // 已发送的下载命令
                DownloadCommand currentCmd = sentCommands.get(commandId);
                if (currentCmd != null) {
                    rangeOffset = getPacketOffset(currentCmd);
                    rangeEnd = getRangeEnd(currentCmd);
                }
                // 计算当前已收到的数据
                if (receivedLengths.containsKey(commandId)) {
                    Long receivedSoFar = receivedLengths.get(commandId);
                    if (receivedSoFar != null) {
                        // A chunk with the same offset, id and end has already been counted for
                        // this command, so it is not added again.
                        if (receivedKeys.containsKey(String.valueOf(offset) + String.valueOf(commandId) + String.valueOf(dataEnd))) {
                            // 是否是重传的图传数据包
                            return;
                        }
                        // 当前已收到的数据
                        long receiveTotal = (dataEnd - offset) + receivedSoFar;
                        receivedLengths.put(commandId, receiveTotal);
                        receivedKeys.put(String.valueOf(offset) + String.valueOf(commandId) + String.valueOf(dataEnd), commandId);

                        // For example, range 0..83886 answered by 0..40000 and then 40000..83886
                        // counts 40000, then 83886, which equals the range length and retires the
                        // command.
                        if (receiveTotal == rangeEnd - rangeOffset) {
                            // 已完成下载 移除下载命令
                            sentCommands.remove(commandId);
                            receivedLengths.remove(commandId);
                            receivedKeys.values().remove(commandId);
                        }
                    }
                } else {
                    // The first chunk for this command starts its count.
                    receivedLengths.put(commandId, dataEnd - offset);
                    receivedKeys.put(String.valueOf(offset) + String.valueOf(commandId) + String.valueOf(dataEnd), commandId);
                    long chunkLength = (dataEnd - offset);
                    // A single chunk that covers the whole range completes the command at once.
                    if (rangeEnd - rangeOffset == chunkLength) {
                        // 下载完成
                        sentCommands.remove(commandId);
                        receivedLengths.remove(commandId);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged; a chunk already stored in pendingPackets stays there.
            Log.e(tag, "receivedDownloadData: error = " + e);
        }
    }

    /**
     * 按偏移顺序保存下载数据
     */
    private class SaveThread extends Thread {
        @Override
        public void run() {
            try {
                // Loops until interrupted or until writtenOffset reaches totalLength; with
                // totalLength 0 only an interrupt stops it. It loops without waiting, and a packet
                // that arrives out of order stays in the map until the bytes before it are
                // written.
                while (!isInterrupted() && (writtenOffset != totalLength || totalLength == 0)) {
                    if (pendingPackets != null && !pendingPackets.isEmpty()) {
                        // 按照偏移量读取图传数据
                        ByteString data = pendingPackets.get(writtenOffset);
                        if (data != null) {
                            writeData(data, data.size());
                            // 移除已经保存的数据
                            pendingPackets.remove(writtenOffset);
                            writtenOffset += data.size();
                            // 每250毫秒或下载完成时回调进度
                            long now = System.currentTimeMillis();
                            // Reports progress at most every 250 ms or so, plus once when the last
                            // byte is written.
                            if ((now - lastProgressTime > 250 || writtenOffset == totalLength) && progressListener != null) {
                                progressListener.onProgress(taskId, writtenOffset, totalLength);
                                lastProgressTime = now;
                            }
                        }
                    }
                }
                Log.d(tag, "下载完成------taskID-----: " + taskId);
                // The file is complete: it is closed and no more commands are sent.
                synchronized (DownloadTask.this) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (bufferedOutput != null) {
                        // Closing the buffered stream also closes the FileOutputStream beneath it.
                        bufferedOutput.close();
                    }
                    fileOutput = null;
                    bufferedOutput = null;
                }
                // Final report after the loop, even when the loop ended because of an interrupt.
                if (progressListener != null) {
                    progressListener.onProgress(taskId, writtenOffset, totalLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "SaveAudioDataThread error--下载失败-: " + e);
                // Any failure, such as a failed write, aborts the download; release deletes the
                // file.
                release();
            }
        }
    }

    /**
     * 写入文件数据
     */
    synchronized void writeData(ByteString data, int dataLen) throws IOException {
        byte[] bytes = data.toByteArray();
        if (fileOutput == null) {
            fileOutput = new FileOutputStream(filePath, true);
        }
        if (bufferedOutput == null) {
            bufferedOutput = new BufferedOutputStream(fileOutput, dataLen);
        }
        bufferedOutput.write(bytes, 0, dataLen);
        bufferedOutput.flush();
    }

    /**
     * End of the range the command requested; together with getPacketOffset it gives the byte
     * count the command must receive to complete.
     */
    abstract long getRangeEnd(DownloadCommand item);

    /**
     * Start of the command's range, paired with getRangeEnd in onDataReceived.
     */
    abstract long getPacketOffset(DownloadCommand item);
}
