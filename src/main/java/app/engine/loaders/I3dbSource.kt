package app.engine.loaders

import app.asset.source.RawSource

/**
 * An I3DB (binary) model already read into memory: its content in [stream], and the folder its
 * textures and other referenced files are looked up in.
 */
class I3dbSource : RawSource("") {
    /** The folder of the i3db file, against which its relative references resolve. */
    var basePath: String? = null
}
