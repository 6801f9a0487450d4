package dev.meldabex.monet.colors

/**
 * CIE 1931 XYZ tristimulus values, with Y = 1 for the white point.
 */
data class CieXyz(
    val x: Double,
    val y: Double,
    val z: Double
)
