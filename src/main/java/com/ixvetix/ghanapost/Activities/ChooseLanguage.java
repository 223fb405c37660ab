/*
 * Lists three languages in a ListView, each row showing a flag, the language name and its code.
 * Tapping a row saves the country, country code, language and language code in shared preferences.
 * It then switches the app resources to that language and opens the telephone login screen. The
 * five arrays are parallel: the row position is the index into each of them.
 */
package com.ixvetix.ghanapost.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.AsaaseLog;
import com.ixvetix.ghanapost.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChooseLanguage extends AppCompatActivity {
    /**
     * Index i of every array describes row i; the click handler reads all of them by list
     * position, so they must keep the same length and order.
     */
    String listLanguages[] = {"English", "Spanish", "French"};
    String listLanguagesCode[] = {"en", "es", "fr"};
    String listCountries[] = {"Ghana", "Ghana", "Ghana"};
    String listCountryCode[] = {"gh", "gh", "gh"};
    int listviewImage[] = {R.drawable.ghflag, R.drawable.ghflag, R.drawable.ghflag};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        List< HashMap< String, String > > operatelist = new ArrayList< HashMap< String, String > >();

        // The bound of 3 matches the array lengths; adding a language means extending every array
        // and this bound.
        for (int i = 0; i < 3; i++) {
            HashMap< String, String > hm = new HashMap< String, String >();
            hm.put("listview_title", listLanguages[i]);
            hm.put("listview_discription", listLanguagesCode[i]);
            // SimpleAdapter binds an ImageView from a string holding a drawable resource id; each
            // row takes the first flag.
            hm.put("listview_image", Integer.toString(listviewImage[0]));
            operatelist.add(hm);
        }

        // The keys and view ids pair by position: key k in from fills view k in to.
        String[] from = {"listview_image", "listview_title", "listview_discription"};
        int[] to = {R.id.listview_image, R.id.listview_item_title, R.id.listview_item_short_description};
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), operatelist, R.layout.simpleimagelistview, from, to);
        ListView androidListView = findViewById(R.id.CountryListView);
        androidListView.setAdapter(adapter);
        androidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int i, long id) {
                AppSharedPreferences.put(ChooseLanguage.this, listCountries[i], Const.UserCountry);
                AppSharedPreferences.put(ChooseLanguage.this, listCountryCode[i], Const.UserCountryCode);
                AppSharedPreferences.put(ChooseLanguage.this, listLanguages[i], Const.UserLanguage);
                AppSharedPreferences.put(ChooseLanguage.this, listLanguagesCode[i], Const.UserLanguageCode);





                // The language is applied after the preferences are saved, so the next screen is
                // inflated in the chosen language.
                setLocale(listLanguagesCode[i]);




                Intent intent = new Intent(ChooseLanguage.this,UserLoginTelephone.class);
                startActivity(intent);

                AsaaseLog.write(getApplicationContext(), Const.ChooseLang); //LOG


            }
        });


    }
    public void setLocale(String lang) {

        // The locale is built from the language code alone, e.g. "es" gives Spanish with no
        // country part.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // updateConfiguration changes this app's Resources in place; views this screen has already
        // inflated keep their old text.
        res.updateConfiguration(conf, dm);

    }



}
