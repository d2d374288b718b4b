/*
 * Shows the signed-in user's balance, ID, display name and avatar, and hands taps on its rows,
 * avatar, back and right buttons to listener objects built with this activity. onCreate looks up
 * every view once and attaches the listeners, so onResume only fills those views. Each time the
 * screen returns, onResume reads the user from UserSession again and shows a balance that defaults
 * to "0". It starts a network balance query only when AppConfig's needsRefresh flag is set.
 * openSpending, openEditProfile and refreshBalance are package-visible so those listener and
 * callback objects can call them.
 */
package com.telsario.reader.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.net.api.BalanceApi;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.UserInfo;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.StringUtils;
import com.loopj.android.myimage.SmartImageView;

public class PersonCenterActivity extends BaseActivity {
	
	protected TextView msgUnreadCount;
	private RelativeLayout helpLayout, aboutUsLayout;
	
	private View signView;
	
	private View quickRechargeView;
	private View recordView; 
	
	private SmartImageView headImage; 
	private TextView nickNameView; 
	private TextView hintMsgView;
	private TextView uidView;
	
	TextView balanceView;
	
	private int loadState = 0;
	
	/**
	 * One listener instance serves the help, about-us, sign, record, quick-recharge and avatar
	 * views wired in onCreate.
	 */
	private View.OnClickListener clickListener = 
		new PersonCenterClickListener(this);
	
	final void openSpending() {
		Intent spendingIntent = new Intent(this, SpendingActivity.class);
		// The login name and user id travel as the "ln" and "uid" extras; getUser() is
		// dereferenced directly, so a user must exist when this runs.
		spendingIntent.putExtra("ln", UserSession.getUser().getLoginName());
		spendingIntent.putExtra("uid", UserSession.getUser().getUserId());
		startActivity(spendingIntent);
	}
	
	final void openEditProfile() {
		startActivity(new Intent(mActivity, EditProfileActivity.class));
	}
	
	final void refreshBalance() {
		
		// The query uses the login name, and its result goes to a BalanceCallback holding this
		// activity; a loading dialog built with false as its second argument is passed along with
		// the request.
		BalanceApi.getInstance().queryBalance(UserSession.getUser().getLoginName(), new BalanceCallback(this), 
				AppUtils.createLoadingDialog((Context)mActivity, false));
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcenter);
        
        msgUnreadCount = (TextView) findViewById(R.id.tvMsgUnreadCount);
        
        helpLayout = (RelativeLayout) this.findViewById(R.id.rlHelp);
        aboutUsLayout = (RelativeLayout) this.findViewById(R.id.aboutUs);
        
        helpLayout.setOnClickListener(clickListener);
        aboutUsLayout.setOnClickListener(clickListener);
        
        signView = findViewById(R.id.ivSign);
        signView.setOnClickListener(clickListener);
        
        recordView = findViewById(R.id.record); 
        recordView.setOnClickListener(clickListener);
        
        quickRechargeView = findViewById(R.id.quickRecharge);
        quickRechargeView.setOnClickListener(clickListener);
        
        headImage = (SmartImageView)findViewById(R.id.Head);
        headImage.setOnClickListener(clickListener);
        
        nickNameView = (TextView)findViewById(R.id.NickName);
        hintMsgView = (TextView) findViewById(R.id.HintMsg);
        uidView = (TextView) findViewById(R.id.Uid);
        
        balanceView = (TextView) findViewById(R.id.overage);
        
        ((ImageView)findViewById(R.id.back)).setOnClickListener(
        		new BackClickListener2(this));
        
        ((Button)findViewById(R.id.rightButton)).setOnClickListener(
        		new RightButtonListener(this));
        
        ((TextView)findViewById(R.id.title)).setText("个人中心");
    }
    
    public void onResume() {
    	
    	UserInfo userInfo = UserSession.getUser();    	
    	// Falls back to "0" both when there is no user and when the stored balance is empty, so
    	// the label never shows a blank amount.
    	String balance = "0";
    	if (userInfo != null) {
    		balance = userInfo.getBalance();
        	if (StringUtils.isEmpty(balance)) {
        		balance = "0";
        	}
    	}
    	
    	// The label is built by concatenation, e.g. balance "12" gives the yue string, then "12",
    	// then the money string.
    	balanceView.setText(
    			getResources().getString(R.string.yue) + 
    			balance + 
    			getResources().getString(R.string.money));
    	// The ID text is only replaced when a user exists; otherwise it keeps its previous text.
    	if (userInfo != null) {
    		String uid = userInfo.getUserId();
    		uidView.setText("(ID:" + uid + ")");
    	}
		
    	if (UserSession.isLoggedIn() == true) {
    		
	    	// An empty nickname makes the login name the display name.
	    	nickNameView.setText(StringUtils.isEmpty(UserSession.getUser().getNickName()) ? 
	    			UserSession.getUser().getLoginName() : UserSession.getUser().getNickName());
	        hintMsgView.setVisibility(View.GONE);
	        
	    	headImage.setImageBitmap(AppUtils.loadBitmap(UserSession.getUser().getAvatar()));
	    	
    	}
    	
    	// refresh once when the flag has been set elsewhere
    	if (AppConfig.getInstance().needsRefresh == true && userInfo != null) {
    		// The flag is cleared before the request is started, so later resumes skip the query
    		// until needsRefresh is set to true again.
    		AppConfig.getInstance().needsRefresh = false;
    		refreshBalance();
    	}
    	
    	super.onResume();
    }
}
