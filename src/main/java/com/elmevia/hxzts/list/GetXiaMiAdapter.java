/*
 * Shows a fixed list of five reward rows built from parallel arrays indexed by row: icon, text,
 * amount and button image. The context must implement GetXiaMiCallback, since the constructor
 * casts it, and a button click passes the row index to getXiaMiCallbackResponse. The two result
 * strings mark row 0 and row 1 with the claimed image when they equal "1".
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.logic.GetXiaMiCallback;

/**
 * 获取虾米列表适配器
 */
public class GetXiaMiAdapter extends BaseAdapter {
	static String TAG = GetXiaMiAdapter.class.getSimpleName();
	private Context context = null;
	private GetXiaMiCallback callback = null;
	/**
	 * getCount reads this array's length, so the other three arrays need at least as many entries,
	 * or getView throws for the later rows.
	 */
	public Integer[] weiboIcons = { R.drawable.getxiamishare,
			R.drawable.getxiamishare2, R.drawable.getxiamishare3,
			R.drawable.getxiamishare4, R.drawable.getxiamishare5 };
	public String[] shareWeiboTexts = { "分享话匣子到新浪微博获得", "关注话匣子官方微博获得",
			"购买获取", "购买获取", "购买获取" };
	public String[] xiamiNums = { "10虾米", "10虾米", "100虾米", "200虾米", "300虾米" };
	public Integer[] xiamiGets = { R.drawable.getxiamigeted2bt,
			R.drawable.getxiamigeted2bt, R.drawable.getxiamigeted3bt,
			R.drawable.getxiamigeted4bt, R.drawable.getxiamigeted5bt };

	private String shareResult = "";
	private String attentionResult = "";

	public GetXiaMiAdapter(Context context, String shareResult,
			String attentionResult) {
		this.context = context;
		// Throws ClassCastException at construction if the context does not implement
		// GetXiaMiCallback.
		this.callback = (GetXiaMiCallback) context;
		this.shareResult = shareResult;
		this.attentionResult = attentionResult;
	}

	public int getCount() {
		return this.weiboIcons.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View view, ViewGroup group) {

		// Views are looked up again on every bind, since no holder is cached.
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.getxiamiitem, null);
		}

		ImageView weiboIcon = (ImageView) view.findViewById(R.id.weiboIcon);
		weiboIcon.setImageResource(this.weiboIcons[pos]);
		TextView shareText = (TextView) view.findViewById(R.id.shareText);
		shareText.setText(this.shareWeiboTexts[pos]);
		TextView getxiamiNum = (TextView) view.findViewById(R.id.getxiamiNum);
		getxiamiNum.setText(this.xiamiNums[pos]);

		ImageButton xiamiGet = (ImageButton) view.findViewById(R.id.xiamiGet);

		// Row 0 sets the claimed image as its foreground; it still falls into the final else
		// below, which sets its background and click listener the same way as rows 2 to 4.
		if (pos == 0) {
			if (shareResult.equals("1")) {
				System.out.println("position == 0 &&  =======");
				xiamiGet.setImageResource(R.drawable.getxiamigeted);
			}
		}

		// Row 1 with attentionResult "1" gets the claimed image as its background, and no new tag
		// or listener is set in this call.
		if (pos == 1) {
			if (attentionResult.equals("1")) {
				System.out.println("position == 1 %% ============");
				xiamiGet.setBackgroundResource(R.drawable.getxiamigeted);
			}
			else {
				xiamiGet.setBackgroundResource(this.xiamiGets[pos]);
				xiamiGet.setTag(pos);
				xiamiGet.setOnClickListener(new myOnClickListener());
			}
		} else {
			xiamiGet.setBackgroundResource(this.xiamiGets[pos]);
			// The row index travels in the tag, so one listener class serves every row.
			xiamiGet.setTag(pos);
			xiamiGet.setOnClickListener(new myOnClickListener());
		}

		return view;
	}

	class myOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// String.valueOf and then parseInt turn the Integer tag back into the row index.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			callback.getXiaMiCallbackResponse(position);
		}
	}
}
