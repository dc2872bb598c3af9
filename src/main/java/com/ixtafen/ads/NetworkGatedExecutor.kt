/*
 * Runs each task at once while networkConnected is true and otherwise buffers it; when a listener
 * reports connectivity, runs every buffered task in order, then clears the buffer.
 */
package com.ixtafen.ads

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class NetworkGatedExecutor : Executor {
    private val buffer = CopyOnWriteArrayList<Runnable>()

    init {
        addNetworkListener {
            if (it && buffer.isNotEmpty()) {
                buffer.forEach {
                    it.run()
                }
                buffer.clear()
            }
        }
    }

    override fun execute(command: Runnable) {
        if (networkConnected) {
            command.run()
        } else {
            buffer.add(command)
        }
    }
}
