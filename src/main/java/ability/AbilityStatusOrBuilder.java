package ability;

/**
 * Read side of {@link AbilityStatus}; its builder implements it without accessors.
 */
public interface AbilityStatusOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
