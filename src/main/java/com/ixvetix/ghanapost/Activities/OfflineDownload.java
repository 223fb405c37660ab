/*
 * Builds one list row per missing file, each a map with name, file and status, and binds the rows
 * to a SimpleAdapter that shows name and status. A tap, or the intent flag for the map, calls
 * download. It fetches api_url plus the file name on a background thread and unzips the body into
 * the files directory. Then, on the UI thread, it writes the row's new status and refreshes the
 * list.
 */
package com.ixvetix.ghanapost.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.db.SpatialiteDBUtil;
import com.ixvetix.ghanapost.util.ZipUnzip;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the offline data not yet on the phone (region address databases and the offline
 * navigation map); a tap fetches the .vok file from the API address and unzips it into the files
 * directory. DownloadFameko=true starts the map download at once.
 */
public class OfflineDownload extends AppCompatActivity {

    /**
     * The map's archive name, also used to find its row when the intent asks for the download at
     * once.
     */
    static final String FAMEKO_FILE = "fameko.vok";
    /**
     * Shared with the adapter: rows are changed in place and notifyDataSetChanged shows the
     * change.
     */
    final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        String files = getFilesDir().getAbsolutePath();
        // A database counts as present by its file in the files directory; e.g. a missing
        // abc.sqlite gives a row labelled with "A" that downloads abc.vok.
        for (String db : new SpatialiteDBUtil(this).RegionsDB) {
            if (!new File(files, db).exists()) {
                addRow(getString(R.string.region_database, db.substring(0, 1).toUpperCase()), db.replace(".sqlite", ".vok"));
            }
        }
        // The map row is offered until this unzipped file exists.
        if (!new File(files, "fameko/map/ghana.map").exists()) {
            addRow(getString(R.string.fameko_map_data), FAMEKO_FILE);
        }
        adapter = new SimpleAdapter(this, rows, R.layout.labelvaluelistview,
                new String[]{"name", "status"}, new int[]{R.id.listview_item_title, R.id.listview_item_short_description});
        ListView list = findViewById(R.id.downloadListView);
        list.setAdapter(adapter);
        // The list shows rows in order, so the tapped position is also the index into rows.
        list.setOnItemClickListener((parent, view, position, id) -> download(rows.get(position)));
        // When the map is already on the phone there is no such row and nothing starts.
        if (getIntent().getBooleanExtra("DownloadFameko", false)) {
            for (HashMap<String, String> row : rows) {
                if (FAMEKO_FILE.equals(row.get("file"))) download(row);
            }
        }
    }

    private void addRow(String name, String file) {
        HashMap<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("file", file);
        row.put("status", getString(R.string.download));
        rows.add(row);
    }

    private void download(final HashMap<String, String> row) {
        final String url = getString(R.string.api_url) + row.get("file");
        final String dest = getFilesDir().getAbsolutePath();
        // Network and file work run off the main thread, where Android forbids network calls.
        new Thread(() -> {
            boolean done = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 leaves done false, so the row reads as failed.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ZipUnzip.unzip(in, dest);
                    }
                    // Set only after unzip returns without throwing.
                    done = true;
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda below needs an effectively final copy.
            final boolean downloaded = done;
            // The adapter and the Toast must be touched on the UI thread.
            runOnUiThread(() -> {
                row.put("status", getString(downloaded ? R.string.downloaded : R.string.download_failed));
                adapter.notifyDataSetChanged();
                if (!downloaded) {
                    Toast.makeText(this, getString(R.string.download_failed) + ": " + row.get("name"), Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }
}
