package dev.meldabex.monet.colors

/**
 * A lightness and two opponent axes, as in Oklab.
 */
interface Lab {
    val L: Double
    val a: Double
    val b: Double
}
