/*
 * Subclasses FileProvider to give its URIs fixed helpers. The authority is the package name plus
 * ".fileprovider", and it must match the provider's declaration in the manifest.
 */
package com.talrerel.quadenix.android.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * The app's file provider (see the manifest and res/xml/file_paths.xml): hands the apps that mail
 * or share the app's files (attachments, screenshots, reports) content URIs of them.
 */
class TalrerelFileProvider : FileProvider() {
    /**
     * The three helpers return the same URI, and JvmStatic lets Java code call them on the class
     * itself. FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
     * configured paths.
     */
    companion object {
        /** The content URI of [file], readable by the app it is granted to. */
        @JvmStatic
        fun getContentUri(context: Context, file: File): Uri =
            getUriForFile(context, context.packageName + ".fileprovider", file)

        /** [getContentUri] under the name the screenshot sharing calls it by. */
        @JvmStatic
        fun getUri(context: Context, file: File): Uri = getContentUri(context, file)

        /** [getContentUri] under the name the mail sender calls it by. */
        @JvmStatic
        fun contentUri(context: Context, file: File): Uri = getContentUri(context, file)
    }
}
