/*
 * Holds the state that the whole app shares in one lazily created singleton: login and
 * request-header values, screen size, traffic and online-time counters, timers, page Handlers, and
 * radio and playback data. Static flags such as mflag live on the class itself, so reSetTData does
 * not replace them when it swaps in a fresh instance. However, its call to gotoStopTime does reset
 * the timer statics, and it carries over the online start time, UID and onlineTimer. The class
 * also offers helpers used across pages: the network check and its dialog, the pay prompt, bitmap
 * scaling, text cleanup for TextViews, the payment request header and the foreground activity's
 * name.
 */
package com.elmevia.hxzts.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.list.PlayListAdapter;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.service.Constant.IntTag;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.LoginDialog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局数据：整个应用共用的状态都放在这个单例里，reSetTData 换成一个新的实例。
 */
public class TData {

	/**
	 * Created by the first getInstance and replaced by reSetTData. Code that still holds the old
	 * object keeps seeing the old state.
	 */
	private static TData instance = null;

	/** true 时离开页面会发出"正在运行"的通知，页面内跳转前先清掉 */
	public static boolean mflag = false;
	/** true 表示正在退出，ViewNavigarion 的 onResume 不再置 mflag */
	public static boolean isflag = false;
	/** true 表示启动时没有网络，直接进入了离线页面 */
	public static boolean isgohead = false;
	/** 定时退出剩余的秒数，-1 表示没有定时 */
	public static int m_TimeMin = -1;
	/** 倒计时任务在跑；置 false 后任务在下一秒自己停下 */
	public static boolean bTimerTaskStart = false;

	/** 列表封面的宽高 */
	public static final int HOME_IMAGE_W = 90;
	public static final int HOME_IMAGE_H = 120;
	/** 播放页封面的宽高 */
	public static final int PLAY_COVER_W = 150;
	public static final int PLAY_COVER_H = 200;

	public static final int DisplayMetricsLarge = 1;
	public static final int DisplayMetricsMedium = 2;
	public static final int DisplayMetricsSmall = 3;

	// ---------------- 用户与请求头 ----------------
	public String UID = "";
	/** 当前版本号 */
	public String V = "1.0";
	/** 产品编号 */
	public String PNO = "";
	/** 用户手机号码 */
	public String TEL = "";
	/**
	 * Starts as an empty UserInfo rather than null, so fields like userInfo.loginName can be read
	 * before any login.
	 */
	public TLoginData.UserInfo userInfo = new TLoginData.UserInfo();
	public String LoginName = "";
	public String NickName = "";
	/** 虾米数 */
	public String XM = "";
	public boolean isLogin = false;
	public boolean bNewUser = true;
	public TVersionCheckData tVersionCheckData = null;
	/** 注册和找回密码用的密码问题，下标加 1 就是问题编号 */
	public String[] safeQuesArray = { "您母亲的名字是？", "您父亲的名字是？", "您的出生地是？", "您小学的校名是？", "您最喜欢的书是？" };
	public TPaymentInfo paymentInfo = new TPaymentInfo();
	public String WeiBoContent = "";

	// ---------------- 屏幕 ----------------
	public int DisplayWidth = 0;
	public int DisplayHeight = 0;
	public int DisplayMetricsType = DisplayMetricsLarge;

	public String SearchKeyWord = "";

	// ---------------- 统计 ----------------
	/** 累计上行、下行流量 */
	public int iUpFlow = 0;
	public int iDownFlow = 0;
	public long onlineStartTime = 0;
	public long onlineEndTime = 0;
	/** 在线分钟数 */
	public long onlineTime = 0;
	public long playStartTime = 0;
	public long playEndTime = 0;
	public long radioStartTime = 0;
	public long radioEndTime = 0;
	/** 产品页最后打开播放的产品和音频 */
	public String productID = "";
	public String fileID = "";
	/** 播放页在前台 */
	public boolean isActive_Play = false;

	// ---------------- 定时 ----------------
	/** 定时退出的定时器 */
	public Timer timer = null;
	/** 在线时长上报的定时器 */
	public Timer onlineTimer = null;
	/** 定时退出设定的时、分，-1 表示未设定 */
	public int currentHour = -1;
	public int currentMinute = -1;
	/** 定时退出倒计时，只减 m_TimeMin */
	private Timer countDownTimer = null;

	// ---------------- 各页面的 Handler ----------------
	public Handler playHandler = null;
	public Handler playFuncHandler = null;
	public Handler playOnlineHandler = null;
	public Handler playOffHandler = null;
	public Handler RadioHandler = null;
	public Handler RadioSlidingHandler = null;
	public Handler ProductHandler = null;
	public Handler DownLoadFileListHandler = null;
	public Handler SoftWareSetHandler = null;

	// ---------------- 电台 ----------------
	/** 1 心听台，2 城市台 */
	private int T = 1;
	private int priority = 0;
	public Hashtable<Integer, TProgramData> tProgramDatas = new Hashtable<Integer, TProgramData>();
	public Hashtable<Integer, TProgramListData> tprogramListDatas = new Hashtable<Integer, TProgramListData>();

