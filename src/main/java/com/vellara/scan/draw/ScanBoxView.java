/*
 * Draws a green scan-box outline and the outlines of recognised codes over the preview, all kept
 * in preview-frame pixels. setFrameSize runs from QRCodeView.startCamera and stores the frame size
 * and a centred box. onDraw first scales the canvas from frame size to view size, and each
 * HmsScanGraphic reads the box's rect at the moment it draws.
 */
package com.vellara.scan.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描框。框和识别到的码的轮廓都以预览帧的像素为坐标，绘制时缩放到本视图。
 */
public class ScanBoxView extends View {
    private final Paint mBoxPaint = new Paint();
    private final List<HmsScanGraphic> mGraphics = new ArrayList<>();
    private int mFrameWidth;
    private int mFrameHeight;
    private Rect mFramingRect;

    public ScanBoxView(Context context) {
        super(context);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(4);
        mBoxPaint.setColor(Color.GREEN);
    }

    /**
     * 扫描框居中，占预览帧宽高的四分之三，边界取偶数以对齐 NV21 的色度采样
     */
    void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
        // For a 640x480 preview the box is 480x360, left is (640-480)/2=80 and top is
        // (480-360)/2=60, giving 80,60 to 560,420; the & ~1 rounds each value down to an even
        // number.
        int boxWidth = width * 3 / 4 & ~1;
        int boxHeight = height * 3 / 4 & ~1;
        int left = (width - boxWidth) / 2 & ~1;
        int top = (height - boxHeight) / 2 & ~1;
        mFramingRect = new Rect(left, top, left + boxWidth, top + boxHeight);
    }

    public Rect getFramingRect() {
        return mFramingRect;
    }

    public void add(HmsScanGraphic graphic) {
        mGraphics.add(graphic);
    }

    public void clear() {
        mGraphics.clear();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before setFrameSize has run, so the scale never uses a zero frame size.
        if (mFramingRect == null) {
            return;
        }
        canvas.save();
        canvas.scale((float) getWidth() / mFrameWidth, (float) getHeight() / mFrameHeight);
        canvas.drawRect(mFramingRect, mBoxPaint);
        for (HmsScanGraphic graphic : mGraphics) {
            graphic.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 识别到的码的轮廓
     */
    public static class HmsScanGraphic {
        private final ScanBoxView mBox;
        private final HmsScan mScan;
        private final Paint mPaint = new Paint();

        public HmsScanGraphic(ScanBoxView box, HmsScan scan, int color) {
            mBox = box;
            mScan = scan;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(color);
        }

        /**
         * 码是在扫描框的裁剪图顺时针旋转 90° 之后识别的，这里把轮廓转回预览帧的坐标
         */
        void draw(Canvas canvas) {
            Rect r = mScan.getBorderRect();
            Rect box = mBox.mFramingRect;
            // A point x, y of the turned crop maps to box.left + y, box.bottom - x in the frame.
            // With the 80,60 to 560,420 box, a border of 10,20 to 50,60 draws at 100,370 to
            // 140,410.
            canvas.drawRect(box.left + r.top, box.bottom - r.right, box.left + r.bottom, box.bottom - r.left, mPaint);
        }
    }
}
