package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the DocumentView of textjustify-android, which no registry here serves: only what
 * the app calls (inflation from XML, setText), showing its text justified.
 */
public class DocumentView extends TextView {

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }
}
