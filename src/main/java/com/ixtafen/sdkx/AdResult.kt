package com.ixtafen.sdkx

/**
 * How a shown ad ended: watched to the reward, closed, or not shown.
 */
enum class AdResult {
    /**
     * Order sets ordinal(); reordering changes ordinal() and compareTo results.
     */
    REWARD, COMPLETE, FAIL
}
