/*
 * Downloads a rules zip through Sast, unpacks it into a given directory, then may notify the user
 * based on how many rule files ended up there. startDownloadAndExtract wraps downloadAndExtract
 * and logs any failure instead of passing it on. downloadAndExtract writes the download to a temp
 * file, extracts it, then counts rules, in that order, and deletes the temp file whether or not a
 * step failed. Network and file work runs on the IO dispatcher.
 */
package dev.telnelor.plugin.services.sast.semgrep.rules

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import dev.telnelor.plugin.notifications.TelnelorNotifier
import dev.telnelor.plugin.services.api.Sast
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZipDownloader(private val project: Project) {
    private val logger = Logger.getInstance(ZipDownloader::class.java)

    /**
     * Catches any Exception from the whole pipeline and only logs it, so callers never see a
     * failure; call downloadAndExtract directly to receive the exception.
     */
    suspend fun startDownloadAndExtract(outputDir: Path) {
        try {
            downloadAndExtract(outputDir)
        } catch (e: Exception) {
            logger.error("Failed to download and extract zip file", e)
        }
    }

    suspend fun downloadAndExtract(outputDir: Path) {
        val zipFilePath = withContext(Dispatchers.IO) {
            Files.createTempFile("telnelor-semgrep-rules-zip", ".zip")
        }

        try {
            // Order matters: extraction reads the temp file written here, and the rule count needs
            // the extracted files.
            downloadFile(zipFilePath)
            extractZipFile(zipFilePath, outputDir)
            notifyIfScanningWithLimitedRuleSet(outputDir)
        } finally {
            // Clean up the temporary zip file
            withContext(Dispatchers.IO) {
                Files.deleteIfExists(zipFilePath)
            }
        }
    }

    private suspend fun downloadFile(destination: Path) {
        withContext(Dispatchers.IO) {
            val response = Sast().downloadRulesZip()

            // A null or unsuccessful response is closed and turned into an exception, after which
            // the finally block still deletes the temp file.
            if (response != null && response.isSuccessful) {
                response.body?.byteStream()?.use { inputStream ->
                    Files.copy(inputStream, destination, StandardCopyOption.REPLACE_EXISTING)
                } ?: throw Exception("Empty response body")
            } else {
                response?.close()
                throw Exception("Failed to download file: $response")
            }
        }
    }

    private suspend fun extractZipFile(zipFilePath: Path, outputDir: Path) {
        withContext(Dispatchers.IO) {
            ZipInputStream(Files.newInputStream(zipFilePath)).use { zipInputStream ->
                var entry = zipInputStream.nextEntry
                while (entry != null) {
                    val entryPath = outputDir.resolve(entry.name)

                    // Skip entries that would be written outside the output directory
                    if (!entryPath.normalize().startsWith(outputDir.normalize())) {
                        entry = zipInputStream.nextEntry
                        continue
                    }

                    if (entry.isDirectory) {
                        Files.createDirectories(entryPath)
                    } else {
                        // Parents are created for every file because an archive may omit directory
                        // entries or list a file before its directory.
                        Files.createDirectories(entryPath.parent)
                        // Copying from the ZipInputStream reads only the current entry's bytes,
                        // and an existing file at the same path is overwritten.
                        Files.copy(zipInputStream, entryPath, StandardCopyOption.REPLACE_EXISTING)
                    }

                    entry = zipInputStream.nextEntry
                }
            }
        }
    }

    private fun notifyIfScanningWithLimitedRuleSet(outputDir: Path) {
        try {
            val rulesPath = outputDir.toAbsolutePath().toString()
            // Walks the tree recursively, so files left from earlier extractions are counted too,
            // since extraction never deletes anything.
            val files: List<File> = File(rulesPath).walk().filter { it.isFile }.toList()
            val amountOfRules = files.count {
                it.extension in listOf("yml", "yaml")
            }

            // Only counts from 1 to 100 notify: 40 YAML files trigger the notice, while 0 or 250
            // stay silent.
            if (amountOfRules in 1..100) {
                TelnelorNotifier.notifyInfo(
                    project,
                    "Trial account - SAST scan is running with Javascript rules only.",
                )
            }
        } catch (_: Exception) {
            // Not important error
        }
    }
}
