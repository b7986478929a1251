/*
 * Stand-in for Android-AdvancedWebView (im.delight.android.webview.AdvancedWebView), which is not
 * served here. The app uses only what a plain android.webkit.WebView has (getSettings, loadUrl),
 * so this is a WebView that can be inflated from a layout.
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
