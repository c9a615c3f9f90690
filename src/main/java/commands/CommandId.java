/*
 * Lists the command numbers of a protobuf lite enum and converts between constants and wire
 * numbers. Each constant stores the number given in hex in its declaration, which getNumber
 * returns. forNumber maps a decimal number back through an explicit switch and returns null for
 * any number without a case, while the private converter replaces that null with UNRECOGNIZED. The
 * numbers come in blocks sharing a leading hex digit, with gaps between blocks, so many small
 * values have no constant.
 */
package commands;

import com.google.protobuf.Internal;

/**
 * Numbers are declared in hex but matched in decimal in forNumber: 0x0A is 10, 0x10 is 16 and 0xA3
 * is 163, so the two lists must be kept in step by hand.
 */
public enum CommandId implements Internal.EnumLite {
    /**
     * <code>COMMAND_CONNECT = 0x00;</code>
     */
    COMMAND_CONNECT(0x00),
    /**
     * <code>COMMAND_CAMERA_SET_PARAM = 0x01;</code>
     */
    COMMAND_CAMERA_SET_PARAM(0x01),
    /**
     * <code>COMMAND_CAMERA_GET_PARAM = 0x02;</code>
     */
    COMMAND_CAMERA_GET_PARAM(0x02),
    /**
     * <code>COMMAND_CAMERA_READ_STATUS = 0x03;</code>
     */
    COMMAND_CAMERA_READ_STATUS(0x03),
    /**
     * <code>COMMAND_CAMERA_START_PREVIEW = 0x04;</code>
     */
    COMMAND_CAMERA_START_PREVIEW(0x04),
    /**
     * <code>COMMAND_CAMERA_STOP_PREVIEW = 0x05;</code>
     */
    COMMAND_CAMERA_STOP_PREVIEW(0x05),
    /**
     * <code>COMMAND_CAMERA_START_VIDEO = 0x06;</code>
     */
    COMMAND_CAMERA_START_VIDEO(0x06),
    /**
     * <code>COMMAND_CAMERA_STOP_VIDEO = 0x07;</code>
     */
    COMMAND_CAMERA_STOP_VIDEO(0x07),
    /**
     * <code>COMMAND_CAMERA_TAKE_SNAPSHOT = 0x08;</code>
     */
    COMMAND_CAMERA_TAKE_SNAPSHOT(0x08),
    /**
     * <code>COMMAND_CAMERA_STOP_SNAPSHOT = 0x09;</code>
     */
    COMMAND_CAMERA_STOP_SNAPSHOT(0x09),
    /**
     * <code>COMMAND_CAMERA_START_SESSION = 0x0A;</code>
     */
    COMMAND_CAMERA_START_SESSION(0x0A),
    /**
     * <code>COMMAND_CAMERA_STOP_SESSION = 0x0B;</code>
     */
    COMMAND_CAMERA_STOP_SESSION(0x0B),
    /**
     * <code>COMMAND_GIMBAL_SET = 0x10;</code>
     */
    COMMAND_GIMBAL_SET(0x10),
    /**
     * <code>COMMAND_GIMBAL_READ_STATUS = 0x11;</code>
     */
    COMMAND_GIMBAL_READ_STATUS(0x11),
    /**
     * <code>COMMAND_CAPTAIN_CONTROL = 0x20;</code>
     */
    COMMAND_CAPTAIN_CONTROL(0x20),
    /**
     * <code>COMMAND_FLIGHT_GET_ERRORS = 0x21;</code>
     */
    COMMAND_FLIGHT_GET_ERRORS(0x21),
    /**
     * <code>COMMAND_FLIGHT_GET_INFO = 0x22;</code>
     */
    COMMAND_FLIGHT_GET_INFO(0x22),
    /**
     * <code>COMMAND_AIDED_TRACKING = 0x23;</code>
     */
    COMMAND_AIDED_TRACKING(0x23),
    /**
     * <code>COMMAND_HOVER_GET_STATE = 0x30;</code>
     */
    COMMAND_HOVER_GET_STATE(0x30),
    /**
     * <code>COMMAND_HOVER_GET_ERRORS = 0x31;</code>
     */
    COMMAND_HOVER_GET_ERRORS(0x31),
    /**
     * <code>COMMAND_HOVER_GET_INFO = 0x32;</code>
     */
    COMMAND_HOVER_GET_INFO(0x32),
    /**
     * <code>COMMAND_DRONE_CONFIG = 0x33;</code>
     */
    COMMAND_DRONE_CONFIG(0x33),
    /**
     * <code>COMMAND_HOVER_GET_CONNECT_TYPE = 0x34;</code>
     */
    COMMAND_HOVER_GET_CONNECT_TYPE(0x34),
    /**
     * <code>COMMAND_HOVER_GET_BATTERY_INFO = 0x35;</code>
     */
    COMMAND_HOVER_GET_BATTERY_INFO(0x35),
    /**
     * <code>COMMAND_FORMAT_MEMORY = 0x36;</code>
     */
    COMMAND_FORMAT_MEMORY(0x36),
    /**
     * <code>COMMAND_WIFI_CONFIG = 0x40;</code>
     */
    COMMAND_WIFI_CONFIG(0x40),
    /**
     * <code>COMMAND_OTA = 0x50;</code>
     */
    COMMAND_OTA(0x50),
    /**
     * <code>COMMAND_ACTIVATE = 0x60;</code>
     */
    COMMAND_ACTIVATE(0x60),
    /**
     * <code>COMMAND_TIME_CONFIG = 0x70;</code>
     */
    COMMAND_TIME_CONFIG(0x70),
    /**
     * <code>COMMAND_TIME_READ_CONFIG = 0x71;</code>
     */
    COMMAND_TIME_READ_CONFIG(0x71),
    /**
     * <code>COMMAND_TRACKER_CONTROL = 0x80;</code>
     */
    COMMAND_TRACKER_CONTROL(0x80),
    /**
     * <code>COMMAND_SENSOR_CALIBRATE = 0x81;</code>
     */
    COMMAND_SENSOR_CALIBRATE(0x81),
    /**
     * <code>COMMAND_FOLLOW_START = 0x82;</code>
     */
    COMMAND_FOLLOW_START(0x82),
    /**
     * <code>COMMAND_FOLLOW_CONTROL = 0x83;</code>
     */
    COMMAND_FOLLOW_CONTROL(0x83),
    /**
     * <code>COMMAND_FOLLOW_STOP = 0x84;</code>
     */
    COMMAND_FOLLOW_STOP(0x84),
    /**
     * <code>COMMAND_TRAJECTORY_FOLLOW_START = 0x85;</code>
     */
    COMMAND_TRAJECTORY_FOLLOW_START(0x85),
    /**
     * <code>COMMAND_TRAJECTORY_FOLLOW_CONTROL = 0x86;</code>
     */
    COMMAND_TRAJECTORY_FOLLOW_CONTROL(0x86),
    /**
     * <code>COMMAND_TRAJECTORY_FOLLOW_STOP = 0x87;</code>
     */
    COMMAND_TRAJECTORY_FOLLOW_STOP(0x87),
    /**
     * <code>COMMAND_COMPOSITION_START = 0x88;</code>
     */
    COMMAND_COMPOSITION_START(0x88),
    /**
     * <code>COMMAND_COMPOSITION_STOP = 0x89;</code>
     */
    COMMAND_COMPOSITION_STOP(0x89),
    /**
     * <code>COMMAND_LOCK_TRACKER_TARGET = 0x8A;</code>
     */
    COMMAND_LOCK_TRACKER_TARGET(0x8A),
    /**
     * <code>COMMAND_LOCK_TRACKING_TARGET = 0x8B;</code>
     */
    COMMAND_LOCK_TRACKING_TARGET(0x8B),
    /**
     * <code>COMMAND_MANUAL_CONTROL = 0x90;</code>
     */
    COMMAND_MANUAL_CONTROL(0x90),
    /**
     * <code>COMMAND_RAW_MANUAL_CONTROL = 0x91;</code>
     */
    COMMAND_RAW_MANUAL_CONTROL(0x91),
    /**
     * <code>COMMAND_COMPOSITION_CONTROL = 0x92;</code>
     */
    COMMAND_COMPOSITION_CONTROL(0x92),
    /**
     * <code>COMMAND_CAPTAIN_INFO = 0xA0;</code>
     */
    COMMAND_CAPTAIN_INFO(0xA0),
    /**
     * <code>COMMAND_UPDATE_LOCATION_INFO = 0xA1;</code>
     */
    COMMAND_UPDATE_LOCATION_INFO(0xA1),
    /**
     * <code>COMMAND_CAPTAIN_REQUEST = 0xA3;</code>
     */
    COMMAND_CAPTAIN_REQUEST(0xA3),
    /**
     * Stands for a number that has no known command.
     */
    UNRECOGNIZED(-1),
    /**
     * A constant added here without a matching case in forNumber leaves its number mapped to null,
     * and the converter would then report it as UNRECOGNIZED.
     */
    ;

