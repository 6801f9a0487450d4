/*
 * Wraps an ML Kit text recognizer chosen once, at construction, from the Script value.
 * recognitizeText turns a bitmap into an InputImage and starts asynchronous recognition. Results
 * come back only through the two callbacks, as the full recognized text on success or the
 * exception on failure.
 */
package cyou.alrira.joitranslate.models

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

class TextAnalyzer(val context: Context, private val script: Script) {
    var textRecognizer: TextRecognizer

    init {
        Log.d("JoiTranslate", "Script = $script")
        // The when covers every Script constant, so a new constant needs its own branch here
        // before this compiles.
        textRecognizer = when (script) {
            Script.Latin -> TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            Script.Chinese -> TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
            Script.Japanese -> TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
            Script.Korean -> TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
        }
    }

    fun recognitizeText(
        bitmap: Bitmap,
        onSuccess: (text: String) -> Unit,
        onFailure: (exception: Exception) -> Unit
    ) {
        // A rotation of 0 degrees makes ML Kit read the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)

        // process returns a Task at once, so this method returns before either callback runs.
        textRecognizer.process(image)
            .addOnSuccessListener { visionText -> onSuccess(visionText.text) }
            .addOnFailureListener { e -> onFailure(e) }
    }
}
