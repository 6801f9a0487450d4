/*
 * Plain JUnit tests of the Settings model's JSON round trip and of the typed getters on a map of
 * PrimitiveData, which return the stored value only when it has the asked type and the default
 * otherwise.
 */
package cyou.alrira.commons.models

import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.commons.models.toPrimativeData
import cyou.joiplay.commons.theme.ThemeManager
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SettingsTest {
    private val gamepad = mapOf("opacity" to 80.toPrimativeData(), "layout" to "xbox".toPrimativeData(), "vibrate" to true.toPrimativeData())
    private val empty = mapOf<String, PrimitiveData>()

    @Test
    fun settingsGoToJsonAndBack() {
        // The theme config is the second argument; of the map arguments only gamepad holds values.
        val settings = Settings(empty, ThemeManager.ThemeConfig("day", "3C5A78", "B4783C"), gamepad, empty, empty, empty, empty, empty)
        assertEquals(settings, Json.decodeFromString<Settings>(Json.encodeToString(settings)))

        // JSON without a theme object still decodes to the default ThemeConfig, but dropping the
        // app key must throw, so app is required and the theme optional.
        val withoutTheme = """{"app":{},"gamepad":{},"renpy":{},"html":{},"rpg":{},"essentials":{},"others":{}}"""
        assertEquals(ThemeManager.ThemeConfig(), Json.decodeFromString<Settings>(withoutTheme).themeConfig)
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString<Settings>(withoutTheme.replace(""""app":{},""", ""))
        }
    }

    @Test
    fun gettersFallBackToTheDefault() {
        assertEquals(80, gamepad.getInt("opacity", 50))
        assertEquals(50, gamepad.getInt("missing", 50))
        // layout holds a String, so getInt gives the default 50 instead of converting or throwing;
        // likewise getString on the Int opacity gives "ps".
        assertEquals(50, gamepad.getInt("layout", 50))
        assertEquals("xbox", gamepad.getString("layout", "ps"))
        assertEquals("ps", gamepad.getString("opacity", "ps"))
        assertEquals(true, gamepad.getBoolean("vibrate", false))
        assertEquals(false, gamepad.getBoolean("missing", false))
        // A null String with default "en" becomes PrimitiveData(null, "en", null), the default in
        // the second slot.
        assertEquals(PrimitiveData(null, "en", null), (null as String?).toPrimativeData("en"))
    }
}
