/*
 * Camera preview frames are cropped, rotated and decoded for CODE128 and QR codes with the HMS
 * scan analyzer; on a hit, the image is saved as a JPEG and its text and file path are broadcast.
 * processData sets isHandling so frames are decoded one at a time, and decodeMultiSyn clears it
 * when finished. A handler draws the first result on the scan box and clears the drawing 200 ms
 * later. setupReader must create the analyzer before any frame reaches processData.
 */
package com.vellara.scan.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.vellara.scan.FileHelper;
import com.vellara.scan.barcode.BGAQRCodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HwScanView extends QRCodeView {
    /**
     * 动作名称 扫描结果广播
     */
    private static final String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    HmsScanAnalyzer barcodeDetector;
    private static final String TAG = "HwScanView";
    private HandlerThread resultHandleThread;
    boolean isHandling = false;
    private boolean isFull = false;
    /**
     * Message 0 carries the result array and draws an outline; a later message 1 only runs the
     * clearing steps, so the outline is erased after 200 ms. Removing pending 1s first keeps an
     * older timer from wiping a newer outline early.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, String.valueOf(msg.what));
            removeMessages(1);
            mScanBoxView.clear();
            if (msg.what == 0) {
                HmsScan[] hmsScans = (HmsScan[]) msg.obj;
                for (int i = 0; i < hmsScans.length; i++) {
                    // Only index 0 is filled by decodeMultiSyn; the other slots are null, so
                    // drawing them would fail.
                    if (i == 0) {
                        ScanBoxView.HmsScanGraphic graph =
                                new ScanBoxView.HmsScanGraphic(mScanBoxView, hmsScans[i], 0xFFFFFF00);
                        mScanBoxView.add(graph);
                    }
                }
                mScanBoxView.invalidate();
                sendEmptyMessageDelayed(1, 200);
            }
        }
    };


    /**
     * isFull is assigned after delegation, so it is already set when processData first reads it.
     */
    public HwScanView(Context context, AttributeSet attrs,boolean isFull) {
        this(context, attrs, 0);
        BGAQRCodeUtil.setDebug(false);
        this.isFull = isFull;
    }

    public HwScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        BGAQRCodeUtil.setDebug(false);

    }


    public HwScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     *
     * 保存裁剪之后的图片数据
     */
    public String saveImageToGallery(String name, Bitmap bitmap) {
        // 首先保存图片
        String storePath = FileHelper.getBasicFilePath();
        // The name is the decoded barcode text, so it can hold path parts. For example, "../x"
        // makes the file resolve to the parent of storePath, and the canonical check below then
        // returns null without writing.
        String fileName = name + ".jpg";
        File file = new File(storePath, fileName);
        FileOutputStream fos = null;
        try {
            File baseDir = new File(storePath, ".").getCanonicalFile();
            if (!isInsideDir(baseDir, file.getCanonicalFile())) {
                return null;
            }
            fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(new File(file.getPath()));
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Walks up the ancestors of file and returns true once one equals baseDir. A file whose path
     * equals baseDir itself returns false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        File parent = file.getParentFile();
        while (parent != null) {
            if (parent.equals(baseDir)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }



    /**
     * HMS 解码
     */
    private void decodeMultiSyn(Bitmap bitmap) {
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        SparseArray<HmsScan> scans = barcodeDetector.analyseFrame(frame);
        // A scan only counts if its first entry has a non-empty original value; otherwise the
        // frame is dropped silently.
        if (scans != null && scans.size() >0 && scans.valueAt(0)!=null && !TextUtils.isEmpty(scans.valueAt(0).getOriginalValue())){
            stopSpot();
            // The array is sized to every scan, but only the first is kept, matching what the
            // handler draws.
            HmsScan[] result = new HmsScan[scans.size()];
            result[0] = scans.valueAt(0);
            String code = result[0].getShowResult();
            Log.e("扫码结果:",code);
            // img is null when saving fails, and the broadcast still goes out with a null "img"
            // extra.
            String img = saveImageToGallery(code,bitmap);
            Intent intent = new Intent();
            intent.putExtra("value",code);
            intent.putExtra("img",img);
            intent.setAction(SCAN_ACTION_BARCODE);
            getContext().sendBroadcast(intent);
            Message message = new Message();
            message.what = 0;
            message.obj = result;
            resultHandler.sendMessage(message);
        }
        // Runs on success and failure alike, so the next preview frame can be processed.
        isHandling = false;
    }


    @Override
    protected void setupReader() {
        // Only CODE128 and QR symbols are recognised.
        barcodeDetector = new HmsScanAnalyzer.Creator().setHmsScanTypes(HmsScan.CODE128_SCAN_TYPE, HmsScan.QRCODE_SCAN_TYPE).create();
    }

    @Override
    public void stopSpot() {
        super.stopSpot();
    }


    @Override
    protected void processData(byte[] data, int width, int height, boolean isRetry) {
        // Frames that arrive while one is being decoded are discarded rather than queued.
        if (isHandling) {
            return;
        }
        isHandling = true;
        Rect rect;
        YuvImage image;
        // In full mode, the whole NV21 frame is encoded. Otherwise only the scan box's framing
        // rectangle is cropped, and that rectangle must lie inside width by height.
        if (this.isFull) {
            rect = new Rect(0, 0, width, height);
            image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        } else {
            rect = this.mScanBoxView.getFramingRect();
            image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(rect, 100, out);
        byte[] bytes = out.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix = new Matrix();
        // The crop is rotated 90 degrees about its centre; createBitmap applies the matrix, so
        // width and height swap, for example 640x480 becomes 480x640.
        matrix.setRotate(90, (float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2);
        Bitmap mapImg = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);
        this.decodeMultiSyn(mapImg);
    }
}
