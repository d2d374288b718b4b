/*
 * Personal centre screen: it shows the login state, counts for listened, collected and downloaded
 * items and privileges, and a set of image buttons that each call an inherited goto method from
 * PersonalCenterFunc. The layout is chosen from TData's DisplayMetricsType, and the count labels
 * use a shorter prefix on the small layout. onResume rebuilds the labels and login header from
 * TData on every return. onActivityResult and BackCallbackResponse change the same header views
 * after a login or a logout. Text rows respond through onTouch and image buttons through onClick.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.PersonalCenterFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;

/*
 * 个人中心
 */

public class PersonalCenter extends PersonalCenterFunc implements View.OnClickListener, BackCallback ,View.OnTouchListener
{

    static String TAG = "PersonalCenter";
    private ImageView mRegister = null; // 注册图片
    private ImageView mLogOff = null; // 注销图片
    private ImageView mSoftSet = null; // 设置
    private ImageView mOpinion = null; // 意见反馈
    private ImageView mAbout = null; // 关于
    private ImageView mGuide = null;// 引导
    private ImageView mSoftShare = null; // 软件分享
    private ImageView mSoftRecommend = null; // 软件推荐
    private ImageView mUpdate = null; // 更新
    private ImageView mGetXM = null; // 获取残石
    private ImageView mHead = null; // 个人头像
    
    private ImageView mWeiBo = null;//微博分享
    
    private TextView mLogin = null; // 手机号/账号
    private TextView mMyListen = null; // 我的收听
    private TextView mMyCollect = null; // 我的收藏
    private TextView mMyDownload = null; // 我的下载
    private TextView mMyBuy = null; // 我的特权
    
    /**
     * Hold the username and xm extras returned in onActivityResult.
     */
    private String mName = "";
    private String xm = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /** 隐藏标题 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Small screens get the compact layout. Both layouts must contain every id that init looks
        // up, since findViewById returns null for a missing id and the next call on that view
        // would fail.
        if(TData.getInstance().DisplayMetricsType == TData.getInstance().DisplayMetricsSmall)
        {
            setContentView(R.layout.newpersonal2);
        }
        else
        {
            setContentView(R.layout.newpersonal);
        }
        
        // 隐藏背景
        this.getWindow().setBackgroundDrawable(null);

        // 布局
        init();
    }

    /**
     * Runs each time the screen returns, so counts and login state pick up changes made on other
     * screens.
     */
    protected void onResume()
    {
        // 广播由 super.onResume() 注册一次
        audioFileCheck();


        // 进入个人中心获取记录
        getMyBuyRecordData();

        // Rebuilds the count labels and overwrites what init set. In this class the privilege
        // count shows 0 until updateMyBuyRecord or noLogin sets it.
        if(TData.getInstance().DisplayMetricsType == TData.getInstance().DisplayMetricsSmall)
        {
            mMyListen.setText("收听（" + getListenNum() + "）");
            mMyCollect.setText("收藏（" + getCollectNum() + "）");
            mMyDownload.setText("下载（" + getDownloadNum() + "）");
            mMyBuy.setText("特权（" + 0 + "）");
        }
        else
        {
            mMyListen.setText("我的收听（" + getListenNum() + "）");
            mMyCollect.setText("我的收藏（" + getCollectNum() + "）");
            mMyDownload.setText("我的下载（" + getDownloadNum() + "）");
            mMyBuy.setText("我的特权（" + 0 + "）");
           
        }
        
      
        // A non-empty LoginName means logged in. The label then shows NickName if one is set,
        // otherwise LoginName. The logout button and its parent are shown or hidden together, so
        // the parent's space collapses as well.
        if (!TextUtils.isEmpty(TData.getInstance().LoginName)) // 已登陆
        {
            Log.e(TAG, "TData.getInstance().NickName = " + TData.getInstance().NickName);
            if (!TextUtils.isEmpty(TData.getInstance().NickName))
            {
                mLogin.setText(TData.getInstance().NickName);
                mLogOff.setVisibility(View.VISIBLE);
                ((View) mLogOff.getParent()).setVisibility(View.VISIBLE);
            }
            else
            {
                mLogin.setText(TData.getInstance().LoginName);
                mLogOff.setVisibility(View.VISIBLE);
                ((View) mLogOff.getParent()).setVisibility(View.VISIBLE);
            }
           
            updateXM();

            // 设置头像
            mHead.setImageResource(R.drawable.loginhead);
        }
        else
        // 未登陆
        {
            // onTouch compares against this exact text to tell login from nickname editing, and
            // BackCallbackResponse sets the same text.
            mLogin.setText("未登录");
            mLogOff.setVisibility(View.GONE);
            ((View) mLogOff.getParent()).setVisibility(View.GONE);
        }
        super.onResume();
    }

    

    
    
