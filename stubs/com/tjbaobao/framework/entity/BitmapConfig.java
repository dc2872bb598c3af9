// Replacement for the tjbaobao framework (not served), written from the project's calls: the pixel
// size of an image, as read by ImageUtil.getBitmapConfig.
package com.tjbaobao.framework.entity;

public class BitmapConfig {
    private final int width;
    private final int height;

    public BitmapConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
