/*
 * Holds the app's settings as one string-keyed map of PrimitiveData per section, plus an optional
 * theme config that starts at its default.
 */
package cyou.alrira.commons.models

import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.commons.theme.ThemeManager
import kotlinx.serialization.Serializable

/**
 * Works with both kotlinx serialization and java.io.Serializable. Only themeConfig has a default
 * and can be reassigned, and it may also be set to null.
 */
@Serializable
data class Settings(
    val app: Map<String, PrimitiveData>,
    var themeConfig: ThemeManager.ThemeConfig? = ThemeManager.ThemeConfig(), // ThemeConfig - Use default config by Default
    val gamepad: Map<String, PrimitiveData>,
    val renpy: Map<String, PrimitiveData>,
    val html: Map<String, PrimitiveData>,
    val rpg: Map<String, PrimitiveData>,
    val essentials: Map<String, PrimitiveData>,
    val others: Map<String, PrimitiveData>
):java.io.Serializable
