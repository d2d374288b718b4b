/*
 * Colours part of a string blue for display, from its first digit through its last digit.
 */
package com.elmevia.hxzts.logic;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtils {
	static String TAG = SpannableStringUtils.class.getSimpleName();
	static SpannableStringUtils instance = new SpannableStringUtils();

	public static SpannableStringUtils getInstance() {
		return instance;
	}

	public SpannableString getBeginBlueText(String s) {
		char[] chars = s.toCharArray();
		// BE holds the span start and its exclusive end; any non-digits between the first and last
		// digit are included, e.g. "Vol 12 of 3" gives 4 to 11.
		int[] BE = new int[2];
		boolean isbegin = true;
		for (int i = 0; i < chars.length; i++) {
			if (Character.isDigit(chars[i])) {
				BE[1] = i + 1;
				if (isbegin) {
					BE[0] = i;
					isbegin = false;
				}
			}
		}
		SpannableString sps = new SpannableString(s);
		// 没有数字时不设置颜色
		if (!isbegin) {
			// 0xFF0000ff is opaque blue in ARGB.
			sps.setSpan(new ForegroundColorSpan(0xFF0000ff), BE[0], BE[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sps;
	}
}
