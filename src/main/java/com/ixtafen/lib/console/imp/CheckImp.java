package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.CheckStatus;

import java.util.List;

/**
 * A check list shown on the console.
 */
public interface CheckImp {
    /**
     * Read once when the console opens, giving one row per status.
     */
    @NonNull
    List<CheckStatus> onGetStatus();
}
