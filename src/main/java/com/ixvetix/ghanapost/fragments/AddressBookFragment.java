/*
 * Lists the saved addresses from SQLiteHandler in a ListView. The list is rebuilt on every
 * onResume and whenever the bus delivers the message "loadSavedAddress"; the fragment is
 * registered on the bus only between onStart and onStop. A tap posts the selected row to other
 * subscribers as a PopulateLocationFragment event. A long press offers edit, which changes the
 * title and location type, or delete; both write to the database and then call loadSavedAddress
 * again. The click listeners read addressList by position, so that list and the adapter's data
 * must be built in the same order.
 */
package com.ixvetix.ghanapost.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.application.GlobalBus;
import com.ixvetix.ghanapost.db.SQLiteHandler;
import com.ixvetix.ghanapost.model.EventsBuss;
import com.ixvetix.ghanapost.util.AsaaseLog;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * DBUtil and addressListView are set in onCreateView, so loadSavedAddress depends on that having
 * run first.
 */
public class AddressBookFragment extends Fragment {

    //** UI Components
    View RootView;
    ListView addressListView;

    //** DBUtil
    SQLiteHandler DBUtil;
    /**
     * Raw rows from the last load; the item listeners read it by position to get the row id and
     * full field map.
     */
    ArrayList<HashMap<String, String>> addressList;

