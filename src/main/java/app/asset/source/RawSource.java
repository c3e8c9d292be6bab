package app.asset.source;

import java.io.InputStream;

/**
 * Raw model content: an already open stream when the caller has one (a download, an unpacked
 * archive), otherwise the file is read.
 */
public class RawSource extends LoadSource {
    /** The open stream to read instead of the file; null to read the file. */
    public InputStream stream;

    public RawSource(final String name) {
        super(name);
    }
}
