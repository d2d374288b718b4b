/*
 * A TextView that paints a page of prepared text lines itself. The constructor converts the text
 * size from sp and the line spacing from dp to pixels, and sets up one shared Paint. It also
 * derives the content area and how many lines fit on a page. onDraw fills the background, then
 * draws every line in the vector at a fixed step down the page before the superclass draws.
 */
package com.telsario.reader.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.telsario.reader.android.util.AppUtils;

import java.util.Iterator;
import java.util.Vector;

public class ReadTextView extends TextView {

	private int textSize = 24;
	private int lineSpacing = 10;
	private int backgroundColor = 0x000000;
	private int textColor = 0xff000000;
	private int marginX = 30;
	private int marginTop = 10;
	private Bitmap background = null;
	private Vector lines = null;

	private Paint paint;

	private int width;
	private int height;

	private Context context;
	private Activity activity;
	private float contentWidth;
	private float contentHeight;
	private int linesPerPage;

	public ReadTextView(Context con, Activity activity, int width, int height,
			Vector lines, int textColor, int marginX, int textSize, int lineSpacing) {
		super(con);
		this.context = con;
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setTextAlign(Paint.Align.LEFT);
		this.textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, activity.getResources()
						.getDisplayMetrics());
		// A non-positive spacing falls back to 10 dp before it is converted.
		if(lineSpacing<=0){
			lineSpacing = 10;
		}
		this.lineSpacing = AppUtils.dipToPx(activity, lineSpacing);
		this.lines = lines;
		this.paint.setTextSize(this.textSize);
		this.textColor=textColor;
		// textColor is a color resource id resolved through the resources; the field keeps the raw
		// id, not the color.
		this.paint.setColor(con.getResources().getColor(textColor)); 
		// The top margin is doubled to cover top and bottom and converted from dp, while marginX
		// is used as plain pixels.
		this.contentHeight = this.height - (AppUtils.dipToPx(activity, this.marginTop) * 2);
		
		this.contentWidth = this.width - this.marginX * 2;
		// e.g. contentHeight 800, textSize 48 and lineSpacing 20 give 800 / 68 = 11.76, truncated
		// to 11 lines.
		this.linesPerPage = (int) (this.contentHeight / (this.textSize + this.lineSpacing));
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		if (lines != null && lines.size() > 0) {
			if (this.background == null) {
				canvas.drawColor(this.backgroundColor);
			} else {
				canvas.drawBitmap(this.background, 0, 0, null);
			}
			float y = this.marginTop;
			for (Iterator it = lines.iterator(); it.hasNext();) {
				// y advances before each draw, so the first baseline sits at 10 + 48 + 20 = 78
				// with those sizes; every element must be a String or the cast throws, and all
				// elements are drawn, not just linesPerPage.
				y += this.textSize + this.lineSpacing;
				canvas.drawText((String) it.next(), this.marginX, y,
						this.paint);
			}
		}
		super.onDraw(canvas);
	}

}
