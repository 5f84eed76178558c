/*
 * React Native bridge module, registered to JS as "RNModule", that drives a face liveness check
 * and shipping-note location tracking. ToBDCheck requests an access token and then opens the
 * liveness screen with a name and an id. location starts or stops tracking for one shipping note
 * through LocationOpenApi and reports the outcome through a JS callback. ResultCallback pushes the
 * liveness outcome back to JS as an event. The static context and activity are shared by every
 * method, so a module must be constructed and initTrackSDK called before JS uses it.
 */
package com.sydebex.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.sydebex.APIService;
import com.sydebex.Config;
import com.sydebex.OfflineFaceLivenessActivity;
import com.sydebex.exception.FaceException;
import com.sydebex.model.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class RNModule extends ReactContextBaseJavaModule {


    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    public static final int REQUEST_CODE_CAMERA = 102;
    public static final int OFFLINE_FACE_LIVENESS_REQUEST = 100;
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;
    /**
     * Starts true in the constructor and becomes false only once a non-empty access token arrives
     * in initAccessToken's listener.
     */
    private boolean waitAccesstoken;
    private String filePath;
    /**
     * Static, so every constructed module overwrites it; ResultCallback relies on the most recent
     * one.
     */
    private static ReactApplicationContext context;
    /**
     * Set only through initTrackSDK; ToBDCheck, location and initAccessToken all dereference it.
     */
    private static  Activity activity;
    public RNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        waitAccesstoken=true;

    }
    /**
     * Must run before any JS call, since the bridge methods need an Activity for permission
     * checks, starting screens and the tracking SDK.
     */
    public static void initTrackSDK(Activity activity1){
        activity=activity1;
    }
    /**
     * Sends "BDCheck.callback" to JS with returnCode 1 when score is at least 80, else 0; e.g. 80
     * gives 1, 79.9 gives 0. Needs a constructed module, since context is set in the constructor.
     */
    public static void ResultCallback(double score){
        WritableMap map = Arguments.createMap();
        if(score>=80){
            map.putInt("returnCode",1);
        }else{
            map.putInt("returnCode",0);
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("BDCheck.callback", map);
    }
    @Override
    public String getName() {
        return "RNModule";
    }


    String username = "测试用户";
    String idnumber = "000000000000000000";


    @ReactMethod
    public void ToBDCheck(String nameId) {
        // The token request goes out before the permission check, on every call; its result
        // arrives later through the listener and is not awaited here.
        initAccessToken();
        // When denied, only the permission request is made and no screen opens, so JS must call
        // again after the grant.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        } else {
            // nameId is expected as "name,id": "A,123" gives name "A" and id "123"; a string
            // without a comma makes index 1 throw ArrayIndexOutOfBoundsException.
            String name =nameId.split(",")[0];
            String id =nameId.split(",")[1];
            Intent intent = new Intent(activity, OfflineFaceLivenessActivity.class);
            intent.putExtra("username", name);
            intent.putExtra("idnumber", id);
            activity.startActivity(intent);
        }
    }

    /**
     *
     * @param State 1 开始追踪，其他值停止追踪
     * @param TaskId 订单号
     * @param Missionid
     * @param TransportId
     * @param successCallback
     */

    @ReactMethod
    public void location(int State, String TaskId,String Missionid,String TransportId, final Callback successCallback) {
        try{
            Log.e("111111111111location",State+"-"+TaskId+"-"+Missionid+"-"+TransportId);
            // Tracking always covers exactly one shipping note; Missionid and TransportId are
            // passed as its start and end subdivision codes.
            List<ShippingNoteInfo> datas = new ArrayList<>();
            ShippingNoteInfo entity = new ShippingNoteInfo();
            entity.setShippingNoteNumber(TaskId);// 运单号
            entity.setSerialNumber("0000");// 客户单据序号
            entity.setStartCountrySubdivisionCode(Missionid);// 使用国网的行政区域编码
            entity.setEndCountrySubdivisionCode(TransportId);// 使用国网的行政区域编码
            datas.add(entity);
            // Sized to the list, so toArray fills this array rather than allocating a new one.
            ShippingNoteInfo[] arr = new ShippingNoteInfo[datas.size()];
            // State 1 starts tracking; any other value stops it for the same note.
            if(State==1){
                LocationOpenApi.start(activity, datas.toArray(arr), new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("111111111111","aaaa666");
                        // Success reports the placeholder pair "无","无" ("none"), so JS always
                        // receives two string arguments, whichever branch runs.
                        successCallback.invoke("无","无");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.e("111111111111ssssssss",code);
                        Log.e("111111111111",msg);
                        // Failure forwards the SDK's own code and message as the two callback
                        // arguments.
                        successCallback.invoke(code,msg);
                    }
                });
            }else{
                LocationOpenApi.stop(activity, datas.toArray(arr), new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("111111111111","aaaa888");
                        successCallback.invoke("无","无");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.e("111111111111",msg);
                        successCallback.invoke(code,msg);
                    }
                });
            }
        }catch(Exception e){
            // A thrown exception is only logged, so in that case the JS callback is never invoked.
            Log.e("111111111111Exception",""+e);
        }

    }




    // 初始化SDK
    private void initAccessToken() {
        // The service is initialised with the application context before the token request that
        // depends on it.
        APIService.getInstance().init(activity.getApplicationContext());
        APIService.getInstance().initAccessTokenWithAkSk(new com.sydebex.OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // Only a non-empty token clears waitAccesstoken; a null result, an empty token and
                // onError show the same toast.
                if(result!=null&&!TextUtils.isEmpty(result.getAccessToken())){
                    waitAccesstoken = false;
                }else if(result!=null){
                    Toast.makeText(activity,"在线活体token获取失败",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity,"在线活体token获取失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(FaceException error) {
                Toast.makeText(activity,"在线活体token获取失败",Toast.LENGTH_SHORT).show();
            }
        },
                Config.apiKey,Config.secretKey);
    }

}
