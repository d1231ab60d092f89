package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for textjustify-android's DocumentView, served nowhere here: a TextView that justifies.
 */
public class DocumentView extends TextView {

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }
}
