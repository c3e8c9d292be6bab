/*
 * Maps a document element's XML attribute local names to Attribute constants by a linear search
 * over the enum, so a reader can switch on a constant instead of comparing strings. The class
 * holds nothing else and cannot be instantiated.
 */
package app.xml;

/**
 * Reading of server documents written as XML elements, one attribute per column of the
 * documents cache (server id and type, url, size, position, owner, file type, modification
 * date).
 */
public final class DocumentParser {

    /**
     * Private, so the class only serves as the holder of Attribute.
     */
    private DocumentParser() {
    }

    /**
     * The attributes of a document element, by their XML local names; the order is the order
     * of the documents columns.
     */
    public enum Attribute {
        ID("id"),
        TYPE("type"),
        URL("url"),
        SIZE("size"),
        POSITION("position"),
        FILEABLE_ID("fileable_id"),
        FILEABLE_TYPE("fileable_type"),
        FILE_TYPE("file_type"),
        LAST_MODIFICATION("last_modification"),
        /** Any attribute the cache does not keep. */
        UNKNOWN("");

        /**
         * The constant's own name is the receiver of equals, so a null name matches nothing and
         * falls through to UNKNOWN.
         */
        private final String localName;

        Attribute(final String localName) {
            this.localName = localName;
        }

        /** The attribute named localName, or UNKNOWN for a name the cache does not keep. */
        public static Attribute fromString(final String localName) {
            // values() is searched in declaration order and the first match wins. An empty name
            // stops at UNKNOWN itself, which is the same result as falling through.
            for (final Attribute attribute : values()) {
                if (attribute.localName.equals(localName)) {
                    return attribute;
                }
            }
            return UNKNOWN;
        }
    }
}
