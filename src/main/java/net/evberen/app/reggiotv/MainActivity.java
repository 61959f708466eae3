/*
 * Runs the app's one main window, with a toolbar, a navigation drawer and a frame where
 * showFragment swaps in one screen fragment at a time. onCreate wires the toolbar icon and the
 * drawer list. It then shows either the screen that a push intent names or the live screen, and
 * onNewIntent sends later push intents through the same openPush. showFragment replaces mainFrame
 * without adding to the back stack, so the toolbar icon pops only entries that other code pushes,
 * and otherwise opens the drawer.
 */
package net.evberen.app.reggiotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import net.evberen.app.reggiotv.fragment.ContactFragment;
import net.evberen.app.reggiotv.fragment.LiveDirectFragment;
import net.evberen.app.reggiotv.fragment.LiveFragment;
import net.evberen.app.reggiotv.fragment.NewsFragment;
import net.evberen.app.reggiotv.fragment.VideoFragment;
import net.evberen.app.reggiotv.util.InternetConnectionStatus;

/**
 * Hosts every screen in mainFrame, chosen from the navigation drawer, and opens the news or video
 * that a tapped push names.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept as a field because the toolbar and drawer-list listeners open and close it after
     * onCreate returns.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        drawerLayout = findViewById(R.id.drawerLayout);

        // While a preview is open the icon is the back arrow, and goes back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With entries on the back stack, such as one preview pushed over a list, a tap
                // pops that entry instead of opening the drawer.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        ListView drawerList = findViewById(R.id.drawerList);
        // The rows come from R.array.drawer_items, so their order must match the positions that
        // openScreen switches on.
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed for every entry, including the settings entry, which starts
                // a separate activity instead of changing the frame.
                drawerLayout.closeDrawer(GravityCompat.START);
                openScreen(position);
            }
        });

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // mainFrame itself and a second replace would discard it. openPush returns false for an
        // ordinary launch, which leaves the live screen as the default.
        if (savedInstanceState == null && !openPush(getIntent())) {
            showFragment(LiveFragment.newInstance(), LiveFragment.TAG);
        }

        // The check does not stop start-up: the screen chosen above has already been committed by
        // then.
        if (!InternetConnectionStatus.isActive(this)) {
            Toast.makeText(this, "Nessuna connessione a Internet", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the activity while it runs arrives here instead of onCreate. An
        // intent that is not from a push is ignored, and the current screen stays.
        openPush(intent);
    }

    // the drawer entries, in the order of R.array.drawer_items
    protected void openScreen(int position) {
        // Positions 0 to 4 replace mainFrame, and any other position, such as 5, starts
        // SettingsActivity. The news and video screens get null here, where openPush passes the
        // pushed id.
        switch (position) {
            case 0:
                showFragment(LiveFragment.newInstance(), LiveFragment.TAG);
                break;
            case 1:
                showFragment(LiveDirectFragment.newInstance(), LiveDirectFragment.TAG);
                break;
            case 2:
                showFragment(NewsFragment.newInstance(null), NewsFragment.TAG);
                break;
            case 3:
                showFragment(VideoFragment.newInstance(null), VideoFragment.TAG);
                break;
            case 4:
                showFragment(ContactFragment.newInstance(), ContactFragment.TAG);
                break;
            default:
                startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    // a tapped push shows its news or video; the screen opens the item by its id
    protected boolean openPush(Intent intent) {
        // A missing extra counts as false, so a normal launch intent returns false and the caller
        // decides what to show.
        if (!intent.getBooleanExtra("fromPush", false)) {
            return false;
        }

        // Any pushType other than "video", including a missing one, opens the news screen. id is
        // null if the push carried none.
        String id = intent.getStringExtra("id");
        if ("video".equals(intent.getStringExtra("pushType"))) {
            showFragment(VideoFragment.newInstance(id), VideoFragment.TAG);
        } else {
            showFragment(NewsFragment.newInstance(id), NewsFragment.TAG);
        }
        return true;
    }

    protected void showFragment(Fragment fragment, String tag) {
        // commitAllowingStateLoss lets a push that arrives after the state was saved still switch
        // screens, but such a change can be lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, fragment, tag)
                .commitAllowingStateLoss();
    }
}
