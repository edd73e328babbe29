/*
 * A generic list picker. create puts the title, labeler, items and callback on a fresh fragment,
 * with the items and callback going to the base class through its setters. The base class builds
 * the list through createAdapter, whose rows show each item only through the labeler. This lets
 * the same picker list groups, tags or plain strings.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.picker.ListPickerFragment;

import java.util.List;

/**
 * The pickers of the editor widgets (a parent group, a tag, a colour scheme): a list of items
 * shown by their labels, over the editor in the main screen's content frame.
 */
public class EditorPickerFragment<T> extends ListPickerFragment<T> {

    /**
     * Turns an item into its row text. Because every row goes through it, a null item can be
     * listed as long as the labeler handles null, as the group picker's "no group" entry does.
     */
    public interface Labeler<T> {
        String labelOf(T item);
    }

    private int titleRes;
    private Labeler<T> labeler;

    /**
     * All four settings are given at once, so a picker is never built without a title or a
     * labeler.
     */
    public static <T> EditorPickerFragment<T> create(int titleRes, List<T> items, Labeler<T> labeler,
                                                     ItemCallback<T> callback) {
        EditorPickerFragment<T> picker = new EditorPickerFragment<>();
        picker.titleRes = titleRes;
        picker.labeler = labeler;
        picker.setItems(items);
        picker.setCallback(callback);
        return picker;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // items is the list passed to setItems. getView is overridden, so the adapter's default
        // toString text is never used.
        return new ArrayAdapter<T>(requireContext(), R.layout.simple_list_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused and only its text changes. The cast needs the layout's
                // root to be a TextView.
                TextView view = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false));
                view.setText(labeler.labelOf(getItem(position)));
                return view;
            }
        };
    }

    @Override
    public int getTitleRes() {
        // Returns the string resource given to create.
        return titleRes;
    }
}
