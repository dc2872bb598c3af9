package vast

/**
 * One viewable-impression URL; getViewableImpressionMap groups the URLs of these entries by type.
 */
class ViewableImpression(
    val type: String = "",
    val url: String = ""
)
