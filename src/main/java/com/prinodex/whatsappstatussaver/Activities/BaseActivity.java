/*
 * Gives each screen its layout and navigation bar from the two abstract ids, so a subclass must
 * call this onCreate before looking up its own views. Picking another screen's item starts that
 * screen and finishes this one, so the new screen replaces this one rather than stacking on it.
 */
package com.prinodex.whatsappstatussaver.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.prinodex.whatsappstatussaver.R;

/**
 * A screen of the bottom navigation: it shows its own layout with the navigation, marks its own
 * item as checked, and an item of another screen opens that screen in place of this one.
 */
public abstract class BaseActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    protected BottomNavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        navigationView = findViewById(R.id.navigation);
        // getNavigationMenuItemId must name an item of this layout's navigation menu; findItem
        // returns null otherwise.
        navigationView.getMenu().findItem(getNavigationMenuItemId()).setChecked(true);
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Picking the current screen's item again does nothing. Returning true in both cases lets
        // the bar show the item as selected.
        if (id != getNavigationMenuItemId()) {
            switch (id) {
                case R.id.navigation_statuses:
                    startActivity(new Intent(this, MainActivity.class));
                    break;
                case R.id.navigation_saves:
                    startActivity(new Intent(this, SavedStatus.class));
                    break;
            }
            finish();
        }
        return true;
    }

    abstract int getContentViewId();

    abstract int getNavigationMenuItemId();
}
