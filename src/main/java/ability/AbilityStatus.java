/*
 * Holds a two-field protobuf lite message, an action and a reason, each stored as its raw enum
 * wire number with a presence bit in bitField0. The protobuf runtime drives the message through
 * dynamicMethod: it asks for new instances and builders, checks that both required fields are
 * present, merges one message into another with a visitor, and parses bytes from a
 * CodedInputStream. getSerializedSize and writeTo cover the same fields in field order, followed
 * by any retained unknown fields. An immutable DEFAULT_INSTANCE, built in the static initializer,
 * backs the default value, the builder and the lazily created parser. Numbers that no enum
 * constant knows are kept as unknown fields rather than dropped, so they survive a parse and
 * rewrite.
 */
package ability;

import com.google.protobuf.Parser;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Protobuf lite message holding an action and the reason for it.
 */
public final class AbilityStatus extends GeneratedMessageLite<AbilityStatus, AbilityStatus.Builder>
    implements AbilityStatusOrBuilder {
    /**
     * Private, so instances come from the static initializer and the NEW_MUTABLE_INSTANCE case of
     * dynamicMethod; every field starts at zero with no presence bits set.
     */
    private AbilityStatus() {
    }
    /**
     * Get an instance with the default value
     */
    public static AbilityStatus getDefaultInstance() {
        // The shared instance has no fields set, so its getters report Nothing and FCNotReady
        // because both raw numbers are 0.
        return DEFAULT_INSTANCE;
    }

    /**
     * required .ability.AbilityStatus.Action action = 1;
     * @return The action.
     */
    public Action getAction() {
        // The stored int is turned back into a constant; a number with no constant falls back to
        // Nothing, and an unset field also yields Nothing because its raw value stays 0.
        Action result = Action.forNumber(action);
        return result == null ? Action.Nothing : result;
    }
    /**
     * required .ability.AbilityStatus.Action action = 1;
     * @return Whether the action field is set.
     */
    public boolean hasAction() {
        // Presence is tracked separately from the value, so an action holding 0 still counts as
        // absent while this bit is clear.
        return ((bitField0 & 0x00000001) == 0x00000001);
    }

    /**
     * required .ability.AbilityStatus.Reason reason = 2;
     * @return The reason.
     */
    public Reason getReason() {
        // Same lookup as getAction; a number without a constant, such as 20 in the gap between 14
        // and 50, comes back as FCNotReady.
        Reason result = Reason.forNumber(reason);
        return result == null ? Reason.FCNotReady : result;
    }
    /**
     * required .ability.AbilityStatus.Reason reason = 2;
     * @return Whether the reason field is set.
     */
    public boolean hasReason() {
        // Presence of reason lives in bit 0x2, independent of the action bit.
        return ((bitField0 & 0x00000002) == 0x00000002);
    }

    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
        // The meaning of arg0 and arg1 differs per case, as the casts in each branch show.
        switch (method) {
        case NEW_MUTABLE_INSTANCE: {
            return new AbilityStatus();
        }
        case IS_INITIALIZED: {
            // memoizedIsInitialized caches the answer: 1 returns at once as initialized, 0 as not,
            // and -1 falls through to a real check.
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return DEFAULT_INSTANCE;
            if (isInitialized == 0) return null;

            // The caller decides through arg0 whether the result may be cached; a non-null return
            // (DEFAULT_INSTANCE) means initialized and null means a required field is missing.
            boolean shouldMemoize = ((Boolean) arg0).booleanValue();
            // Both fields are required, so a message holding only an action is reported as
            // uninitialized.
            if (!hasAction()) {
                if (shouldMemoize) {
                    memoizedIsInitialized = 0;
                }
                return null;
            }
            if (!hasReason()) {
                if (shouldMemoize) {
                    memoizedIsInitialized = 0;
                }
                return null;
            }
            if (shouldMemoize) {
                memoizedIsInitialized = 1;
            }
            return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
            return null;
        }
        case NEW_BUILDER: {
            return new Builder();
        }
        case VISIT: {
            // arg0 is the visitor and arg1 the message visited against this one; each visitInt
            // call gets both presence flags so the visitor can choose which value to keep.
            GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
            AbilityStatus other = (AbilityStatus) arg1;
            action = visitor.visitInt(
                hasAction(), action,
                other.hasAction(), other.action);
            reason = visitor.visitInt(
                hasReason(), reason,
                other.hasReason(), other.reason);
            // Only merging copies the other message's presence bits, so a field set in either
            // message is marked present afterwards; other visitors leave bitField0 alone.
            if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                bitField0 |= other.bitField0;
            }
            return this;
        }
        case MERGE_FROM_STREAM: {
            com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
            ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
            boolean done = false;
            while (!done) {
                try {
                    // A tag packs field number and wire type as (field << 3) | type, and a tag of
                    // 0 ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 is field 1 (action) as a varint: (1 << 3) | 0 = 8.
                        case 8: {
                            int rawValue = input.readEnum();
                        // A number with no Action constant, for example 9, goes to the unknown
                        // fields under field 1, so action and its presence bit stay unchanged and
                        // writeTo later emits the raw value again.
                        if (Action.forNumber(rawValue) == null) {
                            super.mergeVarintField(1, rawValue);
                        } else {
                            bitField0 |= 0x00000001;
                            action = rawValue;
                        }
                            break;
                        }
                        // Tag 16 is field 2 (reason) as a varint: (2 << 3) | 0 = 16; unknown
                        // numbers are handled as for action.
                        case 16: {
                            int rawValue = input.readEnum();
                        if (Reason.forNumber(rawValue) == null) {
                            super.mergeVarintField(2, rawValue);
                        } else {
                            bitField0 |= 0x00000002;
                            reason = rawValue;
                        }
                            break;
                        }
                        default: {
                            // Any other field is handed to the unknown-field parser; a false
                            // result ends parsing.
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse failures leave as a RuntimeException wrapping an InvalidProtocolBufferException. A plain
                    // IOException is first turned into one carrying the same message.
                    e.setUnfinishedMessage(this);
                    throw new RuntimeException(e);
                } catch (java.io.IOException e) {
                    InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
                    // The partly filled message is attached to the exception so a caller can see
                    // what was read before the failure.
                    wrapped.setUnfinishedMessage(this);
                    throw new RuntimeException(wrapped);
                }
            }
        }
        // MERGE_FROM_STREAM has no return of its own: once its loop ends, control falls into this
        // case and returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
            // Double-checked locking: the volatile PARSER is read without a lock and created only
            // under the class lock, so at most one parser is built even when threads race.
            if (PARSER == null) {    synchronized (AbilityStatus.class) {
                if (PARSER == null) {
                    PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<AbilityStatus>(
                        DEFAULT_INSTANCE);
                }
            }
            }
            return PARSER;
        }
        default: {
            throw new UnsupportedOperationException();
        }
        }
    }


    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until first computed; later calls return the cached total
        // without recounting.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            // computeEnumSize counts the tag byte plus the varint of the number: action 2 gives 1
            // + 1 = 2 bytes, and reason 51 also gives 2.
            size += com.google.protobuf.CodedOutputStream
                .computeEnumSize(1, action);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            size += com.google.protobuf.CodedOutputStream
                .computeEnumSize(2, reason);
        }
        // Unknown fields kept by parsing, such as unrecognised enum numbers, count toward the
        // total so it matches what writeTo emits.
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
        // Writes only fields whose presence bit is set, in ascending field number, then the
        // unknown fields, the same parts getSerializedSize counts.
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, action);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            output.writeEnum(2, reason);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Builder seeded with DEFAULT_INSTANCE; its constructor is private, so it is created through
     * the NEW_BUILDER case.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<AbilityStatus, Builder> implements
        AbilityStatusOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }


    /**
     * Possible values of the action
     */
    public enum Action implements Internal.EnumLite {
        /**
         * <code>Nothing = 0;</code>
         */
        Nothing(0),
        /**
         * <code>Exit = 1;</code>
         */
        Exit(1),
        /**
         * <code>Pause = 2;</code>
         */
        Pause(2),
        /**
         * <code>Stop = 3;</code>
         */
        Stop(3),
        /**
         * <code>CannotTakeOff = 4;</code>
         */
        CannotTakeOff(4),
        /**
         * Action numbers run 0 to 4 without gaps; anything outside that range is treated as
         * unknown.
         */
        ;

        /**
         * Returns the wire number of this value.
         */
        @Override
        public final int getNumber() {
            return this.number;
        }

        /**
         * Get the corresponding enum type depending on the value, or null if there is none.
         */
        public static Action forNumber(int value) {
            // Returns null outside 0 to 4, so callers can tell an unknown number apart from
            // Nothing.
            switch (value) {
              case 0: return Nothing;
              case 1: return Exit;
              case 2: return Pause;
              case 3: return Stop;
              case 4: return CannotTakeOff;
              default: return null;
            }
        }

        /**
         * @see #forNumber(int)
         */
        private static final Internal.EnumLiteMap<Action> converter =
                    new Internal.EnumLiteMap<Action>() {
            @Override
            public Action findValueByNumber(int value) {
              // Unlike forNumber, this lookup never returns null: an unknown number such as 7
              // becomes Nothing.
              Action result = Action.forNumber(value);
              return result == null
                  ? Action.Nothing
                  : result;
            }
        };

        /**
         * Wire number of this constant, equal to the value given in its declaration.
         */
        private final int number;

        private Action(int value) {
            this.number = value;
        }
    }

    /**
     * Possible values of the reason
     */
    public enum Reason implements Internal.EnumLite {
        /**
         * <code>FCNotReady = 0;</code>
         */
        FCNotReady(0),
        /**
         * <code>TrackerNotReady = 1;</code>
         */
        TrackerNotReady(1),
        /**
         * <code>TrackLostTimeout = 2;</code>
         */
        TrackLostTimeout(2),
        /**
         * <code>ObstacleDetected = 3;</code>
         */
        ObstacleDetected(3),
        /**
         * <code>ReturnHomePointNotValid = 4;</code>
         */
        ReturnHomePointNotValid(4),
        /**
         * <code>GPSNotReady = 5;</code>
         */
        GPSNotReady(5),
        /**
         * <code>GimbalNotReady = 6;</code>
         */
        GimbalNotReady(6),
        /**
         * <code>ReachLimitHeight = 7;</code>
         */
        ReachLimitHeight(7),
        /**
         * <code>TouchedLimitZone = 8;</code>
         */
        TouchedLimitZone(8),
        /**
         * <code>LoadGESZoneDataFailed = 9;</code>
         */
        LoadGESZoneDataFailed(9),
        /**
         * <code>LoadGESGEODataFailed = 10;</code>
         */
        LoadGESGEODataFailed(10),
        /**
         * <code>StorageNotReady = 11;</code>
         */
        StorageNotReady(11),
        /**
         * <code>ObstacleAvoidanceNotReady = 12;</code>
         */
        ObstacleAvoidanceNotReady(12),
        /**
         * <code>MinHeightMaintainEnabled = 13;</code>
         */
        MinHeightMaintainEnabled(13),
        /**
         * <code>TrackDistanceTooClose = 14;</code>
         */
        TrackDistanceTooClose(14),
        /**
         * <code>FCStillCheckNotPass = 50;</code>
         */
        FCStillCheckNotPass(50),
        /**
         * <code>FCInitiating = 51;</code>
         */
        FCInitiating(51),
        /**
         * Reason numbers run 0 to 14 and then jump to 50 and 51, so 15 to 49 have no constant.
         */
        ;

        /**
         * Returns the wire number of this value.
         */
        @Override
        public final int getNumber() {
            return this.number;
        }

        /**
         * Get the corresponding enum type depending on the value, or null if there is none.
         */
        public static Reason forNumber(int value) {
            // Numbers in the gap 15 to 49, negatives and anything above 51 return null.
            switch (value) {
              case 0: return FCNotReady;
              case 1: return TrackerNotReady;
              case 2: return TrackLostTimeout;
              case 3: return ObstacleDetected;
              case 4: return ReturnHomePointNotValid;
              case 5: return GPSNotReady;
              case 6: return GimbalNotReady;
              case 7: return ReachLimitHeight;
              case 8: return TouchedLimitZone;
              case 9: return LoadGESZoneDataFailed;
              case 10: return LoadGESGEODataFailed;
              case 11: return StorageNotReady;
              case 12: return ObstacleAvoidanceNotReady;
              case 13: return MinHeightMaintainEnabled;
              case 14: return TrackDistanceTooClose;
              case 50: return FCStillCheckNotPass;
              case 51: return FCInitiating;
              default: return null;
            }
        }

        /**
         * @see #forNumber(int)
         */
        private static final Internal.EnumLiteMap<Reason> converter =
                    new Internal.EnumLiteMap<Reason>() {
            @Override
            public Reason findValueByNumber(int value) {
              // An unknown number such as 30 maps to FCNotReady rather than null.
              Reason result = Reason.forNumber(value);
              return result == null
                  ? Reason.FCNotReady
                  : result;
            }
        };

        private final int number;

        private Reason(int value) {
            this.number = value;
        }
    }

    /**
     * Presence bits, 0x1 for action and 0x2 for reason, set by parsing or merging.
     */
    private int bitField0;
    /**
     * Raw wire numbers rather than constants, converted on each getter call.
     */
    private int action;
    private int reason;
    // -1: not yet checked, 0: missing required fields, 1: initialized
    private byte memoizedIsInitialized = -1;

    private static final AbilityStatus DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new AbilityStatus();
        // The shared default is made immutable before getDefaultInstance, the builder or the
        // parser can hand it out.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Created on the first GET_PARSER request; volatile so a parser published by one thread is
     * seen fully built by others.
     */
    private static volatile Parser<AbilityStatus> PARSER;

}
