/*
 * Inflates the view_title layout into itself and keeps the four child views it looks up by id;
 * every setter only changes text, icon, visibility or click handling of those views. By default
 * the left view finishes the hosting Activity, and setLeftOnClickListener replaces that handler.
 * The two right-side setters exclude each other: each hides the other's view before showing its
 * own.
 */
package cn.zalvivio.smart.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvivio.smart.R;

/**
 * The title bar of the app's screens: back on the left (closes the screen unless set), the title,
 * and an optional icon or text on the right.
 */
public class TitleView extends RelativeLayout {
    private final ImageView mLeft;
    private final TextView mTitle;
    private final ImageView mRightImage;
    private final TextView mRightText;

    public TitleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title, this);
        mLeft = (ImageView) findViewById(R.id.title_left);
        mTitle = (TextView) findViewById(R.id.title_text);
        mRightImage = (ImageView) findViewById(R.id.title_right_image);
        mRightText = (TextView) findViewById(R.id.title_right_text);
        mLeft.setOnClickListener(v -> {
            // With a context that is not an Activity, the default left click does nothing.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    /**
     * Replaces the default finish handler for the left view.
     */
    public void setLeftOnClickListener(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener, int iconResId) {
        // Hiding the text first leaves only the icon on the right.
        mRightText.setVisibility(View.GONE);
        mRightImage.setImageResource(iconResId);
        mRightImage.setVisibility(View.VISIBLE);
        mRightImage.setOnClickListener(listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        // Hiding the icon first leaves only the text on the right.
        mRightImage.setVisibility(View.GONE);
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setOnClickListener(listener);
    }
}
