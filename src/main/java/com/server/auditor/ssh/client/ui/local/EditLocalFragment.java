/*
 * Opens the local shell editor on an existing connection. forConnection stores the connection in
 * the arguments, and onCreate loads it into the draft after the base setup.
 */
package com.server.auditor.ssh.client.ui.local;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.local.base.LocalConfigFragment;

public class EditLocalFragment extends CreateLocalFragment {

    public static Fragment forConnection(Connection connection){
        EditLocalFragment instance = new EditLocalFragment();
        LocalConfigFragment.attachConnection(instance, connection);
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Loading after super lets the connection's group replace the one the base looked up with
        // the absent group_id key.
        loadFromConnection ((Connection)getArguments().getParcelable("connection_bundle"));
    }

    @Override
    public int getTitleRes(){
        return R.string.edit_local;
    }
}
