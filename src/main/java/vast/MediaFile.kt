/*
 * Built by VastAd.parse from the "MediaFile" object, with empty or zero defaults for missing
 * fields.
 */
package vast

class MediaFile(
    url: String = "",
    type: String = "",
    width: Long = 0L,
    height: Long = 0L
)
