/*
 * Keeps an optional in-memory stream beside the name; the field is public and mutable, so the
 * caller can set it after construction.
 */
package app.asset.source;

import java.io.ByteArrayInputStream;

/**
 * Raw model content: the content already in memory when the caller has it (a download, an unpacked
 * archive), otherwise the file is read. The stream is reset before each read, so the same content
 * loads more than once.
 */
public class RawSource extends LoadSource {
    /** The content to read instead of the file; null to read the file. */
    public ByteArrayInputStream stream;

    public RawSource(final String name) {
        super(name);
    }
}
