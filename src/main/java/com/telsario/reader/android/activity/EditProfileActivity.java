/*
 * Lets a logged-in user edit nickname, sex, birthday, area, signature, QQ and an att field, and
 * replace the avatar from the gallery or camera. onCreate binds the views, loads provinces from a
 * local area database into a spinner, then fills the form from the session user. saveProfile
 * compares the form with that user and either sends an update through ProfileApi or, when nothing
 * changed, asks whether to leave. The avatar path runs pick or capture, then a square crop, then
 * applyCroppedAvatar, which keeps encoded JPEG data for the next save.
 */
package com.telsario.reader.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.area.AreaAdapter;
import com.telsario.reader.android.area.AreaDbHelper;
import com.telsario.reader.android.area.AreaItem;
import com.telsario.reader.android.net.api.ProfileApi;
import com.telsario.reader.android.model.UserInfo;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.StringUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.loopj.android.myimage.SmartImageView;

import codec.util.AvatarEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditProfileActivity extends BaseActivity implements
		OnClickListener {
	private EditText nickEdit;
	private RadioGroup sexGroup;
	private TextView birthdayView;

	TextView city1View;
	TextView city2View;
	private EditText signEdit;
	private EditText qqEdit;
	private EditText attEdit;
	private SmartImageView headImage;
	private ImageView headCoverButton;
	/**
	 * Set only when a cropped avatar is applied; saveProfile counts it as a change even when every
	 * text field matches the session user.
	 */
	private boolean headChanged = false;
	String headData = "";

	private TextView loginNameView = null;
	private Dialog dialog;

	boolean loaded = false;

	/**
	 * One dialog layout serves two purposes, and this flag tells onClick what its buttons mean:
	 * true means OK leaves and Cancel stays, false means OK opens the gallery and Cancel the
	 * camera.
	 */
	private boolean exitDialogShown = false; // 退出确认框是否已显示

	/**
	 * Starts at the current time; the date picker opens on it and updateBirthdayText formats it.
	 */
	Calendar calendar = Calendar.getInstance();

	private android.app.DatePickerDialog.OnDateSetListener dateSetListener = new BirthdayDateSetListener(
			this);

	private Spinner provinceSpinner = null;
	private Spinner citySpinner = null;

	String selectedProvince = null;
	String selectedCity = null;

	private AreaDbHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * Reads the bitmap returned inline under "data", as requested by startImageCrop's return-data
	 * extra. It shows the bitmap, compresses it to JPEG at quality 60 and encodes the bytes into
	 * headData. A missing bundle or bitmap leaves the old avatar, headData and headChanged as they
	 * were.
	 */
	private void applyCroppedAvatar(Intent paramIntent) {
		Bundle localBundle = paramIntent.getExtras();
		if (localBundle != null) {
			Bitmap localBitmap = (Bitmap) localBundle.getParcelable("data");
			if (localBitmap == null) {
				return;
			}
			BitmapDrawable localBitmapDrawable = new BitmapDrawable(localBitmap);
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 60,
					localByteArrayOutputStream);
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			this.headImage.setImageDrawable(localBitmapDrawable);
			headData = new AvatarEncoder().encode(arrayOfByte);
			headChanged = true;
		}
	}

	private void openBuyRecord() {
		Intent localIntent = new Intent(this, SpendingActivity.class);
		localIntent.putExtra("ln", UserSession.getUser().getLoginName());
		localIntent.putExtra("uid", UserSession.getUser().getUserId());
		startActivity(localIntent);
	}

	/**
	 * Does nothing when no user is logged in.
	 */
	final void fillProfile() {
		if (UserSession.isLogin()) {
			UserInfo localUserInfo = UserSession.getUser();
			this.nickEdit.setText(localUserInfo.getNick());
			// Sex "0" checks the female button; any other value, null included, checks male.
			this.sexGroup.check("0".equals(localUserInfo.getSex()) ? R.id.sexFemale
					: R.id.sexMale);
			this.birthdayView.setText(localUserInfo.getBirthday());

			// Area is stored as province and city joined by a space, e.g. "Guangdong Shenzhen"
			// puts "Guangdong" in city1 and "Shenzhen" in city2; a value with no space fills only
			// city1 and clears city2.
			String[] arrayOfString = localUserInfo.getArea().split(" ");
			if (arrayOfString.length > 0) {
				this.city1View.setText(arrayOfString[0]);
				if (arrayOfString.length < 2)
					this.city2View.setText("");
				else
					this.city2View.setText(arrayOfString[1]);
			} else {
				this.city1View.setText("");
				this.city2View.setText("");
			}
			this.signEdit.setText(localUserInfo.getSign());
			this.qqEdit.setText(localUserInfo.getQq());
			this.attEdit.setText(localUserInfo.getAtt());
			this.loginNameView.setText("用户名：" + localUserInfo.getLoginName());
		}
	}

	/**
	 * 隐藏键盘
	 */
	final void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
	}

	/* 修改个人信息 */
	private void saveProfile() {
		UserInfo usr = UserSession.getUser();
		if (usr != null) {
			// "]]>" is removed from the nickname, area, signature and att text before they are
			// compared and sent; the QQ text is used as typed.
			String nick = nickEdit.getText().toString().replaceAll("]]>", "");
			// Sex defaults to "1" and becomes "0" only when the female button is checked, the same
			// mapping fillProfile reads.
			String sex = "1";
			int id = sexGroup.getCheckedRadioButtonId();
			if (id == R.id.sexFemale) {
				sex = "0";
			}
			String birthday = birthdayView.getText().toString();
			String area = city1View.getText().toString() + " "
					+ city2View.getText().toString();
			area = area.replaceAll("]]>", "");
			String sign = signEdit.getText().toString().replaceAll("]]>", "");
			if (StringUtils.isEmpty(nick)) {
				showToast(getString(R.string.nick_null));
				return;
			}

			String qq = qqEdit.getText().toString();
			String att = attEdit.getText().toString().replaceAll("]]>", "");

			// Each form value is compared with the user's field by equals, so the request is
			// skipped only when all seven match and no new avatar was applied.
			if (nick.equals(usr.getNick()) && sex.equals(usr.getSex())
					&& birthday.equals(usr.getBirthday()) && area.equals(usr.getArea())
					&& sign.equals(usr.getSign()) && qq.equals(usr.getQq())
					&& att.equals(usr.getAtt()) && !headChanged) {
				// 弹出对话框（您尚未修改个人资料，确定退出编辑）
				this.showExitConfirmDialog();
				return;
			}
			// SaveProfileCallback receives the result; the session user's login name and password
			// go with the form values, headData and the current network state.
			AppUtils.showLoading(this);
			// 发出网络请求
			ProfileApi.getInstance().updateProfile(usr.getLoginName(), usr.getPassword(), nick, sex, birthday, area, sign,
					qq, att,  headData, new SaveProfileCallback(this), 
					AppUtils.isNetworkAvailable((Context) this));
		}
	}

	/**
	 * Writes the shared calendar as yyyy-MM-dd text into the birthday view, the same text
	 * saveProfile reads back and sends.
	 */
	final void updateBirthdayText() {
		/* 更新日期 */
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		birthdayView.setText(simpleDate.format(calendar.getTime()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_layout, true, false);
		this.nickEdit = (EditText) super.findViewById(R.id.nick);
		this.sexGroup = (RadioGroup) super.findViewById(R.id.sex);
		this.birthdayView = (TextView) super.findViewById(R.id.birthday);
		this.city1View = (TextView) super.findViewById(R.id.city1);
		this.city2View = (TextView) super.findViewById(R.id.city2);
		this.signEdit = (EditText) super.findViewById(R.id.sign);
		this.qqEdit = (EditText) super.findViewById(R.id.qq);
		this.attEdit = (EditText) super.findViewById(R.id.att);

		// titlebar
		this.tvTitle.setText(R.string.title_editprofile);
		headImage = (SmartImageView) this.findViewById(R.id.imgEditHead);
		// The avatar's background drawable follows the same "0" means female rule as fillProfile.
		headImage.setImageBitmap(AppUtils.toBitmap(UserSession.getUser()
				.getAvatar()));
		if ("0".equals(UserSession.getUser().getSex())) {
			headImage.setBackgroundResource(R.drawable.female);
		} else {
			headImage.setBackgroundResource(R.drawable.male);
		}
		headCoverButton = (ImageView) this.findViewById(R.id.btnEditHeadCover);
		loginNameView = (TextView) this.findViewById(R.id.tvLoginName);

		tvTitle.setFocusable(true);
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocus();
		tvTitle.requestFocusFromTouch();

		headCoverButton.setOnClickListener(new HeadCoverClickListener(this));

		((ImageView) findViewById(R.id.ConfirmBG)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rlAccountRecord))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rlBuyRecord))
				.setOnClickListener(this);
		birthdayView.setOnClickListener(this);

		provinceSpinner = (Spinner) this.findViewById(R.id.spinner1);
		citySpinner = (Spinner) this.findViewById(R.id.spinner2);

		provinceSpinner.setPrompt("选择省");
		citySpinner.setPrompt("选择市");

		loaded = false;
		// Must run after every view above is bound, since it calls fillProfile and then selects
		// the province matching city1View.
		loadProvinces();
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new EditProfileFinishListener(this));
	}

	/**
	 * The picker opens on the calendar's year, month (zero-based) and day of month, Calendar
	 * fields 1, 2 and 5; the chosen date goes to BirthdayDateSetListener.
	 */
	public void show(View paramView) {
		new DatePickerDialog(this, 5, this.dateSetListener,
				this.calendar.get(1), this.calendar.get(2),
				this.calendar.get(5)).show();
	}

	/*
	 * 更改头像选择相册、拍照弹出框
	 */
	final void showAvatarDialog() {
		// Puts the shared dialog's buttons in avatar mode for onClick.
		this.exitDialogShown = false;

		View localView = getLayoutInflater().inflate(
				R.layout.hint_dialog_layout, null);

		// 相册
		Button btOK = (Button) localView.findViewById(R.id.btOK);
		btOK.setText("相册");
		btOK.setOnClickListener(this);
		// 拍照
		Button btCancel = (Button) localView.findViewById(R.id.btCancel);
		btCancel.setText("拍照");
		btCancel.setOnClickListener(this);

		// 提示
		TextView tvMsg = (TextView) localView.findViewById(R.id.tvHintMessage);
		tvMsg.setText("选择编辑头像方式");

		this.dialog = new Dialog(this, R.style.hint_dialog_style);
		this.dialog.setContentView(localView);
		this.dialog.show();
	}

	/*
	 * 提示退出编辑个人资料的对话框
	 */
	private void showExitConfirmDialog() {
		// In this mode OK finishes the activity and Cancel only closes the dialog.
		this.exitDialogShown = true;

		View localView = getLayoutInflater().inflate(
				R.layout.hint_dialog_layout, null);

		// 退出
		Button btOK = (Button) localView.findViewById(R.id.btOK);
		btOK.setOnClickListener(this);
		// 留下
		Button btCancel = (Button) localView.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(this);

		// 提示
		TextView tvMsg = (TextView) localView.findViewById(R.id.tvHintMessage);
		tvMsg.setText("您尚未修改个人资料，确定退出编辑");

		this.dialog = new Dialog(this, R.style.hint_dialog_style);
		this.dialog.setContentView(localView);
		this.dialog.show();
	}

	@Override
	public void onClick(View paramView) {
		int id = paramView.getId();
		if (id == R.id.ConfirmBG)
			saveProfile();
		else if (id == R.id.rlAccountRecord)
			;
		else if (id == R.id.rlBuyRecord)
			openBuyRecord();
		else if (id == R.id.birthday) {
			show(paramView);
		} else if (id == R.id.btOK) {
			if (exitDialogShown == true) {
				// OK acts only while the dialog is still showing, so a tap after it is dismissed
				// does nothing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					finish();
				}
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// 从相册中取图片
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					// Request code 100 marks a gallery pick for onActivityResult.
					startActivityForResult(intent, 100);
				}
			}
		} else if (id == R.id.btCancel) {
			if (exitDialogShown == true) {
				dialog.dismiss();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// 调用相机拍照
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its photo to readerheadcover.jpg in the external storage
					// root, the same path that request code 101 later hands to the crop step.
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"readerheadcover.jpg")));
					startActivityForResult(intent, 101);
				}
			}
		}

	}

	/**
	 * Opens the area database, reads each province row into an AreaItem and closes the database.
	 * It then fills the province spinner, installs its listener, fills the form and selects the
	 * province whose name equals city1View's text.
	 */
	public void loadProvinces() {
		dbHelper = new AreaDbHelper(EditProfileActivity.this);
		dbHelper.openDatabase();
		database = dbHelper.getDatabase();

		List<AreaItem> list = new ArrayList<AreaItem>();
		Cursor cursor = null;
		try {
			// 以下为查询并读取数据库的省份操作
			cursor = database.rawQuery("select * from province", null);
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// 只有中文信息乱码，所以取出Blob流再次转换
				byte[] mBlob = cursor.getBlob(2);
				String name = new String(mBlob, "gbk");
				AreaItem item = new AreaItem();
				item.setName(name);
				item.setCode(code);
				list.add(item);
				cursor.moveToNext();
			}

			String code = cursor.getString(cursor.getColumnIndex("code"));
			// 只有中文信息乱码，所以取出Blob流再次转换
			byte[] mBlob = cursor.getBlob(2);
			String name = new String(mBlob, "gbk");
			AreaItem item = new AreaItem();
			item.setName(name);
			item.setCode(code);
			list.add(item);

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Both the helper and the database handle are closed before the adapter is built from the
		// in-memory list.
		dbHelper.closeDatabase();
		database.close();

		AreaAdapter areaAdapter1 = new AreaAdapter(this, list);
		provinceSpinner.setAdapter(areaAdapter1);

		provinceSpinner
				.setOnItemSelectedListener(new ProvinceSelectedListener(this));
		fillProfile();
		// Matching is by exact name; with no match the spinner stays on its first item.
		if (!this.city1View.getText().toString().trim().equals("")) {
			for (int i = 0; i < list.size(); i++) {
				if (city1View.getText().toString().equals(list.get(i).getName())) {
					provinceSpinner.setSelection(i);
					break;
				}
			}
		}

	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 80 by 80 and returned inline; the result comes
	 * back as request code 3 and goes to applyCroppedAvatar.
	 */
	public void startImageCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片的宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Follows the same read pattern as loadProvinces but keeps only cities whose pcode equals the
	 * given code; it neither fills the form nor preselects a city.
	 */
	public void loadCities(String code) {
		dbHelper = new AreaDbHelper(EditProfileActivity.this);
		dbHelper.openDatabase();
		database = dbHelper.getDatabase();

		List<AreaItem> list = new ArrayList<AreaItem>();
		Cursor cursor = null;
		try {
			String sql = "select * from city where pcode=?";
			cursor = database.rawQuery(sql, new String[] { code });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String ccode = cursor.getString(cursor.getColumnIndex("code"));
				// 只有中文信息乱码，所以取出Blob流再次转换
				byte[] mBlob = cursor.getBlob(2);
				String name = new String(mBlob, "gbk");
				AreaItem item = new AreaItem();
				item.setName(name);
				item.setCode(ccode);
				list.add(item);
				cursor.moveToNext();
			}

			String ccode = cursor.getString(cursor.getColumnIndex("code"));
			// 只有中文信息乱码，所以取出Blob流再次转换
			byte[] mBlob = cursor.getBlob(2);
			String name = new String(mBlob, "gbk");
			AreaItem item = new AreaItem();
			item.setName(name);
			item.setCode(ccode);
			list.add(item);

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbHelper.closeDatabase();
		database.close();

		AreaAdapter areaAdapter2 = new AreaAdapter(this, list);
		citySpinner.setAdapter(areaAdapter2);

		citySpinner.setOnItemSelectedListener(new CitySelectedListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回成功
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: // 调用图册返回
				Uri uri = data.getData();
				startImageCrop(uri);
				break;
			case 101: // 调用摄像头返回
				startImageCrop(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory()
						+ "/readerheadcover.jpg")));
				break;
			case 3:
				if (data != null) {
					applyCroppedAvatar(data);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back goes through onBack and is still passed to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

}
