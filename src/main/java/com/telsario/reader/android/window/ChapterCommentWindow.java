/*
 * A LinearLayout that inflates a comment panel and shows a list of comments after a short delay.
 * Both show and reset cancel any pending delayed task, clear the selection to -1 and empty the
 * content area. show then stores the list, counts it, and posts the task for 500 ms later. The
 * runnable, click listener and touch listener each receive this window, so they share its fields.
 */
package com.telsario.reader.android.window;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsario.reader.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterCommentWindow extends LinearLayout {
	Context context;
	LayoutInflater inflater;

	List comments = new ArrayList();
	int selectedPosition = -1;
	int index;
	int itemCount;
	
	RelativeLayout contentLayout;
	
	/**
	 * A Handler created without a looper binds to the constructing thread's looper, so the delayed
	 * task runs on that thread.
	 */
	Handler handler = new Handler();
	Runnable delayedTask = new CommentRunnable(this);
	View.OnClickListener clickListener = new CommentClickListener(this);

	
	public ChapterCommentWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		
		this.inflater.inflate(R.layout.window_chaptercomment, this);
		
		// rlContent must exist in the inflated layout; the shared click listener and a touch
		// listener are attached to it.
		contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
		contentLayout.setOnClickListener(clickListener);
		contentLayout.setOnTouchListener(new CommentTouchListener(this));
	}

	
	public void reset() {
		// Cancelling first stops a task posted by an earlier show from running after the reset.
		handler.removeCallbacks(delayedTask);
		selectedPosition = -1;
		itemCount = 0;
		
	    contentLayout.removeAllViews();
	}
	
	
	public void show(Activity activity, List comments) {
		handler.removeCallbacks(delayedTask);
		selectedPosition = -1;
		this.comments = comments;
		// The list must be non-null, since its size is read right away.
		this.itemCount = this.comments.size();
		
		contentLayout.removeAllViews();

		handler.postDelayed(delayedTask, 500);
	}

}
