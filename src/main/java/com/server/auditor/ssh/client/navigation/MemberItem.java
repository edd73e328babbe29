/*
 * Mutable pair of an email and a failed flag describing one invitee, with equality and hashing
 * over both fields.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MemberItem {
    private String email;
    private boolean isFailed;

    public MemberItem(boolean isFailed, String email) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        this.isFailed = isFailed;
        this.email = email;
    }

    public final String getEmail() {
        return this.email;
    }

    public final boolean isFailed() {
        return this.isFailed;
    }

    /**
     * Mask constructor: bit 1 replaces isFailed with false and bit 2 replaces email with the empty
     * string, so the argument for a set bit is ignored.
     */
    public MemberItem(boolean isFailed, String email, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : isFailed, (mask & 2) != 0 ? "" : email);
    }

    public final void setEmail(String email) {
        Intrinsics.checkParameterIsNotNull(email, "<set-?>");
        this.email = email;
    }

    public final void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    /**
     * Passes mask 3, which sets both bits, so this yields isFailed false and the empty email; the
     * null argument is never used.
     */
    public MemberItem() {
        this(false, null, 3, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MemberItem) {
                MemberItem memberItem = (MemberItem) obj;
                // Equality and hash depend on mutable fields, so changing an item while it sits in
                // a hash-based set or map makes it unfindable there.
                if (this.isFailed == memberItem.isFailed && Intrinsics.areEqual(this.email, memberItem.email)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int failedHash = 0;
        if (this.isFailed) {
            failedHash = 1;
        }
        // Example: isFailed true with email "a" gives 1 * 31 + 97 = 128.
        return failedHash * 31 + (this.email != null ? this.email.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MemberItem(isFailed=" + this.isFailed + ", email=" + this.email + ")";
    }
}
