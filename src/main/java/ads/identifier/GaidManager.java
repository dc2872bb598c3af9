/*
 * Keeps one lazily created GaidManager holding an in-memory copy of the value stored under the key
 * "gaid". saveGaid writes a non-empty value through c_2, and getGaid reads it back through c_2 and
 * caches it. getGaid returns the value only while m_2.h().p("gaid") is true, and an empty string
 * otherwise.
 */
package ads.identifier;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.c_2;
import com.bytedance.sdk.openadsdk.core.m_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GaidManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile GaidManager instance = null;
    private String gaid = "";
    private final ExecutorService executor;

    private GaidManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static GaidManager getInstance() {
        if (instance == null) {
            synchronized (GaidManager.class) {
                if (instance == null) {
                    instance = new GaidManager();
                }
            }
        }
        return instance;
    }

    public static void saveGaid(String gaid) {
        if (!TextUtils.isEmpty(gaid)) {
            c_2.a(m_2.a()).a("gaid", gaid);
        }
    }

    public String getGaid() {
        if(m_2.h().p("gaid")) {
            // An empty field triggers a read through c_2 with "" as the default. If that read is
            // also empty, the field stays empty and the next call reads again.
            return TextUtils.isEmpty(gaid) ? (gaid = c_2.a(m_2.a()).b("gaid", "")) : gaid;
        }
        return "";
    }

    public void setGaid(String gaid1) {
        gaid = gaid1;
    }
}
