/*
 * Fills the account screen from stored user data: the name when registered, otherwise a
 * not-registered label, and the telephone in both cases.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.Utils;

/**
 * The user's stored name and telephone; an unregistered user gets a button to register.
 */
public class UserAccountPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_page);
        boolean registered = Utils.isUserRegistered(this);
        ((TextView) findViewById(R.id.accountName)).setText(registered ? Utils.getUserName(this) : getString(R.string.not_registered));
        ((TextView) findViewById(R.id.accountTelephone)).setText(Utils.getUserTelephone(this));
        View register = findViewById(R.id.btnRegister);
        // The register button shows only for unregistered users and leads to telephone login.
        register.setVisibility(registered ? View.GONE : View.VISIBLE);
        register.setOnClickListener(v -> startActivity(new Intent(this, UserLoginTelephone.class)));
    }
}
