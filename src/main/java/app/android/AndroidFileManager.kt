/*
 * Implements the SDK's file operations on Android, rooted at the app's internal files directory,
 * which the constructor creates if it is missing. download fetches a URL synchronously through the
 * shared OkHttp client into a path, turning HTTP failures into CodedWrapperException and
 * out-of-space write errors into TypedException. delete runs a shell removal and falls back to the
 * base class deletion when that throws. externalDirectoryFor maps a directory type to a public
 * storage folder and creates it on demand. StreamDrainer threads empty a child process's output
 * while it runs.
 */
package app.android

import android.content.Context
import android.os.Environment
import android.util.Log
import app.catalog.tasks.CacheRepository
import condition.ImageConfig
import app.crash.report.CrashReporter
import app.documents.cache.BaseFileApp
import app.documents.cache.DocumentCache
import app.exception.CodedWrapperException
import app.exception.TypedException
import app.localization.LocalizationHooks
import network.NetworkHelper
import com.talrerel.quadenix.android.optimumvariance.R
import app.render.Sdk
import com.google.android.gms.internal.measurement.zzds
import com.google.common.collect.Sets
import com.google.common.io.ByteStreams
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.objects.server.Document
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

/**
 * Define everything related to file management on Android.
 */
open class AndroidFileManager(private val context: Context) : BaseFileApp(context.filesDir.also { dir -> if (!dir.exists()) dir.mkdirs() }) {
    /**
     * Clears the whole file cache.
     */
    override fun clearFileCache() {
        // Deletes through Model.files() rather than this instance directly, and skips the external
        // cache when Android reports no external cache directory (null).
        Model.files().delete(context.cacheDir.absolutePath)
        context.externalCacheDir?.let { dir -> Model.files().delete(dir.absolutePath) }
    }

