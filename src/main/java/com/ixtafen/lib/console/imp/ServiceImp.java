package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.ServiceStatus;

/**
 * A service shown on the console with its current status.
 */
public interface ServiceImp {
    /**
     * Never null, as the annotation requires; the console shows whatever status is returned.
     */
    @NonNull
    ServiceStatus onGetStatus();
}
