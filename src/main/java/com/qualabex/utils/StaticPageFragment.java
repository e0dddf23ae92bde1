package com.qualabex.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualabex.R;

/**
 * A drawer page that shows one string resource; each page is a subclass naming its string.
 */
public abstract class StaticPageFragment extends Fragment {

    private final int textId;

    protected StaticPageFragment(int textId) {
        this.textId = textId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.static_page, container, false);
        view.setText(textId);
        return view;
    }
}
