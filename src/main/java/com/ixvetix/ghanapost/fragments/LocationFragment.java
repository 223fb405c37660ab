/*
 * Shows the last stored location as label and value rows. Each rebuild reads seven string fields
 * from the default preferences and binds a new SimpleAdapter to the list. Rebuilds run on every
 * resume and on each bus message whose text is the sync tag. Bus registration follows the view's
 * lifetime: it is made in onCreateView and undone in onDestroyView, so events stop reaching a list
 * that no longer exists.
 */
package com.ixvetix.ghanapost.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.application.GlobalBus;
import com.ixvetix.ghanapost.model.EventsBuss;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GPS tab: the fields of the last address as label and value rows, refreshed when shown and when
 * the map posts "LocSyncAddress".
 */
public class LocationFragment extends Fragment {
    ListView detailsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_fragment, container, false);
        detailsList = rootView.findViewById(R.id.locationDetailsList);
        // Must stay paired with the unregister in onDestroyView, because each newly created view
        // registers again.
        GlobalBus.getsBus().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getsBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up values that were stored while another screen was in front.
        loadLastAddress();
    }

    @Subscribe
    public void getMessage(EventsBuss.PostMsgToFragment msg) {
        if (msg.getMessage().equals("LocSyncAddress")) {
            loadLastAddress();
        }
    }

    /**
     * Every key falls back to the empty string, so an empty store still gives seven rows with
     * their labels and blank values.
     */
    public void loadLastAddress() {
        String lat = AppSharedPreferences.get(getActivity(), "", Const.LastLocationLatitude);
        String lon = AppSharedPreferences.get(getActivity(), "", Const.LastLocationLongitude);
        List<Map<String, String>> rows = new ArrayList<>();
        // The address is shown formatted: a stored GA1242459 becomes GA-124-2459.
        addRow(rows, R.string.digital_address, Utils.formatAddress(AppSharedPreferences.get(getActivity(), "", Const.LastLocationDigitalAddress)));
        addRow(rows, R.string.street, AppSharedPreferences.get(getActivity(), "", Const.LastLocationStreetAddress));
        addRow(rows, R.string.area, AppSharedPreferences.get(getActivity(), "", Const.LastLocationArea));
        addRow(rows, R.string.district, AppSharedPreferences.get(getActivity(), "", Const.LastLocationDistrict));
        addRow(rows, R.string.region, AppSharedPreferences.get(getActivity(), "", Const.LastLocationRegion));
        addRow(rows, R.string.post_code, AppSharedPreferences.get(getActivity(), "", Const.LastLocationPostCode));
        // Only the latitude is tested for emptiness; with 5.5592 and -0.2754 stored, the row reads
        // 5.5592, -0.2754.
        addRow(rows, R.string.coordinates, lat.isEmpty() ? "" : lat + ", " + lon);
        // The from and to arrays pair by position: label fills the title view and value fills the
        // short description view.
        detailsList.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.labelvaluelistview,
                new String[]{"label", "value"}, new int[]{R.id.listview_item_title, R.id.listview_item_short_description}));
    }

    private void addRow(List<Map<String, String>> rows, int label, String value) {
        Map<String, String> row = new HashMap<>();
        // getString needs the fragment to be attached to a context, so rows can only be built
        // while attached.
        row.put("label", getString(label));
        row.put("value", value);
        rows.add(row);
    }
}
