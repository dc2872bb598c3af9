// Replacement for the tjbaobao framework (not served), written from the project's calls: told the
// progress of a download, as a fraction from 0 to 1, on the download thread.
package com.tjbaobao.framework.listener;

public abstract class OnProgressListener {
    public abstract void onProgress(float progress, boolean completed);
}
