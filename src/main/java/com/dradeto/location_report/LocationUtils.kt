package com.dradeto.location_report

import android.content.Context

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/** One AMap location at a time: getLocation starts it, stopLocation stops it. */
object LocationUtils {
  private var client: AMapLocationClient? = null

  fun getLocation(context: Context, listener: AMapLocationListener) {
    stopLocation()
    val option = AMapLocationClientOption()
    option.isOnceLocation = true
    // A GPS fix answers first, rather than waiting for the network location.
    option.isGpsFirst = true
    val locationClient = AMapLocationClient(context.applicationContext)
    locationClient.setLocationOption(option)
    locationClient.setLocationListener(listener)
    client = locationClient
    locationClient.startLocation()
  }

  fun stopLocation() {
    client?.stopLocation()
    client?.onDestroy()
    client = null
  }
}
