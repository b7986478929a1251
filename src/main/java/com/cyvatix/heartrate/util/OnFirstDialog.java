/*
 * A first-launch agreement dialog whose texts and listener are set through chained setters before
 * it is shown, since onCreate reads them once when building the views. An empty title or message
 * hides that view, empty button text keeps the layout's own text, and setSingle(true) hides the
 * negative button. Clicks on either button or either agreement link all go to one
 * OnClickBottomListener.
 */
package com.cyvatix.heartrate.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvatix.heartrate.R;

/**
 * 首次启动协议弹窗: title, message, links to the user agreement and the privacy policy, and one
 * or two buttons. It cannot be cancelled: it closes only when the caller dismisses it.
 */
public class OnFirstDialog extends Dialog {

    private String title;
    private String message;
    private String positive;
    private String negtive;
    private boolean isSingle = false;

    private OnClickBottomListener onClickBottomListener;

    public OnFirstDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as a window feature must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_first);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(R.id.first_title);
        TextView messageView = findViewById(R.id.first_message);
        Button positiveButton = findViewById(R.id.first_positive);
        Button negtiveButton = findViewById(R.id.first_negtive);

        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(positive)) {
            positiveButton.setText(positive);
        }
        if (!TextUtils.isEmpty(negtive)) {
            negtiveButton.setText(negtive);
        }
        // GONE rather than INVISIBLE, so the hidden button takes no space and the positive button
        // stands alone.
        negtiveButton.setVisibility(isSingle ? View.GONE : View.VISIBLE);

        // With no listener set, clicks do nothing; the dialog stays open either way.
        positiveButton.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick();
            }
        });
        negtiveButton.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onNegtiveClick();
            }
        });
        // The two link views only forward to the listener; opening the pages is left to it.
        findViewById(R.id.first_user).setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onClickUser();
            }
        });
        findViewById(R.id.first_privacy).setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onClickWeb();
            }
        });
    }

    /**
     * Setters return this so the dialog can be built in one chain; this setTitle(String) stores
     * text for the title view, unlike Dialog.setTitle(CharSequence), which sets the window title.
     */
    public OnFirstDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public OnFirstDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public OnFirstDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public OnFirstDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    /**
     * true shows only the positive button.
     */
    public OnFirstDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public OnFirstDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * Every callback runs on the main thread, from a view click.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

        /** 用户协议 */
        void onClickUser();

        /** 隐私政策 */
        void onClickWeb();
    }
}
