/*
 * Base activity for the personal center. It reads the listen, favorite and download counts from
 * DBAdapter. It keeps the buy records and the XM balance current through server requests, whose
 * replies call the subclass's updateMyBuyRecord and updateXM. It also opens the login, nickname,
 * settings and other pages. A non-empty TData.LoginName means the user is logged in; when it is
 * empty, getMyBuyRecordData calls noLogin instead of asking the server. gotoZhuXiao undoes what a
 * login stored in preferences and in TData.
 */
package com.elmevia.hxzts.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TFindIntegralData;
import com.elmevia.hxzts.data.TLoginData;
import com.elmevia.hxzts.data.TMyBuyRecordData;
import com.elmevia.hxzts.data.TVersionCheckData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.net.protocol.FindIntegralCallback;
import com.elmevia.hxzts.net.protocol.FindIntegralConn;
import com.elmevia.hxzts.net.protocol.MyBuyRecordCallback;
import com.elmevia.hxzts.net.protocol.MyBuyRecordConn;
import com.elmevia.hxzts.net.protocol.VersionCheckCallback;
import com.elmevia.hxzts.net.protocol.VersionCheckConn;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.view.About;
import com.elmevia.hxzts.view.EditNickName;
import com.elmevia.hxzts.view.FeedBack;
import com.elmevia.hxzts.view.GetXiaMi;
import com.elmevia.hxzts.view.Guide;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.view.MySoftSet;
import com.elmevia.hxzts.view.SinaWeiBo;
import com.elmevia.hxzts.view.Soft;

/**
 * 个人中心控制类
 */
