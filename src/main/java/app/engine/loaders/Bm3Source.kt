package app.engine.loaders

import app.asset.source.LoadSource
import java.io.ByteArrayInputStream

/**
 * A BM3 model unpacked into memory: the archive's JSON description and its binary files, so the
 * loader does not read the (already deleted) extracted files again.
 */
class Bm3Source : LoadSource("") {
    /** The model's JSON description. */
    var json: String? = null

    /** The contents of the bin files, then of the pack file if any. */
    var binaries: Array<ByteArrayInputStream> = emptyArray()

    /** The index in [binaries] of each bin file, by file name. */
    var binaryIndices: Map<String, Int> = emptyMap()

    /** The index in [binaries] of the first binary to read. */
    var startIndex: Int = 0

    /** The index in [binaries] of the pack file; -1 when the archive has none. */
    var packIndex: Int = -1
}
