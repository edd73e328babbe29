/*
 * Outgoing feedback about a trial, sent as a reason chosen from a fixed enum, a notify flag and
 * free text under their JSON keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrialFeedback {

    public enum Reasons {
        not_enough,
        expensive,
        payment_model,
        subscribe_later,
        other;

        /**
         * Returns name(), so each reason prints exactly as declared, for example subscribe_later.
         */
        @Override
        public String toString() {
            return name();
        }
    }

    @Expose
    @SerializedName("reason")
    private Reasons mReason;
    @Expose
    @SerializedName("notify")
    private Boolean mNotify;
    @Expose
    @SerializedName("feedback")
    private String mFeedback;

    public TrialFeedback(Reasons reason, boolean notify, String feedback) {

        mReason = reason;
        // The primitive argument is boxed into the Boolean field, so the flag is never null for
        // objects built here.
        mNotify = notify;
        mFeedback = feedback;
    }
}
