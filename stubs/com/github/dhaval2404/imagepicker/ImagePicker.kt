// Stand-in for dhaval2404's imagepicker (com.github.dhaval2404.imagepicker), which no registry
// here serves: builds the image pick intent, starts it for result from a fragment and hands the
// result, compressed to the asked size, to the caller's handler.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Picks an image from the device's gallery or files.
 */
class ImagePicker {

    /**
     * Settings of one pick from [fragment]; [start] launches it.
     */
    class Builder(private val fragment: Fragment) {
        private var maxSizeKb = 0

        /** Recompresses a picked image larger than [maxSize] KB until it fits. */
        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        /**
         * Starts the pick; [completionHandler] gets the result code and the intent whose data is
         * the picked image's URI.
         */
        fun start(completionHandler: (resultCode: Int, data: Intent?) -> Unit) {
            // No choice between camera and gallery is offered here: the intent goes straight to
            // picking an existing image. The library by default lets the user pick either source.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/png", "image/jpg", "image/jpeg"))
            val request = PickFragment()
            request.intent = intent
            request.maxSizeKb = maxSizeKb
            request.completionHandler = completionHandler
            // A headless child fragment receives the result, so the caller's fragment needs no
            // onActivityResult of its own.
            fragment.childFragmentManager.beginTransaction().add(request, TAG).commitNow()
        }
    }

    /**
     * Headless fragment that starts the pick intent for result and routes the result to the
     * handler, then removes itself.
     */
    class PickFragment : Fragment() {
        internal var intent: Intent? = null
        internal var maxSizeKb = 0
        internal var completionHandler: ((Int, Intent?) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = intent ?: return
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CODE) return
            val uri = data?.data
            val result = if (resultCode == Activity.RESULT_OK && uri != null && maxSizeKb > 0) {
                Intent().setData(compressed(uri))
            } else {
                data
            }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            completionHandler?.invoke(resultCode, result)
        }

        /** The picked image, or a JPEG copy in the cache recompressed under the size limit. */
        private fun compressed(uri: Uri): Uri {
            val context = requireContext()
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return uri
            val limit = maxSizeKb * 1024
            if (bytes.size <= limit) return uri
            // Not an image that can be decoded: it is handed over as picked.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return uri
            val out = ByteArrayOutputStream()
            var quality = 100
            do {
                out.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                quality -= 10
            } while (out.size() > limit && quality > 0)
            val file = File(context.cacheDir, "image_picker_${System.currentTimeMillis()}.jpg")
            file.writeBytes(out.toByteArray())
            return Uri.fromFile(file)
        }
    }

    private companion object {
        const val TAG = "image_picker"
        const val REQUEST_CODE = 2404
    }
}
