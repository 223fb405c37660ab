/*
 * Reads every stored push message from SQLiteHandler and binds them to a list, showing an
 * empty-state view when there are none. The read runs on create and again whenever a new intent
 * reaches the running screen.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.db.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messages received by push, newest first; reopened by a notification, it shows the new list.
 */
public class PostMasterBroadcast extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_master_broadcast);
        loadMessages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called instead of onCreate when an intent is delivered to this existing instance, so the
        // list is reread to include messages stored since.
        super.onNewIntent(intent);
        loadMessages();
    }

    private void loadMessages() {
        ArrayList<HashMap<String, String>> messages = new SQLiteHandler(this).getMessages();
        // Toggled on each load, so it hides again once messages exist.
        findViewById(R.id.emptyMessages).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // Paired by index: title, message and timestamp fill the title, subtitle and
        // short-description views.
        String[] from = {"title", "message", "timestamp"};
        int[] to = {R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_short_description};
        ((ListView) findViewById(R.id.messageListView)).setAdapter(
                new SimpleAdapter(this, messages, R.layout.search_address_list_item, from, to));
    }
}
