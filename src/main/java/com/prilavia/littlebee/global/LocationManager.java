/*
 * Wraps an AMap location client in a lazily created singleton that listens to its own results.
 * init builds it once with the application context and configures a high-accuracy fix with address
 * data, active Wi-Fi scanning and mock locations refused. startLocation then requests a fix.
 * onLocationChanged stores the city name and city code on success, or logs the error code and
 * message. init must run before startLocation, which dereferences the instance.
 */
package com.prilavia.littlebee.global;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.util.Logger;

public class LocationManager implements AMapLocationListener
{

    private static LocationManager instance;
    private static Context context;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private AMapLocationListener locationListener;
    private String city;
    private String cityCode;


    /**
     * synchronized so that concurrent first calls create only one instance. Later calls do
     * nothing.
     */
    public synchronized static void init()
    {
        if (instance==null)
        {
            instance=new LocationManager();
        }
    }


    public static void startLocation()
    {
        instance.locationClient.startLocation();
    }


    /**
     * The client must exist before initLocationOption runs, because that method passes the options
     * to it.
     */
    private LocationManager()
    {
        // Uses the application context, so the long-lived client holds no activity.
        context=LittleBeeApplication.globalContext.getApplicationContext();
        initLocationClient();
        initLocationOption();
    }


    private void initLocationClient()
    {
        locationClient=null;
        locationListener=this;
        // 注册监听函数
        locationClient=new AMapLocationClient(context);
        locationClient.setLocationListener(locationListener);
    }


    private void initLocationOption()
    {
        locationOption=null;
        // 初始化定位参数
        locationOption=new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置返回地址信息
        locationOption.setNeedAddress(true);
        // 设置为单次定位
        locationOption.setOnceLocation(true);
        // 已开启时保持获取较新的定位结果
        if (locationOption.isOnceLocationLatest())
        {
            locationOption.setOnceLocationLatest(true);
        }
        // 主动刷新WIFI
        locationOption.setWifiActiveScan(true);
        // 不允许使用模拟位置
        locationOption.setMockEnable(false);
        // 将定位参数设置给客户端
        locationClient.setLocationOption(locationOption);
    }


    @Override
    @Instrumented
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // Hands the callback to the GrowingIO agent before the result is read.
        VdsAgent.onLocationChanged(this, amapLocation);
        if (amapLocation!=null)
        {
            // A null result is ignored. A non-success code keeps the previous city and cityCode.
            if (amapLocation.getErrorCode()==AMapLocation.LOCATION_SUCCESS)
            {
                //可在其中解析amapLocation获取相应内容
                city=amapLocation.getCity();
                cityCode=amapLocation.getCityCode();
            }
            else
            {
                //定位失败
                String errorInfo="location Error, ErrCode:" + amapLocation.getErrorCode()
                        + ", errInfo:" + amapLocation.getErrorInfo();
                Logger.logError("AmapError",errorInfo);
            }
        }
    }
}
