/*
 * A horizontal progress bar that shows a zxcvbn password strength score.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nulabinc.zxcvbn.Strength;

/**
 * A bar filled by a password's strength score (0 to 4).
 */
public class PasswordStrengthBar extends ProgressBar {

    public PasswordStrengthBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute makes this a filled track rather than a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // A max of 4 matches the top score, so a score of 2 fills half the bar.
        setMax(4);
    }

    public void setStrength(Strength strength) {
        // A null strength empties the bar.
        setProgress(strength == null ? 0 : strength.getScore());
    }
}
