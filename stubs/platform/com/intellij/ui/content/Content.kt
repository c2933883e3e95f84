// Stand-in for the IntelliJ Platform (stubs/): tool window contents.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String?)

class ContentManager {
    val contents = mutableListOf<Content>()

    fun addContent(content: Content) {
        contents.add(content)
    }
}

class ContentFactory {
    /**
     * isLockable is ignored here, unlike the platform's content, which keeps it.
     */
    fun createContent(component: JComponent, displayName: String?, isLockable: Boolean) = Content(component, displayName)

    companion object {
        @JvmStatic
        fun getInstance() = ContentFactory()
    }
}
