package dev.telnelor.plugin.services.secrets.gitleaks

import com.intellij.openapi.diagnostic.Logger
import dev.telnelor.plugin.models.RawSecret
import dev.telnelor.plugin.services.api.parseJson
import dev.telnelor.plugin.services.temporaryFiles.createTempfile
import dev.telnelor.plugin.services.temporaryFiles.readTempFile

class RunGitleaksScanAndGetRawResults {
    private val logger = Logger.getInstance(RunGitleaksScanAndGetRawResults::class.java)

    /**
     * Scans one file with the gitleaks found on PATH. Returns null when nothing was found or
     * gitleaks could not run.
     */
    fun execFile(path: String): List<RawSecret>? {
        val reportPath = createTempfile()
        try {
            val process = ProcessBuilder(
                "gitleaks", "detect", "--no-git", "--source", path,
                "--report-format", "json", "--report-path", reportPath
            ).redirectErrorStream(true).start()
            process.inputStream.readAllBytes()
            process.waitFor()
        } catch (e: Exception) {
            logger.warn("Could not run gitleaks", e)
            return null
        }

        val report = readTempFile(reportPath) ?: return null
        // An empty list also becomes null, as does a report that readTempFile cannot return.
        return parseJson<List<RawSecret>>(report).ifEmpty { null }
    }
}
