/*
 * Names the channels a message can be sent on over the USB link.
 */
package com.raldavel.datalink;

public enum MessageType {
    NORMAL_BYPASS_DRONE,
    NORMAL_BYPASS_REMOTE,
    MEDIA_SERVER,
    FPV_DATA_ID,
    DATA_TO_RC
}
