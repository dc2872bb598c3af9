/*
 * Filters ad units of type banner. Each match passes its code to the callback and sets the shared
 * flag, which is never cleared here.
 */
package com.ixtafen.lib.ui.console.helper

import com.ixtafen.lib.ad.info.AdUnit
import kotlin.jvm.internal.Ref

internal class BannerUnitHandler(
    private val function: (String) -> Unit,
    private val isHas: Ref.BooleanRef
) : (AdUnit) -> Unit {

    override fun invoke(unit: AdUnit) {
        if (unit.type == "banner") {
            function.invoke(unit.code)
            isHas.element = true
        }
    }
}
