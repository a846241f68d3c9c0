/*
 * Bridges a Flutter app to Android device features through the method channel "scan_method" and
 * the event channel "scan_event". Method calls cover sound and vibration feedback, Bluetooth,
 * update checks, cache clearing, image upload to OSS, a camera scan with HMS Scan Kit and device
 * identifiers. Every call's Result is also kept in lastResult, so onActivityResult can answer
 * "showScan" once the scan activity returns. Listening on the event channel registers eight
 * broadcast receivers, one per scanner intent action, and each pushes a map with "text" and "img"
 * keys to the shared sink. onCancel unregisters the receivers that onListen stored, so the two
 * must be called in that order.
 */
package com.vellara.scan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class ScanPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler,
        PluginRegistry.ActivityResultListener {
    /**
     * Intent actions that hardware scanners broadcast after a decode. onListen registers one
     * receiver per action, and each receiver reads the code from its own extra key.
     */
    private static final String XSQ_DATA_ACTION = "com.android.server.scannerservice.broadcast";
    private static final String SCAN_ACTION_UROVA = "urovo.rcv.message";
    private static final String SCAN_ACTION_ZKC = "com.zkc.scancode";
    private static final String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    private static final String SCAN_ACTION_IDATA = "android.intent.action.SCANRESULT";
    private static final String SBT_DATA_ACTION = "com.se4500.onDecodeComplete";
    private static final String XDL_DATA_ACTION = "nlscan.action.SCANNER_RESULT";
    private static final String ZDJ_DATA_ACTION = "techain.intent.action.DISPLAY_SCAN_RESULT";

    private BroadcastReceiver xsqScanReceiver;
    private BroadcastReceiver iDataScanReceiver;
    private BroadcastReceiver urovaScanReceiver;
    private BroadcastReceiver zkcScanReceiver;
    private BroadcastReceiver barcodeScanReceiver;
    private BroadcastReceiver sbtScanReceiver;
    private BroadcastReceiver xdlScanReceiver;
    private BroadcastReceiver zdjScanReceiver;
    private final Context context;
    /**
     * Result of the most recent method call, replaced on every call. Only onActivityResult reads
     * it, to answer "showScan" once the scan activity has returned.
     */
    private MethodChannel.Result lastResult;
    private String Tag = ScanPlugin.class.getSimpleName();

    private final PluginRegistry.Registrar registrar;

    /**
     * Built once in the constructor and shared by every "upload" call.
     */
    private final OSS oss;

    /**
     * Pictures folder in app-specific external storage. "clearCache" deletes everything in it and
     * then the folder itself.
     */
    final File externalFilesDirectory;
    private AudioManager audioManager;

    /**
     * Builds the OSS client with a signer that signs locally from the key pair. The client uses
     * 15-second connection and socket timeouts, at most 5 concurrent requests and 3 retries on
     * error.
     */
    private ScanPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        context = registrar.context();
        String AK = "YOUR_ACCESS_KEY_ID";
        String SK = "YOUR_ACCESS_KEY_SECRET";
        // The SDK passes in the string it needs signed and gets back the signature that
        // OSSUtils.sign computes from AK and SK.
        OSSCustomSignerCredentialProvider cp = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign(AK, SK, content);
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(3);
        // The "oss.endpoint" system property overrides the endpoint, and the default applies when
        // that property is unset.
        String endpoint = System.getProperty("oss.endpoint", "http://oss-cn-shanghai.aliyuncs.com");
        oss = new OSSClient(registrar.context(), endpoint, cp, conf);

        externalFilesDirectory =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Values of the "code" argument of "mediaVibrate". Each value selects a sound, and six of the
     * ten also vibrate: all except SUCCESS_OK, READ_COMPANY and CHOOSE_COMPANY.
     */
    private static final int SUCCESS_OK = 200;
    private static final int CHOOSE_COMPANY = 201;
    private static final int READ_COMPANY = 202;
    private static final int RK_OK = 203;
    private static final int CK_OK = 204;
    private static final int TH_OK = 205;
    private static final int ERROR_NOT_READ = 601;
    private static final int ERROR_FAILURE = 602;
    private static final int ERROR_REPEAT = 603;
    private static final int ERROR_NOT_NO = 604;



    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Channels and view factories are set up only when an activity is attached and the device
        // runs Lollipop or later. Otherwise nothing handles the Dart side's calls.
        if (registrar.activity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final MethodChannel channel = new MethodChannel(registrar.messenger(), "scan_method");
                final EventChannel eventChannel =
                        new EventChannel(registrar.messenger(), "scan_event");
                // A single instance is the method handler, the stream handler and the
                // activity-result listener. That way the lastResult set by "showScan" is the one
                // onActivityResult later answers.
                ScanPlugin plugin = new ScanPlugin(registrar);
                eventChannel.setStreamHandler(plugin);
                channel.setMethodCallHandler(plugin);
                registrar.addActivityResultListener(plugin);

                // The three view ids map to one factory each, and the mode constant passed in
                // decides which view class that factory creates.
                PlatformViewRegistry platformViewRegistry = registrar.platformViewRegistry();
                platformViewRegistry.registerViewFactory("com.vellara.scan/scanview",
                        new ScanViewFactory(registrar.activity(), registrar.messenger(), ScanViewFactory.NORMAL));
                platformViewRegistry.registerViewFactory("com.vellara.scan/hwMinScanview",
                        new ScanViewFactory(registrar.activity(), registrar.messenger(), ScanViewFactory.HW_MIN));
                platformViewRegistry.registerViewFactory("com.vellara.scan/hwFullScanview",
                        new ScanViewFactory(registrar.activity(), registrar.messenger(), ScanViewFactory.HW_FULL));
            }

        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Activity activity = registrar.activity();
        // Stored before dispatch because "showScan" does not reply here; its reply comes later
        // from onActivityResult.
        lastResult = result;
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "enableBluetooth":
                BluetoothAdapter bluetoothAdapter =
                        BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    result.error("enableBluetooth", "no Bluetooth adapter", null);
                    break;
                }
                // The adapter turns on asynchronously, and "success" is sent without waiting for
                // it to do so.
                bluetoothAdapter.enable();
                result.success("success");
                break;
            case "mediaVibrate":
                // Raises the music stream before the sound plays. Flag 0 means no system volume UI
                // is shown.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        100,
                        0);
                //noinspection ConstantConditions
                int mediaType = call.argument("code");
                String companyType = call.argument("name");
                // This default sound plays when the code matches no branch, or when READ_COMPANY
                // gets a name outside the seven cases. For example, code 202 with name "JT" plays
                // R.raw.jt without vibrating, while code 999 plays new_success.
                int resourcesId = R.raw.new_success;
                if (mediaType == SUCCESS_OK) {
                    resourcesId = R.raw.new_success;
                } else if (mediaType == TH_OK) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.thok;
                } else if (mediaType == ERROR_FAILURE) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.operatefailure;
                } else if (mediaType == ERROR_NOT_READ) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.warning;
                } else if (mediaType == RK_OK) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.rkok;
                } else if (mediaType == CK_OK) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.ckok;
                }else if (mediaType == ERROR_REPEAT) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.cfsm;
                }else if (mediaType == ERROR_NOT_NO) {
                    VibratorUtil.Vibrate(activity);
                    resourcesId = R.raw.warning;
                } else if(mediaType == READ_COMPANY){
                    switch (companyType) {
                        case "YTO":
                            resourcesId = R.raw.yto;
                            break;
                        case "ZTO":
                            resourcesId = R.raw.zto;
                            break;
                        case "TTKDEX":
                            resourcesId = R.raw.ttkdex;
                            break;
                        case "STO":
                            resourcesId = R.raw.sto;
                            break;
                        case "YUNDA":
                            resourcesId = R.raw.yunda;
                            break;
                        case "HTKY":
                            resourcesId = R.raw.htky;
                            break;
                        case "JT":
                            resourcesId = R.raw.jt;
                            break;
                    }
                } else if(mediaType == CHOOSE_COMPANY){
                    resourcesId = R.raw.choosecompany;
                }
                MediaPlayerUtil.playSound(context, resourcesId);
                result.success("success");
                break;
            case "checkUpdate":
                checkUpdate(result);
                break;
            case "getYunDaDeviceId":
                // Answers with the device number decoded from a local file, or an empty string
                // when the file is missing or reading it fails.
                result.success(getDevsnFromLocal());
                break;
            case "clearCache":
                // The folder is removed too, so later writes into externalFilesDirectory depend on
                // something recreating it.
                RecursionDeleteFile(externalFilesDirectory);
                result.success("success");
                break;
            case "upload": {
                //noinspection ConstantConditions
                final String path = call.argument("path");
                //noinspection ConstantConditions
                final String name = call.argument("name");
                // Uploads to bucket "yrd-img" with the "name" argument as the object key and the
                // file at "path" as the body. The upload is asynchronous, so the reply comes from
                // one of the two callbacks.
                PutObjectRequest put = new PutObjectRequest("yrd-img", name, path);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
                        Log.d("OSS", "UploadSuccess");
                        //上传之后删除本地缓存图片
                        try {
                            File file = new File(path);
                            // The local copy is removed only after a successful upload; on failure
                            // it stays on disk.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The SDK calls back on its own thread; Flutter takes replies on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.success("success");
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        Log.d("OSS", "上传图片失败");
                        // Same main-thread hop as on success. The exceptions are not passed on, so
                        // Dart gets error code "upload" with a fixed message.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.error("upload", "上传图片失败", null);
                            }
                        });
                    }

                });
                break;
            }
            case "showScan":
                // Restricts the camera scan to QR and Code 128. Request code 10 is the value
                // onActivityResult matches to recognise this scan's result.
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE,HmsScan.CODE128_SCAN_TYPE).create();
                ScanUtil.startScan(registrar.activity(), 10, options);
                break;
            case "getIMEI":
                // Replies with the telephony device id, or "UNKNOW" when there is no telephony
                // service.
                result.success(getIMEI(context));
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    /* 获取手机的IMEI号
    */
    public static String getIMEI(Context context) {
        String imei = "UNKNOW";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /* 清除缓存
     *文件夹  采用递归方式向下检索，直至删完为止。
     */
    public static void RecursionDeleteFile(
            File file) {
        // Deletes plain files directly. Directories are emptied depth-first and then deleted, and
        // a path that is neither a file nor a directory is left alone. For example, for a folder a
        // holding file b and subfolder c with file d, the calls delete b, then d, then c, then a,
        // with b and c in listFiles order.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles gives null when the folder can't be listed; the code then tries to delete
            // the folder as it stands.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }
    //base64 解码
    private static String doBase64Decrypt(String encryptStr) {
        // Base64.DEFAULT accepts line breaks in the input. The decoded bytes are turned into text
        // with the platform default charset.
        byte[] b = Base64.decode(encryptStr.getBytes(), Base64.DEFAULT);
        return new String(b);
    }
    //获取设备编号--带有解码
    private static String getDevsnFromLocal() {
        String devsn = "";
        // Fixed path under the root of external storage, so reading it needs storage access on
        // that volume.
        String destDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yundabmapp/devsn_new.txt";
        try {
            File file = new File(destDir);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized by available() and filled with a single read.
                int length = fis.available();
                byte[] buffer = new byte[length];
                fis.read(buffer);
                // 读取设备编号
                String content = EncodingUtils.getString(buffer, "UTF-8");
                fis.close();
                // 文件内容经过三次 base64 编码
                devsn = doBase64Decrypt(doBase64Decrypt(doBase64Decrypt(content)));
            }
        } catch (FileNotFoundException e) {
            // Read errors are only printed, and devsn stays "".
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devsn;
    }
    private void checkUpdate(MethodChannel.Result result) {
        //自动检测蒲公英更新
        try {
            // Starts an update check in which exactly one listener callback answers the Dart call:
            // with a success message, a "no update" message or an error.
            new PgyUpdateManager.Builder()
                    .setForced(true)                //设置是否强制更新,非自定义回调更新接口此方法有用
                    .setUserCanRetry(true)         //失败后是否提示重新下载，非自定义下载 apk 回调此方法有用
                    .setDeleteHistroyApk(true)     // 检查更新前是否删除本地历史 Apk
                    .setUpdateManagerListener(new UpdateManagerListener() {
                        @Override
                        public void onUpdateAvailable(AppBean appBean) {
                            //有更新时回调此方法
                            Log.d("pgyer", "there is new version can update"
                                    + "new versionCode is " + appBean.getVersionCode());
                            // The download starts before the reply, and the reply tells Dart the
                            // update is running in the background.
                            PgyUpdateManager.downLoadApk(appBean.getDownloadURL());
                            if(result!=null)
                                result.success("正在后台更新版本");
                        }

                        @Override
                        public void checkUpdateFailed(Exception e) {
                            //更新检测失败回调
                            Log.e("pgyer", "check update failed ", e);
                            if(result!=null)
                                result.error("checkUpdate", e.getMessage(), null);
                        }

                        @Override
                        public void onNoUpdateAvailable() {
                            //没有更新是回调此方法
                            Log.d("pgyer", "there is no new version");
                            if(result!=null)
                                result.success("已是最新版本");
                        }
                    }).register();

        } catch (Exception e) {
            // Exceptions thrown while building or registering the check are reported as error
            // "checkUpdate" carrying the exception message.
            e.printStackTrace();
            if (result != null)
                result.error("checkUpdate", e.getMessage(), null);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // All eight receivers share the same sink, and each is registered with a filter for one
        // action on the registrar's context.
        iDataScanReceiver = IDataScanReceiver(events);
        registrar.context().registerReceiver(iDataScanReceiver, new IntentFilter(SCAN_ACTION_IDATA));
        urovaScanReceiver = UrovaScanReceiver(events);
        registrar.context().registerReceiver(urovaScanReceiver, new IntentFilter(SCAN_ACTION_UROVA));
        zkcScanReceiver = ZkcScanReceiver(events);
        registrar.context().registerReceiver(zkcScanReceiver, new IntentFilter(SCAN_ACTION_ZKC));
        barcodeScanReceiver = BarcodeScanReceiver(events);
        registrar.context().registerReceiver(barcodeScanReceiver, new IntentFilter(SCAN_ACTION_BARCODE));
        sbtScanReceiver = SbtScanReceiver(events);
        registrar.context().registerReceiver(sbtScanReceiver, new IntentFilter(SBT_DATA_ACTION));
        xsqScanReceiver = XsqScanReceiver(events);
        registrar.context().registerReceiver(xsqScanReceiver, new IntentFilter(XSQ_DATA_ACTION));
        xdlScanReceiver = XdlScanReceiver(events);
        registrar.context().registerReceiver(xdlScanReceiver, new IntentFilter(XDL_DATA_ACTION));
        zdjScanReceiver = ZdjScanReceiver(events);
        registrar.context().registerReceiver(zdjScanReceiver, new IntentFilter(ZDJ_DATA_ACTION));
    }

    @Override
    public void onCancel(Object arguments) {
        // Unregisters the receivers stored by onListen, then clears the fields.
        registrar.context().unregisterReceiver(iDataScanReceiver);
        registrar.context().unregisterReceiver(urovaScanReceiver);
        registrar.context().unregisterReceiver(zkcScanReceiver);
        registrar.context().unregisterReceiver(barcodeScanReceiver);
        registrar.context().unregisterReceiver(sbtScanReceiver);
        registrar.context().unregisterReceiver(xsqScanReceiver);
        registrar.context().unregisterReceiver(xdlScanReceiver);
        registrar.context().unregisterReceiver(zdjScanReceiver);

        iDataScanReceiver = null;
        urovaScanReceiver = null;
        zkcScanReceiver = null;
        barcodeScanReceiver = null;
        sbtScanReceiver = null;
        xsqScanReceiver = null;
        xdlScanReceiver = null;
        zdjScanReceiver = null;
    }

    /**
     * Shape of every scan event: "text" holds the decoded code, and "img" holds an image string
     * that only BarcodeScanReceiver fills. Every other receiver sends null for it.
     */
    private HashMap buildScanObj(String text, String img) {
        HashMap obj = new HashMap();
        obj.put("text", text);
        obj.put("img", img);
        return obj;
    }

    private BroadcastReceiver ZdjScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, the event is still sent, with text null. The same holds
                // for the other string-extra receivers.
                String data = intent.getStringExtra("decode_data");
                events.success(buildScanObj(data, null));
            }
        };
    }

    private BroadcastReceiver XdlScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("SCAN_BARCODE1");
                events.success(buildScanObj(data, null));
            }
        };
    }

    private BroadcastReceiver XsqScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("scannerdata");
                events.success(buildScanObj(data, null));
            }
        };
    }

    private BroadcastReceiver SbtScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("se4500");
                events.success(buildScanObj(data, null));
            }
        };
    }

    private BroadcastReceiver BarcodeScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("value");
                // The only receiver that forwards a second extra alongside the code.
                String img = intent.getStringExtra("img");
                events.success(buildScanObj(data, img));
            }
        };
    }

    private BroadcastReceiver IDataScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("value");
                events.success(buildScanObj(data, null));
            }
        };
    }

    private BroadcastReceiver UrovaScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This scanner sends raw bytes plus a separate length. A broadcast with no byte
                // array produces no event.
                byte[] barocode = intent.getByteArrayExtra("barocode");
                if (barocode == null) {
                    return;
                }
                int barocodelen = intent.getIntExtra("length", 0);
                // Clamps the length to between 0 and the array size so the String constructor
                // never reads past the end. For example, a 12-byte array with length 20 yields 12
                // characters, and length -3 yields an empty string.
                barocodelen = Math.max(0, Math.min(barocodelen, barocode.length));
                String data = new String(barocode, 0, barocodelen);
                events.success(buildScanObj(data, null));
            }
        };
    }

    private BroadcastReceiver ZkcScanReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The code is read from the extras bundle under "code". When there are no extras,
                // no event is sent.
                Bundle mBundleCode = intent.getExtras();
                if (mBundleCode == null) {
                    return;
                }
                String data = mBundleCode.getString("code");
                events.success(buildScanObj(data, null));
            }
        };
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理扫码结果
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only request code 10, used by "showScan", is answered. An OK result carrying an
            // HmsScan replies with its display text, while an OK result without that parcel sends
            // no reply.
            if (requestCode == 10) {
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj != null) {
                    if (lastResult != null) lastResult.success(obj.getShowResult());
                }
            }

        } else if (requestCode == 10 && lastResult != null) {
            // Cancelled scan: the call still gets its reply, with no code.
            lastResult.success(null);
        }

        // Returning false leaves the result unclaimed, so other registered listeners receive it as
        // well.
        return false;
    }

}
