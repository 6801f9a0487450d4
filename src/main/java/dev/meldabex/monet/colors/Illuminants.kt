package dev.meldabex.monet.colors

/**
 * CIE standard illuminants.
 */
object Illuminants {
    /**
     * D65 standard daylight illuminant.
     */
    val D65 = CieXyz(x = 0.95047, y = 1.0, z = 1.08883)
}
