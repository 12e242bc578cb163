/*
 * Packs the given files, one entry each, into a single zip in the app's cache folder and returns
 * that file.
 */
package app.persistence

import android.content.Context
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// Zips log files into the cache folder for upload.
class MlvisFileCompressor(private val context: Context) {
    fun compress(files: List<File>): File {
        // The name is fixed, so each call overwrites the previous archive; a caller must finish
        // with one zip before compressing again.
        val zip = File(context.cacheDir, "mlvis-logs.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for (file in files) {
                // Entries use only the file name, so two files with one name from different
                // folders throw ZipException for a duplicate entry. An empty list gives an empty
                // archive.
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }
}
