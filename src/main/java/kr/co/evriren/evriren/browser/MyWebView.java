/*
 * Extends WebView so that an injected GestureDetector can look at touch events before the WebView
 * does. The stored setting "GestureUI" is read again on every touch, so switching it takes effect
 * without rebuilding the view. The three constructors only forward to WebView and keep the Context
 * that is used for that lookup.
 */
package kr.co.evriren.evriren.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import kr.co.evriren.evriren.Util.AppHelper;

public class MyWebView extends WebView {
    private GestureDetector gestureDetector;
    private Context context;
    public MyWebView(Context context) {
        super(context);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the setting is not exactly "Y", which includes null, the detector is bypassed. In
        // that case it may still be unset.
        if ("Y".equals(AppHelper.getMyData(this.context,"GestureUI"))) {
            // The || short-circuits. If the detector reports the event as consumed, the WebView's
            // own handling (scrolling, taps) never sees that event. While the setting is "Y",
            // setGestureDetector must already have been called, or gestureDetector is null here.
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }


    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

}
