package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;

/**
 * An event the app's event sheet expects, with its parameters, and whether it was seen with all of
 * them.
 */
public class EventCheckInfo {
    public String eventName;
    /**
     * The parameter names the event must carry; starts empty.
     */
    public List<String> parameters = new ArrayList<>();
    public boolean isPass = false;
}
