/*
 * Loads an image from an ImageSource into a plain ImageView on a background thread. The
 * convenience setters wrap a URL or contact id in a source and pass it to startLoad. startLoad
 * optionally shows a loading resource, cancels the view's earlier LoadTask and queues a new one on
 * a pool shared across instances. An ImageLoadListener tied to this view receives the result, with
 * the fallback resource and the callback.
 */
package com.loopj.android.myimage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView
{
  /**
   * Shared by every SmartImageView, so at most four loads run at once and the rest queue.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(4);

  /**
   * The latest load for this view, kept so that a later startLoad can cancel it.
   */
  private LoadTask loadTask;

  public SmartImageView(Context context)
  {
    super(context);
  }

  public SmartImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SmartImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setImageWithPlaceholder(ImageSource source, Integer placeholderResource)
  {
    // Passing the placeholder twice makes it both the image shown while loading and the fallback.
    startLoad(source, placeholderResource, placeholderResource, null);
  }

  public void startLoad(ImageSource source, Integer fallbackResource, Integer loadingResource, LoadCallback callback)
  {
    if (loadingResource != null)
      setImageResource(loadingResource.intValue());
    // Cancelling first means that, after this call, this view only tracks the new request.
    if (this.loadTask != null)
    {
      this.loadTask.cancel();
      this.loadTask = null;
    }
    this.loadTask = new LoadTask(getContext(), source);
    this.loadTask.setListener(new ImageLoadListener(this, fallbackResource ,callback));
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
    // Null resources leave the current image in place during the load and give the listener no
    // fallback.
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
