package vast

/**
 * One click entry; its type is matched exactly, including case, by the VastAd click getters.
 */
class VideoClick(
    val type: String = "",
    val url: String = ""
)
