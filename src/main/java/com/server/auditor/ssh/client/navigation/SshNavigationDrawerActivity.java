/*
 * Hosts the main screen. onCreate wires the bottom navigation, plus a back-stack listener that
 * adjusts the drawer lock, the bottom navigation and the toolbar title whenever an editor is
 * pushed over or popped from the content. The activity observes its own lifecycle, so the bottom
 * navigation's visibility is also refreshed on resume. Ctrl shortcuts go through HotkeyHandler,
 * which calls back through the HotkeyHost methods here, and toast messages arrive over the
 * EventBus while the activity is started.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.contracts.HostEditorContract;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsFragment;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.updater.ToolbarTitleUpdater;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.utils.EventBus;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The main screen: a drawer, the content frame with the bottom navigation under it, and the
 * keyboard shortcuts.
 */
public class SshNavigationDrawerActivity extends AppCompatActivity
        implements HotkeyHandler.HotkeyHost, LifecycleObserver {

    /**
     * toggleSidePanel reads this drawer's lock mode, so a drawer that is not unlocked ignores the
     * shortcut.
     */
    DrawerLayout drawerLayout;

    private BottomNavigationView bottomNavigationView;
    private final HotkeyHandler hotkeyHandler = new HotkeyHandler();
    private final NavigationListenerAdapter navigationListener = new NavigationListenerAdapter(new ListenerManager());

    /**
     * A message for the user, shown as a toast when posted on the bus.
     */
    public static class ToastEvent {
        public final String message;

        public ToastEvent(String message) {
            this.message = message;
        }
    }

    /**
     * Holds the listeners of the main screen's navigation.
     */
    public class ListenerManager {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_activity_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNavigationView = findViewById(R.id.nav_view_bottom);
        // The account item opens the account screen over the main screen.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.settings_nav_item) {
                startActivity(new Intent(this, UserProfileActivity.class));
                // Returning false leaves the selected item unchanged, since the profile opens as a
                // separate activity.
                return false;
            }
            // Any item other than Terminals is accepted as selected. Terminals defers to
            // openTerminals, which always returns false, so the current item stays selected.
            return item.getItemId() != R.id.terminals_nav_item || openTerminals();
        });
        // An editor over the content has no drawer and no bottom navigation.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // A count above zero means an editor is pushed. The lock is posted to the drawer's
            // message queue rather than applied directly, while unlocking at zero happens
            // immediately.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                drawerLayout.post(new DrawerLockRunnable(this));
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            // Both run on every back-stack change, on push and pop alike, so the bottom bar and
            // the title follow the editor.
            updateBottomNavigationViewVisibility();
            updateTitle();
        });
        // Registering this activity as its own lifecycle observer makes
        // updateBottomNavigationViewVisibility run on every resume, not only on back-stack
        // changes.
        getLifecycle().addObserver(this);
        // Runs only on a fresh start. After recreation the fragment manager restores the content
        // fragment, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HostsFragment()).commit();
        }
    }

    // The "Terminals" item opens the last session opened while any is open; the hosts stay shown.
    private boolean openTerminals() {
        if (AppStorage.getInstance().hasOpenTerminals()) {
            List<Integer> ids = SessionManager.getInstance().getSessionIds();
            SshTerminalActivity.open(this, ids.get(ids.size() - 1));
        }
        return false;
    }

    // An editor in the content frame names itself in the toolbar; the hosts list shows the app's name.
    private void updateTitle() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (shown instanceof HostEditorContract) {
            new ToolbarTitleUpdater(getSupportActionBar()).updateTitle((HostEditorContract) shown);
        } else {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so onToastEvent receives events only during
        // that span.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void updateBottomNavigationViewVisibility() {
        // Uses the same test as the back-stack listener: any back-stack entry means an editor
        // covers the content.
        boolean editorShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        bottomNavigationView.setVisibility(editorShown ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }

    // The sharing screen answers this activity, which started it; the hosts list reads the answer.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment list = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only request 777 is forwarded, and only when a fragment fills the content frame; that
        // fragment receives the same three arguments.
        if (requestCode == 777 && list != null) {
            list.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Shortcuts are Ctrl + key on a hardware keyboard, so that typing stays with the views.
        if (event.isCtrlPressed() && hotkeyHandler.handleKeyEvent(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void handleSlashHotkey() {
        View search = findView(R.id.search);
        if (search != null) {
            search.requestFocus();
        }
    }

    @Override
    public String getTerminalTitle() {
        return getString(R.string.terminals_tab);
    }

    @Override
    public String getTabTitle(int index) {
        Menu menu = bottomNavigationView.getMenu();
        // An index past the menu's items yields an empty string rather than throwing. Example: for
        // a menu of 3 items, index 2 gives the third title and index 3 gives "".
        return index < menu.size() ? String.valueOf(menu.getItem(index).getTitle()) : "";
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public String getHotkeyString(int resId) {
        return getString(resId);
    }

    @Override
    public boolean toggleSidePanel() {
        // A locked drawer, whether open or closed, is left as it is, and false tells the caller
        // nothing was toggled.
        if (drawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public void openQuickConnect() {
        // Quick connect is reached by selecting the hosts item, which fires the item listener in
        // onCreate as a tap would.
        bottomNavigationView.setSelectedItemId(R.id.hosts_nav_item);
    }
}
