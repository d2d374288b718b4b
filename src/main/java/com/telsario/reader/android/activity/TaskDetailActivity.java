/*
 * Shows the details of one earn-points task. The AdsData passed in the intent supplies the icon,
 * name, size, install count, points, setup tips, HTML description and screenshots. start packs the
 * AdsData into the intent, and onCreate reads it back under the same key and leaves at once
 * through onBack when it is missing. Tapping the points area opens the task through AdTaskManager
 * by the task's name; the back arrow and get-task button use listener classes given this activity.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.model.AdsData;
import com.loopj.android.myimage.SmartImageView;

/**
 * 赚钱任务应用详情
 * 
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = TaskDetailActivity.class.getSimpleName();

	private Context context;

	/**
	 * Same object as context, kept typed as an Activity for the AdTaskManager call in onClick.
	 */
	Activity activity;

	/**
	 * Read from the intent in onCreate; every view in initViews is filled from it.
	 */
	protected AdsData adsData;
	
	protected TextView title;
	
	protected ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskdetail,true,false);
		this.context = this;
		this.activity = this;
		adsData = (AdsData) getIntent().getSerializableExtra("AdsData");
		// When the extra is absent, the screen closes and returns before initViews, so no view is
		// bound.
		if(adsData==null){
			onBack();
			return;
		}
		initViews();
		
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		// backListener is a field initialiser, so it is set at construction and is non-null here
		// even though it is declared further down.
		backButton.setOnClickListener(backListener);
		title = (TextView) findViewById(R.id.title);
		title.setText("\u4efb\u52a1\u8be6\u60c5");
		
		SmartImageView siv_icon = (SmartImageView) findViewById(R.id.icon);
		siv_icon.setImageUrl(adsData.getIconUrl());
		
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(adsData.getName());
		
		TextView size = (TextView) findViewById(R.id.size);
		size.setText(adsData.getSize());
		
		TextView all_down_count = (TextView) findViewById(R.id.all_down_count);
		// The download count is shown followed by a fixed suffix.
		all_down_count.setText(adsData.getDownloadCount()+"\u5b89\u88c5");
		
		TextView number = (TextView) findViewById(R.id.number);
		// Points are shown with a leading "+", so 50 becomes "+50".
		number.setText("+"+String.valueOf(adsData.getPoints()));
		
		TextView setup_tips = (TextView) findViewById(R.id.setup_tips);
		setup_tips.setText(String.valueOf(adsData.getSetupTips()));
		
		TextView content = (TextView) findViewById(R.id.content);
		// The description is parsed as HTML, so its markup is rendered instead of shown as text.
		content.setText(Html.fromHtml(adsData.getDescription()));
		
		findViewById(R.id.numberLayout).setOnClickListener(this);
		
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// The screenshot gallery's adapter is filled from the task's screenshots.
		TaskScreenshotAdapter adapter = new TaskScreenshotAdapter(this);
		adapter.setImages(adsData.getScreenshots());
		gallery.setAdapter(adapter);
		
		Button getTask = ((Button)findViewById(R.id.getTask));
		getTask.setOnClickListener(new TaskGetClickListener(this));
		
	}
	
	private View.OnClickListener backListener = new TaskBackClickListener(this);

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.numberLayout) {
			// Opens the task by name as an ad-list entry; the callback receives this activity.
			com.readercha.AdTaskManager.open(activity, adsData.getName(), com.readercha.AdType.ADLIST, new TaskInstallCallback(this));
		}
	}
	

	/**
	 * 执行 Activity入口
	 * 
	 * @param context
	 * @param adsData
	 */
	public static void start(Context context, AdsData adsData) {
		Intent intent = new Intent(context, TaskDetailActivity.class);
		
		// 将参数包装一下传输进去
		Bundle bundle = new Bundle();
		// Stored under the key that onCreate reads, which requires AdsData to be Serializable.
		bundle.putSerializable("AdsData", adsData);
		intent.putExtras(bundle);
		
		context.startActivity(intent);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back calls onBack and still passes the event on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
        	 onBack();
    }
		return super.onKeyUp(keyCode, event);
	}
}
