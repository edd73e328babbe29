/*
 * Gson model of one page of history: meta holds the paging numbers and objects holds the entries.
 * The numbers are primitives and read 0 when missing, while the list and next stay null. Example:
 * limit 20, offset 40 and total_count 45 make the last page, holding entries 41 to 45.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the connection history and where it stands in the whole list.
 */
public class HistoryPageResponse {
    @SerializedName("meta")
    private PageModel mPageModel;
    @SerializedName("objects")
    private List<HistoryRemote> mObjects;

    public PageModel getPageModel() {
        return mPageModel;
    }

    public List<HistoryRemote> getObjects() {
        return mObjects;
    }

    /**
     * next is the next page's address, null on the last page.
     */
    public static class PageModel {
        @SerializedName("limit")
        private int mLimit;
        @SerializedName("offset")
        private int mOffset;
        @SerializedName("total_count")
        private int mTotalCount;
        @SerializedName("next")
        private String mNext;

        public int getLimit() {
            return mLimit;
        }

        public int getOffset() {
            return mOffset;
        }

        public int getTotalCount() {
            return mTotalCount;
        }

        public String getNext() {
            return mNext;
        }
    }
}
