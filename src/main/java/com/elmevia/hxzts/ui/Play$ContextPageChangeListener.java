package com.elmevia.hxzts.ui;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elmevia.hxzts.navigation.PageHistory;

public class Play$ContextPageChangeListener implements ViewPager.OnPageChangeListener
{
	public Play$ContextPageChangeListener(Play play) {
		owner = play;
	}

	final Play owner;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		Animation animation = null;
		// The distance from the tab 0 indicator position to the tab 1 position. Example: offset
		// 120 and width 120 give 360, half of a 720 px screen.
		int one = owner.indicatorOffset * 2 + owner.indicatorWidth;// 页卡1 -> 页卡2 偏移量
		switch (arg0) {
		case 0:
			if (owner.lastPage == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			}
			owner.indicatorImage.setImageResource(2130838160);
			break;
		case 1:

			// Episodes come from the local book when opened from DownLoadFile. Otherwise they are
			// loaded online only until episodesLoaded is set.
			if (PageHistory.getInstance().getFromPage().equals(DownLoadFile.class.getSimpleName())) {
				if (owner.getLocalBook() != null) {
					// 本地播放
					owner.loadLocalEpisodes();
				}
			} else {
				if (!owner.episodesLoaded) {
					owner.loadOnlineEpisodes();
				}
			}

			if (owner.lastPage == 0) {
				animation = new TranslateAnimation(owner.indicatorOffset, one, 0, 0);
			}
			owner.indicatorImage.setImageResource(2130838161);
			break;
		}
		// Stored before animating, so the next selection knows which way to slide.
		owner.lastPage = arg0;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		owner.indicatorView.startAnimation(animation);
	}
}