    public void refereshTimeOut(String time)
    {
        
    }

    protected void onStart()
    {
        super.onStart();
        Log.e("BD", "onStart");
    }

    protected void onRestart()
    {
        super.onRestart();
        Log.e("BD", "onRestart");
    }

    protected void onPause()
    {
        Log.e("BD", "onPause");
        super.onPause();
    }

    // 布局初始化
    private void init()
    {
        // 标题-登录用户名
        mLogin = (TextView) findViewById(R.id.Login);
        // Text rows get touch listeners rather than click listeners. onTouch recolours them and
        // acts when the finger is lifted.
        mLogin.setOnTouchListener(this);
        
        // 标题-注销按键
        mLogOff = (ImageView) findViewById(R.id.TopLogout);
        mLogOff.setBackgroundResource(R.drawable.zhuxiao);
        mLogOff.setOnClickListener(this);

        // 我的收听
        mMyListen = (TextView) findViewById(R.id.MyListen);
        mMyListen.setOnTouchListener(this);
        // These first labels are replaced in onResume, which always follows onCreate. The download
        // label uses a different prefix here than there.
        mMyListen.setText("收听（" + getListenNum() + "）");

        // 我的收藏
        mMyCollect = (TextView) findViewById(R.id.MyCollect);
        mMyCollect.setOnTouchListener(this);
        mMyCollect.setText("收藏（" + getCollectNum() + "）");

        // 我的下载
        mMyDownload = (TextView) findViewById(R.id.MyDownload);
        mMyDownload.setOnTouchListener(this); 
        mMyDownload.setText("本地（" + getDownloadNum() + "）");

        // 我的特权
        mMyBuy = (TextView) findViewById(R.id.Loading);
        // This row has only a touch handler, and a tap on it shows a not-yet-available toast.
        mMyBuy.setOnTouchListener(this);
        
        // 设置
        mSoftSet = (ImageView) findViewById(R.id.SoftSet);
        mSoftSet.setOnClickListener(this);
        
        // 意见反馈
        mOpinion = (ImageView) findViewById(R.id.Feedback);
        mOpinion.setOnClickListener(this);
     
        // 软件分享
        mSoftShare = (ImageView) findViewById(R.id.SoftShare);
        mSoftShare.setOnClickListener(this);
        
        // 软件推荐
        mSoftRecommend = (ImageView) findViewById(R.id.SoftRecommend);
        mSoftRecommend.setOnClickListener(this);
        
        // 关于
        mAbout = (ImageView) findViewById(R.id.About);
        mAbout.setOnClickListener(this);
        
        // 引导
        mGuide = (ImageView)findViewById(R.id.Guide);
        mGuide.setOnClickListener(this);
        
        // 设置ScrollView无滚动条
        ScrollView scV = (ScrollView) findViewById(R.id.PersonalScrollView);
        scV.setVerticalScrollBarEnabled(false);
       
        // 标题-更新
        mUpdate = (ImageView) findViewById(R.id.TopUpdate);
        mUpdate.setOnClickListener(this);
        
        // 获取残石
        mGetXM = (ImageView) findViewById(R.id.PersonalGetXM);
        mGetXM.setOnClickListener(this);
        
        // 设置头像
        mHead = (ImageView) findViewById(R.id.PersonalImg);  
        
        // 微博分享
        mWeiBo = (ImageView) findViewById(R.id.WeiBoShare);
        mWeiBo.setOnClickListener(this);
        
    }

    
    
    
    /**
     * 拿到返回的用户信息
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is handled, and any other result leaves the views unchanged. The request
        // code is not checked, so any result that returns OK arrives here.
        switch (resultCode)
        {
            case RESULT_OK:
                System.out.println("RESULT_OK");
                Bundle bundle = data.getExtras();
                // Reads the returned username and xm. An empty username leaves the login header as
                // it was.
                mName = bundle.getString("username");
                xm = bundle.getString("xm");
                if (!mName.equals(""))
                {
                    // Storing the name as NickName makes the next onResume show it too.
                    TData.getInstance().NickName = mName;
                    mLogin.setText(mName);
                    mLogOff.setVisibility(View.VISIBLE);
                    ((View) mLogOff.getParent()).setVisibility(View.VISIBLE);
                    mHead.setImageResource(R.drawable.loginhead);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 点击事件
     */
    public void onClick(View v)
    {
        // Image buttons arrive here and are dispatched by layout id, mostly to an inherited goto
        // method.
        switch (v.getId())
        {
            case R.id.Login: 
                // Nickname editing runs only when LoginName is non-empty.
                if (!TextUtils.isEmpty(TData.getInstance().LoginName))
                    gotoEditNickName();
                break;
               
            case R.id.PersonalGetXM:
                gotoGetXM();
                break;
                
            case R.id.SoftSet:
                gotoSoftSet();
                break;
                
            case R.id.WeiBoShare:
                gotoWeiBo();
                break;
                
            case R.id.Feedback:
                gotoFeedBack();
                break;
                
            case R.id.SoftShare:
                gotoSoftShare();
                break;
            
            case R.id.SoftRecommend:
                gotoSoftRecommend();
                break;
            
            case R.id.Guide:
                gotoGuide();
                break;
            
            case R.id.About:
                gotoAbout();
                break;
            
            case R.id.TopLogout:
                // Opens a confirmation dialog tagged with the type ZHUXIAO. BackCallbackResponse
                // checks for that type before running gotoZhuXiao.
                new BackDialog(this, R.style.MyDialog, "确定要注销当前登录状态?",BackDialog.ZHUXIAO).show();
                break;
            
            case R.id.TopUpdate:// 检查更新
                gotoUpdate();
                break;
                
        }

    }

