/*
 * Opens the first back-facing camera in onResume and releases it in onPause, and finishes with a
 * toast if none can be opened. The preview needs both an open camera and a ready surface. onResume
 * and surfaceCreated therefore both call startPreview, and whichever runs last starts it. One
 * picture is taken at a time, and savePicture either returns its Uri or restarts the preview for
 * another try.
 */
package com.eldanex.commerce.utils.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo capture screen on the back camera: a live preview, a shutter button and a cancel
 * button. The picture is saved as a JPEG file (turned upright for the way the screen is held) and
 * returned with RESULT_OK as the result Intent's data, a file:// Uri. Cancel returns
 * RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "CameraActivity";

    private SurfaceHolder mHolder;
    /**
     * Set by the surface callbacks; startPreview does nothing until it is true.
     */
    private boolean mSurfaceReady;
    private Camera mCamera;
    /**
     * True from a shutter press until the picture is saved or fails, so a second press in between
     * is ignored.
     */
    private boolean mTaking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_activity);
        SurfaceView surface = (SurfaceView) findViewById(R.id.camera_activity_surface);
        mHolder = surface.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.camera_activity_shutter).setOnClickListener(this);
        findViewById(R.id.camera_activity_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                // With no back camera, cameraId stays -1 and the screen closes below.
                break;
            }
        }
        try {
            mCamera = cameraId < 0 ? null : Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "camera open failed: " + e);
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(this, R.string.camera_activity_open_failed, Toast.LENGTH_SHORT).show();
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
            return;
        }
        int rotation = uprightRotation(info);
        mCamera.setDisplayOrientation(rotation);
        Camera.Parameters parameters = mCamera.getParameters();
        // The same angle goes to the saved JPEG, which the camera turns itself or marks in its
        // EXIF data.
        parameters.setRotation(rotation);
        mCamera.setParameters(parameters);
        mTaking = false;
        startPreview();
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Released on every pause so other apps can use the camera; onResume opens it again.
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    /** Degrees to turn the camera image so it is upright on the screen as it is held now. */
    private int uprightRotation(Camera.CameraInfo info) {
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // Adding 360 keeps the result from going negative. With a sensor at 90 degrees, display
        // rotation 0 gives 90, 90 gives 0, and 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtils.e(TAG, "preview failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            // The camera stays open until onPause; only the preview stops with its surface.
            mCamera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_activity_shutter) {
            if (mCamera != null && !mTaking) {
                mTaking = true;
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        savePicture(data);
                    }
                });
            }
        } else if (id == R.id.camera_activity_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void savePicture(byte[] jpeg) {
        // The millisecond timestamp gives each shot its own file name in the app cache.
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
        } catch (IOException e) {
            LogUtils.e(TAG, "saving picture failed: " + e);
            Toast.makeText(this, R.string.camera_activity_save_failed, Toast.LENGTH_SHORT).show();
            mTaking = false;
            if (mCamera != null) {
                // takePicture stops the preview, so it is restarted here so the user can shoot
                // again.
                mCamera.startPreview();
            }
            return;
        } finally {
            // Runs before either way out, so the file is closed before its Uri is returned.
            CloseUtils.close(out);
        }
        // The photo comes back as the result Intent's data, not as an extra.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
