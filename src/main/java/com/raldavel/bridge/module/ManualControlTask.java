/*
 * Timer task for manual control. Each run counts toward a reset, and once the count reaches 7 the
 * stored stick command is replaced by an empty one; the command is then sent only if a heartbeat
 * arrived in the last 3 seconds.
 */
package com.raldavel.bridge.module;

import control.RockerControlCommand;

import java.util.TimerTask;

class ManualControlTask extends TimerTask {
    final GRPCModule module;

    ManualControlTask(GRPCModule grpcModule) {
        super();
        this.module = grpcModule;
    }

    @Override
    public void run() {
        // From 0 the count rises on each of seven runs to 7; the eighth run sees 7 and replaces
        // the command with a default-built RockerControlCommand.
        if (this.module.rockerReset >= 7) { // 计数达到7后发送归零的摇杆指令
            this.module.rawManualControlCommand = RockerControlCommand.newBuilder().build();
        } else {
            ++this.module.rockerReset;
        }

        // No heartbeat within 3000 ms means no command goes out on this run.
        if (System.currentTimeMillis() - this.module.lastHeartBeatTime < 3000L) {
            this.module.sendManualControl(this.module.rawManualControlCommand);
        }
    }
}
