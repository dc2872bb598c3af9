/*
 * Holds an ad's linear block; these defaults apply when "Linear" is absent, so isSkippable then
 * returns false.
 */
package vast

class Linear(
    val duration: Long = 0L,
    val skipOffset: Long = 0L,
    mediaFile: MediaFile = MediaFile(),
    val trackings: List<Tracking> = emptyList(),
    val videoClicks: List<VideoClick> = emptyList()
)
