/*
 * Turns HTML into plain text lines and writes them as a minimal PDF with a hand-built
 * cross-reference table. generate picks the file on the caller's thread. On a new thread it then
 * strips and wraps the HTML with lines, builds the bytes with pdf and writes them, and posts the
 * callback to the main looper. lines and pdf are static and need no context.
 */
package pdfexport.html

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.talrerel.quadenix.android.helpers.FileHelper
import com.talrerel.quadenix.core.utils.BaseUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Makes a PDF document of an HTML text (the cart's mail, SenderController): its text, laid out
 * in lines and A4 pages, written to [outputFile] (a new file of the app's cache when none is
 * given) on a worker thread.
 */
class PdfGenerator(private val context: Context, private val outputFile: File? = null) {

    /**
     * Writes [html] as a PDF; [onDone] gets the file on the main thread, or null when it could
     * not be written.
     */
    fun generate(html: String, onDone: ((File?) -> Unit)?) {
        val file = outputFile ?: FileHelper.createFile(context, BaseUtils.imageFileName(".pdf"))
        val main = Handler(Looper.getMainLooper())
        Thread({
            val result = try {
                file.writeBytes(pdf(lines(html)))
                file
            } catch (e: IOException) {
                Log.e(TAG, "PDF not written", e)
                null
            }
            // After an IOException the callback still runs, with null. Without a callback the
            // result is dropped.
            if (onDone != null) main.post { onDone(result) }
        }, "PdfGenerator").start()
    }

    companion object {
        private const val TAG = "PdfGenerator"
        private const val LINE_LENGTH = 95
        private const val LINES_PER_PAGE = 62

        /** The text of [html]: its blocks and line breaks as lines, the tags and styles left out. */
        @JvmStatic
        fun lines(html: String): List<String> {
            // Order matters. Style blocks go first so their CSS does not survive as text, and
            // block ends become newlines before other tags are stripped. &amp; is decoded last, so
            // "&amp;lt;" ends as "&lt;", not "<".
            val text = html
                .replace(Regex("(?is)<style.*?</style>"), "")
                .replace(Regex("(?i)<br\\s*/?>|</div>|</h[1-6]>|</p>|</tr>"), "\n")
                .replace(Regex("<[^>]*>"), "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&")
            val lines = ArrayList<String>()
            for (line in text.split('\n')) {
                var rest = line.trimEnd()
                // Long lines are cut at the last space that fits.
                while (rest.length > LINE_LENGTH) {
                    // lastIndexOf searches backward from index 95, so a space exactly there still
                    // counts; with no space after index 0 the cut is hard at 95. A 120-character
                    // line whose last fitting space is at 90 yields 90 characters, and the rest
                    // continues without its leading spaces.
                    val cut = rest.lastIndexOf(' ', LINE_LENGTH).takeIf { it > 0 } ?: LINE_LENGTH
                    lines.add(rest.substring(0, cut))
                    rest = rest.substring(cut).trimStart()
                }
                // Added even when empty, so blank lines in the text keep their place.
                lines.add(rest)
            }
            return lines
        }

        /** A PDF (1.4, Helvetica 10 pt on A4 pages) showing [lines]. */
        @JvmStatic
        fun pdf(lines: List<String>): ByteArray {
            // An empty list still gives one blank page, so the document never has zero pages.
            val pages = lines.chunked(LINES_PER_PAGE).ifEmpty { listOf(emptyList()) }
            val objects = ArrayList<ByteArray>()
            // 1: catalog, 2: pages, 3: font, then a page and its content per page.
            val kids = pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }
            objects.add("<< /Type /Catalog /Pages 2 0 R >>".toByteArray(Charsets.ISO_8859_1))
            objects.add("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>".toByteArray(Charsets.ISO_8859_1))
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>".toByteArray(Charsets.ISO_8859_1))
            pages.forEachIndexed { index, page ->
                val content = ByteArrayOutputStream()
                content.write("BT /F1 10 Tf 12 TL 50 800 Td\n".toByteArray(Charsets.ISO_8859_1))
                page.forEach { line ->
                    content.write('('.code)
                    content.write(encode(line))
                    content.write(") Tj T*\n".toByteArray(Charsets.ISO_8859_1))
                }
                content.write("ET".toByteArray(Charsets.ISO_8859_1))
                val stream = content.toByteArray()
                objects.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] " +
                        "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * index} 0 R >>").toByteArray(Charsets.ISO_8859_1))
                val obj = ByteArrayOutputStream()
                obj.write("<< /Length ${stream.size} >>\nstream\n".toByteArray(Charsets.ISO_8859_1))
                obj.write(stream)
                obj.write("\nendstream".toByteArray(Charsets.ISO_8859_1))
                objects.add(obj.toByteArray())
            }
            val out = ByteArrayOutputStream()
            out.write("%PDF-1.4\n".toByteArray(Charsets.ISO_8859_1))
            val offsets = ArrayList<Int>()
            objects.forEachIndexed { i, body ->
                offsets.add(out.size())
                out.write("${i + 1} 0 obj\n".toByteArray(Charsets.ISO_8859_1))
                out.write(body)
                out.write("\nendobj\n".toByteArray(Charsets.ISO_8859_1))
            }
            val xref = out.size()
            // Entry 0 heads the free list. Each entry is exactly 20 bytes: a ten-digit offset, a
            // five-digit generation, the type, a space and a newline.
            val table = StringBuilder("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { table.append(String.format(Locale.US, "%010d 00000 n \n", it)) }
            table.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            out.write(table.toString().toByteArray(Charsets.ISO_8859_1))
            return out.toByteArray()
        }

        /** [text] in the font's encoding (WinAnsi), the string's special characters escaped. */
        private fun encode(text: String): ByteArray {
            val out = ByteArrayOutputStream()
            for (c in text) {
                when {
                    // Parentheses and backslash are escaped because they delimit PDF literal
                    // strings. The euro sign becomes its WinAnsi code 0x80, and Latin-1 characters
                    // pass byte for byte: "é" (233) stays 233, while "—" becomes "?".
                    c == '(' || c == ')' || c == '\\' -> { out.write('\\'.code); out.write(c.code) }
                    c == '\u20ac' -> out.write(0x80)
                    c == '\u00a0' || c == '\u202f' -> out.write(' '.code)
                    c.code in 32..126 || c.code in 160..255 -> out.write(c.code)
                    else -> out.write('?'.code)
                }
            }
            return out.toByteArray()
        }
    }
}
