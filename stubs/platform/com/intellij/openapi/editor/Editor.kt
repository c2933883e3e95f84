// Stand-in for the IntelliJ Platform (stubs/): documents and editors with a selection.
package com.intellij.openapi.editor

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

class Document(var text: String) {
    private fun lineStarts() = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }

    fun getLineStartOffset(line: Int) = lineStarts()[line]

    fun getLineEndOffset(line: Int) = lineStarts().getOrNull(line + 1)?.minus(1) ?: text.length

    fun getText(range: TextRange) = text.substring(range.startOffset, range.endOffset)
}

class SelectionModel(private val document: Document) {
    private var selection: TextRange? = null

    val selectedText: String? get() = selection?.let { document.getText(it) }

    fun hasSelection() = selection != null

    fun setSelection(startOffset: Int, endOffset: Int) {
        selection = if (startOffset < endOffset) TextRange(startOffset, endOffset) else null
    }
}

class Editor(val virtualFile: VirtualFile, val document: Document) {
    val file: VirtualFile get() = virtualFile
    val selectionModel = SelectionModel(document)
}
