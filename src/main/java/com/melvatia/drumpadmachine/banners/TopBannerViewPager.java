/*
 * ViewPager that advances its banners every six seconds, bouncing back and forth between the first
 * and last page. It swaps in a FixedDurationScroller through reflection. setAdapter keeps every
 * page offscreen-alive, tracks user drags with a page-change listener, and starts the timer when
 * there is more than one page. Any touch or detaching from the window stops the timer, and only
 * setAdapter starts it again.
 */
package com.melvatia.drumpadmachine.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvatia.drumpadmachine.ui.FixedDurationScroller;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class TopBannerViewPager extends ViewPager {
  /**
   * This value is used both as the first delay and as the period between steps.
   */
  final int intervalMillis = 6000;
  private boolean isUserDragging = false;
  Timer autoScrollTimer = null;
  /**
   * The direction is reset to +1 at the first page and -1 at the last, so the starting value only
   * matters on a middle page.
   */
  int scrollDirection = -1;

  public TopBannerViewPager(Context context) {
    super(context);
    replaceScroller();
  }

  public TopBannerViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    replaceScroller();
  }

  private void stopAutoScroll() {
    if (autoScrollTimer != null) {
      // cancel stops any future runs, and purge clears tasks that were already cancelled.
      autoScrollTimer.purge();
      autoScrollTimer.cancel();
    }
  }

  private void startAutoScroll() {
    // The previous timer is cancelled first so that only one task is ever scheduling scrolls.
    stopAutoScroll();
    autoScrollTimer = new Timer();
    autoScrollTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // This runs on the timer's thread. It skips the step when there is no adapter, the user is
        // dragging, or there is a single page.
        if (null == getAdapter() || isUserDragging || getAdapter().getCount() <= 1) {
          return;
        }
        final int currentPosition = getCurrentItem();
        // With 3 pages: from 0 the direction becomes +1, giving 1 and then 2. At 2 it flips to -1,
        // giving 1 and then 0.
        if (currentPosition == 0) {
          scrollDirection = 1;
        } else if (currentPosition == getAdapter().getCount() - 1) {
          scrollDirection = -1;
        }
        int newPosition = scrollDirection + currentPosition;
        // Keeps the target from going below page 0.
        if (newPosition < 0) newPosition = 0;
        else if (currentPosition >= getAdapter().getCount()) newPosition = getAdapter().getCount() - 1;
        final int finalNewPosition = newPosition;
        // setCurrentItem touches the view, so it is posted to the UI thread instead of running on
        // the timer thread.
        post(() -> scrollToPage(finalNewPosition));
      }

      private void scrollToPage(int finalNewPosition) {
        setCurrentItem(finalNewPosition, true);
      }

    }, intervalMillis, intervalMillis);
  }

  // Swaps the pager's private scroller and interpolator fields through reflection
  private void replaceScroller() {
    // If either field is missing or cannot be accessed, the exception is swallowed and the pager
    // keeps its default scroller.
    try {
      Field scroller = ViewPager.class.getDeclaredField("mScroller");
      scroller.setAccessible(true);
      Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
      interpolator.setAccessible(true);

      // The pager's own interpolator is passed in, so the new scroller keeps the same easing
      // curve.
      FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(getContext(), (Interpolator) interpolator.get(this));
      scroller.set(this, fixedDurationScroller);
    } catch (NoSuchFieldException | IllegalAccessException e) {
    }
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    // Setting the offscreen limit to the page count keeps all pages attached. The adapter must be
    // non-null here.
    setOffscreenPageLimit(adapter.getCount());
    super.setAdapter(adapter);
    // Each call to setAdapter adds another listener, and each one updates the same isUserDragging
    // flag.
    addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        switch (state) {
          case ViewPager.SCROLL_STATE_DRAGGING:
            isUserDragging = true;
            break;
          case ViewPager.SCROLL_STATE_IDLE:
            isUserDragging = false;
            break;
        }
      }
    });
    // A single page never scrolls, so no timer is started for it.
    if (adapter.getCount() > 1) startAutoScroll();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch, even a tap, stops auto-scrolling before the event is dispatched.
    stopAutoScroll();
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onDetachedFromWindow() {
    // The timer is cancelled when the view is detached so it does not keep posting to a detached
    // view.
    stopAutoScroll();
    super.onDetachedFromWindow();
  }
}
