/*
 * Delegate that ignores loads and shows, reports every placement as unavailable, and matches no
 * bid response.
 */
package placement

class NoOpPlacementDelegate : DelegatingPlacement.PlacementDelegate {
    override fun loadPlacement(placementName: String) {}

    override fun matches(placementName: String, bidResponseData: String): Boolean = false

    override fun isPlacementAvailable(placementName: String): Boolean = false

    override fun showPlacement(placementName: String) {}
}
