/*
 * Loads an image from an ImageSource off the UI thread into a circular image view. Each setter
 * builds a source and calls startLoad, which may show a loading resource, cancels this view's
 * previous LoadTask and queues a new one on a pool shared by all instances. A CircleLoadListener
 * bound to this view gets the result, along with the fallback resource and the callback.
 */
package com.loopj.android.myimage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartCircleImageView extends CircleImageView
{
  /**
   * Static, so every instance of this class shares four worker threads; further loads wait in the
   * pool's queue.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(4);

  /**
   * Holds the most recent load started for this view, so the next startLoad can cancel it.
   */
  private LoadTask loadTask;

  public SmartCircleImageView(Context context)
  {
    super(context);
  }

  public SmartCircleImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SmartCircleImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setImageWithPlaceholder(ImageSource source, Integer placeholderResource)
  {
    // One resource serves as both the loading image and the fallback, with no callback.
    startLoad(source, placeholderResource, placeholderResource, null);
  }

  public void startLoad(ImageSource source, Integer fallbackResource, Integer loadingResource, LoadCallback callback)
  {
    if (loadingResource != null)
      setImageResource(loadingResource.intValue());
    // The old task is cancelled before the field is overwritten, because once it is replaced this
    // view holds no reference to the earlier load.
    if (this.loadTask != null)
    {
      this.loadTask.cancel();
      this.loadTask = null;
    }
    this.loadTask = new LoadTask(getContext(), source);
    this.loadTask.setListener(new CircleLoadListener(this, fallbackResource ,callback));
    executor.execute(this.loadTask);
  }

  public void setImageUrlWithPlaceholder(String url, Integer placeholderResource)
  {
    UrlImageSource urlImageSource = new UrlImageSource(url);
    setImageWithPlaceholder(urlImageSource, placeholderResource);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }

  public void setImage(ImageSource source)
  {
    // With all nulls, the current image stays up while loading, and the listener gets neither a
    // fallback nor a callback.
    startLoad(source, null, null, null);
  }

  public void setImageContact(long contactId)
  {
    setImage(new ContactImageSource(contactId));
  }

  public void setImageUrl(String url)
  {
    setImage(new UrlImageSource(url));
  }
}
