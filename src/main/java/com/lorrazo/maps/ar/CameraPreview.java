package com.lorrazo.maps.ar;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera when the surface is created and shows its preview on the surface.
 */
public class CameraPreview implements SurfaceHolder.Callback {

    /**
     * Stays null until surfaceCreated runs; every other callback dereferences it, so it assumes
     * the create callback has already fired.
     */
    private Camera camera; // 默认后置摄像头

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Get the SupportedPreviewSizes
        Camera.Parameters params = camera.getParameters();
        // May be null, in which case getOptimalPreviewSize returns null and the setPreviewSize
        // call below throws.
        List<Camera.Size> mySupportedPreviewSizes = params.getSupportedPreviewSizes();

        //find the optimalsize
        Camera.Size optimalSize= getOptimalPreviewSize(mySupportedPreviewSizes, w, h);

        // Set the optimalsize
        params.setPreviewSize(optimalSize.width, optimalSize.height);

        camera.setParameters(params);

        // Call startPreview() to start updating the preview surface.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // After release the camera must not be used, yet startPreview below still runs on it.
            camera.release();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // first open camera when SurfaceHolder created.
        camera = Camera.open();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        camera.release();
    }

    /**
     * The w and h arguments are ignored: the target is a fixed 1.5 ratio and 320 px height, e.g.
     * 480x320 matches exactly.
     */
    private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = 1.5;
        // An empty list also yields null, since neither loop assigns anything.
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = 320;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;

            // Sizes more than 0.05 from 1.5 are skipped, e.g. 640x480 (1.333) is dropped, 720x480
            // (1.5) is kept.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

            if (Math.abs(size.height-targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height-targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Second pass picks the height closest to 320 whatever the ratio; ties keep the first
            // size listed.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height-targetHeight);
                }
            }
        }
        return optimalSize;
    }

}
