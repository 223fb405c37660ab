/*
 * Shows a web marketplace inside a WebView, with pull-to-refresh, an Up button, and a back key
 * that steps through the page history before offering to leave. The swipe layout's spinner is
 * switched on when loading starts or the user pulls to refresh. The WebView client switches it off
 * when a page finishes, so both share that one refreshing flag. The back key is consumed whether
 * it steps back in the page history or opens the exit dialog.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvetix.ghanapost.R;

public class AsaaseMarket extends AppCompatActivity {
    private WebView mainWebview;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asaase_market);



        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainWebview = findViewById(R.id.mainwebview);
        mainWebview.loadUrl("https://marketplace.hubtel.com");
        // JavaScript, pop-up windows and DOM storage are on for the page; file access and file-URL
        // access are off, while content provider access stays on.
        mainWebview.getSettings().setAllowContentAccess(true);
        mainWebview.getSettings().setAllowFileAccess(false);
        mainWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mainWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mainWebview.getSettings().setDomStorageEnabled(true);
        mainWebview.getSettings().setJavaScriptEnabled(true);
        mainWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);



        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);

        // The spinner is shown from the start so the first load shows progress; only
        // onPageFinished turns it off.
        mySwipeRefreshLayout.setRefreshing(true);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mainWebview.reload();
                        // The spinner stays on after the reload until onPageFinished clears it.
                        mySwipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        mainWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every finished load, including reloads and links
                // followed inside the page, so each one hides the spinner.
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Calling onBackPressed directly does not pass through onKeyDown, so the Up button
            // leaves the screen without walking the web history or asking first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back goes through the WebView history first; the exit dialog appears only when there
            // is no earlier page.
            if (mainWebview.canGoBack()) {
                mainWebview.goBack();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Exit Asaase Market ?")
                        .setTitle("Asaase Market")



                        .setPositiveButton("Exit market", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AsaaseMarket.this.finish();
                            }
                        })

                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel has no action; the dialog closes on its own and the market
                            // stays open.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                builder.show();
            }
            // Returning true consumes the back key, so the default handling does not close the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
