/*
 * Timer task that sends the manager's keepAliveCommand as a NORMAL_BYPASS_REMOTE message on every
 * run.
 */
package com.raldavel.datalink;

import java.util.TimerTask;

class BypassSendTask extends TimerTask {
    final UsbAccessoryManager owner;

    BypassSendTask(UsbAccessoryManager ownerRef) { this.owner = ownerRef; }

    @Override
    public void run() {
        owner.send(owner.keepAliveCommand, MessageType.NORMAL_BYPASS_REMOTE);
    }
}
