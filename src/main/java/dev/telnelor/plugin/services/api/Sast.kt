/*
 * Talks to the SAST endpoints of the plugin API. One call fetches the rules archive as a raw
 * response. The other posts parsed Semgrep results with repository details and returns the
 * metadata the server attaches to them. Both log failures and return null rather than throwing.
 */
package dev.telnelor.plugin.services.api

import com.google.gson.Gson
import com.intellij.openapi.diagnostic.Logger
import dev.telnelor.plugin.models.ParsedSemgrepResult
import dev.telnelor.plugin.models.api.SemgrepIssuesMetadataPostBody
import dev.telnelor.plugin.models.api.SemgrepIssuesMetadataReponse
import okhttp3.Response

class Sast {
    private val logger = Logger.getInstance(Sast::class.java)

    /**
     * The response is returned unread, so the caller reads its body and closes it.
     */
    suspend fun downloadRulesZip(): Response? = try {
        val path = "api/ide-plugin/sast/rules"
        HttpClient().get(path)
    } catch (exception: Exception) {
        logger.error("Failed to download SAST rules zip file", exception)
        null
    }

    suspend fun getSastIssueMetadata(
        repoUri: String,
        repoName: String,
        issues: List<ParsedSemgrepResult>,
    ): SemgrepIssuesMetadataReponse? {
        try {
            val path = "api/ide-plugin/sast/issue-metadata"

            val bodyContent = SemgrepIssuesMetadataPostBody(repoUri, repoName, issues)
            val bodyJson = Gson().toJson(bodyContent)

            val response = HttpClient().post(path, bodyJson)

            try {
                val body = response.body?.string()
                val metadataResponse = body?.let {
                    parseJson<SemgrepIssuesMetadataReponse>(it)
                }

                // A non-null error here clears the stored token through handleAPIError; a null
                // body or failed parsing yields null.
                metadataResponse?.error?.let { handleAPIError(it) }

                return metadataResponse
            } catch (ex: Exception) {
                logger.error("Error while getting SAST issues metadata", ex)
                return null
            }
        } catch (ex: Exception) {
            logger.error("Error while getting SAST issues metadata", ex)
            return null
        }
    }

}
