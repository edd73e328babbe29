/*
 * Immutable description of one slide in the plans pager. It holds the slide's text, its icon and a
 * set of colour values for parts of the screen. It also records whether the status bar should be
 * light, the fragment class to show and a callback. Equality, hashing and the string form cover
 * all twelve fields, so two slides built from the same arguments compare equal and hash alike.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PlanSlide {
    private final int backgroundColor;
    private final int bottomBackgroundColor;
    private final int bottomShadowColor;
    private final int contentBackgroundColor;
    /**
     * A class rather than an instance, so the consumer decides when to create the fragment.
     */
    private final Class<? extends Fragment> fragmentClass;
    /**
     * Zero-argument callback returning Unit. It is stored as given and handed out by getFunction0,
     * but never invoked here.
     */
    private final Function0<Unit> function0;
    private final int icon;
    private final boolean isStatusBarLight;
    private final int shadowColor;
    private final String text;
    private final int textColor;
    private final int titleColor;

    /**
     * Throws at once, through Intrinsics, if text, fragmentClass or function is null. The int and
     * boolean fields accept any value, including zero.
     */
    public PlanSlide(String text, int icon, int textColor, int backgroundColor, int shadowColor, int titleColor, int contentBackgroundColor, int bottomBackgroundColor, int bottomShadowColor, boolean isStatusBarLight, Class<? extends Fragment> fragmentClass, Function0<Unit> function) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(fragmentClass, "fragmentClass");
        Intrinsics.checkParameterIsNotNull(function, "function0");
        this.text = text;
        this.icon = icon;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.shadowColor = shadowColor;
        this.titleColor = titleColor;
        this.contentBackgroundColor = contentBackgroundColor;
        this.bottomBackgroundColor = bottomBackgroundColor;
        this.bottomShadowColor = bottomShadowColor;
        this.isStatusBarLight = isStatusBarLight;
        this.fragmentClass = fragmentClass;
        this.function0 = function;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getBottomBackgroundColor() {
        return this.bottomBackgroundColor;
    }

    public final int getBottomShadowColor() {
        return this.bottomShadowColor;
    }

    public final int getContentBackgroundColor() {
        return this.contentBackgroundColor;
    }

    /**
     * Returns the class itself; instantiating it is left to the caller.
     */
    public final Class<? extends Fragment> getFragmentClass() {
        return this.fragmentClass;
    }

    public final Function0<Unit> getFunction0() {
        return this.function0;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

    public final String getText() {
        return this.text;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getTitleColor() {
        return this.titleColor;
    }

    public final boolean isStatusBarLight() {
        return this.isStatusBarLight;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PlanSlide) {
                PlanSlide planSlide = (PlanSlide) obj;
                // Fields are compared in declaration order and the first mismatch returns false.
                // text, fragmentClass and function0 use null-safe equals, and the rest use ==.
                if (Intrinsics.areEqual(this.text, planSlide.text)) {
                    if (this.icon == planSlide.icon) {
                        if (this.textColor == planSlide.textColor) {
                            if (this.backgroundColor == planSlide.backgroundColor) {
                                if (this.shadowColor == planSlide.shadowColor) {
                                    if (this.titleColor == planSlide.titleColor) {
                                        if (this.contentBackgroundColor == planSlide.contentBackgroundColor) {
                                            if (this.bottomBackgroundColor == planSlide.bottomBackgroundColor) {
                                                if (this.bottomShadowColor == planSlide.bottomShadowColor) {
                                                    if (this.isStatusBarLight == planSlide.isStatusBarLight) {
                                                        // function0 is compared with its own equals, so two
                                                        // separately created callbacks may make otherwise
                                                        // identical slides unequal.
                                                        if (Intrinsics.areEqual(this.fragmentClass, planSlide.fragmentClass) && Intrinsics.areEqual(this.function0, planSlide.function0)) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.text;
        // A 31-multiplier chain over every field in declaration order, with the boolean counted as
        // 1 or 0; int overflow simply wraps. Example: text hash 2 and icon 5 start the chain at (2
        // * 31 + 5) * 31 = 2077 before textColor is added.
        int hashCode = (((((((((((((((((((str != null ? str.hashCode() : 0) * 31) + this.icon) * 31) + this.textColor) * 31) + this.backgroundColor) * 31) + this.shadowColor) * 31) + this.titleColor) * 31) + this.contentBackgroundColor) * 31) + this.bottomBackgroundColor) * 31) + this.bottomShadowColor) * 31) + (this.isStatusBarLight ? 1 : 0)) * 31;
        Class<? extends Fragment> cls = this.fragmentClass;
        int hashCode2 = (hashCode + (cls != null ? cls.hashCode() : 0)) * 31;
        Function0<Unit> function = this.function0;
        return hashCode2 + (function != null ? function.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists every field with its name, in declaration order.
        return "TermiusTrialExpiredPageModel(text=" + this.text + ", icon=" + this.icon + ", textColor=" + this.textColor + ", backgroundColor=" + this.backgroundColor + ", shadowColor=" + this.shadowColor + ", titleColor=" + this.titleColor + ", contentBackgroundColor=" + this.contentBackgroundColor + ", bottomBackgroundColor=" + this.bottomBackgroundColor + ", bottomShadowColor=" + this.bottomShadowColor + ", isStatusBarLight=" + this.isStatusBarLight + ", fragmentClass=" + this.fragmentClass + ", function0=" + this.function0 + ")";
    }
}
