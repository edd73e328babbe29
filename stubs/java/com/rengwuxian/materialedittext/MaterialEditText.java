package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the MaterialEditText library (com.rengwuxian.materialedittext), which can't be had
 * (its dependencies are not served): a plain AppCompatEditText. The app's files call only the
 * EditText members they inherit from it, and the label and underline setters below; the error is
 * shown with EditText's own setError.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The floating label shows as the hint.
    public void setFloatingLabelText(CharSequence text) {
        // Unlike MaterialEditText, which keeps the hint and shows this label above typed text,
        // this stub replaces the hint.
        setHint(text);
    }

    // The plain field always draws its underline.
    public void setHideUnderline(boolean hide) {
    }
}
