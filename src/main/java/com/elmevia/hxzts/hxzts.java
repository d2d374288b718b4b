/*
 * Start-page activity that shows a full-screen, title-less page and runs LoadingFunc's startup
 * steps. It starts ContainerService with action START and starts the ServiceManager service with
 * the app icon for notifications. isLoadingShow is true from onStart until onDestroy, and the back
 * key is swallowed.
 */
package com.elmevia.hxzts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.elmevia.hxzts.client.ServiceManager;
import com.elmevia.hxzts.controller.LoadingFunc;
import com.elmevia.hxzts.service.ContainerService;

// 启动页
public class hxzts extends LoadingFunc {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏并去掉标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		getWindow().setBackgroundDrawable(null);
		// 调整适应屏幕
        getDisplayMetrics();
        
        getLoginInfo(this);
        getUID();
        check();
        gotoContainService();
		
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.icon);
		serviceManager.startService();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isLoadingShow = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLoadingShow = false;
	}
	
	private void gotoContainService(){
		Intent containService = new Intent(this, ContainerService.class);
		containService.setAction("START");
		startService(containService);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// check runs again whenever the activity comes back from being stopped.
		check();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		switch (keyCode) {
		// Back is consumed here so it never reaches the superclass, while other keys go to
		// super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			bHandled = true;
			break;
		}
		return bHandled ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onAttachedToWindow() {
        // The window type is changed before the superclass attach runs.
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
    }

}
