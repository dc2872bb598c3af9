package com.ixtafen.policy.util

import app.storage.MemoryFlags

/**
 * The policy state bits that the SDK's checks read (bit 1: policy accepted), held in memory and
 * copied from the stored state with restoreState.
 */
object PolicyStateManager {
    private val state = MemoryFlags()

    /**
     * Always the same instance, so a change through it is seen by every caller.
     */
    fun current(): MemoryFlags = state
}
