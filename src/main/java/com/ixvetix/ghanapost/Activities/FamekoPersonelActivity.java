/*
 * Shows the activity_fameko_personel layout and nothing more; it sets no listeners and reads no
 * extras.
 */
package com.ixvetix.ghanapost.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvetix.ghanapost.R;

public class FamekoPersonelActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fameko_personel);
    }
}
