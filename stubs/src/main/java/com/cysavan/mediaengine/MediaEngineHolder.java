// Stand-in for the maker's media engine (com.cysavan.mediaengine.MediaEngineHolder). No renderer is
// rebuilt: it keeps the sources, watermark images, frame listener and render size it is given.
package com.cysavan.mediaengine;

import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.engines.CameraPlugin;
import com.cysavan.mediaengine.engines.IVideoSource;
import com.cysavan.mediaengine.entity.ExtImageInfo;

import java.util.ArrayList;
import java.util.List;

public final class MediaEngineHolder {
    private static final MediaEngineHolder INSTANCE = new MediaEngineHolder();
    public final List<IVideoSource> videoSources = new ArrayList<>();
    public final List<ExtImageInfo> extImages = new ArrayList<>();
    public FrameDataCallback frameCallback;
    private final int[] renderSize = {1280, 720};

    public static MediaEngineHolder getInstance() {
        return INSTANCE;
    }

    public void addVideoSource(IVideoSource source) {
        videoSources.add(source);
    }

    public void removeVideoSource(IVideoSource source) {
        videoSources.remove(source);
    }

    public int[] getRenderSize() {
        return renderSize.clone();
    }

    public void addExtImage(ExtImageInfo info) {
        extImages.add(info);
    }

    public void clearExtImage() {
        extImages.clear();
    }

    public void frameCameraData(FrameDataCallback callback) {
        frameCallback = callback;
    }

    public ICameraEngine getCameraEngine() {
        return CameraPlugin.getInstance().currentCamera();
    }
}
