package com.ixtafen.sdkx

/**
 * The analytics platform an event or user property is sent to.
 */
enum class EventEndPoint {
    /**
     * Order fixes ordinal() and the name fixes name(); changing either changes both values.
     */
    YF, FIREBASE, ADJUST, UMENG
}
