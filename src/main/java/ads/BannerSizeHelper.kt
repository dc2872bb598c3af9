/*
 * Exposes the ad SDK's current banner height as a static, Java-callable getter.
 */
package ads

import com.ixtafen.sdkx.Ads

object BannerSizeHelper {

    /**
     * 获取当前的Banner高度
     */
    @JvmStatic
    fun getBannerHeight2(): Int {
        return Ads.bannerHeight
    }
}
