/*
 * Shows the about screen, with the app's version name appended to a fixed product prefix, and
 * keeps BackBaseActivity's home-button close.
 */
package com.calnolor.cnlive3.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.util.PackageUtils;

public class AboutUsActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        getSupportActionBar().setTitle("关于我们");
        TextView nameTextView = (TextView) findViewById(R.id.name_version);
        // A version name of 3.1 gives text ending in V3.1.
        nameTextView.setText("视频中国 V".concat(PackageUtils.getVersionName(this)));
    }
}
