/*
 * RelativeLayout subclass that can be built in code or inflated from layout XML; either
 * constructor then runs setupView.
 */
package com.raldenex.cutenews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NewsView extends RelativeLayout {

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public NewsView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {

    }
}
