/*
 * Stand-in for the bottom-bar library's BottomBar, which no package registry serves: only what
 * MainActivity uses. Its tabs are its child views; tapping one selects it and tells the listener
 * its id, and setting the listener tells it the current tab at once.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private int currentTab;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentTab) {
                        selectTab(position);
                    }
                }
            });
        }
        selectTab(currentTab);
    }

    public void setDefaultTabPosition(int position) {
        selectTab(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        selectTab(currentTab);
    }

    private void selectTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (listener != null && position < getChildCount()) {
            listener.onTabSelected(getChildAt(position).getId());
        }
    }
}
