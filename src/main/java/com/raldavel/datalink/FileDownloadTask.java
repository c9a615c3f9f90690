/*
 * Runs one file download over the USB link as an observer of the accessory manager. It first sends
 * a zero-length range request for its name. The first matching response sets the total size, then
 * either starts the ranged transfer through DownloadTask or, if the size is zero, releases the
 * task. Later responses for the same name go to onDataReceived with the byte span they cover.
 * Responses for other names, or that fail to parse, are ignored.
 */
package com.raldavel.datalink;

import com.facebook.react.bridge.Promise;

import java.util.Observable;

import proto.DownloadCommand;
import proto.DownloadResponse;

/**
 * Downloads one media file or log from the controller: asks for its size, then for its ranges.
 */
class FileDownloadTask extends DownloadTask {
    private final String name;
    private final boolean thumbnail;
    private final boolean log;
    final Promise promise;

    FileDownloadTask(String name, boolean thumbnail, boolean log, Promise promise) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.log = log;
        this.promise = promise;
    }

    @Override
    DownloadCommand.Builder buildCommand(long from, long to) {
        // The range length is to minus from, so buildCommand(0, 0) asks for no bytes, only the
        // size.
        return DownloadCommand.newBuilder().setName(name).setThumbnail(thumbnail).setLog(log)
                .setRange(DownloadCommand.Range.newBuilder().setOffset(from).setLength(to - from));
    }

    @Override
    void onTaskStarted(String taskId) {
        UsbAccessoryManager.getInstance().send(buildCommand(0, 0).build().toByteArray(), MessageType.FPV_DATA_ID);
    }

    @Override
    long getRangeEnd(DownloadCommand item) {
        return item.getRange().getOffset() + item.getRange().getLength();
    }

    @Override
    long getPacketOffset(DownloadCommand item) {
        return item.getRange().getOffset();
    }

    @Override
    public void update(Observable observable, Object arg) {
        byte[] content = (byte[]) arg;
        DownloadResponse response = parseResponse(content, content.length);
        if (response == null || !name.equals(response.getName())) {
            return;
        }
        // A totalLength of zero means the size is not yet known, so this response is treated as
        // the size answer.
        if (totalLength == 0) {
            totalLength = response.getTotalSize();
            if (totalLength > 0) {
                start();
            } else {
                release();
            }
        } else {
            long offset = response.getOffset();
            // The span runs from the response offset to offset plus data size. For example, 1024
            // bytes at offset 4096 cover 4096 to 5120.
            onDataReceived(response.getCommandId(), offset, offset + response.getData().size(), response.getData());
        }
    }

    @Override
    public void onChanged(Observable observable) {
    }
}