    Bus bus;

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister call in onStop, so bus messages are only
        // delivered while the fragment is started.
        GlobalBus.getsBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalBus.getsBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.address_book_layout, container, false);

        DBUtil = new SQLiteHandler(getActivity());
        addressListView = RootView.findViewById(R.id.address_listview);

        return RootView;
    }

    @Subscribe
    public void getMessage(EventsBuss.PostMsgToFragment postMsgToFragment) {
        // Any other message text is ignored.
        if (postMsgToFragment.getMessage().equals("loadSavedAddress")) {
            loadSavedAddress();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up addresses saved or changed while the fragment was not
        // visible.
        loadSavedAddress();
    }

    //** processing functions
    public void loadSavedAddress() {
        // Any failure, including a null title, street, district or area column, is caught and
        // printed; the list view then keeps its previous adapter.
        try {
            //** get all Address from local DB
            addressList = DBUtil.getLocations();

            //** get saved data
            List<Map<String, String>> data = new ArrayList<>();
            for (HashMap<String, String> element : addressList) {
                //** Retrive saved values from Database
                HashMap<String, String> itemMap = new HashMap<>();
                // Plus signs in the stored text are shown as spaces.
                String title = Objects.requireNonNull(element.get("title")).trim().replace("+", " ");
                String discription = Objects.requireNonNull(element.get("street")).trim();
                String locations = Objects.requireNonNull(element.get("district")).trim().replace("+", " ");
                String area = Objects.requireNonNull(element.get("area")).trim().replace("+", " ");

                if (!area.isEmpty()) {
                    // A non-empty area goes on its own line above the district, for example
                    // "Osu\nAccra"; an empty area leaves only the district.
                    locations = area + "\n" + locations;
                }
                discription = discription.replace("+", " ");

                // The stored address code is shown as the subtitle in the form Utils.formatAddress
                // gives.
                String subtitle = Utils.formatAddress(element.get("address_code"));
                itemMap.put("listview_title", title);
                itemMap.put("listview_subtitle", subtitle);
                itemMap.put("listview_discription", discription);
                itemMap.put("listview_item_locationtype", locations);
                data.add(itemMap);
            }

            //** locate elemets of the template
            String[] from = {"listview_title", "listview_subtitle", "listview_discription", "listview_item_locationtype"};
            // Each key in from is shown in the view id at the same index in to.
            int[] to = {R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_short_description, R.id.listview_item_locationtype};

            //** Adapter and template to show the data
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.address_book_list, from, to);
            // A new adapter replaces the old one on every reload, and the listeners below are set
            // again each time.
            addressListView.setAdapter(adapter);

            //** Load the selected address
            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // pos lines up with addressList because data was built from it in the same
                    // order.
                    HashMap<String, String> selectedLocationMap = addressList.get(pos);

                    Toast.makeText(getActivity(), getString(R.string.address_detail_loaded), Toast.LENGTH_LONG).show();

                    //** Notify subscribers to load the selected address
                    EventsBuss.PopulateLocationFragment populateLocationFragment = new EventsBuss.PopulateLocationFragment(selectedLocationMap, "setloadaddress");
                    // Sends the whole stored row, tagged "setloadaddress", to whichever subscriber
                    // fills in the location view.
                    GlobalBus.getsBus().post(populateLocationFragment);

                    AsaaseLog.write(getContext(),Const.AddressBookItem);
                }
            });

            //** edit or delete selected item based on position
            addressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    final HashMap<String, String> selLocation = addressList.get(pos);

                    final String title = selLocation.get("title");
                    // The stored location type is used to preselect a radio button in the edit
                    // dialog.
                    final String locationType = selLocation.get("locationtype");

                    //** menu options
                    String[] menuOptions = {getString(R.string.edit_address), getString(R.string.delete_address)};

                    //** create dialog instance and show the user interface
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.update_address);
                    builder.setItems(menuOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the edit option and any other index is delete, matching
                            // the order of menuOptions.
                            if (which == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.update_address);

                                // A new dialog view is inflated for each edit, so fields from an
                                // earlier edit are not reused.
                                final View customLayout = getLayoutInflater().inflate(R.layout.saveaddressdialog, null);

                                final EditText atitle = customLayout.findViewById(R.id.saveaddresstitle);
                                final RadioGroup radioLocationGroup = customLayout.findViewById(R.id.radiolocationtype);

                                //**Assigning the desired values to the TextField and Radiobuttons
                                atitle.setText(title);

                                builder.setView(customLayout);
                                // Compared in lower case, so any value other than "business"
                                // preselects the home button.
                                if (locationType.toLowerCase().equals("business")) {
                                    radioLocationGroup.check(R.id.radiosaveaddressbusiness);
                                } else {
                                    radioLocationGroup.check(R.id.radiosaveaddresshome);
                                }
                                atitle.requestFocus();

                                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        //**Data capturing item for location saver
                                        //** radio button
                                        int selectedId = radioLocationGroup.getCheckedRadioButtonId();
                                        // Because one button is preselected above, the group
                                        // normally has a checked button, and its label text
                                        // becomes the stored location type.
                                        RadioButton radioButton = customLayout.findViewById(selectedId);
                                        String locationTypes = radioButton.getText().toString();

                                        //** title accessor
                                        String titles = atitle.getText().toString();

                                        // Changes are saved by the row's "id" value; only the
                                        // title and location type are changed.
                                        String rowId = selLocation.get("id");
                                        DBUtil.updateLocation(rowId, titles, locationTypes);

                                        //** UI refresh the activities
                                        loadSavedAddress();

                                        //** alert the user
                                        Toast.makeText(getActivity(), getString(R.string.address_updated_msg), Toast.LENGTH_SHORT).show();

                                        AsaaseLog.write(getContext(), Const.AddressBookBtnEditAddressSave);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        AsaaseLog.write(getContext(), Const.AddressBookBtnEditAddressCancel);
                                    }
                                });
                                builder.show();

                                AsaaseLog.write(getContext(), Const.AddressBookEditAddress);
                            } else {

                                //** try to delete the selected address from the local database

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.remove_location)
                                        .setIcon(R.drawable.locationicon)
                                        .setMessage(R.string.prompt_t_remove_address)
                                        .setPositiveButton(R.string.okay_title, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Deletes by the row id captured when the long press
                                                // happened.
                                                String id = selLocation.get("id");
                                                DBUtil.deleteLocation(id);

                                                //** refresh the UI again
                                                loadSavedAddress();

                                                //** success message
                                                Toast.makeText(getActivity(), getString(R.string.location_remove_msg), Toast.LENGTH_LONG).show();

                                                AsaaseLog.write(getContext(), Const.AddressBookBtnDeleteAddressOkay);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();

                                                AsaaseLog.write(getContext(), Const.AddressBookBtnDeleteAddressCancel);
                                            }
                                        })
                                        .show();

                                AsaaseLog.write(getContext(), Const.AddressBookDeleteAddress);
                            }
                        }
                    });
                    builder.show();

                    AsaaseLog.write(getContext(),Const.AddressBookItem);

                    // Returning true consumes the long press, so a normal click is not also fired
                    // for it.
                    return true;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
