/*
 * Base picker that shows a list of T in a ListView inside a dialog layout and places itself in the
 * content frame through a back-stack transaction, so dismissing it pops that entry. Subclasses
 * supply the adapter, usually backed by the shared items list, which setItems refills in place and
 * then notifies the adapter. An EditorVisibilityEvent with false is posted when the view is
 * created and with true when it is destroyed. A callback must be set before the user taps an item.
 */
package com.server.auditor.ssh.client.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.HostEditorContract;
import com.server.auditor.ssh.client.ui.EditorVisibilityEvent;
import com.server.auditor.ssh.client.ui.dialogs.BaseDialogFragment;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPickerFragment<T> extends BaseDialogFragment implements HostEditorContract {

    /**
     * Final and refilled in place, so adapters built on this list keep seeing current contents.
     */
    protected final List<T> items = new ArrayList<>();
    private ListView listView;
    private BaseAdapter adapter;
    private ViewGroup additionalPanel;
    protected ItemCallback<T> callback;

    protected abstract BaseAdapter createAdapter();

    private ListView findListView(View v) {
        ListView lv = (ListView) v.findViewById(R.id.listViewWithItems);
        TextView emptyTV = (TextView) v.findViewById(R.id.emptyView);
        lv.setDividerHeight(0);
        return lv;
    }

    /**
     * Clears first, so passing this same list empties it; callers pass a copy.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calling this also makes the panel visible; it stays hidden otherwise.
     */
    protected ViewGroup getAdditionalPanel() {
        additionalPanel.setVisibility(View.VISIBLE);
        return additionalPanel;
    }

    protected ListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = View.inflate(getActivity(), R.layout.manager_dialog, null);
        additionalPanel = (ViewGroup) dialogView.findViewById(R.id.additional_panel_frame);
        listView = findListView(dialogView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Default behaviour reports the tapped item and closes the picker; subclasses may replace
        // this listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T item = (T) adapter.getItem(position);
                callback.onItemPicked(item);
                dismiss(getFragmentManager());
            }
        });
        // Announces that the editor is hidden while the picker is shown; onDestroyView announces
        // it again visible.
        EventBus.getInstance().post(new EditorVisibilityEvent(false));
        return setupDialogView(dialogView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().post(new EditorVisibilityEvent(true));
    }

    /**
     * Shown by replacing the content frame, not as a floating dialog, so the back key returns to
     * the previous screen.
     */
    public void show(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, this);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setCallback(ItemCallback<T> callback) {
        this.callback = callback;
    }

    public void dismiss(FragmentManager fm) {
        // Pops the top back-stack entry, which is this picker only when it was the last one shown.
        fm.popBackStack();
    }

    public static interface ItemCallback<T> {
        public void onItemPicked(T item);
    }
}
