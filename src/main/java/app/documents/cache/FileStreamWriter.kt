/*
 * Opens the named file for UTF-8 writing at construction, truncating any existing content. append
 * returns this for chaining, and close flushes, then closes.
 */
package app.documents.cache

import com.talrerel.quadenix.core.model.application.FileStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class FileStreamWriter(fileName: String) : FileStream {
    val writer: OutputStreamWriter = OutputStreamWriter(FileOutputStream(fileName), Charsets.UTF_8)

    override fun append(toAppend: String): FileStream {
        writer.write(toAppend)
        return this
    }

    @Throws(IOException::class)
    override fun close() {
        writer.flush()
        writer.close()
    }
}
