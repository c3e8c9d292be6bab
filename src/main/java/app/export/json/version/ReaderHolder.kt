package app.export.json.version

/**
 * Allow to hold a center project reader
 */
open class ReaderHolder(provider: ProjectReader) {
    /**
     * Read by JsonProjectProvider to reach the parsed json root.
     */
    val provider: ProjectReader

    init {
        this.provider = provider
    }
}
