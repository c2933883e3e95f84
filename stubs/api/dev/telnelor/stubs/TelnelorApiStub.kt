// Stands in for the Telnelor API server (stubs/), for the plugin's tests and example.
package dev.telnelor.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.yaml.snakeyaml.Yaml
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private const val PREFIX = "/api/ide-plugin/"

class TelnelorApiStub(
    private val port: Int,
    val tokens: Set<String>,
    val repositories: Set<String>,
    val rulesDir: Path,
) {
    val falsePositives: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())
    val falseNegatives: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    fun start(): Int {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "telnelor-stub").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val reply = try {
                route(ex)
            } catch (e: Exception) {
                json(400, mapOf("message" to "bad request: ${e.message?.lineSequence()?.first()}"))
            }
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
            println("${ex.requestMethod} ${ex.requestURI.path} ${reply.status} ${reply.body.size} bytes")
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        val endpoint = "${ex.requestMethod} ${path.removePrefix(PREFIX).takeIf { path.startsWith(PREFIX) }}"
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token == null || token !in tokens) {
            return if (endpoint == "GET token/verify") Reply(401, ByteArray(0))
            else json(401, mapOf("error" to "Invalid or expired API token"))
        }
        return when (endpoint) {
            "GET token/verify" -> json(200, mapOf("access" to "full"))
            "POST secrets/issue-metadata" -> secretsMetadata(readBody(ex))
            "POST sast/issue-metadata" -> sastMetadata(readBody(ex))
            "GET sast/rules" -> Reply(200, zipRules(), "application/zip")
            "POST false-positive" -> keep("false-positive", falsePositives, readBody(ex))
            "POST false-negative" -> keep("false-negative", falseNegatives, readBody(ex))
            else -> json(404, mapOf("message" to "not found"))
        }
    }

    private fun json(status: Int, value: Any?) = Reply(status, gson.toJson(value).toByteArray())

    private fun readBody(ex: HttpExchange): Map<String, Any?> {
        val parsed = gson.fromJson(ex.requestBody.readBytes().decodeToString(), Any::class.java)
        return asMap(parsed) ?: throw IllegalArgumentException("body must be a JSON object")
    }

    private fun asMap(value: Any?): Map<String, Any?>? =
        (value as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }

    private fun issuesOf(body: Map<String, Any?>, key: String): List<Map<String, Any?>> =
        (body[key] as? List<*>).orEmpty().mapNotNull { asMap(it) }

    private fun knownRepo(body: Map<String, Any?>) =
        body["repo_url"] in repositories || body["repo_name"] in repositories

    private fun noRepo() = json(200, mapOf("fail_reason" to "no_repo_found", "issues" to emptyList<Any>()))

    private fun keep(kind: String, list: MutableList<Map<String, Any?>>, body: Map<String, Any?>): Reply {
        list.add(body)
        println("$kind kept: ${gson.toJson(body)}")
        return json(200, mapOf("success" to 1))
    }

    private fun reportedFalsePositive(body: Map<String, Any?>, issue: Map<String, Any?>, texts: List<Any?>): Boolean {
        val url = body["repo_url"] as? String
        val name = body["repo_name"] as? String
        return synchronized(falsePositives) { falsePositives.toList() }.any { r ->
            val sameRepo = (!url.isNullOrEmpty() && r["repo_url"] == url) || (!name.isNullOrEmpty() && r["repo_name"] == name)
            val snippet = r["snippet"] as? String
            sameRepo && r["rule_id"] == issue["rule_id"] && r["file"] == issue["file"] &&
                !snippet.isNullOrEmpty() && texts.any { (it as? String)?.contains(snippet) == true }
        }
    }

    private fun secretsMetadata(body: Map<String, Any?>): Reply {
        if (!knownRepo(body)) return noRepo()
        val issues = issuesOf(body, "issues").map { issue ->
            val severity = when (issue["rule_id"]) {
                "stripe-access-token" -> 95
                "jwt" -> 70
                "generic-api-key", "hashicorp-tf-password" -> 60
                else -> 40
            }
            val codes = (issue["analysis"] as? List<*>).orEmpty().mapNotNull { asMap(it)?.get("code")?.toString() }
            val reason = when {
                codes.isNotEmpty() -> codes.joinToString(", ")
                reportedFalsePositive(body, issue, listOf(issue["redacted_secret"], issue["full_line"])) ->
                    "reported_false_positive"
                else -> null
            }
            issue + ("metadata" to mapOf("telnelor_severity" to severity, "ignore" to (reason != null), "ignore_reason" to reason))
        }
        return json(200, mapOf("issues" to issues))
    }

    private fun sastMetadata(body: Map<String, Any?>): Reply {
        if (!knownRepo(body)) return noRepo()
        val rules = loadRules()
        val issues = issuesOf(body, "sast_issues").map { issue ->
            val id = issue["rule_id"]?.toString() ?: ""
            val rule = rules[id]
            val meta = asMap(rule?.get("metadata")).orEmpty()
            val severity = if (rule == null) 40 else when (rule["severity"]?.toString()?.uppercase()) {
                "ERROR" -> 90
                "WARNING" -> 60
                "INFO" -> 30
                else -> 40
            }
            val ignored = reportedFalsePositive(body, issue, listOf(issue["snippet"]))
            issue + ("metadata" to mapOf(
                "title" to (meta["title"]?.toString() ?: id),
                "description" to rule?.get("message")?.toString(),
                "remediation" to meta["remediation"]?.toString(),
                "background_info_url" to null,
                "telnelor_severity" to severity,
                "ignore" to ignored,
                "ignore_reason" to (if (ignored) "reported_false_positive" else null),
            ))
        }
        return json(200, mapOf("issues" to issues))
    }

    private fun ruleFiles(): List<Path> = Files.walk(rulesDir).use { s ->
        s.filter { Files.isRegularFile(it) }.sorted().toList()
    }

    private fun loadRules(): Map<String, Map<String, Any?>> {
        val rules = mutableMapOf<String, Map<String, Any?>>()
        ruleFiles().filter { it.fileName.toString().let { n -> n.endsWith(".yml") || n.endsWith(".yaml") } }.forEach { file ->
            Files.newBufferedReader(file).use { reader ->
                for (doc in Yaml().loadAll(reader)) {
                    for (rule in (asMap(doc)?.get("rules") as? List<*>).orEmpty().mapNotNull { asMap(it) }) {
                        rule["id"]?.toString()?.let { rules[it] = rule }
                    }
                }
            }
        }
        return rules
    }

    private fun zipRules(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            for (file in ruleFiles()) {
                zip.putNextEntry(ZipEntry(rulesDir.relativize(file).joinToString("/")))
                Files.copy(file, zip)
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }
}

fun main(args: Array<String>) {
    val options = mutableMapOf<String, MutableList<String>>()
    var flag: String? = null
    for (arg in args) {
        if (arg.startsWith("--")) flag = arg.removePrefix("--").also { options.getOrPut(it) { mutableListOf() } }
        else options.getOrPut(flag ?: "") { mutableListOf() }.add(arg)
    }
    val rules = options["rules"]?.firstOrNull()
    if (rules == null || options.keys.any { it !in setOf("port", "token", "repo", "rules") }) {
        System.err.println("usage: --port N --token T [--token T2] --repo URL_OR_NAME [...] --rules DIR")
        kotlin.system.exitProcess(2)
    }
    val stub = TelnelorApiStub(
        port = options["port"]?.firstOrNull()?.toInt() ?: 0,
        tokens = options["token"].orEmpty().toSet(),
        repositories = options["repo"].orEmpty().toSet(),
        rulesDir = Paths.get(rules),
    )
    val port = stub.start()
    println("Telnelor API stand-in on http://127.0.0.1:$port")
    Thread.currentThread().join()
}
