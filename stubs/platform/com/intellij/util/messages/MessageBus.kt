// Stand-in for the IntelliJ Platform (stubs/): message bus topics; a publish reaches app and project subscribers.
package com.intellij.util.messages

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
    fun connect() = MessageBusConnection()

    @Suppress("UNCHECKED_CAST")
    fun <L : Any> syncPublisher(topic: Topic<L>): L =
        Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
            if (method.declaringClass == Any::class.java) return@newProxyInstance null
            for ((t, handler) in subscribers) {
                // A failing listener is logged and the others still get the event.
                if (t === topic) runCatching { method.invoke(handler, *(args ?: arrayOf())) }.onFailure { it.printStackTrace() }
            }
            null
        } as L

    companion object {
        internal val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
    }
}

class MessageBusConnection {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
        MessageBus.subscribers.add(topic to handler)
    }
}
