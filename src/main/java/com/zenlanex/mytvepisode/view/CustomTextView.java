package com.zenlanex.mytvepisode.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's regular font (assets/fonts/OpenSans-Regular.ttf). Code may still set
 * another typeface afterwards.
 */
public class CustomTextView extends AppCompatTextView {

    private static Typeface sTypeface;

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The font is loaded from the assets once and shared by every instance.
     */
    private void init(Context context) {
        if (sTypeface == null)
            sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        setTypeface(sTypeface);
    }
}