	// ---------------- 播放 ----------------
	public String currentPlayAudioID = "";
	public String currentPlayBookID = "";
	public String AllFileID = "";
	/** 离线播放页封面的本地路径 */
	public String OffPlayCover = "";
	public TDownloadRecordData[] offRecordData = null;
	public PlayListAdapter playListAdapter = null;
	public TProductInfoData productInfoData = new TProductInfoData();
	/** 产品收费标记，以 Y 或 B 结尾时可直接播放和下载 */
	public String bPay = "";
	public boolean bOffPlaying = false;
	/** 播放列表页一直在播放页里，当前音频变了就更新它 */
	public boolean isPlaylistShow = true;
	/** 在线导航页已打开 */
	public boolean isViewNavigarion = false;
	/** 下载服务的编辑状态，13 为非编辑 */
	private int downingEditSTate = IntTag.STATE_NORMAL;

	/** 当前显示的网络提示框 */
	private Dialog netDialog = null;

	private TData() {
	}

	/**
	 * synchronized, so two threads calling it at the same moment still get the same instance.
	 */
	public static synchronized TData getInstance() {
		if (instance == null) {
			instance = new TData();
		}
		return instance;
	}

	/**
	 * 退出或进入离线时清空状态，定时退出一并停止。在线时长的开始时间、UID 和上报定时器留下：
	 * 离线后每 10 分钟的上报照常，退出时的上报（ContainerService）算的是真实的在线时长，并停掉定时器。
	 */
	public static synchronized void reSetTData() {
		// The old instance's exit timer is stopped through the old object, because only
		// onlineStartTime, UID and onlineTimer move to the new one.
		TData old = instance;
		instance = new TData();
		if (old != null) {
			old.gotoStopTime();
			instance.onlineStartTime = old.onlineStartTime;
			instance.UID = old.UID;
			instance.onlineTimer = old.onlineTimer;
		}
	}

	public int getT() {
		return T;
	}

