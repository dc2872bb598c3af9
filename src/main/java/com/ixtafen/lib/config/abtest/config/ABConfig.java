/*
 * Holds one A/B test definition: its name, description, version and new-user limits, the legacy
 * list of parameter maps, and the weighted plan list that callers read. Calling init turns each
 * legacy map into a plan of weight 1, and check then decides whether the definition can be used.
 */
package com.ixtafen.lib.config.abtest.config;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 新AB测试-配置文件
 */
public class ABConfig {

    /**
     * AB测试名称
     */
    @Nullable
    public String name;
    /**
     * 测试描述
     */
    @Nullable
    public String desc;
    /**
     * 生效版本号
     */
    public int appVer = 0;
    /**
     * 是否仅适用此版本号
     */
    public boolean isOnlyEqualVer = true;
    /**
     * 是否仅新用户可用
     */
    public boolean isOnlyNew = true;
    /**
     * 旧配置数据
     */
    public List<Map<String, String>> data = new ArrayList<>();
    /**
     * 新配置数据
     */
    private List<ABPlan> dataV2 = new ArrayList<>();
    /**
     * AB测试-控制器
     */
    @Nullable
    public ABCtrl ctrl = null;

    /**
     * Sums every plan's weight, so plans weighted 2 and 3 give 5.
     */
    private int getWeightResult(){
        int count = 0;
        for (ABPlan plan : dataV2) {
            count += plan.weight;
        }
        return count;
    }

    public void init(){
        // A null legacy list leaves the plans untouched. Otherwise each map is appended to
        // whatever plans are already held.
        if (data == null) return;

        for (Map<String, String> map : data) {
            ABPlan plan = new ABPlan();
            plan.weight = 1;
            plan.parameter.putAll(map);
            dataV2.add(plan);
        }
    }

    /**
     * Passes only with a name and at least one plan whose weights add up to more than zero, so a
     * list of plans all weighted 0 fails.
     */
    public boolean check() {
        return name != null
                && dataV2 != null
                && dataV2.size() > 0
                && getWeightResult() > 0;
    }

    public List<ABPlan> getData() {
        return dataV2;
    }

    /**
     * Stores the given list itself, so later changes to it show through getData, and a null list
     * makes check fail.
     */
    public void setData(List<ABPlan> data){
        dataV2 = data;
    }
}
