/*
 * Reacts to broadcasts about connectivity and screen state by pausing playback when the network
 * drops and resuming it when it returns. Screen-on and screen-off actions update mIsScreenOn.
 * While the screen is off, or while TData's bOffPlaying flag is set, nothing else happens. On a
 * loss it pauses the stream player through PlayFunc messages, stops the radio and records
 * radioEndTime, noting each in a flag. On a reconnect it restarts only a player whose flag was
 * cleared, then dismisses the no-network dialog.
 */
package com.elmevia.hxzts.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.controller.PlayFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.media.radio.RadioPlayer;

public class NetWorkStateBroadcast extends BroadcastReceiver{

	static String TAG = "NetWorkStateBroadcast";
	
	/**
	 * Set false only when the stream was playing at a network loss, so the next reconnect restarts
	 * it once. Because it starts true, a reconnect with nothing paused sends no start message.
	 */
	private boolean mIsPlayed = true;
	/**
	 * Follows the same rule for the radio player.
	 */
	private boolean mIsRadioPlayed = true;
	
	
	/**
	 * Kept between calls on this instance. It starts true, so connectivity changes are handled
	 * before any screen event arrives.
	 */
	private boolean mIsScreenOn = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//下载
		if(TextUtils.equals(context.getClass().getSimpleName(), "Downloading")){
			// This branch only logs, and it runs only when the receiving context's class is named
			// Downloading.
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo currentNetInfo = connectivityManager.getActiveNetworkInfo();
			if (mobileNetInfo.isConnected() || wifiNetInfo.isConnected()) {
				Log.e("BD", "未下载则继续下载");
			}else{
				Log.e("BD", "暂停 下载");
			}
		}
		
		
		if(TextUtils.equals(intent.getAction(), android.content.Intent.ACTION_SCREEN_ON)){
			Log.e(TAG, "屏幕没锁");
			mIsScreenOn = true;
		}else if(TextUtils.equals(intent.getAction(), android.content.Intent.ACTION_SCREEN_OFF)){
			Log.e(TAG, "屏幕锁了");
			mIsScreenOn = false;
		}
		
		
		// Every action, the screen events included, falls through to this check, so a screen-on
		// broadcast also re-evaluates connectivity.
		if(mIsScreenOn){
			Log.e(TAG, "TData.getInstance().bOffPlaying = "+TData.getInstance().bOffPlaying);
			if(TData.getInstance().bOffPlaying == false){
				if(isWifi(context)){
					if(mIsPlayed == false){
						mIsPlayed = true;
						// If the stream is already playing again, only the flag is reset and no
						// start message is sent.
						if(StreamMediaPlayer.getInstance().isPlaying()){
							
						}else{
							if(TData.getInstance().playFuncHandler != null)
								TData.getInstance().playFuncHandler.sendEmptyMessage(PlayFunc.HAVENETWORK_TO_START);
						}
					}
					if(mIsRadioPlayed == false){
						mIsRadioPlayed = true;
						if(RadioPlayer.getInstance().isPlaying()){
							
						}else{
							if(TData.getInstance().RadioHandler != null){
								// 3 shows it stopped, 1 sends its listening report, 2 plays it again.
								TData.getInstance().RadioHandler.sendEmptyMessage(3);
								TData.getInstance().RadioHandler.sendEmptyMessage(1);
								TData.getInstance().RadioHandler.sendEmptyMessage(2);
							}
						}
					}
					Log.e(TAG, "有网,取消提示框");
					if(TData.getInstance().playFuncHandler != null)
						TData.getInstance().playFuncHandler.sendEmptyMessage(PlayFunc.HAVENETWORK_TO_DISDIALOG);
					TData.getInstance().DismissNetDialog();
				} else {
					// mIsPlayed is cleared only when a pause was actually sent, while the dialog
					// message goes out on every loss.
					if(StreamMediaPlayer.getInstance().isPlaying()){
						if(TData.getInstance().playFuncHandler != null)
							TData.getInstance().playFuncHandler.sendEmptyMessage(PlayFunc.NONETWORK_TO_PAUSE);
						mIsPlayed = false;
					}
					Log.e(TAG, "没网,给个提示框");
					if(TData.getInstance().playFuncHandler != null)
						TData.getInstance().playFuncHandler.sendEmptyMessage(PlayFunc.NONETWORK_TO_DIALOG);
					if(RadioPlayer.getInstance().isPlaying()){
						RadioPlayer.getInstance().stop();
						TData.getInstance().radioEndTime = System.currentTimeMillis();
						if(TData.getInstance().RadioHandler != null)
							TData.getInstance().RadioHandler.sendEmptyMessage(3);
						mIsRadioPlayed = false;
					}
				}
			}
		}
	}
    
    /**
     * Returns true when an active, available network exists and either the mobile or the Wi-Fi
     * interface is CONNECTED, so a mobile-only connection also counts. A missing mobile entry is
     * treated as UNKNOWN.
     */
    public boolean isWifi(Context ct) {
        ConnectivityManager conMan = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();

        State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        //当前没有可用网络时返回false
        NetworkInfo current = conMan.getActiveNetworkInfo();
        if (current == null || !current.isAvailable() || (!mobile.equals(State.CONNECTED) && !wifi.equals(State.CONNECTED))) {
        	System.out.println("当前网络不可用");
            return false;
        }
        return true;
    }
}