public abstract class PersonalCenterFunc extends MainFunc implements
		MyBuyRecordCallback, VersionCheckCallback, FindIntegralCallback {

	// 购买记录
	public TMyBuyRecordData myBuyRecordData = null;

	/**
	 * 我的收听数
	 */
	public int getListenNum() {
		return DBAdapter.getInstance().getPlayCount();
	}

	/**
	 * 我的收藏数
	 */
	public int getCollectNum() {
		return DBAdapter.getInstance().getFavoriteCount();
	}

	/**
	 * 我的下载数（已下载的书）
	 */
	public int getDownloadNum() {
		return DBAdapter.getInstance().selectDownloadBookRow().length;
	}

	/**
	 * 检查已下载的音频文件，文件已不存在的删除其下载记录
	 */
	public void audioFileCheck() {
		// Only finished downloads are checked. A record whose file id no longer has a file on disk
		// is deleted from the database; records whose files still exist are kept.
		for (TDownloadRecordData record : DBAdapter.getInstance()
				.selectDownloadRecordFinished()) {
			if (!AudioDownLoadUtil.isFileExist(record.fileId)) {
				DBAdapter.getInstance().deleteDownLoderFile(record.fileId);
			}
		}
	}

	/**
	 * 获取购买记录，未登录时调用noLogin
	 */
	public void getMyBuyRecordData() {
		// A null or empty LoginName counts as logged out, so no request is sent.
		if (TextUtils.isEmpty(TData.getInstance().LoginName)) {
			noLogin();
		} else {
			MyBuyRecordConn.getInstanct().getMyBuyData(
					TData.getInstance().LoginName, "1", this, isWifi(this));
		}
	}

	@Override
	public void myBuyRecordResponse(TMyBuyRecordData data, boolean isTimeOut) {
		// A timeout or a null reply is ignored without a message, and myBuyRecordData keeps its
		// earlier value.
		if (!isTimeOut && data != null) {
			myBuyRecordData = data;
			updateMyBuyRecord();
		}
	}

	/**
	 * 已登录时向服务器查询虾米数
	 */
	@Override
	protected void onResume() {
		// The balance is asked for each time this page comes to the front while someone is logged
		// in, and the request goes out before super.onResume.
		if (!TextUtils.isEmpty(TData.getInstance().LoginName)) {
			FindIntegralConn.getInstanct().getFindIntegralData(
					TData.getInstance().LoginName, this, isWifi(this));
		}
		super.onResume();
	}

	@Override
	public void findIntegralResponse(TFindIntegralData data, boolean bReadFailed) {
		if (!bReadFailed && data != null) {
			// changeXMNum keeps only the integer part, so "120.00" is stored and shown as "120".
			TData.getInstance().changeXMNum(data.xm);
			updateXM();
		}
	}

	/**
	 * 跳转到登录，登录结果由onActivityResult读取
	 */
	public void gotoLoign() {
		// This and gotoEditNickName both use request code 0.
		TData.mflag = false;
		Intent intent = new Intent(this, Login.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 跳转到修改昵称，新昵称由onActivityResult读取
	 */
	public void gotoEditNickName() {
		TData.mflag = false;
		Intent intent = new Intent(this, EditNickName.class);
		startActivityForResult(intent, 0);
	}

	public void gotoGetXM() {
		TData.mflag = false;
		gotoIntent(this, GetXiaMi.class);
	}

	public void gotoSoftSet() {
		TData.mflag = false;
		gotoIntent(this, MySoftSet.class);
	}

	public void gotoWeiBo() {
		TData.mflag = false;
		gotoIntent(this, SinaWeiBo.class);
	}

	public void gotoFeedBack() {
		TData.mflag = false;
		gotoIntent(this, FeedBack.class);
	}

	/**
	 * 软件分享到新浪微博
	 */
	public void gotoSoftShare() {
		// Opens the same SinaWeiBo page as gotoWeiBo.
		TData.mflag = false;
		gotoIntent(this, SinaWeiBo.class);
	}

	public void gotoSoftRecommend() {
		TData.mflag = false;
		gotoIntent(this, Soft.class);
	}

	public void gotoGuide() {
		TData.mflag = false;
		gotoIntent(this, Guide.class);
	}

	public void gotoAbout() {
		TData.mflag = false;
		gotoIntent(this, About.class);
	}

	/**
	 * 检查更新
	 */
	public void gotoUpdate() {
		onWaitting();
		// Sends the phone model, IMEI and IMSI together with the login name and password held in
		// TData.userInfo. After gotoZhuXiao these are the values of a fresh UserInfo.
		VersionCheckConn.getInstanct().getVersionCheck(getMobileModel(this),
				getMobileIMEI(this), getMobileIMSI(this),
				TData.getInstance().userInfo.loginName,
				TData.getInstance().userInfo.pw, this, isWifi(this));
	}

	@Override
	public void versionCheckResponse(final TVersionCheckData data, boolean isTimeOut) {
		unWaitting();
		// A timeout or a null reply gives a network toast. An updateState of "1" or "2" offers the
		// update; any other state reports the app as current.
		if (isTimeOut || data == null) {
			gotoToast(this, "网络不给力，请换个网络试试!");
		} else if (TextUtils.equals(data.versionInfo.updateState, "1")
				|| TextUtils.equals(data.versionInfo.updateState, "2")) {
			// Each slash in updateWord becomes a line break, so "a/b" shows on two lines. Cancel
			// just closes the dialog.
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(data.versionInfo.updateWord.replace("/", "\n"))
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(data.versionInfo.downloadUrl));
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create().show();
		} else {
			gotoToast(this, "当前已是最新版本");
		}
	}

	/**
	 * 注销：清除本地保存的用户信息和登录状态
	 */
	public void gotoZhuXiao() {
		// Clears every key in the "user" preferences, including the ones LoginFunc wrote, and then
		// resets the login fields in TData.
		getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		TData.getInstance().userInfo = new TLoginData.UserInfo();
		TData.getInstance().LoginName = "";
		TData.getInstance().NickName = "";
		// An empty string has no dot, so XM and the XM shown on the payment page both become
		// empty.
		TData.getInstance().changeXMNum("");
		TData.getInstance().isLogin = false;
		noLogin();
	}

	public abstract void noLogin();

	public abstract void updateXM();

	public abstract void updateMyBuyRecord();
}
