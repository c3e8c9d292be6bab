/*
 * Gives implementers a single method returning a storage File.
 */
package app.chooser.controller

import java.io.File

interface StorageFileProvider {
    fun storageFile(): File
}
