package dev.telnelor.plugin.services.temporaryFiles

import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.text.Charsets

/**
 * Creates a fresh directory for each call; only the path to result.json inside it is returned, and
 * the file itself is not created.
 */
fun createTempfile(): String {
    val tempDir = Files.createTempDirectory("aik-")
    return tempDir.resolve("result.json").toString()
}

/**
 * The file and its folder are deleted whether or not the read succeeds, so each result can be read
 * only once.
 */
fun readTempFile(filePath: String): String? {
    return try {
        File(filePath).readText(Charsets.UTF_8)
    } catch (e: Exception) {
        null
    } finally {
        val path: Path = Paths.get(filePath)
        Files.deleteIfExists(path)
        Files.deleteIfExists(path.parent)
    }
}
