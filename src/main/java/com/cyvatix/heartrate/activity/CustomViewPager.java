package com.cyvatix.heartrate.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; pages can still be changed with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false turns swiping off, true turns it back on.
     */
    public void setScanScroll(boolean isCanScroll) {
        // The flag is read on every touch, so a change takes effect from the next event.
        this.isCanScroll = isCanScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Disabled, the pager neither consumes the touch nor passes it to ViewPager, so no drag
        // starts.
        return isCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the page's children while swiping is off.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }
}
