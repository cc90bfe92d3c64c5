package com.syratia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// The design area: texts and stickers are added to it, and it is drawn to a bitmap for sharing.
public class FrameView extends FrameLayout {

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
