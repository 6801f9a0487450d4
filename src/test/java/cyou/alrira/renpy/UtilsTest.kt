/*
 * Plain JUnit test of copyRequiredFiles on a small engine tree in a temporary folder.
 */
package cyou.alrira.renpy

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class UtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun copyRequiredFilesSkipsTheListedFoldersAndExtensions() {
        // common, audio, bootstrap.py and the .pyo file are meant to be skipped; lib and
        // LICENSE.txt to be copied.
        val engine = folder.newFolder("renpy")
        File(engine, "common/00library.rpy").apply { parentFile.mkdirs() }.writeText("skipped")
        File(engine, "audio/audio.py").apply { parentFile.mkdirs() }.writeText("skipped")
        File(engine, "bootstrap.py").writeText("skipped")
        File(engine, "compiled.pyo").writeText("skipped")
        File(engine, "lib/x86/librenpy.so").apply { parentFile.mkdirs() }.writeText("library")
        File(engine, "LICENSE.txt").writeText("licence")
        val target = File(folder.root, "out")
        // A LICENSE.txt already in the target must be replaced by the engine's copy.
        File(target, "LICENSE.txt").apply { parentFile.mkdirs() }.writeText("old")

        Utils.copyRequiredFiles(engine.path, target.path)

        // The target ends with only lib and LICENSE.txt, so skipped folders are not created, and
        // the nested lib/x86 file keeps its path and content.
        assertEquals(setOf("lib", "LICENSE.txt"), target.list()!!.toSet())
        assertEquals("library", File(target, "lib/x86/librenpy.so").readText())
        assertEquals("licence", File(target, "LICENSE.txt").readText())
    }
}
