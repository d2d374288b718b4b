/*
 * A TextView that paints a solid vertical bar down its left edge in the text's default color and
 * moves the text right to clear it. Attributes read at construction set the bar width and an extra
 * gap, and both are added to the left padding once. After that, onDraw only paints the bar and
 * leaves text layout to the superclass.
 */
package com.telsario.reader.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telsario.reader.android.R;

public class HeadLayout extends TextView
{
  private int barWidth;
  private int extraPadding;

  public HeadLayout(Context context)
  {
    super(context);

    readAttributes(context, null);
  }

  public HeadLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    readAttributes(context, attrs);
  }

  public HeadLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs)
  {
	  final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadLayout);
	  
	  // Indices 0 and 1 follow the order of R.styleable.HeadLayout; when an attribute is absent
	  // the field keeps 0, so no bar or gap is added.
	  if (a.hasValue(0)) {
		  barWidth = a.getDimensionPixelOffset(0, 3); 
	  }

	  if (a.hasValue(1)) {
		  extraPadding = a.getDimensionPixelOffset(1, 10); 
	  }
    
    a.recycle();

    // Adds to whatever left padding already exists, e.g. 4px existing, bar 3 and gap 10 give 17px;
    // calling this again would add again.
    setPadding(getPaddingLeft() + barWidth + extraPadding,
    		getPaddingTop(), getPaddingRight(), getPaddingBottom());
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
	  Paint paint = new Paint ();
	  paint.setAntiAlias(true);
	  paint.setColor(getTextColors().getDefaultColor());
	  paint.setStyle(Paint.Style.FILL);
	  paint.setStrokeWidth(3);
	  
	  // The bar spans x 0 to barWidth over the full measured height and is drawn before
	  // super.onDraw, so the text paints over it.
	  canvas.drawRect(0, 0, barWidth, getMeasuredHeight(), paint);
	  super.onDraw(canvas);
  }
}
