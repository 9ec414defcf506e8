// Stand-in for the maker's camera registry (com.cysavan.mediaengine.engines.CameraPlugin). No renderer
// is rebuilt: a screenshot is a blank frame of the render size while a camera is registered.
package com.cysavan.mediaengine.engines;

import android.graphics.Bitmap;

import com.cysavan.mediaengine.MediaEngineHolder;
import com.cysavan.mediaengine.api.ICameraEngine;

import java.util.ArrayList;
import java.util.List;

public final class CameraPlugin {
    private static final CameraPlugin INSTANCE = new CameraPlugin();
    public final List<ICameraEngine> cameras = new ArrayList<>();

    public static CameraPlugin getInstance() {
        return INSTANCE;
    }

    public void registerCamera(ICameraEngine camera) {
        cameras.add(camera);
    }

    public void unRegisterCamera(ICameraEngine camera) {
        cameras.remove(camera);
    }

    public ICameraEngine currentCamera() {
        return cameras.isEmpty() ? null : cameras.get(cameras.size() - 1);
    }

    public Bitmap screenShot() {
        if (currentCamera() == null) return null;
        int[] size = MediaEngineHolder.getInstance().getRenderSize();
        return Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
    }
}
