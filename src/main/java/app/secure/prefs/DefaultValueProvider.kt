/*
 * Supplies defaults for keys AppParameters does not handle; a null string makes AppParameters
 * throw.
 */
package app.secure.prefs

import android.content.Context

interface DefaultValueProvider {
    fun provideBoolean(context: Context, key: String): Boolean
    fun provideFloat(context: Context, key: String): Float
    fun provideInt(context: Context, key: String): Int
    fun provideString(context: Context, key: String): String?
}
