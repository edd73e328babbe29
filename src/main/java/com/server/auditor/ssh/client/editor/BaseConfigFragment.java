/*
 * Sets the save flow and lifecycle shared by config editors: save() runs the subclass's
 * onSaveClicked, then onSubmitDone. Emptiness checks and input watching go to hostname hooks that
 * do nothing by default. While started, the fragment listens on the app EventBus and shows or
 * hides its whole view on each EditorVisibilityEvent.
 */
package com.server.auditor.ssh.client.editor;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.EditorVisibilityEvent;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the host, group and local-terminal editors: saving goes to onSaveClicked, the save icon
 * is dimmed while the hostname is empty, the form scrolls, and the editor hides while a picker
 * covers it.
 */
public abstract class BaseConfigFragment extends BaseSaveEditorFragment {

    @Override
    protected void save() {
        onSaveClicked();
        onSubmitDone();
    }

    @Override
    public boolean isDataEmpty() {
        return isHostnameEmpty();
    }

    @Override
    public void watchInput() {
        addHostnameWatcher();
    }

    protected void onSaveClicked() {
    }

    /**
     * Editors without a hostname are never empty.
     */
    public boolean isHostnameEmpty() {
        return false;
    }

    public void addHostnameWatcher() {
    }

    /**
     * Whether the editor takes a shell path typed by the user.
     */
    public boolean isCustomPathAllowed() {
        return true;
    }

    /**
     * Called after onSaveClicked.
     */
    public void onSubmitDone() {
    }

    protected View wrapContent(View content) {
        return wrapWithLayout(content, R.layout.editor_scroll_layout, R.dimen.editor_content_top_margin);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits visibility events to the time the
        // fragment is started; a stopped editor keeps whatever visibility it last got.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditorVisibilityEvent(EditorVisibilityEvent event) {
        View view = getView();
        // There is no view before it is created or after it is destroyed, so such events are
        // dropped.
        if (view != null) {
            view.setVisibility(event.visible ? View.VISIBLE : View.GONE);
        }
    }
}
