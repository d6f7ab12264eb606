/*
 * Hosts ChannelMoreFragment for the channel id and name passed as intent extras, under
 * BackBaseActivity's up-button handling.
 */
package com.calnolor.cnlive3.ui;

import android.os.Bundle;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.ui.fragment.ChannelMoreFragment;

public class ChannelMoreActivity extends BackBaseActivity {
    private String cid;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_base);

        // Without a cid extra both fields stay null, and the fragment is still created, with
        // nulls.
        if (getIntent().hasExtra("cid")){
            cid = getIntent().getStringExtra("cid");
            name = getIntent().getStringExtra("name");
            getSupportActionBar().setTitle(name);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ChannelMoreFragment.newInstance(cid, name)).commit();
        }
    }
}
