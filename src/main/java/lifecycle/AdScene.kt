/*
 * Pairs a scene description with an optional ad listener. Instances come only from the companion's
 * register, which stores them by string key for later find or unregister.
 */
package lifecycle

import listener.AdEventListener
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo

/**
 * 广告界面
 */
class AdScene private constructor(val sceneInfo: SceneInfo, val adListener: AdEventListener<AdInfo>?) {

    companion object AdSceneRegistry {
        private val registry = mutableMapOf<String, AdScene>()

        fun register(key: String, mSceneInfo: SceneInfo, adListener: AdEventListener<AdInfo>?): AdScene {
            val adScene = AdScene(mSceneInfo, adListener)
            // Registering an existing key replaces the earlier scene.
            registry[key] = adScene
            return adScene
        }

        fun unregister(key: String) {
            registry.remove(key)
        }

        fun find(key: String) = registry[key]
    }
}
