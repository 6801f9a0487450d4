package dev.meldabex.monet.colors

import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Gamma-encoded sRGB, each channel from 0 to 1 inside the gamut.
 */
data class Srgb(
    val r: Double,
    val g: Double,
    val b: Double
) : Color {

    /**
     * From a packed color int such as 0xFF3F51B5; alpha is dropped.
     */
    constructor(color: Int) : this(
        ((color shr 16) and 0xff) / 255.0,
        ((color shr 8) and 0xff) / 255.0,
        (color and 0xff) / 255.0
    )

    override fun toLinearSrgb() = LinearSrgb(eotf(r), eotf(g), eotf(b))

    /**
     * The packed opaque color int; channels outside the gamut are clamped.
     */
    fun quantize8(): Int = (0xff shl 24) or (quantize8(r) shl 16) or (quantize8(g) shl 8) or quantize8(b)

    companion object {
        private fun quantize8(x: Double) = (x * 255).roundToInt().coerceIn(0, 255)

        /** Encoded to linear. */
        fun eotf(x: Double) = if (x >= 0.04045) ((x + 0.055) / 1.055).pow(2.4) else x / 12.92

        /** Linear to encoded. */
        fun oetf(x: Double) = if (x >= 0.0031308) 1.055 * x.pow(1 / 2.4) - 0.055 else 12.92 * x
    }
}
