/*
 * Base activity that applies the stored theme before super.onCreate and then makes the status bar
 * transparent, with content laid out under it. On Android M and later it draws the system bar
 * background in transparent color and turns on light status-bar icons when the theme id is 0;
 * below M it falls back to the translucent-status window flag. StatusBarHelper also offers
 * applyDecorFlags, which picks the light-icon flag either from a theme id or from the luminance of
 * a given color.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public abstract class TransparentStatusBarActivity
        extends AppCompatActivity {
    /**
     * Returns the stored theme id, which the light-icon rule compares with 0.
     */
    // The layout a screen shows; a screen that sets its own returns its id.
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called twice in onCreate, once for the theme and once for the status bar, so an override
     * should return the same value both times.
     */
    protected int getThemeStatusColor() {
        return AppPreferences.getInstance().getThemeId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which creates the window and may inflate
        // views.
        ThemeUtils.applyTheme(this, getThemeStatusColor());
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window and its decor view exist.
        StatusBarHelper.applyStatusBarStyle(companion, this, getThemeStatusColor());
    }

    public static final StatusBarHelper companion = new StatusBarHelper();

    public static final class StatusBarHelper {
        private StatusBarHelper() {}

        public static final void applyStatusBarStyle(StatusBarHelper instance,
                                                     AppCompatActivity activity,
                                                     int statusColor) {
            instance.applyTransparentBar(activity, statusColor);
        }

        private final void applyTransparentBar(AppCompatActivity activity,
                                               int statusColor) {
            int lightBarFlag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                // Lets the window draw the status bar background itself, so setStatusBarColor
                // takes effect.
                setWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true);
                Window window1 = activity.getWindow();
                // The translucent flag is cleared because with it set the status bar color would
                // not be used.
                setWindowFlag(window1, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                Window window2 = activity.getWindow();
                window2.setStatusBarColor(Color.TRANSPARENT);
                Window window3 = activity.getWindow();
                View decorView = window3.getDecorView();
                lightBarFlag = lightBarFlagForTheme(statusColor);
                // Lays content out behind the status bar; this call replaces any earlier system UI
                // flags on the decor view.
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | lightBarFlag
                );
            } else {
                Window window = activity.getWindow();
                // Before M there are no light status-bar icons, so a translucent bar is used
                // instead of a transparent color.
                setWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, false);
                Window window1 = activity.getWindow();
                setWindowFlag(window1, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
            }
        }

        /**
         * Changes only the given bits in the window's flags; setAttributes is needed for the
         * change to apply.
         */
        private final void setWindowFlag(Window window, int bits, boolean on) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }

        private final int lightBarFlagForTheme(int statusColor) {
            int lightBarFlag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Theme id 0 gets the light-status-bar flag, which draws dark icons.
                if (statusColor == 0) {
                    lightBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            return lightBarFlag;
        }

        private final int lightBarFlagForContrast(int statusColor) {
            int lightBarFlag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // For white, luminance 1 makes isLightColor false and the flag is set; black gives
                // luminance 0, isLightColor true and no flag.
                if (!isLightColor(statusColor)) {
                    lightBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            return lightBarFlag;
        }

        // True when the color's luminance is at most one half
        private final boolean isLightColor(int color) {
            return 1.0F - ColorUtils.calculateLuminance(color) >= 0.5;
        }

        /**
         * forTheme picks the input: themeColor is used only when it is true, userColor only when
         * it is false.
         */
        public final void applyDecorFlags(AppCompatActivity activity,
                                          int themeColor,
                                          boolean forTheme,
                                          int userColor) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();

            int lightBarFlag;
            if (forTheme) {
                lightBarFlag = lightBarFlagForTheme(themeColor);
            } else {
                lightBarFlag = lightBarFlagForContrast(userColor);
            }
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | lightBarFlag
            );
        }

    }
}
