/*
 * Carries the result of matching one A/B test: its name and description, the chosen parameters,
 * the drawn position and a validity flag, stamped with the creation time.
 */
package com.ixtafen.lib.config.abtest.info;

import java.util.HashMap;
import java.util.Map;

public class ABValueInfo {

    /**
     * AB测试名称
     */
    public String name;

    /**
     * AB测试描述
     */
    public String desc;

    /**
     * AB测试-参数
     */
    public Map<String, String> parameterMap = new HashMap<>();

    /**
     * 测试返回位置
     */
    public int position = -1;

    /**
     * AB测试值是否有效
     */
    public boolean isValid = false;

    /**
     * 匹配时间
     */
    public long time = System.currentTimeMillis();

    public ABValueInfo(String name, String desc){
        this.name = name;
        this.desc = desc;
    }

    /**
     * AB测试生效值
     */
    public String toParameterString() {
        // Writes each parameter as a tab, the label, key=value and a newline. Lines follow the
        // HashMap's iteration order, so their order is not fixed, and an empty map gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        for (String parameterKey : parameterMap.keySet()) {
            String parameterValue = parameterMap.get(parameterKey);
            builder.append("\t【参数】").append(parameterKey).append("=").append(parameterValue).append("\n");
        }
        return builder.toString();
    }

    /**
     * Valid only with a drawn position and the isValid flag set.
     */
    public boolean isValid() {
        // A fresh instance has position -1 and the flag false, so it stays invalid until both are
        // set.
        return isValid && position >= 0;
    }
}
