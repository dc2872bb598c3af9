package com.umeng.cconfig.listener;

/**
 * Replacement for Umeng's online-config listener (not served): the project implements none of its
 * callbacks, and the replacement, which fetches nothing, calls none.
 */
public interface OnConfigStatusChangedListener {
}
