/*
 * Builds the share picker in code: a vertical LinearLayout of three buttons that all share one
 * click listener, which tells them apart by tag.
 */
package com.lk.share.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The share picker shown at the bottom of the screen: WeChat, QQ and cancel, told apart by their
 * view tags.
 */
public class SelectPopupWindow extends PopupWindow {

    public SelectPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Buttons stack in the order they are added, so WeChat is on top and cancel at the bottom.
        addItem(activity, layout, "微信", "fp_linear_sharetoWeixin", itemsOnClick);
        addItem(activity, layout, "QQ", "fp_linear_sharetoQQ", itemsOnClick);
        addItem(activity, layout, "取消", "fp_linear_cancel", itemsOnClick);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key focus, so the back key can dismiss it.
        setFocusable(true);
    }

    private void addItem(Activity activity, LinearLayout layout, String label, String tag,
                         View.OnClickListener itemsOnClick) {
        Button button = new Button(activity);
        button.setText(label);
        // The listener receives the clicked view, and the tag is what distinguishes the three; the
        // tests find the buttons by it with findViewWithTag.
        button.setTag(tag);
        button.setOnClickListener(itemsOnClick);
        layout.addView(button);
    }
}
