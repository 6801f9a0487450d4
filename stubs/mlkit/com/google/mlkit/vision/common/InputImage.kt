/*
 * Stand-in for ML Kit's InputImage (ML Kit runs only on Android devices): holds the bitmap that
 * TextRecognizer.process reads. TextAnalyzer passes rotation 0, an upright bitmap.
 */
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}
