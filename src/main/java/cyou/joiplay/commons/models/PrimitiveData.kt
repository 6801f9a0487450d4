/*
 * Wraps one Int, String or Boolean in a PrimitiveData and leaves the other two fields null. The
 * nullable-receiver overloads fall back to the given default, so the chosen field is never null.
 */
package cyou.joiplay.commons.models

import kotlinx.serialization.Serializable

@Serializable
data class PrimitiveData(val int: Int?, val string: String?, val boolean: Boolean?)

fun Int.toPrimativeData(): PrimitiveData {
  return PrimitiveData(this, null, null)
}

fun String.toPrimativeData(): PrimitiveData {
  return PrimitiveData(null, this, null)
}

fun Boolean.toPrimativeData(): PrimitiveData {
  return PrimitiveData(null, null, this)
}

fun Int?.toPrimativeData(defaultValue: Int): PrimitiveData {
  return PrimitiveData(this ?: defaultValue, null, null)
}

fun String?.toPrimativeData(defaultValue: String): PrimitiveData {
  return PrimitiveData(null, this ?: defaultValue, null)
}

fun Boolean?.toPrimativeData(defaultValue: Boolean): PrimitiveData {
  return PrimitiveData(null, null, this ?: defaultValue)
}
