/*
 * Aggregates counts of logged events as a three-level tree: event name, then parameter key, then
 * parameter value rendered as a string, with a counter on each node. addEvent is the entry point:
 * it bumps the total, then finds or creates the matching nodes through the find*Info helpers,
 * which append a new node when a linear name search misses. copy() takes a deep snapshot by
 * round-tripping through Gson JSON. Both copy() and addEvent are synchronized on this instance, so
 * a copy never sees a half-applied event, but direct access to the public lists is not guarded.
 */
package com.ixtafen.lib.event.info;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectEventInfo {

    /**
     * Set when the instance is created.
     */
    public long eventBeginTime = System.currentTimeMillis();
    public String version;
    /**
     * Total number of addEvent calls across all event names.
     */
    private final AtomicInteger num = new AtomicInteger();
    public List<EventInfo> eventInfoList = new ArrayList<>();


    public void addNum() {
        num.addAndGet(1);
    }

    /**
     * Gson serializes the fields, including the AtomicInteger counters, and builds fresh objects,
     * so the result shares no lists with this instance.
     */
    public synchronized CollectEventInfo copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), CollectEventInfo.class);
    }

    public int getNum() {
        return num.get();
    }

    /**
     * Find-or-create: on a miss, the new EventInfo is appended to the list passed in, so the
     * caller's list grows as a side effect.
     */
    public EventInfo findEventInfo(List<EventInfo> list, String eventName) {
        int id = indexNameByEvent(list, eventName);
        if (id >= 0) {
            return list.get(id);
        } else {
            EventInfo config = new EventInfo(eventName);
            list.add(config);
            return config;
        }
    }

    public ValueInfo findValueInfo(List<ValueInfo> list, String valueName) {
        int id = indexNameByValue(list, valueName);
        if (id >= 0) {
            return list.get(id);
        } else {
            ValueInfo config = new ValueInfo(valueName);
            list.add(config);
            return config;
        }
    }

    public ParameterInfo findParameterInfo(List<ParameterInfo> list, String parameterName) {

        int id = indexNameByParameter(list, parameterName);
        if (id >= 0) {
            return list.get(id);
        } else {
            ParameterInfo config = new ParameterInfo(parameterName);
            list.add(config);
            return config;
        }
    }

    /**
     * For example, calling addEvent("a", {k=1}) twice gives a total of 2, event a a count of 2,
     * parameter k a count of 2 and value "1" a count of 2. A key mapped to null counts toward its
     * parameter but adds no value node.
     */
    public synchronized void addEvent(String eventName, Map<String, Object> event) {
        addNum();
        EventInfo eventInfo = findEventInfo(eventInfoList, eventName);
        eventInfo.addNum();
        for (String key : event.keySet()) {
            ParameterInfo parameterInfo = findParameterInfo(eventInfo.parameterInfoList, key);
            parameterInfo.addNum();
            Object object = event.get(key);
            if (object != null) {
                String value;
                // Non-string values are keyed by their String.valueOf text, so Integer 1 and
                // String "1" share one value node.
                value = String.valueOf(object);
                ValueInfo valueInfo = findValueInfo(parameterInfo.valueInfoList, value);
                valueInfo.addNum();
            }
        }
    }

    /**
     * Linear scan that returns the index of the first item whose name equals the given one, or -1
     * if there is none, so each lookup costs time proportional to the list size.
     */
    public int indexNameByEvent(List<EventInfo> eventConfigList, String name) {
        int id = 0;
        for (EventInfo item : eventConfigList) {
            if (item.name.equals(name)) {
                return id;
            }
            id += 1;
        }
        return -1;
    }

    /**
     * Same search as indexNameByEvent, applied to parameter nodes.
     */
    public int indexNameByParameter(List<ParameterInfo> eventConfigList, String name) {
        int id = 0;
        for (ParameterInfo item : eventConfigList) {
            if (item.name.equals(name)) {
                return id;
            }
            id += 1;
        }
        return -1;
    }

    public int indexNameByValue(List<ValueInfo> eventConfigList, String name) {
        int id = 0;
        for (ValueInfo item : eventConfigList) {
            if (item.name.equals(name)) {
                return id;
            }
            id += 1;
        }
        return -1;
    }

    /**
     * Node for one event name; num counts its occurrences, and parameterInfoList holds one child
     * node per key.
     */
    public static class EventInfo {
        public String name;
        public int type;
        private final AtomicInteger num = new AtomicInteger();
        public List<ParameterInfo> parameterInfoList = new ArrayList<>();


        public EventInfo(String name) {
            this.name = name;
        }

        public void addNum() {
            num.addAndGet(1);
        }

        public int getNum() {
            return num.get();
        }

    }

    /**
     * Node for one parameter key; num counts the events carrying that key, including those where
     * the value is null.
     */
    public static class ParameterInfo {
        public String name;
        private final AtomicInteger num = new AtomicInteger();
        public List<ValueInfo> valueInfoList = new ArrayList<>();

        public ParameterInfo(String name) {
            this.name = name;
        }

        public void addNum() {
            num.addAndGet(1);
        }

        public int getNum() {
            return num.get();
        }

    }

    /**
     * Leaf node that counts how often one stringified value appeared under its parameter.
     */
    public static class ValueInfo {
        public String name;
        private final AtomicInteger num = new AtomicInteger();

        public ValueInfo(String name) {
            this.name = name;
        }

        public void addNum() {
            num.addAndGet(1);
        }

        public int getNum() {
            return num.get();
        }

    }

}
