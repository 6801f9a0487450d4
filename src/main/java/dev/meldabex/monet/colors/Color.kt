package dev.meldabex.monet.colors

/**
 * A color in any space; each one converts through linear sRGB.
 */
interface Color {
    fun toLinearSrgb(): LinearSrgb
}
