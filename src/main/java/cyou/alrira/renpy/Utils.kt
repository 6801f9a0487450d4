/*
 * Copies each top-level entry of the engine folder into the target, creating the target if needed
 * and overwriting existing copies. Any entry whose name is in the folder list or whose extension
 * is in the extension list is skipped.
 */
package cyou.alrira.renpy

import java.io.File

object Utils {
    val commonfolders = listOf("angle", "audio", "common", "display", "gl", "gl2", "sl2", "styledata", "test", "text", "translation")
    val commonextensions = listOf("py", "pyo", "pyx", "pxd")
    fun copyRequiredFiles(path: String, target: String) {
        val exportFolder = File(target)
        if (!exportFolder.exists()) {
            exportFolder.mkdirs()
        }

        val engineFolder = File(path)
        // listFiles gives null when path is not a readable directory, and forEach then throws.
        val files = engineFolder.listFiles()
        files.forEach {
            // Both filters apply to files and directories, so a directory named "x.py" is skipped
            // too.
            if (!commonfolders.contains(it.name) && !commonextensions.contains(it.extension)) {
                if (it.isFile) {
                    it.copyTo(File(target + "/" + it.name), true)
                }

                if (it.isDirectory) {
                    it.copyRecursively(File(target + "/" + it.name), true)
                }
            }
        }
    }
}
