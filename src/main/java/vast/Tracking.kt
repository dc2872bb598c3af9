/*
 * One tracking entry; VastAd groups progress entries by offset in whole seconds and all other
 * entries by event name.
 */
package vast

class Tracking(
    val url: String = "",
    val event: String = "",
    val offset: Long = 0L
)
