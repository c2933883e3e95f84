/*
 * Returns the first URL of the first remote of the project's first Git repository, or null when
 * any is missing.
 */
package dev.telnelor.plugin.services.utils

import com.intellij.openapi.project.Project
import git4idea.repo.GitRepositoryManager

fun getGitRemote(project: Project?): String? {
    if (project === null) {
        return null
    }

    val repositories = GitRepositoryManager.getInstance(project).getRepositories()
    val repo = repositories.firstOrNull()
    return repo?.remotes?.firstOrNull()?.firstUrl
}