    /**
     * Returns the wire number of this value.
     */
    @Override
    public final int getNumber() {
        // Returns the declared number unchanged; for UNRECOGNIZED that is -1, which forNumber does
        // not map back.
        return this.number;
    }

    /**
     * Get the corresponding enum type depending on the value, or null if there is none.
     */
    public static CommandId forNumber(int value) {
        // Decimal cases mirror the hex declarations; values inside gaps, such as 12 to 15 between
        // 0x0B and 0x10, or 162 between 0xA1 and 0xA3, fall to default.
        switch (value) {
        // 0 maps to COMMAND_CONNECT, so forNumber(0) is not null; null comes only from a missing
        // case.
        case 0:
            return COMMAND_CONNECT;
        case 1:
            return COMMAND_CAMERA_SET_PARAM;
        case 2:
            return COMMAND_CAMERA_GET_PARAM;
        case 3:
            return COMMAND_CAMERA_READ_STATUS;
        case 4:
            return COMMAND_CAMERA_START_PREVIEW;
        case 5:
            return COMMAND_CAMERA_STOP_PREVIEW;
        case 6:
            return COMMAND_CAMERA_START_VIDEO;
        case 7:
            return COMMAND_CAMERA_STOP_VIDEO;
        case 8:
            return COMMAND_CAMERA_TAKE_SNAPSHOT;
        case 9:
            return COMMAND_CAMERA_STOP_SNAPSHOT;
        case 10:
            return COMMAND_CAMERA_START_SESSION;
        case 11:
            return COMMAND_CAMERA_STOP_SESSION;
        // 16 and 17 are 0x10 and 0x11; each block starts at a new leading hex digit.
        case 16:
            return COMMAND_GIMBAL_SET;
        case 17:
            return COMMAND_GIMBAL_READ_STATUS;
        case 32:
            return COMMAND_CAPTAIN_CONTROL;
        case 33:
            return COMMAND_FLIGHT_GET_ERRORS;
        case 34:
            return COMMAND_FLIGHT_GET_INFO;
        case 35:
            return COMMAND_AIDED_TRACKING;
        case 48:
            return COMMAND_HOVER_GET_STATE;
        case 49:
            return COMMAND_HOVER_GET_ERRORS;
        case 50:
            return COMMAND_HOVER_GET_INFO;
        case 51:
            return COMMAND_DRONE_CONFIG;
        case 52:
            return COMMAND_HOVER_GET_CONNECT_TYPE;
        case 53:
            return COMMAND_HOVER_GET_BATTERY_INFO;
        case 54:
            return COMMAND_FORMAT_MEMORY;
        case 64:
            return COMMAND_WIFI_CONFIG;
        case 80:
            return COMMAND_OTA;
        case 96:
            return COMMAND_ACTIVATE;
        case 112:
            return COMMAND_TIME_CONFIG;
        case 113:
            return COMMAND_TIME_READ_CONFIG;
        // 128 through 139 are 0x80 to 0x8B, a run of twelve consecutive numbers like 0 through 11.
        case 128:
            return COMMAND_TRACKER_CONTROL;
        case 129:
            return COMMAND_SENSOR_CALIBRATE;
        case 130:
            return COMMAND_FOLLOW_START;
        case 131:
            return COMMAND_FOLLOW_CONTROL;
        case 132:
            return COMMAND_FOLLOW_STOP;
        case 133:
            return COMMAND_TRAJECTORY_FOLLOW_START;
        case 134:
            return COMMAND_TRAJECTORY_FOLLOW_CONTROL;
        case 135:
            return COMMAND_TRAJECTORY_FOLLOW_STOP;
        case 136:
            return COMMAND_COMPOSITION_START;
        case 137:
            return COMMAND_COMPOSITION_STOP;
        case 138:
            return COMMAND_LOCK_TRACKER_TARGET;
        case 139:
            return COMMAND_LOCK_TRACKING_TARGET;
        case 144:
            return COMMAND_MANUAL_CONTROL;
        case 145:
            return COMMAND_RAW_MANUAL_CONTROL;
        case 146:
            return COMMAND_COMPOSITION_CONTROL;
        case 160:
            return COMMAND_CAPTAIN_INFO;
        case 161:
            return COMMAND_UPDATE_LOCATION_INFO;
        // 163 is 0xA3; 162 (0xA2) has no case and returns null.
        case 163:
            return COMMAND_CAPTAIN_REQUEST;
        // UNRECOGNIZED has no case, so -1 and every other unlisted number return null here rather
        // than a constant.
        default:
            return null;
        }
    }

    /**
     * @see #forNumber(int)
     */
    private static final Internal.EnumLiteMap<CommandId> converter = new Internal.EnumLiteMap<CommandId>() {
        // Gives callers a lookup that never returns null: an unknown number such as 0x12 (18)
        // yields UNRECOGNIZED.
        @Override
        public CommandId findValueByNumber(int value) {
            CommandId result = CommandId.forNumber(value);
            // Because UNRECOGNIZED reports -1 from getNumber, the number that was looked up cannot
            // be recovered from the result.
            return result == null ? CommandId.UNRECOGNIZED : result;
        }
    };

    /**
     * Fixed per constant at construction and read back by getNumber.
     */
    private final int number;

    /**
     * Enum constructors run once per constant when the class loads, each passing the number from
     * its declaration.
     */
    private CommandId(int value) {
        this.number = value;
    }
}
