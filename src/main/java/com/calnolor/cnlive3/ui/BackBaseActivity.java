/*
 * Base for screens with an up button: on top of BaseActivity's analytics and key routing, the home
 * menu item closes the screen.
 */
package com.calnolor.cnlive3.ui;

import android.os.Bundle;
import android.view.MenuItem;

public class BackBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes this activity; subclasses pass the items they don't handle down to
            // here.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
