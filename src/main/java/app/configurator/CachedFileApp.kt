/*
 * Extends the file manager's cache clearing so Glide's in-memory image cache is emptied too.
 */
package app.configurator

import android.content.Context
import app.android.AndroidFileManager
import com.bumptech.glide.Glide

internal class CachedFileApp(val appContext: Context) :
    AndroidFileManager(appContext) {

    override fun clearFileCache() {
        super.clearFileCache()

        Glide.get(appContext).clearMemory()
    }
}
