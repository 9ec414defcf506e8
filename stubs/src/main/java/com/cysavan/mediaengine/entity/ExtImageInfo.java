// Stand-in for the maker's watermark description (com.cysavan.mediaengine.entity.ExtImageInfo).
package com.cysavan.mediaengine.entity;

public final class ExtImageInfo {
    public final int x;
    public final int y;
    public final int w;
    public final int h;
    public final String imgPath;
    public final int imgDrawable;

    public ExtImageInfo(int x, int y, int w, int h, String imgPath, int imgDrawable) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.imgPath = imgPath;
        this.imgDrawable = imgDrawable;
    }
}
