/*
 * Describes one ad platform as a name string and an ordered list of ad units. Each static factory
 * returns a new instance with a fixed platform name and no units. addAdUnit then appends units one
 * at a time and returns each one so the caller can configure it further.
 */
package com.ixtafen.lib.ad.info;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AdPlatformInfo {
    /**
     * An instance built with the plain constructor keeps "empty" as its platform name.
     */
    public String platform = "empty";
    private final List<AdUnit> unitList = new ArrayList<>();

    public static AdPlatformInfo toHuawei() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "huawei";
        return info;
    }

    public static AdPlatformInfo toMax() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "max";
        return info;
    }

    public static AdPlatformInfo toMi() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "mi";
        return info;
    }

    public static AdPlatformInfo toOppo() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "oppo";
        return info;
    }

    public static AdPlatformInfo toQixun() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "qixun";
        return info;
    }

    public static AdPlatformInfo toTopOn() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "topOn";
        return info;
    }

    public static AdPlatformInfo toVivo() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "vivo";
        return info;
    }


    /**
     * 添加一个广告
     * @param type 广告类型
     */
    public AdUnit addAdUnit(String type) {
        // The unit's code is left unset here; the two-argument overload sets it.
        AdUnit unit = new AdUnit();
        unit.type = type;
        // There is no duplicate check, so adding the same type twice stores two units in insertion
        // order.
        unitList.add(unit);
        return unit;
    }

    /**
     * 添加一个广告
     * @param type 广告类型
     * @param code 广告ID
     */
    public AdUnit addAdUnit(String type, @NonNull String code) {
        AdUnit unit = new AdUnit();
        unit.type = type;
        unit.code = code;
        unitList.add(unit);
        return unit;
    }

    /**
     * 获取该平台下的所有广告ID
     */
    public List<AdUnit> allUnit() {
        // Returns the internal list itself, so changes made through it alter this platform's
        // units.
        return unitList;
    }
}
