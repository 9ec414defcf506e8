// Stand-in for the maker's camera frame listener type (com.cysavan.mediaengine.FrameDataCallback).
package com.cysavan.mediaengine;

public interface FrameDataCallback {
    void onFrame(byte[] data, int width, int height);
}
