package com.ixtafen.sdkx

/**
 * The steps a launch flow can run, in the order the caller lists them.
 */
enum class LaunchAction {
    /**
     * Declaration order is not run order; the caller's list decides it.
     */
    CHECK_PERMISSIONS, SHOW_POLICY, LOGIN, CHECK_REAL_NAME, CHECK_GAME_TIME
}
