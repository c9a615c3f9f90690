/*
 * Timer task that on each run takes at most one message from the manager's sendQueue and passes it
 * to dispatchQueued.
 */
package com.raldavel.datalink;

import java.util.TimerTask;

class QueuePollTask extends TimerTask {
    final UsbAccessoryManager owner;

    QueuePollTask(UsbAccessoryManager ownerRef) { this.owner = ownerRef; }

    @Override
    public void run() {
        if (!owner.sendQueue.isEmpty()) {
            owner.dispatchQueued(owner.sendQueue.poll());
        }
    }
}
