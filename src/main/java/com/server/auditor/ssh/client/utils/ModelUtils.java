/*
 * Turns comma-separated id text into a list of Long, in the text's order.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads the id lists the database keeps as text.
 */
public final class ModelUtils {

    private ModelUtils() {
    }

    /**
     * "3,1,2" gives [3, 1, 2]; null or empty text gives an empty list.
     */
    public static ArrayList<Long> toIdList(String ids) {
        ArrayList<Long> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                // Parts are trimmed, so "3, 1" works; an empty or non-numeric part, as in "1,,2",
                // makes parseLong throw NumberFormatException.
                list.add(Long.parseLong(id.trim()));
            }
        }
        return list;
    }
}
