/*
 * Prepares pictures for upload and sharing. getZooOcrImg shrinks and straightens a photo into a
 * cache JPEG, the Base64 helpers turn a file into text and back, and the gallery helpers write
 * JPEGs and ask the media scanner to index them. Every write goes through compress, which creates
 * the parent folder and closes the stream. Most failures are caught and become an empty string,
 * null or the original path instead of an exception.
 */
package com.dallelix.insurance.util

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.util.Base64
import com.dallelix.insurance.appbase.HQAppManager
import java.io.File
import java.io.FileOutputStream

class ImageUtil {

    /**
     * Scales the image down to at most MAX_SIDE pixels a side, turns it upright from its EXIF
     * orientation and writes it as a new JPEG in the cache folder. Returns the new path, or the
     * given one when the image cannot be read.
     */
    fun getZooOcrImg(path: String?): String {
        // A null path yields an empty string, not null.
        if (path == null) return ""
        return try {
            // This first decode reads only the size, so no pixels are allocated for the full
            // image.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            // Doubling keeps inSampleSize a power of two. For 4000x3000: 4000 > 1280, then 2000 >
            // 1280, then 1000 fits, so sample is 4 and the bitmap is about 1000x750. If the size
            // could not be read, outWidth is negative and sample stays 1.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            // A file that cannot be decoded returns the original path unchanged.
            var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return path
            // The rotation is read from the original file, since the new JPEG is written without
            // EXIF data.
            val degree = readDegree(path)
            if (degree != 0) {
                val matrix = Matrix().apply { postRotate(degree.toFloat()) }
                // The rotated copy replaces the bitmap; filter set to true smooths the resampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            // nanoTime in the name keeps files from successive calls apart.
            val out = File(HQAppManager.instance.applicationContext.cacheDir, "ocr_" + System.nanoTime() + ".jpg")
            compress(bitmap, out, OCR_QUALITY)
            out.path
        } catch (e: Exception) {
            e.printStackTrace()
            path
        }
    }

    /**
     * Maps the EXIF orientation to degrees for postRotate. Any other value, mirrored ones
     * included, and any read error give 0, so the image is left as it is.
     */
    private fun readDegree(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val OCR_QUALITY = 80
        private const val PREFIX = "data:image/jpg;base64,"
        /**
         * Shared instance returned by instance(); the class holds no per-instance state.
         */
        private val INSTANCE = ImageUtil()

        @JvmStatic
        fun instance() = INSTANCE

        /**
         * The file's bytes as a data URL ("data:image/jpg;base64,..."); "" when it cannot be read.
         */
        @JvmStatic
        fun bitmapToBase64(path: String?): String {
            // An unreadable file gives "" rather than a bare prefix.
            val base64 = bitmapToBase64NoPreffix(path)
            return if (base64.isEmpty()) "" else PREFIX + base64
        }

        @JvmStatic
        fun bitmapToBase64NoPreffix(path: String?): String = try {
            // NO_WRAP keeps the output on one line. A null path fails at !! and, like a read
            // error, yields an empty string.
            Base64.encodeToString(File(path!!).readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        @JvmStatic
        fun str2Bitmap(base64: String?): Bitmap? = try {
            // Text that is not valid Base64 throws and gives null; bytes that are not an image
            // make decodeByteArray return null as well.
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            null
        }

        /**
         * Writes the bitmap into the public Pictures folder; null when it cannot be written.
         */
        @JvmStatic
        fun saveBitmap2Gallery(bitmap: Bitmap): File? {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // The millisecond timestamp names the file, and quality 100 keeps as much detail as
            // JPEG allows.
            val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
            return try {
                compress(bitmap, file, 100)
                file
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Asks the media scanner to add the file to the gallery.
         */
        @JvmStatic
        fun sendBroadcast(file: File) {
            // Uses the application context, so any caller can trigger the scan.
            HQAppManager.instance.applicationContext
                .sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }

        @JvmStatic
        fun saveBitmap2File(bitmap: Bitmap, path: String) {
            try {
                // Errors are only logged, so the caller cannot tell whether the file was written.
                compress(bitmap, File(path), 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun compress(bitmap: Bitmap, file: File, quality: Int) {
            // Parent folders are created first. use closes the stream even when compress throws,
            // and the exception then goes to the caller.
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        }
    }
}