    /**
     * 对话框确认后的处理
     */
    public void BackCallbackResponse(int type)
    {
        if(type == BackDialog.ZHUXIAO)
        {
            // gotoZhuXiao runs first. The header is then reset to the same not-logged-in text,
            // hidden logout button and default head image that onResume shows when LoginName is
            // empty.
            gotoZhuXiao();
            mLogin.setText("未登录");
            mLogOff.setVisibility(View.GONE);
            ((View) mLogOff.getParent()).setVisibility(View.GONE);
            mHead.setImageResource(R.drawable.nologinhead);
        }else if(type == BackDialog.CLOSED_TIME)
        {
            // For CLOSED_TIME a new MySoftSet instance is created here and stoptime is called on
            // it.
            MySoftSet mSoft = new MySoftSet();
            mSoft.stoptime();
        }
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns true for every event, so each row consumes its own touches. DOWN colours the
        // text orange, and UP restores black and then acts on the row's id.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                ((TextView) v).setTextColor(getResources().getColor(R.color.Orange));
                
                break;

            case MotionEvent.ACTION_UP:
                ((TextView) v).setTextColor(getResources().getColor(R.color.Black));
                switch (v.getId())
                {
                    case R.id.Login:
                        // The label text decides between login and nickname editing, so it relies
                        // on the exact string set in onResume and BackCallbackResponse.
                        if(mLogin.getText().toString().equals("未登录"))
                        {
                            gotoLoign();
                        }else
                            gotoEditNickName();
                        break;
                        
                    case R.id.MyListen:
                        SpannableStringBuilder builder1 = new SpannableStringBuilder(mMyListen.getText().toString());
                        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
                        builder1.setSpan(redSpan1, 0, mMyListen.getText().toString().length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mMyListen.setText(mMyListen.getText().toString());
                        
                        // Each navigation from the rows clears TData.mflag before starting the
                        // next screen.
                        TData.mflag = false;
                        Intent intent1 = new Intent(this, MyListen.class);
                        startActivity(intent1);
                      
                        break;
                        
                    case R.id.MyCollect:
                        TData.mflag = false;
                       // 我的收藏
                        Intent intent2 = new Intent(this, MyCollect.class);
                        startActivity(intent2);
                        break;
                        
                    case R.id.MyDownload:
                        TData.mflag = false;
                        Intent intent3 = new Intent(this, DownLoadView.class);
                        // DownLoadView is started with the extra index set to 0.
                        intent3.putExtra("index", 0);
                        startActivity(intent3);
                        break;
                        
                        
                    case R.id.Loading:
                        gotoToast(this, "该功能即将开放"); 
                        break;
                        
                        
                    default:
                        break;
                }
                break;
                
            default:
                break;
        }
        return true;
    }

    @Override
    public void noLogin()
    {
        // The privilege count falls back to 0, with the same prefix choice by screen size as in
        // onResume.
        if(TData.getInstance().DisplayMetricsType == TData.getInstance().DisplayMetricsSmall)
        {
            mMyBuy.setText("特权（" + 0 + "）");
        }
        else
        {
            mMyBuy.setText("我的特权（" + 0 + "）");
        }

    }

    @Override
    public void updateXM()
    {

    }

    @Override
    public void updateMyBuyRecord()
    {
        // Shows allRecord from the inherited myBuyRecordData, with the prefix that matches the
        // layout chosen in onCreate.
        if(TData.getInstance().DisplayMetricsType == TData.getInstance().DisplayMetricsSmall)
        {
            mMyBuy.setText("特权（" + myBuyRecordData.allRecord + "）");
        }
        else
        {
            mMyBuy.setText("我的特权（" + myBuyRecordData.allRecord + "）");
        }
    }

}
