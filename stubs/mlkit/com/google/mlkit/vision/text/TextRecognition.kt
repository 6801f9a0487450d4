/*
 * Stand-in for ML Kit's text recognizer (ML Kit runs only on Android devices): it hands the
 * bitmap to Debian's Tesseract (`tesseract`, with the language data of each option) and completes
 * a Task of play-services-tasks with the text, or with the exception when Tesseract fails.
 */
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.File
import java.io.IOException

/** Chooses the Tesseract language data, such as "eng" or "jpn". */
interface TextRecognizerOptionsInterface {
    val language: String
}

class Text(val text: String)

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface) = TextRecognizer(options.language)
}

class TextRecognizer internal constructor(private val language: String) {

    /** Recognizes on a thread of its own; the Task's listeners run on the main thread. */
    fun process(image: InputImage): Task<Text> =
        Tasks.call({ Thread(it).start() }) { Text(recognize(image.bitmap)) }

    private fun recognize(bitmap: Bitmap): String {
        val file = File.createTempFile("recognizer", ".ppm")
        try {
            file.writeBytes(toPpm(bitmap))
            val process = ProcessBuilder("tesseract", file.path, "stdout", "-l", language).start()
            val text = process.inputStream.bufferedReader().readText()
            val error = process.errorStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract failed: $error")
            return text.trim()
        } finally {
            file.delete()
        }
    }

    /** Binary PPM (P6): a text header, then the red, green and blue bytes of each pixel. */
    private fun toPpm(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val header = "P6\n${bitmap.width} ${bitmap.height}\n255\n".toByteArray()
        val body = ByteArray(pixels.size * 3)
        pixels.forEachIndexed { i, pixel ->
            body[i * 3] = (pixel shr 16).toByte()
            body[i * 3 + 1] = (pixel shr 8).toByte()
            body[i * 3 + 2] = pixel.toByte()
        }
        return header + body
    }
}
