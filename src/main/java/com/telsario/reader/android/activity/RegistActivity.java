/*
 * Registration screen that collects a login name, password, QQ number, sex and an optional avatar,
 * validates them and sends a register request. Tapping the avatar opens a two-button dialog that
 * starts either the gallery picker (request 100) or the camera (request 101). onActivityResult
 * sends either picture to the system crop action (request 3), and the cropped bitmap is shown and
 * encoded into avatarUrl, which the register request carries. The static requestCode, set by the
 * start helpers, decides in onRight how the login screen is opened.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.net.api.RegisterApi;
import com.telsario.reader.android.ty.BackHandler;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.StringUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

import codec.encoder.AvatarEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;

@SuppressWarnings("deprecation")
public class RegistActivity extends BaseActivity implements View.OnClickListener { 

	private EditText userNameInput;
	private EditText passwordInput;
	private EditText qqInput;
	
	private RadioGroup sexGroup;
	private ImageView avatarView;
	
	private Dialog pickerDialog; 
	/**
	 * Empty until a crop completes; it is sent as-is with the registration, so registering without
	 * an avatar sends an empty string.
	 */
	String avatarUrl = "";
	
	private void hideKeyboard() {
		// Uses the decor view's window token so the keyboard closes whichever field has focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				getWindow().getDecorView().getWindowToken(), 0);
	}
	
	/**
	 * Static, so the value set by a start helper is shared by every instance; onRight compares it
	 * with 2001. Inside onActivityResult a parameter of the same name hides this field.
	 */
	private static int requestCode = 0;

	public static void startForResult(Activity activity, int requestCode) {

		// Remembered so onRight can reopen the login screen for a result with the same code.
		RegistActivity.requestCode = requestCode;

		Intent i = new Intent(activity, RegistActivity.class);
		i.setClass(activity, RegistActivity.class);
		activity.startActivityForResult(i, requestCode);
	}

	public static void startWithIntent(Activity activity, Intent intent) {

		// Reset to 0 and started with the fixed code 2000; reusing the caller's intent keeps its
		// extras, such as the "bid" that onRight checks.
		requestCode = 0;

		intent.setClass(activity, RegistActivity.class);
		activity.startActivityForResult(intent, 2000);
	}

	public static void start(Context c) {
		// Reset so a code left over from an earlier startForResult does not steer onRight.
		requestCode = 0;

		c.startActivity(new Intent(c, RegistActivity.class));
	}
	
	private void handleCropResult(Intent data) {
		// Because cropImage sets return-data, the cropped bitmap comes back in the "data" extra; a
		// missing bundle or bitmap leaves the avatar unchanged.
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data"); 
			if (photo == null) {
				return;
			}
			BitmapDrawable drawable = new BitmapDrawable(photo); 

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG quality 60 on the 0 to 100 scale.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);//将剪切后的图像进行压缩，转化为字符数组
			byte[] b = stream.toByteArray();
			avatarView.setImageDrawable(drawable);
			// The JPEG bytes are encoded with AvatarEncoder and kept in avatarUrl for the register
			// request.
			avatarUrl = new AvatarEncoder().encode(b);
		}		
	}
	
	private void showAvatarDialog() {
        View v = getLayoutInflater().inflate(R.layout.hint_dialog_layout, null);
        
        // The shared hint dialog layout is reused: the OK button becomes the gallery choice and
        // the Cancel button the camera choice, both routed to onClick.
        Button oKButton = (Button)v.findViewById(R.id.btOK);           
        oKButton.setText("相册");    
        oKButton.setOnClickListener(this);
        
        Button cancelButton = (Button)v.findViewById(R.id.btCancel);  
        cancelButton.setText("拍照");    
        cancelButton.setOnClickListener(this);
        
        ((TextView)v.findViewById(R.id.tvHintMessage)).setText("选择编辑头像方式");
        
        // Kept in a field so onClick can check that it is showing and dismiss it.
        pickerDialog = new Dialog(this, R.style.hint_dialog_style);
        pickerDialog.setContentView(v);     
        
        pickerDialog.show();
	}

	public void cropImage(Uri uri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);  //输出是X方向的比例
		intent.putExtra("aspectY", 1);  //输出是Y方向的比例
		intent.putExtra("outputX", 180); //输出X方向的像素
		intent.putExtra("outputY", 180); //输出Y方向的像素
		// return-data makes the crop result carry the bitmap itself, which handleCropResult reads
		// when request code 3 comes back.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Any non-OK result, such as a cancelled pick, photo or crop, is ignored.
        if (resultCode != Activity.RESULT_OK) return;  
        switch (requestCode) { 
        case 3:
            if (data != null) {  
            	handleCropResult(data);
            }
           break;  
           
        case 100:
        	// Gallery pick: the chosen image's Uri comes back in data and goes straight to
        	// cropping.
        	cropImage(data.getData());
            break; 
            
        case 101:
            // The camera wrote to the file passed as EXTRA_OUTPUT in onClick, so the same path is
            // rebuilt here instead of reading data.
            cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/readerheadcover.jpg")));
            break;  
        default:  
            break;  
        }  
        super.onActivityResult(requestCode, resultCode, data);  
    } 
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		if (id == R.id.ok)
		{
			String loginName = userNameInput.getText().toString();
			String pwd = passwordInput.getText().toString();
			
			// Emptiness is checked first, then length, so each case gets its own toast.
			if (StringUtils.isEmpty(loginName) || StringUtils.isEmpty(pwd)) {
				
				showToast(getString(R.string.usrpwd_null));
			}
			else {
				// Both fields need at least 6 characters: "abcde" is rejected, "abcdef" passes.
				if (loginName.length() < 6 || pwd.length() < 6) {
					
					showToast("用户名和密码必须大于6位");
				}
				else {
					
					AppUtils.showLoading(this);
					
					// Defaults to "1"; only a checked sexFemale button sends "0", so nothing
					// checked also sends "1".
					String sex = "1";
					if (sexGroup.getCheckedRadioButtonId() == R.id.sexFemale) {
						sex = "0";
					}
					// The password's bytes, in the platform default charset, are encoded with
					// AppUtils.encodeBytes before sending; the reply goes to a RegisterCallback
					// holding this activity.
					RegisterApi.getInstance().register(loginName, AppUtils.encodeBytes(pwd.getBytes()), qqInput.getText().toString(), sex, avatarUrl,
							new RegisterCallback(this), AppUtils.createLoadingDialog((Context)this)); 
				}
			}
		}
		else 
		if (id == R.id.ivSex) 
	 	{
			// ivSex is the avatar view wired in onCreate; the keyboard is hidden before the picker
			// dialog appears.
			hideKeyboard();
            showAvatarDialog();
	 	} 
		else 
        if (id == R.id.btOK) 
   	 	{
	 		// The gallery is opened only while the picker dialog is showing, and the dialog is
	 		// dismissed first.
	 		if (pickerDialog != null && pickerDialog.isShowing() == true) {
	 	 		
	 	 		pickerDialog.dismiss();
	 	 		
	            Intent intent = new Intent(Intent.ACTION_PICK,null);   
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");   
	            startActivityForResult(intent, 100);
            }
	 	} 
        else
        if (id == R.id.btCancel) 
   	 	{
        	if (pickerDialog != null && pickerDialog.isShowing() == true) 
        	{
	 	 		pickerDialog.dismiss();
	 	 		
	            // The camera writes its photo to the file named in EXTRA_OUTPUT, which case 101 of
	            // onActivityResult then crops.
	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, 
	            		Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"readerheadcover.jpg")));
	            
	            startActivityForResult(intent,101);
            }
	 	}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.regist_layout, true, false);
		tvTitle.setText("注册");
		// The right button, labeled for login, is handled by onRight.
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setText("登录");
		ivDivider.setVisibility( View.VISIBLE);
		findViewById(R.id.ok).setOnClickListener( this);
		
		userNameInput = (EditText)findViewById(R.id.etUsr);
		passwordInput= (EditText)findViewById(R.id.etPwd);
		qqInput= (EditText)findViewById(R.id.etQQ);
		
		sexGroup= (RadioGroup)findViewById(R.id.sex);
		avatarView = (ImageView)findViewById(R.id.ivSex);
		avatarView.setOnClickListener(this);
		
		SildingFinishLayout mSildingFinishLayout = 
				(SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
			mSildingFinishLayout.setOnSildingFinishListener(
					new RegisterSlideFinishListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// If a BackHandler is current it handles back first, and default key handling still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && BackHandler.current != null) {
			BackHandler.current.handleBack();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onRight() {

		// A non-empty "bid" extra forwards this intent to login; otherwise code 2001 opens login
		// for a result; otherwise login is simply started. E.g. startForResult with 2001 and no
		// "bid" takes the second branch.
		if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("bid"))) {
			LoginActivity.startWithIntent(this, getIntent());
		} else if (requestCode == 2001) {
			LoginActivity.startForResult(RegistActivity.this, requestCode);
		} else {
			LoginActivity.start(RegistActivity.this);
		}

		// Finishing after starting login takes the register screen off the back stack.
		finish();

		super.onRight();
	}

	@Override
	public boolean onLoadingDialogBack() {
		return false;
	}
}
