/*
 * Typed lookups on a settings section map that return the caller's default when the key is absent,
 * its value is null, or reading it throws.
 */
@file:JvmName("SettingsKt")

package cyou.alrira.commons.models

import cyou.joiplay.commons.models.PrimitiveData

fun Map<String, PrimitiveData>.getInt(key: String, defaultValue: Int) = try {
    get(key)?.int ?: defaultValue
} catch (e: Exception) {
    // Any exception thrown while reading the value is swallowed here.
    defaultValue
}

fun Map<String, PrimitiveData>.getString(key: String, defaultValue: String) = try {
    get(key)?.string ?: defaultValue
} catch (e: Exception) {
    defaultValue
}

fun Map<String, PrimitiveData>.getBoolean(key: String, defaultValue: Boolean) = try {
    get(key)?.boolean ?: defaultValue
} catch (e: Exception) {
    defaultValue
}
