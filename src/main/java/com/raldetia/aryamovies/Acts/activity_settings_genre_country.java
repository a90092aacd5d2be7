/*
 * Lets the user choose which genres and countries to exclude. The exclusions are kept as
 * comma-separated id lists in AppConfig and posted to the server. onCreate starts
 * loadGenreCountry, which fills parallel name, id and checked arrays for each list and writes the
 * excluded names into the two labels. The select buttons open showSelectionPopup, which reads
 * those arrays and writes the user's ticks back into them. When the excluded ids differ from
 * AppConfig, it stores them there and calls saveGenreCountryFilter, which always posts both
 * AppConfig lists, so either popup resends both filters. progressDialog is shared, and it must be
 * created and shown before each save call because both save listeners dismiss it.
 */
package com.raldetia.aryamovies.Acts;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;

public class activity_settings_genre_country extends BaseStateActivity {
    private TextView txtGenre;
    private TextView txtCountry;
    private TextView resetView;

    /**
     * The three genre arrays are parallel and indexed by list position. The checked array holds
     * the server's "T" or "F" per row, and "F" means the genre is excluded.
     */
    String[] genreNames;
    String[] genreIds;
    String[] genreChecked;

    /**
     * Country counterparts of the genre arrays, with the same indexing and the same "T"/"F"
     * meaning.
     */
    String[] countryNames;
    String[] countryIds;
    String[] countryChecked;
    /**
     * Ids of the rows left unticked in the last confirmed popup, joined with "," and with no
     * trailing comma; "" when every row was ticked.
     */
    String selectedGenreIds;
    String selectedCountryIds;

    /**
     * Names of the unticked rows joined with " - ", as shown in the labels.
     */
    String genreSummary;
    String countrySummary;

