/*
 * Converts between Oklab and linear sRGB in two directions, each built from a 3x3 matrix, a
 * per-channel cube or cube root, and another 3x3 matrix. toOklab lives in the companion as a
 * LinearSrgb extension, so callers need that companion in scope.
 */
package dev.meldabex.monet.colors

import kotlin.math.cbrt

/**
 * High quality perceptual color space.
 * This implementation converts directly from and to linear sRGB.
 */
data class Oklab(
    override val L: Double,
    override val a: Double,
    override val b: Double
) : Color, Lab {

    /**
     * Inverse path: matrix to nonlinear LMS, cube each channel, matrix to RGB. L = 1, a = b = 0
     * gives l = m = s = 1 and r = g = b = 1.0 within rounding.
     */
    override fun toLinearSrgb(): LinearSrgb {
        val l_ = L + 0.3963377774 * a + 0.2158037573 * b
        val m_ = L - 0.1055613458 * a - 0.0638541728 * b
        val s_ = L - 0.0894841775 * a - 1.291485548 * b

        val l = l_ * l_ * l_
        val m = m_ * m_ * m_
        val s = s_ * s_ * s_

        val r = +4.0767416621 * l - 3.3077115913 * m + 0.2309699292 * s
        val g = -1.2684380046 * l + 2.6097574011 * m - 0.3413193965 * s
        val b = -0.0041960863 * l - 0.7034186147 * m + 1.707614701 * s

        return LinearSrgb(r, g, b)
    }

    companion object {
        fun LinearSrgb.toOklab(): Oklab {
            val l = 0.4122214708 * r + 0.5363325363 * g + 0.0514459929 * b;
            val m = 0.2119034982 * r + 0.6806995451 * g + 0.1073969566 * b;
            val s = 0.0883024619 * r + 0.2817188376 * g + 0.6299787005 * b;

            // cbrt keeps the sign of negative LMS values, which a fractional power would turn into
            // NaN.
            val l_ = cbrt(l);
            val m_ = cbrt(m);
            val s_ = cbrt(s);

            val L = 0.2104542553 * l_ + 0.793617785 * m_ - 0.0040720468 * s_;
            val a = 1.9779984951 * l_ - 2.428592205 * m_ + 0.4505937099 * s_;
            val b = 0.0259040371 * l_ + 0.7827717662 * m_ - 0.808675766 * s_;

            return Oklab(L, a, b);
        }
    }
}
