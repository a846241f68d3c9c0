/*
 * Shows the camera preview on a full-size SurfaceView with a ScanBoxView overlay, which stays
 * hidden until startSpotAndShowRect. While startSpot has set mSpotAble, each preview frame goes to
 * the subclass's processData. startCamera opens the first back-facing camera, sizes the scan box
 * from the preview size and registers this view for frames. showPreview attaches the surface only
 * when there is both an open camera and a created surface. It therefore runs from startCamera and
 * from surfaceCreated, and takes effect on whichever of the two comes second.
 */
package com.vellara.scan.draw;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * 相机预览与扫描框。识别时把每一帧预览数据（NV21）交给 processData。
 */
public abstract class QRCodeView extends RelativeLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    protected Camera mCamera;
    protected SurfaceView mPreview;
    protected ScanBoxView mScanBoxView;
    protected boolean mSpotAble = false;
    private boolean mSurfaceCreated = false;

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(INVISIBLE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // setupReader runs inside this constructor, so a subclass's own field initializers have
        // not yet run when it is called.
        setupReader();
    }

    protected abstract void setupReader();

    protected abstract void processData(byte[] data, int width, int height, boolean isRetry);

    /**
     * 打开后置摄像头并开始预览
     */
    public void startCamera() {
        // Repeated calls do nothing while a camera is held; stopCamera clears mCamera, so the next
        // call opens a camera again.
        if (mCamera != null) {
            return;
        }
        mCamera = Camera.open();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mScanBoxView.setFrameSize(size.width, size.height);
        mCamera.setPreviewCallback(this);
        showPreview();
        mCamera.startPreview();
    }

    /**
     * 关闭摄像头预览并释放摄像头
     */
    public void stopCamera() {
        if (mCamera == null) {
            return;
        }
        // Clearing the callback first stops onPreviewFrame calls before the camera is stopped and
        // released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mSpotAble) {
            // The size is read from the camera that delivered the frame, and frames from this path
            // always reach processData with isRetry false.
            Camera.Size size = camera.getParameters().getPreviewSize();
            processData(data, size.width, size.height, false);
        }
    }

    private void showPreview() {
        if (mCamera != null && mSurfaceCreated) {
            try {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }
}
