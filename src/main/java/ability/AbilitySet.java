/*
 * A protobuf lite message with one repeated field, status (field 1), which holds a list of
 * AbilityStatus messages. dynamicMethod is the single entry point the protobuf runtime calls for
 * creation, initialization checks, freezing, merging, parsing and parser lookup. Parsing appends
 * each field-1 entry to the status list and hands other tags to the unknown-field store.
 * getSerializedSize and writeTo walk the list in the same order, so the computed size matches what
 * is written. One immutable DEFAULT_INSTANCE backs the parser, the builder and the IS_INITIALIZED
 * answer.
 */
package ability;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.util.List;

/**
 * Protobuf lite message holding the drone's current ability statuses.
 */
public final class AbilitySet extends GeneratedMessageLite<AbilitySet, AbilitySet.Builder> {
    private AbilitySet() {
        // Starts with the runtime's empty list, which parsing copies before the first add.
        status = emptyProtobufList();
    }

    /**
     * Get an instance with the default value
     */
    public static AbilitySet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * repeated .ability.AbilityStatus status = 1;
     */
    public List<AbilityStatus> getStatusList() {
        return status;
    }

    /**
     * repeated .ability.AbilityStatus status = 1;
     */
    public int getStatusCount() {
        return status.size();
    }

    /**
     * repeated .ability.AbilityStatus status = 1;
     */
    public AbilityStatus getStatus(int index) {
        return status.get(index);
    }

    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
        switch (method) {
        case NEW_MUTABLE_INSTANCE: {
            return new AbilitySet();
        }
        case IS_INITIALIZED: {
            // Initialized when every status holds both of its required fields.
            byte isInitialized = memoizedIsInitialized;
            // A memoized 1 or 0 answers at once: the default instance stands for true and null for
            // false.
            if (isInitialized == 1) return DEFAULT_INSTANCE;
            if (isInitialized == 0) return null;

            // arg0 tells whether the answer may be stored; a failed check stores 0 and a full pass
            // stores 1.
            boolean shouldMemoize = ((Boolean) arg0).booleanValue();
            for (int i = 0; i < getStatusCount(); i++) {
                if (!getStatus(i).isInitialized()) {
                    if (shouldMemoize) {
                        memoizedIsInitialized = 0;
                    }
                    return null;
                }
            }
            if (shouldMemoize) {
                memoizedIsInitialized = 1;
            }
            return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
            // Freezes the status list, after which parsing must copy it before adding.
            status.makeImmutable();
            return null;
        }
        case NEW_BUILDER: {
            return new Builder();
        }
        case VISIT: {
            GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
            AbilitySet other = (AbilitySet) arg1;
            // The visitor picks or merges the two status lists, and the result replaces this
            // one's.
            status = visitor.visitList(status, other.status);
            return this;
        }
        case MERGE_FROM_STREAM: {
            CodedInputStream input = (CodedInputStream) arg0;
            ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
            boolean done = false;
            while (!done) {
                try {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2 = 10), one status.
                        case 10: {
                            // The list can be the shared empty list or one frozen by
                            // MAKE_IMMUTABLE, so it is copied once before the first add; later
                            // entries reuse the copy.
                            if (!status.isModifiable()) {
                                status = GeneratedMessageLite.mutableCopy(status);
                            }
                            status.add(input.readMessage(
                                AbilityStatus.getDefaultInstance().getParserForType(), extensionRegistry));
                            break;
                        }
                        default: {
                            // Unknown tags are kept for writeTo; a false result, as for an
                            // end-group tag, stops parsing.
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                            break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly parsed message is attached to the exception, which is then
                    // wrapped in a RuntimeException because dynamicMethod declares no checked
                    // exceptions.
                    e.setUnfinishedMessage(this);
                    throw new RuntimeException(e);
                } catch (java.io.IOException e) {
                    // A plain IOException is first turned into an InvalidProtocolBufferException
                    // so it carries the unfinished message the same way.
                    InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
                    wrapped.setUnfinishedMessage(this);
                    throw new RuntimeException(wrapped);
                }
            }
        }
        // MERGE_FROM_STREAM has no return of its own, so after parsing ends it falls through to
        // here and returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
            // Double-checked locking on the volatile PARSER builds the parser at most once across
            // threads.
            if (PARSER == null) {    synchronized (AbilitySet.class) {
                if (PARSER == null) {
                    PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<AbilitySet>(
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
        int size = memoizedSerializedSize;
        // -1 means not yet computed; any other value is reused.
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < status.size(); i++) {
            // Each entry costs a one-byte tag, a varint length and the message body, so a 5-byte
            // status adds 1 + 1 + 5 = 7.
            size += CodedOutputStream.computeMessageSize(1, status.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws java.io.IOException {
        for (int i = 0; i < status.size(); i++) {
            output.writeMessage(1, status.get(i));
        }
        // Unknown fields kept from parsing are written after the statuses, matching how they are
        // counted in the size.
        unknownFields.writeTo(output);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<AbilitySet, Builder> {
        private Builder() {
            // Every builder starts from DEFAULT_INSTANCE.
            super(DEFAULT_INSTANCE);
        }
    }

    private Internal.ProtobufList<AbilityStatus> status;
    // -1: not yet checked, 0: a status misses a required field, 1: initialized
    private byte memoizedIsInitialized = -1;

    private static final AbilitySet DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new AbilitySet();
        // Freezing the shared default means its empty status list cannot be changed through any
        // caller.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile Parser<AbilitySet> PARSER;
}
