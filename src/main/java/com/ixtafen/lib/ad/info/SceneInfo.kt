/*
 * Holds one ad scene's settings, filled in through a chained builder that writes straight into a
 * single instance.
 */
package com.ixtafen.lib.ad.info

class SceneInfo {

    class Builder {
        /**
         * The builder edits this one object, and build returns it as is, so setters called after
         * build still change the built object.
         */
        private val sceneInfo = SceneInfo()

        fun setSceneId(string: String) = apply { this.sceneInfo.sceneId = string }
        fun setAdId(adId: String?) = apply { this.sceneInfo.adId = adId }
        fun setMustBe(mustBe: Boolean) = apply { this.sceneInfo.isMustBe = mustBe }
        fun setParam(key: String, value: String) = apply {
            this.sceneInfo.paramMap[key] = value
        }

        fun build() = sceneInfo
    }

    companion object {
        const val DEF_SCENE = "_default"
    }

    var sceneId = DEF_SCENE
    var adId: String? = null
    var isMustBe = false
    var paramMap: MutableMap<String, String> = LinkedHashMap()
}