    /**
     * Removes a file or a folder and all its content recursively.
     *
     * @param file file or folder to delete.
     */
    override fun delete(file: String) {
        // Missing paths are ignored without error, so deleting the same path twice does nothing
        // the second time.
        if (File(file).exists()) {
            val runtime = Runtime.getRuntime()
            try {
                // The path is passed as a separate argument: sh takes "--" as $0 and the path as
                // $1, so spaces or quotes in the name are not parsed as part of the command text.
                val process = runtime.exec(arrayOf("sh", "-c", "rm -r \"\$1\"", "--", file))
                // Both pipes are read on their own threads so the child does not stall on a full
                // output buffer while waitFor blocks below.
                StreamDrainer(process.errorStream).start()
                StreamDrainer(process.inputStream).start()
                process.waitFor()
            } catch (error: Exception) {
                // Any exception from starting or waiting on the shell is reported silently, and
                // then the base class deletion is tried instead.
                CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error).report()
                super.delete(file)
            }
        }
    }

    /**
     * Android implementation of the document download.
     */
    override fun download(documentId: Long?, url: String, absoluteFilePath: String) {
        val urlObject = URL(url)
        val file = File(absoluteFilePath)

        if (Sdk.debugLogsEnabled) Log.d(
            "FileProvider",
            "Will download $urlObject on thread ${Thread.currentThread().id}"
        )
        // Removes any previous copy first, so a HEAD-only call or a failed call leaves no file at
        // this path.
        file.delete()

        val requestBuilder = Request.Builder().url(urlObject)
        val isForDebug = ModelConfiguration.isDebugDownloadEnabled
        // With no condition configured, the body is always fetched. When the condition does not
        // hold, only a HEAD request is sent, and nothing is written.
        val needsDownload = ImageConfig.condition?.holds() ?: true
        if (!needsDownload) requestBuilder.head()

        // The call runs on the current thread. In debug-download mode, a successful response still
        // counts as a failure when the URL contains "/cache/". Outside debug mode, any successful
        // response is accepted.
        NetworkHelper
            .client
            .newCall(requestBuilder.build())
            .execute()
            .also { response ->
                if (isForDebug && response.isSuccessful && !url.contains("/cache/") ||
                    !isForDebug && response.isSuccessful) {
                    if (needsDownload) {
                        val output   = BufferedOutputStream(FileOutputStream(file))
                        val inStream = BufferedInputStream(response.body!!.byteStream())

                        try {
                            ByteStreams.copy(inStream, output)
                            output.flush()
                            if (Sdk.debugLogsEnabled) Log.d("FileProvider", "Successfuly downloaded $urlObject on thread ${Thread.currentThread().id}")
                        } catch (error: Exception) {
                            // A partial file is removed. An IOException whose message contains the
                            // ENOSPC marker is wrapped in TypedException, and other errors
                            // propagate unchanged.
                            file.delete()
                            if (error is IOException &&
                                error.message?.contains(errorNo_ENOSPC) == true) {
                                throw TypedException(error)
                            } else {
                                throw error
                            }
                        } finally {
                            // These closes run on both success and failure, releasing the file
                            // handle and the HTTP response.
                            output.close()
                            inStream.close()
                            response.body!!.close()
                        }
                    }
                } else {
                    var statusCode = response.code
                    // Example: in debug mode, a URL ending in /cache/a.png that answers 200
                    // produces the message "Http error 404. Cannot download file : …/cache/a.png".
                    if (isForDebug && url.contains("/cache/")) {
                        statusCode = 404
                    }
                    val messageBuilder = StringBuilder(50)
                    messageBuilder.append("Http error ")
                    messageBuilder.append(statusCode)
                    messageBuilder.append(". Cannot download file : ")
                    messageBuilder.append(urlObject.toString())
                    if (documentId != null) {
                        // When the id matches a cached document, that document's description is
                        // appended on a new line. With no match, the message stays as built.
                        val documents =
                            CacheRepository.instance!!.documentDao().documentsFor(
                                Sets.newHashSet(documentId)
                            ) as ArrayList<Document>
                        if (documents.isNotEmpty()) {
                            messageBuilder.append('\n')
                            messageBuilder.append(
                                DocumentCache.describeDocument(
                                    documents[0]
                                )
                            )
                        }
                    }
                    val errorDetail =
                        messageBuilder.toString()
                    throw CodedWrapperException(statusCode, errorDetail)
                }
            }
    }

    /**
     * Android implementation of the external directory retrieval.
     *
     * @return the corresponding path in String format
     */
    override fun externalDirectoryFor(directoryType: ExternalDirectoryType): String {
        // Encrypted downloads and pictures go to a subfolder named by the subfolder string, taken
        // from the localization hook when it has one and from the app resource otherwise.
        // Unencrypted downloads use the public Downloads folder itself, and any other type is
        // rejected.
        val file = when (directoryType) {
            ExternalDirectoryType.DOWNLOADS_ENCRYPTED -> File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                zzds.u0(
                    LocalizationHooks.resolver?.resolve(context, R.string.subfolder)
                        ?: context.getString(R.string.subfolder)
                )
            )
            ExternalDirectoryType.DOWNLOADS_UNENCRYPTED -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            ExternalDirectoryType.PICTURES -> File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                zzds.u0(
                    LocalizationHooks.resolver?.resolve(context, R.string.subfolder)
                        ?: context.getString(R.string.subfolder)
                )
            )
            else -> throw IllegalArgumentException("Unsuported directory type : $directoryType")
        }
        // Creates missing folders, including their parents. An existing folder is used as is, and
        // a failed creation throws instead of returning an unusable path.
        if(!file.exists() && !file.mkdirs()) {
            throw IllegalArgumentException("Cannot create external directory : ${file.absolutePath}")
        }

        return file.absolutePath
    }

    companion object {
        /**
         * Matched as a substring of IOException messages in download.
         */
        private const val errorNo_ENOSPC = "ENOSPC"
    }

    /**
     * Reads and discards everything from [input].
     */
    class StreamDrainer(private val input: InputStream) : Thread() {
        override fun run() {
            try {
                // Lines are read and dropped until the end of the stream, which comes when the
                // process closes the pipe. A read error prints its stack trace and ends the
                // thread.
                val reader = BufferedReader(InputStreamReader(input))
                while (reader.readLine() != null);
            } catch (exception: IOException) {
                exception.printStackTrace();
            }
        }
    }
}
