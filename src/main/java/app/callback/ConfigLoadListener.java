/*
 * Single-method callback that receives a non-null ABValueInfo when a config load reports back.
 */
package app.callback;

import androidx.annotation.NonNull;

import com.ixtafen.lib.config.abtest.info.ABValueInfo;

public interface ConfigLoadListener {
    void onConfigLoaded(@NonNull ABValueInfo valueInfo);
}
