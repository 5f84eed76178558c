/*
 * Bridges a Flutter method channel named location_report to a one-shot device location lookup and
 * to LocationOpenApi's auth, start, stop and send calls for a single shipping note.
 * onAttachedToEngine creates the channel and keeps the application context, and
 * onAttachedToActivity keeps the activity that init hands to auth. Except for getPlatformVersion,
 * each handled call reads its arguments, calls an SDK asynchronously and replies from inside the
 * SDK listener. Replies are JSON strings built with fastjson and always go through result.success,
 * so even failures reach Dart as successes whose code field tells the outcome.
 */
package com.dradeto.location_report

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.ArrayList

/** LocationReportPlugin */
class LocationReportPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Set in onAttachedToEngine; being lateinit, it must not be touched before the engine attaches.
   */
  private lateinit var channel : MethodChannel
  /**
   * Application context from the engine binding, used by getLocation, start, stop and send.
   */
  private lateinit var context:Context
  /**
   * Only assigned in onAttachedToActivity; a call to init before an activity is attached fails
   * when reading this lateinit property.
   */
  private lateinit var activity:Activity
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the one used on the Dart side, or no calls arrive here.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "location_report")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  /**
   * Dispatches on the method name; every branch except getPlatformVersion and the fallback replies
   * later from an asynchronous listener.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {

    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "getLocation"->{

        // The listener answers the pending Dart call and then stops location updates, so each
        // getLocation call yields a single reply from the first callback.
        LocationUtils.getLocation(context, object : AMapLocationListener{
          override fun onLocationChanged(location: AMapLocation?) {
            if (null != location) {
              //errCode等于0代表定位成功，其他的为定位失败
              if (0 == location.errorCode) {
                // On success the reply nests the coordinates and address fields under data;
                // latitude and longitude are sent as strings, and address parts that are null
                // become empty strings.
                val _data = JSONObject()
                _data["code"] = "200"
                val data = JSONObject()
                data["lat"] = location.latitude.toString()
                data["lon"] =location.longitude.toString()
                data["province"] = location.province?:""
                data["city"] = location.city?:""
                data["country"] = location.country?:""
                data["street"] = location.street?:""
                data["cityCode"] = location.cityCode?:""
                _data["data"] = data
                Log.e("jrq","==高德sdk定位===onSuccess===="+location.latitude+"\n"+location.longitude)
                result.success(_data.toJSONString())
                LocationUtils.stopLocation()
              } else {
                // A non-zero errorCode gives a reply with only a message key and no code key, so
                // Dart has to check for code being present.
                val _data = JSONObject()
                _data["message"] = "错误信息:"+location.errorCode
                result.success(_data.toJSONString())
                LocationUtils.stopLocation()
              }
            }else{
              val _data = JSONObject()
              _data["code"] = "错误信息:"+"800003"
              result.success(_data.toJSONString())
              LocationUtils.stopLocation()
            }
          }
        })

      }
      "init"->{
        // The unchecked cast requires the arguments to be a map of strings; a missing key becomes
        // an empty string rather than null.
        val parameters: Map<String, String> = call.arguments()  as  Map<String, String>
        val appIdAndroid = parameters["appIdAndroid"] ?: ""
        val appSecurityAndroid = parameters["appSecurityAndroid"] ?: ""
        val enterpriseSenderCode = parameters["enterpriseSenderCode"] ?: ""
        val environment = parameters["environment"] ?: ""
        Log.e("jrq","====省厅==="+environment)
        // auth takes the stored activity, not the application context that the other SDK calls
        // use.
        LocationOpenApi.auth(activity,appIdAndroid,appSecurityAndroid,enterpriseSenderCode,environment,object :
          OnResultListener {
          override fun onSuccess(infos: List<ShippingNoteInfo>) {
            Log.e("jrq","====省厅初始化成功")
            val _data = JSONObject()
            _data["code"] = "200"
            result.success(_data.toJSONString())
          }

          override fun onFailure(errorCode: String, errorMsg: String) {
            Log.e("jrq",""+errorCode+"====省厅初始化失败==222=="+errorMsg)
            val _data = JSONObject()
            // Auth failure is reported as code 800003, with the SDK error code and message
            // concatenated into message.
            _data["code"] = "800003"
            _data["message"] = "" + errorCode + errorMsg
            result.success(_data.toJSONString())
          }

        })
      }
      "start"->{
        // Arguments must be a list of maps; only the first map is read, and any further entries
        // are ignored.
        val param: List<Map<String, Any>> = call.arguments() as List<Map<String, Any>>
        val list: MutableList<ShippingNoteInfo> = ArrayList()
        // With an empty list, no ShippingNoteInfo is built, LocationOpenApi.start is never called
        // and no reply is sent back to Dart.
        if (param.size >= 1) {
          val map: Map<String, Any?> = param[0]
          val info = ShippingNoteInfo()
          // driverName, vehicleNumber and shippingNoteNumber are kept in locals because the
          // listener below echoes them back in its reply.
          val driverName: String? = map["driverName"] as String?
          val vehicleNumber: String? = map["vehicleNumber"] as String?
          val shippingNoteNumber: String? = map["shippingNoteNumber"] as String?
          info.serialNumber = map["serialNumber"] as String?
          info.shippingNoteNumber = shippingNoteNumber
          // The coordinate casts require Dart to send doubles; a coordinate sent as an integer
          // fails the Double cast and throws here.
          info.startCountrySubdivisionCode = map["startCountrySubdivisionCode"] as String?
          info.endCountrySubdivisionCode = map["endCountrySubdivisionCode"] as String?
          info.startLongitude = map["startLongitude"] as Double?
          info.startLatitude = map["startLatitude"] as Double?
          info.endLongitude = map["endLongitude"] as Double?
          info.endLatitude = map["endLatitude"] as Double?
          info.startLocationText = map["startLocationText"] as String?
          info.endLocationText = map["endLocationText"] as String?
          list.add(info)

          // Reads the interval of the first returned ShippingNoteInfo; a null or empty list makes
          // the non-null assertions throw.
          val resultListener: OnResultListener = object : OnResultListener {
            override fun onSuccess(infos: List<ShippingNoteInfo?>?) {
              Log.e("jrq", "==省厅sdk装货===onSuccess===" + infos!![0]!!.interval)
              // The interval is divided by 1000 before being sent as time, so an interval of 60000
              // is reported as 60.
              val interval = infos[0]!!.interval / 1000
              val _data = JSONObject()
              _data["code"] = "200"
              _data["time"] = interval.toString()
              _data["driverName"] = driverName
              _data["vehicleNumber"] = vehicleNumber
              _data["shippingNoteNumber"] = shippingNoteNumber
              // The reply always carries serialNumber 0000, whatever serialNumber was sent in the
              // arguments.
              _data["serialNumber"] = "0000"
              result.success(_data.toJSONString())
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
              Log.e("jrq", "==省厅sdk装货===onFailure====")

              val _data = JSONObject()
              // Start failure passes the SDK error code straight through as code, which becomes
              // the text null when errorCode is null.
              _data["code"] = "" + errorCode
              _data["message"] = (errorCode ?: "") + (errorMsg ?: "")
              result.success(_data.toJSONString())
            }
          }

          Log.e("jrq", "===装车==" + driverName + vehicleNumber + "\n" + shippingNoteNumber + list[0].endCountrySubdivisionCode)
          // The SDK receives vehicleNumber and driverName separately from the note array, plus an
          // empty string for the fourth argument.
          LocationOpenApi.start(
            context,
            vehicleNumber,
            driverName, "", list.toTypedArray(), resultListener
          )
        }
      }
      "stop"->{
        val param: List<Map<String, Any>> = call.arguments() as List<Map<String, Any>>
        val list: MutableList<ShippingNoteInfo> = ArrayList()
        // Same argument rules as start: only the first map counts, and an empty list sends no
        // reply.
        if (param.size >= 1) {
          val map: Map<String, Any?> = param[0]
          val info = ShippingNoteInfo()
          val driverName: String? = map["driverName"] as String?
          val vehicleNumber: String? = map["vehicleNumber"] as String?
          val shippingNoteNumber: String? = map["shippingNoteNumber"] as String?
          info.serialNumber = map["serialNumber"] as String?
          info.shippingNoteNumber = shippingNoteNumber
          info.startCountrySubdivisionCode = map["startCountrySubdivisionCode"] as String?
          info.endCountrySubdivisionCode = map["endCountrySubdivisionCode"] as String?
          info.startLongitude = map["startLongitude"] as Double?
          info.startLatitude = map["startLatitude"] as Double?
          info.endLongitude = map["endLongitude"] as Double?
          info.endLatitude = map["endLatitude"] as Double?
          info.startLocationText = map["startLocationText"] as String?
          info.endLocationText = map["endLocationText"] as String?
          list.add(info)

          val resultListener: OnResultListener = object : OnResultListener {
            override fun onSuccess(infos: List<ShippingNoteInfo?>?) {
              Log.e("jrq", "=省厅sdk卸货====onSuccess====")
              val _data = JSONObject()
              _data["code"] = "200"
              // Stop replies always use time -1, since no interval is read from the SDK result
              // here.
              _data["time"] = "-1"
              _data["driverName"] = driverName
              _data["vehicleNumber"] = vehicleNumber
              _data["shippingNoteNumber"] = shippingNoteNumber
              _data["serialNumber"] = "0000"
              result.success(_data.toJSONString())
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
              Log.e("jrq", "==省厅sdk卸货===onFailure==" + errorCode + "==" + errorMsg)

              val _data = JSONObject()
              // Stop failure uses the fixed code 201 and drops the SDK error details, which appear
              // only in the log.
              _data["code"] = "201"
              _data["time"] = "-1"
              _data["driverName"] = driverName
              _data["vehicleNumber"] = vehicleNumber
              _data["shippingNoteNumber"] = shippingNoteNumber
              _data["serialNumber"] = "0000"
              result.success(_data.toJSONString())
            }
          }
          LocationOpenApi.stop(
            context,
            vehicleNumber,
            driverName, "", list.toTypedArray(), resultListener
          )
        }
      }
      "send"->{
        // send takes a single map of strings rather than a list, and only the vehicle, driver and
        // shipping note number are read.
        val param: Map<String, String> = call.arguments() as Map<String, String>
        val vehicleNumber = param["vehicleNumber"] ?: ""
        val driverName = param["driverName"] ?: ""
        val shippingNoteNumber = param["shippingNoteNumber"] ?: ""
        val list: MutableList<ShippingNoteInfo> = ArrayList()
        val noteInfo = ShippingNoteInfo()
        // The note sent to the SDK carries just the fixed serialNumber 0000 and the shipping note
        // number, with no coordinates or region codes.
        noteInfo.serialNumber = "0000"
        noteInfo.shippingNoteNumber = shippingNoteNumber
        list.add(noteInfo)
        val resultListener: OnSendResultListener = object : OnSendResultListener {
          override fun onSuccess(infos: List<ShippingNoteInfo>?) {
            // Assumes the SDK returns at least one note; the interval of the first one becomes
            // time, divided by 1000 as in start.
            val localInfo =  infos!!.get(0)
            Log.e("省厅 android sdk", "==send=onSuccess====" + localInfo.interval)
            val intervalTime = localInfo.interval / 1000

            val _data = JSONObject()
            _data["code"] = "200"
            _data["time"] = intervalTime.toString()
            _data["driverName"] = driverName
            _data["vehicleNumber"] = vehicleNumber
            _data["shippingNoteNumber"] = shippingNoteNumber
            _data["serialNumber"] = "0000"
            result.success(_data.toJSONString())
          }

          override fun onFailure(errorCode: String?, errorMsg: String?, infos: List<ShippingNoteInfo>?) {
            Log.e("省厅 android sdk", "==send=onFailure==" + errorCode + "==" + errorMsg)
              val _data = JSONObject()
              // Send failure uses the fixed code 202 with time -1, and the SDK's error code and
              // message go only to the log.
              _data["code"] = "202"
              _data["time"] = "-1"
              _data["driverName"] = driverName
              _data["vehicleNumber"] = vehicleNumber
              _data["shippingNoteNumber"] = shippingNoteNumber
              _data["serialNumber"] = "0000"
              result.success(_data.toJSONString())
          }
        }

        Log.e("省厅 android sdk", vehicleNumber + driverName + "==send===" + list[0].shippingNoteNumber)
        // The listener type here is OnSendResultListener, whose failure callback also receives the
        // note list, unlike the OnResultListener used by start and stop.
        LocationOpenApi.send(
          context,
          vehicleNumber,
          driverName, "", list.toTypedArray(), resultListener
        )
      }
      else ->{
        // Any other method name is reported as not implemented so the Dart future completes with
        // that error.
        result.notImplemented()
      }
    }

  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops this instance from receiving further channel calls once the
    // engine detaches.
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // Stores the activity for init; this must run before Dart calls init.
    activity = binding.getActivity()
    System.out.print(activity)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    System.out.print("Not yet implemented")
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    System.out.print("Not yet implemented")
  }

  override fun onDetachedFromActivity() {
    System.out.print("Not yet implemented")
  }

  private fun isApkInDebug(context: Activity): Boolean {
    return  true
  }
}
