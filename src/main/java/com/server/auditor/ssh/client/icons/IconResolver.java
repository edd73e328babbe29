/*
 * Wraps one drawable resource id and loads it on demand. Groups use the two shared instances,
 * while forOsType builds a new resolver on each call.
 */
package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.os.OsModelType;

/**
 * The icon of a list row: a host's by the system it runs, a group's by whether it is shared.
 */
public final class IconResolver {

    /**
     * Sharing these is possible because a resolver holds nothing but its id.
     */
    public static final IconResolver regularIcon = new IconResolver(R.drawable.ic_group);
    public static final IconResolver sharedIcon = new IconResolver(R.drawable.ic_group_shared);

    private final int drawableRes;

    private IconResolver(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public static IconResolver forOsType(OsModelType osModelType) {
        // Only android gets its own icon; none and every other type fall back to the generic host
        // icon.
        return new IconResolver(osModelType == OsModelType.android ? R.drawable.ic_os_android : R.drawable.ic_host);
    }

    public Drawable getDrawable(Context context) {
        // AppCompatResources also inflates vector drawables on older platform versions.
        return AppCompatResources.getDrawable(context, drawableRes);
    }
}
