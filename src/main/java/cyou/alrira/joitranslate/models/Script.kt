/*
 * Names the scripts that TextAnalyzer maps to a recognizer model.
 */
package cyou.alrira.joitranslate.models

enum class Script {
    Latin,
    Chinese,
    Japanese,
    Korean,
}
