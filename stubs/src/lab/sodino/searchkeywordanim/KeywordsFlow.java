/*
 * STAND-IN for lab.sodino.searchkeywordanim.KeywordsFlow, an outside view that no package registry
 * serves. It is a small working replacement with only what view/Search uses: keywords are fed one by
 * one (at most MAX), go2Show shows them as clickable TextViews, one per row at a random side, and a
 * click hands the TextView to the listener.
 */
package lab.sodino.searchkeywordanim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

public class KeywordsFlow extends LinearLayout {

	/** At most this many keywords are shown at once. */
	private static final int MAX = 10;
	/** go2Show type: keywords shrink in from large. Any other type (Search uses 1) grows them in from small. */
	private static final int ANIMATION_OUT = 2;

	private static final int[] SIDES = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };

	private long duration = 0;
	private View.OnClickListener itemClickListener = null;
	private final Vector<String> vecKeywords = new Vector<String>();
	private final Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Queues a keyword for the next go2Show. Returns false, and drops it, once MAX are queued.
	 */
	public boolean feedKeyword(String keyword) {
		if (vecKeywords.size() < MAX) {
			vecKeywords.add(keyword);
			return true;
		}
		return false;
	}

	/** Clears the queued keywords; the ones shown stay until the next go2Show. */
	public void rubKeywords() {
		vecKeywords.clear();
	}

	/**
	 * Replaces the shown keywords with the queued ones, animated over the set duration.
	 */
	public void go2Show(int animType) {
		removeAllViews();
		float from = animType == ANIMATION_OUT ? 2f : 0f;
		for (String keyword : vecKeywords) {
			TextView txt = new TextView(getContext());
			txt.setText(keyword);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setOnClickListener(itemClickListener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);
			lp.gravity = SIDES[random.nextInt(SIDES.length)];
			addView(txt, lp);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(from, 1f, from, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(duration);
			txt.startAnimation(set);
		}
	}
}
