/* Stand-in for ML Kit's Korean options: Tesseract's kor data (see TextRecognition.kt). */
package com.google.mlkit.vision.text.korean

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class KoreanTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    override val language = "kor"

    class Builder {
        fun build() = KoreanTextRecognizerOptions()
    }
}
