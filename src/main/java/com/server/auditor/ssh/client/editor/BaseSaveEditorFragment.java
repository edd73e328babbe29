/*
 * Gives editor screens a save action in the options menu. The save icon is dimmed to half alpha
 * while isDataEmpty reports true, tapping it calls save, and watchInput runs once the view exists
 * so subclasses can attach listeners that refresh the menu. An EditorVisibilityEvent with false is
 * posted when the view is built, and one with true when it is torn down.
 */
package com.server.auditor.ssh.client.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.EditorVisibilityEvent;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public abstract class BaseSaveEditorFragment extends BaseFragment {
    protected abstract void save();

    public abstract boolean isDataEmpty();

    public abstract void watchInput();

    private void updateSaveIconAlpha(MenuItem item) {
        // Only the icon's alpha changes and the item stays enabled, so save still runs on empty
        // data and must do its own validation.
        if (isDataEmpty()) {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        } else {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and no save item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.editor_menu, menu);
        MenuItem item = menu.findItem(R.id.save);
        updateSaveIconAlpha(item);
        ThemeUtils.tintMenuIcons(menu, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new EditorVisibilityEvent(false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().post(new EditorVisibilityEvent(true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            save();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        watchInput();
    }
}
