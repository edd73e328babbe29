package com.server.auditor.ssh.client;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities that put a screen's layout into a content frame.
 */
public abstract class SshBaseFragmentActivity extends AppCompatActivity {

    protected View rootContentView;
    protected ViewGroup contentFrame;

    // Shows the layout as the whole screen.
    protected void inflateContent(@LayoutRes int layoutResourceId) {
        setContentView(layoutResourceId);
        ViewGroup content = findViewById(android.R.id.content);
        attachContent(content, content);
    }

    // Keeps the screen's root view and the frame that holds its layout.
    protected void attachContent(View rootContentView, ViewGroup contentFrame) {
        this.rootContentView = rootContentView;
        this.contentFrame = contentFrame;
    }
}
