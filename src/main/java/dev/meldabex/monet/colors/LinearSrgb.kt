package dev.meldabex.monet.colors

/**
 * sRGB primaries without the transfer curve, each channel from 0 to 1 inside the gamut.
 */
data class LinearSrgb(
    val r: Double,
    val g: Double,
    val b: Double
) : Color {

    override fun toLinearSrgb() = this

    fun toSrgb() = Srgb(Srgb.oetf(r), Srgb.oetf(g), Srgb.oetf(b))
}
