/*
 * Stores issues for one three-line file in a ScanResultsService and checks what SecretApplier and
 * SastIssuesApplier add to an AnnotationHolder: order, severity, covered text, quick fixes and
 * tooltips. Each test stores five issues, of which three should show; one is marked ignored and
 * one lies past the end of the file.
 */
package dev.telnelor.plugin.annotators.annotationAppliers

import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.telnelor.plugin.models.SastIssue
import dev.telnelor.plugin.models.api.Metadata
import dev.telnelor.plugin.models.api.SastMetadata
import dev.telnelor.plugin.models.api.SecretIssue
import dev.telnelor.plugin.services.ScanResultsService
import dev.telnelor.plugin.services.issueReporting.FalsePositiveQuickfix
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AppliersTest {
    @TempDir
    lateinit var tempDir: Path
    private lateinit var project: Project
    private lateinit var psiFile: PsiFile
    private lateinit var path: String
    private val service = ScanResultsService()
    /**
     * JUnit makes a new instance per test by default, so service and holder start empty in each
     * test.
     */
    private val holder = AnnotationHolder()

    @BeforeEach
    fun setUp() {
        val file = tempDir.resolve("Main.kt")
        file.toFile().writeText("val a = 1\nkey = \"SECRET123\"\nend\n")
        path = file.toString()
        project = Project(tempDir.toString())
        psiFile = PsiFile(project, VirtualFile(path))
    }

    // The issues named after their severity are shown in order; "ignored" and "outside" are not.
    private fun shownBySeverity(): List<Annotation> {
        // Asserted mapping: severity 95 gives ERROR, 60 gives WARNING and null gives WEAK_WARNING.
        assertEquals(listOf("error", "warning", "weak"), holder.annotations.map { it.message })
        assertEquals(
            listOf(HighlightSeverity.ERROR, HighlightSeverity.WARNING, HighlightSeverity.WEAK_WARNING),
            holder.annotations.map { it.severity }
        )
        return holder.annotations
    }

    private fun text(range: TextRange?) = psiFile.text.substring(range!!.startOffset, range.endOffset)

    private fun secret(name: String, severity: Int?, ignore: Boolean? = null, line: Int = 2, endColumn: Int = 17) =
        SecretIssue(
            description = name, startLine = line, endLine = line, startColumn = 9, endColumn = endColumn,
            metadata = Metadata(severity, ignore)
        )

    @Test
    fun secretApplier() {
        service.setSecretResults(path, arrayListOf(
            secret("error", 95),
            secret("warning", 60, endColumn = 1),
            secret("weak", null),
            secret("ignored", 95, ignore = true),
            secret("outside", 95, line = 10, endColumn = 5),
        ), project)
        SecretApplier(service).apply(psiFile, holder)

        val annotations = shownBySeverity()
        assertEquals("SECRET123", text(annotations[0].range))
        assertEquals("SECRET123\"", text(annotations[1].range))
        assertTrue(annotations[0].fixes.single() is FalsePositiveQuickfix)
    }

    private fun sast(title: String, severity: Int?, range: Range, ignore: Boolean? = null, details: Boolean = false) =
        SastIssue(range, "rule", SastMetadata(title, "desc".takeIf { details }, "fix".takeIf { details }, null, severity, ignore))

    @Test
    fun sastIssuesApplier() {
        val onSecret = Range(Position(1, 7), Position(1, 16))
        service.setSastResults(path, listOf(
            sast("error", 95, onSecret, details = true),
            sast("warning", 60, Range(Position(0, 0), Position(2, 3))),
            sast("weak", null, Range(Position(0, 0), Position(1, 0))),
            sast("ignored", 95, onSecret, ignore = true),
            sast("outside", 95, Range(Position(9, 0), Position(9, 3))),
        ), project)
        SastIssuesApplier(service).apply(psiFile, holder)

        val annotations = shownBySeverity()
        assertEquals("SECRET123", text(annotations[0].range))
        // (0,0) to (2,3) ends at offset 28 plus 3, just before the final newline.
        assertEquals("val a = 1\nkey = \"SECRET123\"\nend", text(annotations[1].range))
        assertEquals("val a = 1\n", text(annotations[2].range))
        // The quick fix carries the text the range covers as its snippet.
        assertEquals("SECRET123", (annotations[0].fixes.single() as FalsePositiveQuickfix).issue.snippet)
        assertTrue(annotations[0].tooltip!!.contains("<div>desc</div>") && annotations[0].tooltip!!.contains("<div>fix</div>"))
        // Without a description or fix text, the tooltip leaves out both headings.
        assertFalse(annotations[1].tooltip!!.contains("TL;DR") || annotations[1].tooltip!!.contains("How do I fix it?"))
    }
}
