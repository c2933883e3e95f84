// Stand-in for the IntelliJ Platform's Git4Idea (stubs/): the repository at the project's base path and its remotes.
package git4idea.repo

import com.intellij.openapi.project.Project
import java.io.File

class GitRemote(val name: String, val urls: List<String>) {
    val firstUrl: String? get() = urls.firstOrNull()
}

class GitRepository(val root: File) {
    /**
     * Re-reads .git/config on every access, where the platform's repository returns remotes cached
     * from its last update.
     */
    val remotes: Collection<GitRemote>
        get() {
            val remotes = mutableListOf<GitRemote>()
            var current: GitRemote? = null
            for (line in File(root, ".git/config").takeIf { it.isFile }?.readLines() ?: listOf()) {
                val trimmed = line.trim()
                if (trimmed.startsWith("[")) {
                    current = Regex("""^\[remote "(.+)"]""").find(trimmed)?.let { GitRemote(it.groupValues[1], mutableListOf()) }
                    current?.let { remotes.add(it) }
                } else if (current != null && trimmed.startsWith("url")) {
                    (current.urls as MutableList).add(trimmed.substringAfter("=").trim())
                }
            }
            return remotes
        }
}

class GitRepositoryManager(private val project: Project) {
    fun getRepositories(): List<GitRepository> =
        listOfNotNull(project.basePath?.let { File(it) }?.takeIf { File(it, ".git").isDirectory }?.let { GitRepository(it) })

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = GitRepositoryManager(project)
    }
}
