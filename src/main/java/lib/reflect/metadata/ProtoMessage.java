/*
 * Holds field values in an unmodifiable map keyed by field number, and messages are made only
 * through the builder. A builder starts from a base message and merges others over it in call
 * order. build copies the builder's tree map, so later builder changes never reach a built
 * message. Fields stay sorted by number.
 */
package lib.reflect.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An immutable metadata message: values keyed by field number. Messages are combined the
 * protobuf way through a {@link Builder}: a merged field replaces the base's value, except
 * repeated (list) fields, whose values are appended.
 */
public final class ProtoMessage {

    private final Map<Integer, Object> fields;

    private ProtoMessage(final Map<Integer, Object> fields) {
        this.fields = Collections.unmodifiableMap(fields);
    }

    /** A builder starting from the fields of base. */
    public static Builder newBuilder(final ProtoMessage base) {
        final Builder builder = new Builder();
        builder.mergeFrom(base);
        return builder;
    }

    /** Builds a message field by field. */
    public static final class Builder {

        private final Map<Integer, Object> fields = new TreeMap<>();

        /** Puts every field of other over this builder's, appending repeated fields. */
        public Builder mergeFrom(final ProtoMessage other) {
            for (final Map.Entry<Integer, Object> field : other.fields.entrySet()) {
                final Object current = fields.get(field.getKey());
                // Lists are appended only when both sides are lists: base [1, 2] merged with [3]
                // gives [1, 2, 3]. Otherwise the incoming value replaces the old one, including a
                // list over a scalar or a scalar over a list.
                if (current instanceof List && field.getValue() instanceof List) {
                    // A fresh list, so the base message's list is never changed by the merge.
                    final List<Object> merged = new ArrayList<>((List<?>) current);
                    merged.addAll((List<?>) field.getValue());
                    fields.put(field.getKey(), merged);
                } else {
                    fields.put(field.getKey(), field.getValue());
                }
            }
            return this;
        }

        public ProtoMessage build() {
            return new ProtoMessage(new TreeMap<>(fields));
        }
    }
}
