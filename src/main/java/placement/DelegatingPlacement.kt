/*
 * Adapts one named placement to the Placement interface by forwarding loading, availability, bid
 * matching and showing to a PlacementDelegate, always passing this placement's name. A placement
 * of type INVALID never reaches the delegate on load or show. Instead, it reports failure through
 * the optional listener set by setPlacementListener. Availability is always read from the
 * delegate, whatever the type.
 */
package placement

import app.keys.KeyMatcher
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementListener
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog

class DelegatingPlacement(
    private val delegate: PlacementDelegate,
    priority: Long,
    override var type: PlacementType,
    override val name: String
) : Placement {
    private var listener: PlacementListener? = null

    override fun isAdAvailable() = delegate.isPlacementAvailable(name)

    override fun loadAd() {
        if (type == PlacementType.INVALID) {
            DraraTixLog.e("loadAd was called on an invalid placement!")
            listener?.onAdNotAvailable(this)
        } else {
            delegate.loadPlacement(name)
        }
    }

    /**
     * Nothing is loaded here: the bid response is only checked with the delegate's matches, and
     * that Boolean is returned.
     */
    override fun loadAdWithBidResponse(bidResponse: String): Boolean = delegate.matches(name, bidResponse)

    override fun showAd() {
        if (type == PlacementType.INVALID) {
            DraraTixLog.e("showAd called on an invalid placement!")
            // Started, display error and closed are sent in that order, so a listener that waits
            // for the close event still receives it.
            listener?.onAdStarted(this)
            listener?.onAdDisplayError(this, DraraTixErrors.PLACEMENT_DOES_NOT_EXIST)
            listener?.onAdClosed(this, false)
        } else {
            delegate.showPlacement(name)
        }
    }

    override fun setPlacementListener(listener: PlacementListener?): Placement {
        this.listener = listener
        return this
    }

    interface PlacementDelegate: KeyMatcher {
        fun loadPlacement(placementName: String)

        fun isPlacementAvailable(placementName: String): Boolean

        fun showPlacement(placementName: String)
    }
}