    /**
     * Created by whichever action starts a save and dismissed by the save response or error
     * listener, so it must not be null when saveGenreCountryFilter's listeners run.
     */
    ProgressDialog progressDialog;
    /**
     * Posts to list_genre_country with the session fields and the current exclusions, and fills
     * the genre and country arrays from the reply. Nothing is sent while AppUtils.isVpnActive()
     * returns true. The arrays are allocated only for a non-empty list, so they stay null
     * otherwise and showSelectionPopup then does nothing for that type.
     */
    private void loadGenreCountry(final Context context) {
        if (AppUtils.isVpnActive())
            return;
        try {
            String serverUrl = activity_main.userApiUrl + "list_genre_country";
            StringRequest strLoadData = new StringRequest(Request.Method.POST,
                    serverUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                // The body arrives as ISO-8859-1 and is re-read as UTF-8
                                String myResult = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                                JSONObject json = new JSONObject(myResult);
                                // Any state other than "T" shows the server's msg instead. A
                                // missing "genre" or "country" key throws before either list is
                                // parsed, and the outer catch only logs it.
                                String state = json.getString("state_all");
                                if (state.equals("T")) {
                                    String lstGnr = json.getString("genre");
                                    String lstCntr = json.getString("country");
                                    CircleCropTransform.loadConfig(json);
                                    // The "genre" value is itself a JSON array held as a string,
                                    // so it is parsed a second time here.
                                    JSONArray arrGnr = new JSONArray(lstGnr);
                                    int size = arrGnr.length();
                                    if (size > 0)
                                    {
                                        genreNames = new String[size];
                                        genreIds = new String[size];
                                        genreChecked = new String[size];
                                        // Each row is read on its own. A row missing genre_id,
                                        // name or checked is logged and skipped, leaving null at
                                        // that index in all three arrays.
                                        for (int i=0 ; i<size ; i++)
                                        {
                                            try
                                            {
                                                JSONObject arrItem = arrGnr.getJSONObject(i);
                                                String id = arrItem.getString("genre_id");
                                                String name = arrItem.getString("name");
                                                String chked = arrItem.getString("checked");
                                                genreIds[i] = id;
                                                genreNames[i] = name;
                                                genreChecked[i] = chked;
                                                // "F" marks an excluded genre; list them all in the summary
                                                String summary = "";
                                                // The summary is rebuilt over the whole array after
                                                // each row, while later indices are still null.
                                                // "F".equals(null) is false, so those indices add
                                                // nothing, and the label set after the last row
                                                // covers every row. When no row is "F" the label is
                                                // never touched and keeps its layout text.
                                                for (int j=0 ; j<genreChecked.length ; j++)
                                                    if ("F".equals(genreChecked[j]))
                                                        summary = summary + genreNames[j] + " - ";
                                                if (!summary.equals(""))
                                                {
                                                    // Cuts the trailing " - " separator, which is 3
                                                    // characters. For example, "Drama - Horror - "
                                                    // becomes "Drama - Horror".
                                                    summary = summary.substring(0, summary.length() - 3);
                                                    txtGenre.setText(summary);
                                                }
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The country list is built the same way, with a per-row catch
                                    // and the same rebuilt summary for txtCountry.
                                    JSONArray arrCntr = new JSONArray(lstCntr);
                                    int sizeC = arrCntr.length();
                                    if (sizeC > 0)
                                    {
                                        countryNames = new String[sizeC];
                                        countryIds = new String[sizeC];
                                        countryChecked = new String[sizeC];
                                        for (int i=0 ; i<sizeC ; i++)
                                        {
                                            try
                                            {
                                                JSONObject arrItem = arrCntr.getJSONObject(i);
                                                String id = arrItem.getString("country_id");
                                                String name = arrItem.getString("name");
                                                String chked = arrItem.getString("checked");
                                                countryIds[i] = id;
                                                countryNames[i] = name;
                                                countryChecked[i] = chked;
                                                String summary = "";
                                                for (int j=0 ; j<countryChecked.length ; j++)
                                                    if ("F".equals(countryChecked[j]))
                                                        summary = summary + countryNames[j] + " - ";
                                                if (!summary.equals(""))
                                                {
                                                    summary = summary.substring(0, summary.length() - 3);
                                                    txtCountry.setText(summary);
                                                }

                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    String msg = json.getString("msg");
                                    AppUtils.showMessagePopup(context, resetView, msg);
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure leaves the arrays as they were and shows a generic
                    // error toast.
                    Toast.makeText(context, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", AppConfig.userName);
                        params.put("token", AppConfig.token);
                        params.put("body", AppConfig.body);
                        params.put("unselected_genres", AppConfig.unselectedGenres);
                        params.put("unselected_countryes", AppConfig.unselectedCountries);
                        params.put("an", AppConfig.appName);
                        params.put("u_s", AppConfig.userState);
                        params.put("s_n", AppConfig.serialNumber);
                    return params;
                }
            };
            // The request goes onto the shared queue, and Volley delivers the listeners on the
            // main thread, so they may touch views directly.
            AppUtils.requestQueue(context).add(strLoadData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to set_filter_show_gc with the same field set as the load request, so both AppConfig
     * exclusion lists are sent on every save. Callers must set AppConfig first and show
     * progressDialog, because getParams reads AppConfig and both listeners dismiss the dialog.
     */
    private void saveGenreCountryFilter(final Context context) {
        if (AppUtils.isVpnActive())
            return;
        try {
            String serverUrl = activity_main.userApiUrl + "set_filter_show_gc";
            StringRequest strSaveData = new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        progressDialog.dismiss();
                        String myResult = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject json = new JSONObject(myResult);
                        String state = json.getString("state_all");
                        if (state.equals("T")) {
                            // Its value is not used, but a missing state_update key throws, and
                            // then the message and the reset handling below are skipped.
                            json.getString("state_update");
                            String msg = json.getString("msg");
                            CircleCropTransform.loadConfig(json);
                            AppUtils.showMessagePopup(context, txtGenre, msg);
                            // "none" was sent to reset the filters to their defaults
                            if (AppConfig.unselectedGenres.equals("none"))
                            {
                                // "none" is replaced with "" so a later popup compares its ids
                                // against an empty list and a later save does not resend the reset
                                // marker.
                                AppConfig.unselectedGenres = "";
                                AppConfig.unselectedCountries = "";
                                txtGenre.setText(getResources().getString(R.string.Txt323));
                                txtCountry.setText(getResources().getString(R.string.Txt323));
                                // Marking every row "T" makes the next popup open with all rows
                                // ticked, matching the reset labels.
                                Arrays.fill(genreChecked, "T");
                                Arrays.fill(countryChecked, "T");
                            }
                        }
                        else
                        {
                            // A refused save shows the server's msg, but AppConfig keeps the
                            // values that were sent.
                            String msg = json.getString("msg");
                            AppUtils.showMessagePopup(context, resetView, msg);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("unselected_genres", AppConfig.unselectedGenres);
                    params.put("unselected_countryes", AppConfig.unselectedCountries);
                    params.put("an", AppConfig.appName);
                    params.put("u_s", AppConfig.userState);
                    params.put("s_n", AppConfig.serialNumber);
                    return params;
                }
            };
            AppUtils.requestQueue(context).add(strSaveData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen, focusable multi-choice list of genres ("genre") or countries
     * ("country"). Any other type leaves the list without an adapter. It reads the arrays that
     * loadGenreCountry filled and its OK handler keeps in step, so it shows nothing until the list
     * response has arrived.
     */
    void showSelectionPopup(final Context context, View anchorView, final String type, String title) {
        // Only the array for the requested type is checked. It is null until loadGenreCountry has
        // parsed a non-empty list, and nothing is shown in that case.
        if ((type.equals("genre") ? genreNames : countryNames) == null)
            return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUp = inflater.inflate(R.layout.popup_show_listview, null);
        // The popup fills the screen and is focusable, so it takes key input while it is open.
        final PopupWindow popup = new PopupWindow(popUp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        final Button btnOK = popUp.findViewById(R.id.PopupListV_BtnOk);
        final RelativeLayout relClose = popUp.findViewById(R.id.PopupListV_LinBtnClose);
        final ListView listView = popUp.findViewById(R.id.PopupListV_list_view);
        final TextView txtSubTitle = popUp.findViewById(R.id.PopupListV_TxtGenre);
        final TextView help = popUp.findViewById(R.id.PopupListHelp_TxtGenre);
        // The close area dismisses the popup without reading the ticks, so the arrays and
        // AppConfig stay as they were.
        relClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help.setVisibility(View.GONE);
            }
        });

        listView.setBackgroundColor(getResources().getColor(R.color.BgListViewAc));
        // Multiple-choice mode makes getCheckedItemPositions in the OK handler report a state per
        // position.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        if (type.equals("genre")) {
            help.setText(getResources().getString(R.string.Txt330));
            @SuppressLint("ResourceType") ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(activity_settings_genre_country.this, android.R.layout.simple_list_item_multiple_choice, genreNames);
            listView.setAdapter(myAdapter);
            // Each row is ticked first and unticked only if its stored flag is "F", so any other
            // value, including null, shows as ticked.
            for (int i = 0 ; i<genreChecked.length ; i++)
            {
                listView.setItemChecked(i, true);
                if ("F".equals(genreChecked[i]))
                {
                    listView.setItemChecked(i, false);
                }
            }
        }
        else if (type.equals("country")) {
            help.setText(getResources().getString(R.string.Txt331));
            @SuppressLint("ResourceType") ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(activity_settings_genre_country.this, android.R.layout.simple_list_item_multiple_choice, countryNames);
            listView.setAdapter(myAdapter);
            for (int i = 0 ; i<countryChecked.length ; i++)
            {
                listView.setItemChecked(i, true);
                if ("F".equals(countryChecked[i]))
                {
                    listView.setItemChecked(i, false);
                }
            }
        }


        txtSubTitle.setText(title);
        // Only the button caption is set in code; the popup's other texts come from resources and
        // the title argument.
        btnOK.setText("ذخیره");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("genre")) {
                    // Collect the unchecked entries; they are sent as the excluded ones
                    SparseBooleanArray sbArray = listView.getCheckedItemPositions();
                    String ids = "";
                    String txtStr = "";
                    // Each entry maps a list position to its tick state. That state is written
                    // back to genreChecked, so reopening the popup shows the same ticks, and
                    // unticked positions add their id and name.
                    for (int i = 0; i < sbArray.size(); i++)
                    {
                        int key = sbArray.keyAt(i);
                        Boolean state = sbArray.valueAt(i);
                        genreChecked[key] = state ? "T" : "F";
                        if (state == false)
                        {
                            ids = ids + genreIds[key] + ",";
                            txtStr = txtStr + genreNames[key] + " - ";
                        }
                    }
                    // Trims the trailing "," and " - " only when something was collected. For
                    // example, "12,30," becomes "12,30", while an all-ticked list leaves both
                    // strings as "".
                    if (!ids.equals(""))
                    {
                        ids = ids.substring(0, ids.length() - 1);
                        txtStr = txtStr.substring(0, txtStr.length() - 3);
                    }
                    selectedGenreIds = ids;
                    genreSummary = txtStr;
                    txtGenre.setText(genreSummary);
                    // Saving is skipped when the excluded ids match what is already stored. For
                    // example, both are "" when nothing was unticked before and nothing is now.
                    if (selectedGenreIds.equals(AppConfig.unselectedGenres))
                    {
                        popup.dismiss();
                        return;
                    }
                    // AppConfig is updated before the save because getParams reads it. The
                    // countries already in AppConfig are sent with it unchanged.
                    AppConfig.unselectedGenres = selectedGenreIds;
                    // The dialog is created before the save starts because the save listeners
                    // dismiss it.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("در حال ذخیره کردن تغییرات ...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    saveGenreCountryFilter(context);
                }
                else if (type.equals("country")) {
                    // Same steps as the genre branch, applied to the country arrays, txtCountry
                    // and AppConfig.unselectedCountries.
                    SparseBooleanArray sbArray = listView.getCheckedItemPositions();
                    String ids = "";
                    String txtStr = "";
                    for (int i = 0; i < sbArray.size(); i++)
                    {
                        int key = sbArray.keyAt(i);
                        Boolean state = sbArray.valueAt(i);
                        countryChecked[key] = state ? "T" : "F";
                        if (state == false)
                        {
                            ids = ids + countryIds[key] + ",";
                            txtStr = txtStr + countryNames[key] + " - ";
                        }
                    }
                    if (!ids.equals(""))
                    {
                        ids = ids.substring(0, ids.length() - 1);
                        txtStr = txtStr.substring(0, txtStr.length() - 3);
                    }
                    selectedCountryIds = ids;
                    countrySummary = txtStr;
                    txtCountry.setText(countrySummary);
                    if (selectedCountryIds.equals(AppConfig.unselectedCountries))
                    {
                        popup.dismiss();
                        return;
                    }
                    AppConfig.unselectedCountries = selectedCountryIds;
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("در حال ذخیره کردن تغییرات ...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    saveGenreCountryFilter(context);
                }
                // The popup closes once a save has been queued; the save result appears later as a
                // message anchored on txtGenre.
                popup.dismiss();
            }
        });
        // The popup is placed at the centre of the anchor view's window.
        popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the views and starts loadGenreCountry at once; until its reply arrives, the select
     * buttons open nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_genre_country);

        final TextView btnSelectGenre = findViewById(R.id.BtnSelecteGenre_ActSGC);
        final TextView btnSelectCountry = findViewById(R.id.BtnSelecteCountry_ActSGC);
        txtGenre = findViewById(R.id.TxtGenre_ActSGC);
        txtCountry = findViewById(R.id.TxtCountry_ActSGC);
        resetView = findViewById(R.id.BtnReset_ActSGC);
        RelativeLayout btnBack = findViewById(R.id.RelBack_ActSGC);

        final activity_settings_genre_country activity = activity_settings_genre_country.this;
        loadGenreCountry(activity);
        btnSelectGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from resources, and "genre" selects which arrays the popup reads
                // and updates.
                showSelectionPopup(activity_settings_genre_country.this, btnSelectGenre, "genre", getResources().getString(R.string.Txt320));
            }
        });

        AppUtils.setFocusColor(this,btnBack, Color.TRANSPARENT);
        AppUtils.setFocusDrawable(this, btnSelectGenre, getResources().getDrawable(R.drawable.radius_h8));
        AppUtils.setFocusDrawable(this, btnSelectCountry , getResources().getDrawable(R.drawable.radius_h8));
        AppUtils.setFocusDrawable(this, resetView , getResources().getDrawable(R.drawable.radius_h8));

        btnSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionPopup(activity_settings_genre_country.this, btnSelectCountry, "country", getResources().getString(R.string.Txt324));
            }
        });

        // Reset sends "none" for both filters. The save response then clears them back to "",
        // restores both labels and ticks every row of both popups.
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the save because the save listeners dismiss it.
                progressDialog = new ProgressDialog(activity_settings_genre_country.this);
                progressDialog.setMessage("در بازگشت به پیش فرض ...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Both values must be "none" before the call: getParams sends them, and the
                // success handler checks only the genre value to clear both and reset the labels.
                AppConfig.unselectedGenres = "none";
                AppConfig.unselectedCountries = "none";
                saveGenreCountryFilter(activity_settings_genre_country.this);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


}
