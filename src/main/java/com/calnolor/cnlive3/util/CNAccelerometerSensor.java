/*
 * Maps accelerometer readings to a screen orientation and reports each change to a listener.
 * Nothing here registers sensorListener: a caller must register it with a SensorManager, set
 * threshold and set orientationListener. The listener hears about an orientation only when it
 * differs from the last one recorded.
 */
package com.calnolor.cnlive3.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

@SuppressLint("InlinedApi")
public class CNAccelerometerSensor {
	/**
	* 屏幕方向监听者
	*/
	   public interface ScreenOrientationListener{
	       /**
	        * 返回方向使用的是ActivityInfo里屏幕方向的常量
	        * <code>ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE</code>
	        * <code>ActivityInfo.SCREEN_ORIENTATION_PORTRAIT</code>
	        * <code>ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE</code>
	        * @param orientation
	        */
	       public void onOrientationChanged(int orientation);
	   }
   
   /**
    * Only stored by the constructor; sensorManager and accelerometer are left for the caller to
    * fill.
    */
   public Context context;
   /**
    * 传感器管理器SystemManager
    */
   public SensorManager sensorManager = null;
   /**
    * 加速传感器对象
    */
   public Sensor accelerometer = null;
   /**
    * 记录屏幕当前方向
    */
   int orientation = -1;
   /**
    * 加速度阀值
    */
   public double threshold;
   /**
    * 屏幕方向监听类
    */
   public ScreenOrientationListener orientationListener;
   
   /**
    * X轴方向上的重力加速度值
    */
   double accelX;
   /**
    * y轴方向上的重力加速度值，在屏幕上也就是垂直边上
    */
   double accelY;
   
   
   /**
    * 构造函数
    * @param context
    *           当前activity的上下文，用于获取服务SERVICE对象，并设定传感器中的事件回调接口
    */
   	public CNAccelerometerSensor(Context context) {
   		this.context = context;
   	}
   
   /**
    * 加速传感器事件监听接口
    */
   public SensorEventListener sensorListener = new SensorEventListener() {
       
       @Override
       public void onSensorChanged(SensorEvent event) {
           // values[0] and values[1] are the X and Y acceleration in m/s².
           accelX = event.values[0];
           accelY = event.values[1];
           // Order gives priority: with threshold 5, a reading of X 7 and Y 8 yields landscape
           // because X is tested first. orientation starts at -1, so the first reading past the
           // threshold always dispatches; threshold defaults to 0.0, so any positive X then
           // counts.
           if (accelX > threshold && orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
               orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
               dispatchOrientation( orientation );
           } else if (accelY > threshold && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
               orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
               dispatchOrientation( orientation );
           } else if (accelX < -threshold && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
               dispatchOrientation( orientation );
           } 
       }
       
       @Override
       public void onAccuracyChanged(Sensor sensor, int accuracy) {
           
       }
   };

   /**
    * 通知监听者屏幕方向变化
    */
   public final void dispatchOrientation ( int orientation ) {
       // With no listener the change is dropped, yet orientation was already updated, so it is not
       // sent again later.
       if(orientationListener!=null){
           orientationListener.onOrientationChanged( orientation );
       }
   }

}
