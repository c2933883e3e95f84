package dev.telnelor.plugin.services.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.Logger
import dev.telnelor.plugin.models.ParsedSecret
import dev.telnelor.plugin.models.TokenInfoResult
import dev.telnelor.plugin.models.api.SecretsIssueMetadataResponse
import dev.telnelor.plugin.models.api.SecretsIssuesMetadataPostBody

/**
 * Core API class for interacting with the backend API.
 */
class Core {
    private val logger: Logger = Logger.getInstance(Core::class.java)

    /**
     * Retrieves information about the provided token by making an HTTP GET request.
     *
     * @param token The token to verify.
     * @return [TokenInfoResult] or null if the response is not successful.
     */
    suspend fun getTokenInfo(token: String): TokenInfoResult? {
        val path = "api/ide-plugin/token/verify"

        val httpClient = HttpClient()
        val response = httpClient.verifyTokenGet(path, token)
        // The body is read before the status check because OkHttp lets it be read only once.
        // Non-success responses are then dropped without their body being used.
        val responseBodyStr = response.body?.string()

        // Any non-2xx status yields null. Network failures are not caught here and propagate to
        // the caller.
        if (!response.isSuccessful) {
            return null
        }

        val gson = Gson()
        val tokenInfoResultType = object : TypeToken<TokenInfoResult>() {}.type
        // An absent body also yields null rather than an empty result.
        return responseBodyStr?.let { gson.fromJson<TokenInfoResult>(it, tokenInfoResultType) }
    }

    /**
     * Retrieves secret issues metadata from the API.
     *
     * @param repoUri The repository URI.
     * @param repoName The repository name.
     * @param issues The list of secrets with locations.
     * @return SecretsIssueMetadataResponse or null if an error occurs.
     */
    suspend fun getSecretIssuesMetadata(repoUri: String, repoName: String, issues: List<ParsedSecret>): SecretsIssueMetadataResponse? {
        try {
            val path = "api/ide-plugin/secrets/issue-metadata"

            val secretsPostBody = SecretsIssuesMetadataPostBody(repoUri, repoName, issues)
            val body = Gson().toJson(secretsPostBody)

            val httpClient = HttpClient()
            val response = httpClient.post(path, body)
            val responseBodyStr = response.body?.string()

            val gson = Gson()
            val secretsIssuesMetadataResponseType = object : TypeToken<SecretsIssueMetadataResponse>() {}.type
            val secretsIssuesMetadataResponse: SecretsIssueMetadataResponse? = responseBodyStr?.let {
                gson.fromJson<SecretsIssueMetadataResponse>(it, secretsIssuesMetadataResponseType)
            }

            // A reported error is handed off, but the parsed response is still returned so callers
            // can inspect it.
            secretsIssuesMetadataResponse?.error?.let (::handleAPIError)

            return secretsIssuesMetadataResponse
        } catch (e: Exception) {
            logger.error("Error while getting secrets issues metadata", e)
            return null
        }
    }
}