	public void setT(int t) {
		T = t;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getDowningEditSTate() {
		return downingEditSTate;
	}

	public void setDowningEditSTate(int state) {
		downingEditSTate = state;
	}

	/**
	 * 截取虾米数：只留整数部分，"120.00" 记为 "120"，同时更新支付页显示的虾米数。
	 */
	public void changeXMNum(String xm) {
		// The cut is at the first dot: "120.50" gives "120", ".5" gives an empty string, and a
		// value with no dot is kept whole. xm must not be null.
		int point = xm.indexOf('.');
		XM = point >= 0 ? xm.substring(0, point) : xm;
		// The same value is copied to paymentInfo, and to tVersionCheckData.userInfo when a
		// version check has filled it, so all the copies match.
		paymentInfo.XM = XM;
		if (tVersionCheckData != null && tVersionCheckData.userInfo != null) {
			tVersionCheckData.userInfo.XM = XM;
		}
	}

	/**
	 * 定时退出的倒计时：每秒把 m_TimeMin 减 1，到 0 或 bTimerTaskStart 被清掉时停止。
	 * 退出本身由 TimeExit 的定时器完成。
	 */
	public void countDownTime() {
		// A timer left from an earlier call is cancelled first, so only one countdown runs at a
		// time.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		bTimerTaskStart = true;
		// The timer is held in t so the task can cancel its own timer even after countDownTimer
		// points to a newer one.
		final Timer t = new Timer();
		countDownTimer = t;
		// The first tick comes after one second and then one each second. With m_TimeMin at 3, it
		// reaches 0 on the third tick and the fourth tick cancels.
		countDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!bTimerTaskStart || m_TimeMin <= 0) {
					cancel();
					t.cancel();
					return;
				}
				m_TimeMin--;
			}
		}, 1000, 1000);
	}

	/**
	 * 取消定时退出。
	 */
	public void gotoStopTime() {
		// Clearing bTimerTaskStart makes the countdown stop itself at its next tick. Setting
		// m_TimeMin to -1 marks that no exit is scheduled.
		bTimerTaskStart = false;
		m_TimeMin = -1;
		currentHour = -1;
		currentMinute = -1;
		// timer is the exit timer. It is cancelled here but not set to null.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 联网的时候监听网络状态
	 */
	public boolean isNet(Context ct) {
		ConnectivityManager conManager = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo gives null for a network type the device lacks, so a missing mobile
		// network counts as UNKNOWN.
		State mobile = mobileInfo != null ? mobileInfo.getState() : State.UNKNOWN;
		State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
		// Returns true only when there is an available active network and either mobile or Wi-Fi
		// is CONNECTED; every other case prints a message and returns false.
		if (networkinfo != null && networkinfo.isAvailable()
				&& (mobile.equals(State.CONNECTED) || wifi.equals(State.CONNECTED))) {
			return true;
		}
		System.out.println("当前网络不可用");
		return false;
	}

	/**
	 * 检查网络是否可用，不可用时弹出网络提示框
	 */
	public boolean isWifi(Context ct) {
		// Checks mobile and Wi-Fi alike through isNet. When that fails it also shows the network
		// dialog, and the caller still gets false.
		if (isNet(ct)) {
			return true;
		}
		gotoNetDialog(ct);
		return false;
	}

	/**
	 * 没有网络的提示框。在线导航已打开时可以转到离线收听，否则提示去设置网络。
	 * 只能在页面上弹出，同一时间只显示一个。
	 */
	public void gotoNetDialog(Context ct) {
		// Only an Activity can host the dialog, and a dialog that is already showing stops a
		// second one from opening.
		if (!(ct instanceof Activity) || (netDialog != null && netDialog.isShowing())) {
			return;
		}
		// A child activity hands the dialog to its parent; a top-level activity uses itself. A
		// finishing activity gets no dialog.
		final Activity activity = ((Activity) ct).getParent() != null ? ((Activity) ct).getParent() : (Activity) ct;
		if (activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		// When the online navigation page is open, the dialog offers offline listening through
		// ExitManager.exit with CODE_EXIT_VIEW; otherwise it offers the wireless settings screen.
		if (isViewNavigarion) {
			dialog.setContentView(R.layout.netinfo);
			((TextView) dialog.findViewById(R.id.NetTV)).setText("当前网络不可用，是否离线收听已下载的内容？");
			dialog.findViewById(R.id.NetOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// 由 ViewNavigarion 关掉在线播放并打开离线页面
					ExitManager.exit(activity, ExitManager.CODE_EXIT_VIEW, true, false);
				}
			});
			dialog.findViewById(R.id.NetCancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setContentView(R.layout.nonetinfo);
			dialog.findViewById(R.id.NoNetOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			dialog.findViewById(R.id.NoNetCancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Kept so that the showing check above and DismissNetDialog can find it.
		netDialog = dialog;
		dialog.show();
	}

	/**
	 * 网络恢复后关掉网络提示框
	 */
	public void DismissNetDialog() {
		if (netDialog != null && netDialog.isShowing()) {
			netDialog.dismiss();
		}
		// Cleared even when it was already closed, so the next failed check can show a new dialog.
		netDialog = null;
	}

	/**
	 * 收费内容：未登录先提示登录，已登录则询问是否购买（确认后由页面的 BackCallbackResponse(PAYXM)
	 * 购买）。购买是异步的，所以这里总是返回 false，调用者不能马上播放或下载。
	 */
	public boolean gotoPay(Activity activity) {
		if (TextUtils.isEmpty(LoginName)) {
			new LoginDialog(activity, R.style.MyDialog).show();
		} else {
			new BackDialog(activity, R.style.MyDialog, "该内容需要购买，是否购买《" + productInfoData.title + "》？",
					BackDialog.PAYXM).show();
		}
		return false;
	}

	/**
	 * 按比例缩放图片，1,1 为原大小
	 */
	public Bitmap ScaleImage(Bitmap bm, float scaleWidth, float scaleHeight) {
		if (bm == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The matrix applies both factors in one step, and the final true turns on filtering for
		// smoother results.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * 把图片缩放到指定的宽高
	 */
	public Bitmap ScaleImageTo(Bitmap bm, float newWidth, float newHeight) {
		if (bm == null) {
			return null;
		}
		// Turns the target size into factors with float division: a 180x240 bitmap scaled to
		// 90x120 gives 0.5 and 0.5.
		return ScaleImage(bm, newWidth / bm.getWidth(), newHeight / bm.getHeight());
	}

	/**
	 * 全角转半角，避免 TextView 排版参差
	 */
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space, and it becomes an ASCII space. 65281 to 65374 are the
			// full-width forms of ASCII 33 to 126, so subtracting 65248 turns '！' (65281) into '!'
			// (33).
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 中文标点换成英文标点并去掉特殊字符，避免 TextView 排版参差
	 */
	public static String stringFilter(String str) {
		// replaceAll takes regular expressions, but none of these four characters is special, so
		// each is replaced as it stands. Then 『 and 』 are removed and the ends are trimmed: "【新书】"
		// becomes "[新书]".
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		return str.replaceAll("[『』]", "").trim();
	}

	/**
	 * 支付时带给服务器的请求头
	 */
	public Map<String, String> getHeader() {
		// A new map is built on each call from the current V, PNO, TEL and UID values, so later
		// changes to those fields show up in the next header.
		Map<String, String> header = new HashMap<String, String>();
		header.put("V", V);
		header.put("PNO", PNO);
		header.put("TEL", TEL);
		header.put("UID", UID);
		return header;
	}

	/**
	 * 前台页面的类名，例如 "Play"；取不到时为空串
	 */
	public String getCurrentClassName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for. A missing list or a missing top activity gives an empty
		// string.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		String name = tasks.get(0).topActivity.getClassName();
		// Keeps the part after the last dot: "com.elmevia.hxzts.view.Play" becomes "Play". A name
		// with no dot is returned whole, since lastIndexOf gives -1.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * 手机型号
	 */
	public String gotoGetMobileInfo(Context context) {
		// The context is not used; the result depends only on the device.
		return android.os.Build.MODEL;
	}
}
