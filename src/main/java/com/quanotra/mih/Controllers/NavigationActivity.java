/*
 * Gives each top screen the same toolbar and drawer. onCreate links the drawer to the toolbar's
 * button. Picking a drawer item closes the drawer and calls startFunction, which replaces the
 * current screen with the chosen one. Subclasses hook in through onDrawerOpened and setFuncTitle.
 */
package com.quanotra.mih.Controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quanotra.mih.Controllers.Challenge.ChallengeActivity;
import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Others.OthersActivity;
import com.quanotra.mih.R;

/**
 * Base of the app's top screens: a toolbar, the content area (layout_nav_contnet) that each
 * subclass fills, and the drawer that moves between dashboard, challenge and others.
 */
public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The anonymous toggle forwards the drawer's opened event to the activity's own
        // onDrawerOpened, so subclasses can react without touching the toggle.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                NavigationActivity.this.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        // Sets the toolbar's drawer icon to match whether the drawer is open when the screen is
        // created.
        toggle.syncState();

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
    }

    /**
     * Called when the drawer has opened; subclasses save what they must before the user leaves.
     */
    public void onDrawerOpened(View drawerView) {
    }

    protected void setFuncTitle(int resId) {
        setTitle(resId);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // The drawer is closed first, so it is put away even when startFunction returns without
        // leaving.
        startFunction(item.getItemId());
        return true;
    }

    /**
     * Opens the top screen of a drawer item, unless it is this one.
     */
    protected void startFunction(int navItemId) {
        Class<?> target;
        if (navItemId == R.id.nav_challenge) {
            target = ChallengeActivity.class;
        } else if (navItemId == R.id.nav_more) {
            target = OthersActivity.class;
        } else {
            // Any other id, the dashboard item included, opens the dashboard.
            target = DashboardActivity.class;
        }
        // Compares exact classes, so choosing the item for the screen already shown does nothing.
        if (target == getClass()) {
            return;
        }
        Intent intent = new Intent(this, target);
        // Together with finish() below, Back from the new screen cannot return to this one, and
        // NO_ANIMATION makes the switch instant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
