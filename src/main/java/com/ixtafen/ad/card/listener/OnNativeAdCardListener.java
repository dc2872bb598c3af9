package com.ixtafen.ad.card.listener;

import ad.cache.CachedMedia;

/**
 * What happens to a shown ad card: it appears, a material is chosen for display or tapped, and it
 * closes.
 */
public interface OnNativeAdCardListener {
    void onShow();

    void onAdClick(CachedMedia config);

    /**
     * config is the cached material that was chosen or tapped.
     */
    void onAdSelect(CachedMedia config);

    void onClose();
}
