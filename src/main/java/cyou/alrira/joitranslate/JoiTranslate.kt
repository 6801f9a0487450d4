/*
 * Runs text recognition for one chosen script: construction builds a single TextAnalyzer, and
 * extractText hands it a bitmap, logs elapsed milliseconds and the result or stack trace, then
 * forwards to the caller's callbacks.
 */
package cyou.alrira.joitranslate

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import cyou.alrira.joitranslate.models.Script
import cyou.alrira.joitranslate.models.TextAnalyzer

class JoiTranslate(
    val context: Context,
    val script: Script,
) {

    private var textAnalyzer: TextAnalyzer

    init {
        textAnalyzer = TextAnalyzer(context, script)
    }

    fun extractText(
        bitmap: Bitmap,
        onSuccess: (text: String) -> Unit,
        onFailure: (exception: Exception) -> Unit
    ) {
        // The clock starts before the asynchronous call, so the logged time spans the whole
        // recognition up to the success callback.
        val startTime = System.currentTimeMillis()
        textAnalyzer.recognitizeText(bitmap, { vtext: String ->
            val endTime = System.currentTimeMillis()
            val elapsedTime = endTime - startTime
            Log.d("JoiTranslate", "Text recognition took ${elapsedTime}ms")
            Log.d("JoiTranslate", "Result = $vtext")
            onSuccess(vtext)
        }, { e: Exception ->
            Log.d("JoiTranslate", e.stackTraceToString())
            onFailure(e)
        })
    }
}
