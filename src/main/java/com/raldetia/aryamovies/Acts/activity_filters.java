/*
 * Lets the user narrow a catalogue of movies and series by dub, genre, country, minimum rating,
 * type, sort order, series state, year range and free text, then loads matching results from a
 * server into a grid one page at a time. A POST to Filter_Option fills the genre and country
 * lists, and only after that does setupDropDowns build the popups. A search goes through
 * loadResults, which posts every filter field plus the text to filter_search. The viewState field
 * ties the three layouts together (1 filters, 2 loading, 3 results, 4 opened from extras with
 * preset filters), and goBack uses it to decide between returning to the filters and closing.
 * Paging shares movies, pageNo, pendingIndex and noMoreResults between the adapter's load-more
 * callback, both response handlers and resetResults, which runs before each new search.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;
import app.core.FilterItemClickListener;

import app.adapters.OnLoadMoreListener;
import app.adapters.SerialHomeAdapter;

import app.models.Movie;

/**
 * Holds filter, paging and view state in instance fields. Network callbacks, delayed runnables and
 * click listeners read and update these fields directly instead of passing values between them.
 */
public class activity_filters extends BaseStateActivity {
    private TextView genreLabel, countryLabel;
    private LinearLayout filtersLayout, loadingLayout, resultLayout;
    private EditText filterSearchEdit, historySearchEdit;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    /**
     * Rows of the result grid, shared with SerialHomeAdapter. A null entry is the load-more
     * placeholder: onLoadMore appends it, and the response or error handler removes it at
     * pendingIndex.
     */
    private List<Movie> movies;
    private SerialHomeAdapter adapter;
    /**
     * searchFresh is "T" or "F". With "T", the next loadResults that has non-empty text saves that
     * text to history and shows it as the title, then sets "F" so later pages of the same search
     * do neither. refersFor holds the RefrensFor extra, or "" when it is missing.
     */
    private String searchFresh, refersFor;
    private TextView toolbarTitle;
    /**
     * Filter values posted with every search, where "" means unset. genreFilter and countryFilter
     * hold comma-joined ids such as "3,7", and the year fields hold four-digit strings. pageFilter
     * holds a page offset that resetResults adds to the page counter.
     */
    public String typeFilter,dubFilter,genreFilter,
            countryFilter,imdbFilter,yearFromFilter,
            yearToFilter, sortFilter, pageFilter,stateSerieFilter
            ;
    public  PopupWindow dubPopup, genrePopup, countryPopup,imdbPopup,typePopup, sortPopup
            ,stateSeriePopup
            ;
    /**
     * Number of the dropdown opened last, set by the shared click listener in setupDropDowns: 1
     * dub, 2 genre, 3 country, 4 rating, 5 type, 6 sort, 8 series state. The year button does not
     * change it, and it stays 0 until a dropdown opens.
     */
    public   int activeDropDown;
    Button genreListButton, countryListButton;
    public Button dubButton, genreButton, countryButton, imdbButton, typeButton, yearButton, sortButton
            ,stateSerieButton
            ;
    /**
     * defaultTitle is the toolbar text restored when leaving the results; it comes from the
     * TxtFilter12 string or the toolbar_title extra. initDone turns from "F" to "T" two seconds
     * after onCreate.
     */
    String defaultTitle, initDone;
    /**
     * Option arrays built by setupDropDowns from the item lists. genreNames/genreIds and
     * countryNames/countryIds are parallel arrays filled by loadFilterOptions: index i of the
     * names matches index i of the ids and the row position in the list popup.
     */
    String[] dubOptions, genreOptions,countryOptions,genreNames,genreIds,countryNames,countryIds,imdbOptions,typeOptions,sortOptions
    , stateSerieOptions
    ;
    /**
     * Dropdown entries as "label::value" strings. onCreate seeds each list with the all entry, and
     * loadFilterOptions appends one entry per genre or country from the server.
     */
    List<String> genreItems, countryItems;
    /**
     * pageNo is the last page number sent to filter_search; loadResults raises it before each
     * request and the error handler lowers it again. noMoreResults is set once a page returns no
     * items, and it makes further load-more calls stop without a request.
     */
    int pageNo = 0;
    boolean noMoreResults = false;
    private int maxHistorySize;
    private SharedPreferences searchPrefs;  // Preferences for storing the history
    LinearLayout searchBoxLayout;
    ImageView iconSubtitles,iconGenre,iconCountry,iconImdb, iconMovies, iconSort, iconCalendar, iconState;
    ImageView iconName;
    /**
     * viewState: 1 filters shown, 2 first page loading, 3 results shown, 4 opened from extras with
     * preset filters. pendingIndex is the index of the null placeholder row, and 0 when none is
     * pending.
     */
    int viewState, pendingIndex;
    private TextView lastSearchText, deleteLastSearchText;
    private ListView historyList;
    /**
     * Progress row shown while a further page loads. It also serves as the anchor for message
     * popups and as the window-token source in hideKeyboard.
     */
    private static RelativeLayout loadingMoreLayout;
    /**
     * Builds the adapter for one dropdown popup. Every item must contain "::": the part before it
     * is shown, and the part after it is kept as the view tag. An item without the separator
     * throws when its row is drawn.
     */
    private ArrayAdapter<String> createAdapter(String[] items) {
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String item = getItem(position);
                // For the entry ending in "::nosub", parts[1] is "nosub" and parts[0] is the label
                // before the separator.
                String[] parts = item.split("::");
                String title = parts[0];
                String value = parts[1];

                Typeface typeface = ResourcesCompat.getFont(activity_filters.this, R.font.sans);
                TextView textView = new TextView(activity_filters.this);
                textView.setText(title);
                textView.setTypeface(typeface);
                // The server value travels with the row in its tag, so a click handler can read it
                // from the clicked view without parsing the item text again.
                textView.setTag(value); // Store the value in the tag
                textView.setTextSize(17);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.WHITE);
                return textView;
            }
        };
    }
    /**
     * Shared by onBackPressed, the dispatcher callback and the toolbar back button. States 1 and 4
     * close the screen. States 2 and 3 hide loading and results, show the filters again and reset
     * viewState to 1; only state 3 also restores defaultTitle in the toolbar.
     */
    private void goBack(){
        // Hidden first in every state, so a page spinner left over from a pending load does not
        // stay on the filter view.
        loadingMoreLayout.setVisibility(View.GONE);
        if(viewState ==1 || viewState == 4){
            finish();
        }
        else if(viewState ==2){
            resultLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.VISIBLE);
            viewState =1;
        }
        else if(viewState ==3){//result showed
            resultLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.VISIBLE);
            viewState =1;
            toolbarTitle.setText(defaultTitle);
        }
    }
    /**
     * Turns the option lists into arrays, builds one popup per list and wires the dropdown buttons
     * to them. It must run after loadFilterOptions has filled genreItems and countryItems and
     * after onCreate has found genreListButton and countryListButton, since it reads all of them.
     */
    private void setupDropDowns() {

        // Initialize lists of data

        List<String> dubItems = new ArrayList<>();
        // Each entry is "label::value". The value after the separator is what the server receives,
        // and the first entry of every list carries the value all.
        dubItems.add("مهم نیست::all");
        dubItems.add("دوبله::dub");
        dubItems.add("زیرنویس::sub");
        dubItems.add("زیرنویس جدا::nosub");

        List<String> imdbItems = new ArrayList<>();
        imdbItems.add("مهم نیست::all");
        imdbItems.add("حداقل امتیاز 1.0::1.0");
        imdbItems.add("حداقل امتیاز 1.5::1.5");
        imdbItems.add("حداقل امتیاز 2.0::2.0");
        imdbItems.add("حداقل امتیاز 2.5::2.5");
        imdbItems.add("حداقل امتیاز 3.0::3.0");
        imdbItems.add("حداقل امتیاز 3.5::3.5");
        imdbItems.add("حداقل امتیاز 4.0::4.0");
        imdbItems.add("حداقل امتیاز 4.5::4.5");
        imdbItems.add("حداقل امتیاز 5.0::5.0");
        imdbItems.add("حداقل امتیاز 5.5::5.5");
        imdbItems.add("حداقل امتیاز 6.0::6.0");
        imdbItems.add("حداقل امتیاز 6.5::6.5");
        imdbItems.add("حداقل امتیاز 7.0::7.0");
        imdbItems.add("حداقل امتیاز 7.5::7.5");
        imdbItems.add("حداقل امتیاز 8.0::8.0");
        imdbItems.add("حداقل امتیاز 8.5::8.5");
        imdbItems.add("حداقل امتیاز 9.0::9.0");
        imdbItems.add("حداقل امتیاز 9.5::9.5");

        List<String> typeItems = new ArrayList<>();
        typeItems.add("مهم نیست::all");
        typeItems.add("سینمایی::movie");
        typeItems.add("سریال::serie");

        List<String> sortItems = new ArrayList<>();
        sortItems.add("مهم نیست::all");
        sortItems.add("سال (جدیدترین)::YearNew");
        sortItems.add("سال (قدیمی ترین)::YearOld");
        sortItems.add("امتیاز (بیشترین)::ImdbLager");
        sortItems.add("امتیاز (کمترین)::ImdbSmall");
        sortItems.add("روبی باکس (جدیدترین)::NewMovie");
        sortItems.add("روبی باکس (قدیمی ترین)::OldMovie");

        List<String> stateItems = new ArrayList<>();
        stateItems.add("مهم نیست::all");
        stateItems.add("پایان یافته::SerieEnd");
        stateItems.add("در حال پخش::SerieInPlay");
        stateItems.add("کنسل شده::SerieKansel");

        // Convert lists to arrays
        dubOptions = new String[dubItems.size()];
        dubItems.toArray(dubOptions);
        // toArray copies the list at this moment, so genres or countries appended to genreItems or
        // countryItems later never reach genrePopup or countryPopup.
        genreOptions = new String[genreItems.size()];
        genreItems.toArray(genreOptions);
        countryOptions = new String[countryItems.size()];
        countryItems.toArray(countryOptions);
        imdbOptions = new String[imdbItems.size()];
        imdbItems.toArray(imdbOptions);
        typeOptions = new String[typeItems.size()];
        typeItems.toArray(typeOptions);
        sortOptions = new String[sortItems.size()];
        sortItems.toArray(sortOptions);
        stateSerieOptions = new String[stateItems.size()];
        stateItems.toArray(stateSerieOptions);
        // Define popups
        dubPopup = createPopup(dubOptions);
        genrePopup = createPopup(genreOptions);
        countryPopup = createPopup(countryOptions);
        imdbPopup = createPopup(imdbOptions);
        typePopup = createPopup(typeOptions);
        sortPopup = createPopup(sortOptions);
        stateSeriePopup = createPopup(stateSerieOptions);

        // Button click listeners
        View.OnClickListener dropDownListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow popup;

                // Every dropdown button shares this listener. The view id selects both the popup
                // and the activeDropDown number, and the keyboard is hidden before each popup
                // opens.
                switch (v.getId()) {
                    case R.id.buttonShowDropDown_1:
                        hideKeyboard();
                        activeDropDown = 1;
                        popup = dubPopup;
                        break;
                    case R.id.buttonShowDropDown_2:
                        hideKeyboard();
                        activeDropDown = 2;
                        popup = genrePopup;
                        break;
                    case R.id.buttonShowDropDown_3:
                        hideKeyboard();
                        activeDropDown = 3;
                        popup = countryPopup;
                        break;
                    case R.id.buttonShowDropDown_4:
                        hideKeyboard();
                        activeDropDown = 4;
                        popup = imdbPopup;
                        break;
                    case R.id.buttonShowDropDown_5:
                        hideKeyboard();
                        activeDropDown = 5;
                        popup = typePopup;
                        break;
                    case R.id.buttonShowDropDown_6:
                        hideKeyboard();
                        activeDropDown = 6;
                        popup = sortPopup;
                        break;
                    case R.id.buttonShowDropDown_8:
                        hideKeyboard();
                        activeDropDown = 8;
                        popup = stateSeriePopup;
                        break;
                    default:
                        // Ids not listed above open nothing and leave activeDropDown unchanged.
                        return; // Do nothing if the button ID doesn't match
                }
                // Opens the chosen list just below the pressed button, shifted 5 pixels to the
                // left.
                popup.showAsDropDown(v,-5,0);
            }
        };
        // Set click listeners for all buttons
        dubButton = findViewById(R.id.buttonShowDropDown_1);
        dubButton.setOnClickListener(dropDownListener);

        genreButton = findViewById(R.id.buttonShowDropDown_2);
        genreButton.setOnClickListener(dropDownListener);

        countryButton = findViewById(R.id.buttonShowDropDown_3);
        countryButton.setOnClickListener(dropDownListener);

        imdbButton = findViewById(R.id.buttonShowDropDown_4);
        imdbButton.setOnClickListener(dropDownListener);

        typeButton = findViewById(R.id.buttonShowDropDown_5);
        typeButton.setOnClickListener(dropDownListener);

        sortButton = findViewById(R.id.buttonShowDropDown_6);
        sortButton.setOnClickListener(dropDownListener);

        yearButton = findViewById(R.id.buttonShowDropDown_7);
        // The year button gets its own listener because its popup holds two text fields instead of
        // a list.
        yearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                showYearPopup(activity_filters.this,yearButton);
            }
        });

        stateSerieButton = findViewById(R.id.buttonShowDropDown_8);
        stateSerieButton.setOnClickListener(dropDownListener);

        AppUtils.setFocusDrawable(this,    typeButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    dubButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    stateSerieButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    genreListButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    countryListButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    imdbButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    yearButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    sortButton,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
    }
    /**
     * Shows a full-screen popup with from and to year fields pre-filled from the current filters.
     * OK validates both fields, stores them in yearFromFilter and yearToFilter and writes a
     * summary on yearButton. The popup stays open while any check fails.
     */
    private void showYearPopup(final Context c, View dropanch) {

        try {
            LayoutInflater li = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
            View popupView = li.inflate(R.layout.popup_show_filter_year, null);
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            // The window is created non-focusable and then made focusable so its EditText fields
            // can take keyboard input; update applies the change.
            popup.setFocusable(true);
            popup.update();
            Button BtnOk = (Button) popupView.findViewById(R.id.PopupShowMsg_BtnOk);
            final EditText EditTxtYearFrom = (EditText) popupView.findViewById(R.id.EditTxtYearFrom_PopupShowMsg);
            final EditText EditTxtYearTo = (EditText) popupView.findViewById(R.id.EditTxtYearTo_PopupShowMsg);
            // equals needs non-null values here, which resetFilters and ensureFiltersNotNull
            // provide. An empty filter leaves the field blank.
            if (!yearFromFilter.equals(""))
                EditTxtYearFrom.setText(yearFromFilter);
            if (!yearToFilter.equals(""))
                EditTxtYearTo.setText(yearToFilter);
            AppUtils.setFocusColor(c,BtnOk,c.getResources().getColor(R.color.TxtLogin));
            BtnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String YearFrom = EditTxtYearFrom.getText().toString();
                    String YearTo = EditTxtYearTo.getText().toString();
                    int YearFromInt = 0;
                    int YearToInt = 0;
                    boolean errorFound=false;
                    // A field is accepted only if it parses to a number from 1000 to 9999.
                    // Example: "2010" sets yearFromFilter to "2010", while "99" shows Txt9 and
                    // marks an error. An empty field clears its filter. A field that passes is
                    // stored even when the other field fails.
                    if (YearFrom != null && !YearFrom.equals("")) {
                        YearFromInt = Integer.parseInt(YearFrom);
                        if (YearFromInt <= 9999 && YearFromInt >= 1000) {
                            yearFromFilter = YearFrom;
                        } else {
                            Toast.makeText(c, c.getResources().getString(R.string.Txt9), Toast.LENGTH_LONG).show();
                            errorFound=true;
                        }
                    }else yearFromFilter = "";

                    if (YearTo != null && !YearTo.equals("")) {
                        YearToInt = Integer.parseInt(YearTo);
                        if (YearToInt <= 9999 && YearToInt >= 1000) {
                            yearToFilter = YearTo;
                        } else {
                            Toast.makeText(c, c.getResources().getString(R.string.Txt9), Toast.LENGTH_LONG).show();
                            errorFound=true;
                        }
                    }else yearToFilter = "";

                    // Zero means the field was empty, so the order check only runs when both years
                    // are given. Example: from 2015 and to 2010 shows Txt11 and keeps the popup
                    // open, although both values were already stored above.
                    if(YearFromInt >0 && YearToInt > 0 && YearFromInt > YearToInt){
                        Toast.makeText(c,c.getResources().getString(R.string.Txt11) ,Toast.LENGTH_LONG).show();
                        errorFound = true;
                    }

                    // The button text joins a from part and a to part, either of which may be
                    // empty. With both empty it falls back to the Txt10 string.
                    if(!errorFound) {
                        String TxtShowAll = c.getResources().getString(R.string.Txt10);
                        String FromText = "";
                        String ToText = "";
                        if (!yearFromFilter.equals(""))
                            FromText = "از : " + yearFromFilter;
                        if (yearFromFilter.equals("")) FromText = "";
                        if (!yearToFilter.equals(""))
                            ToText =  " - تا : " + yearToFilter;
                        TxtShowAll = FromText + ToText;
                        if (TxtShowAll.length() == 0) TxtShowAll = c.getResources().getString(R.string.Txt10);
                        yearButton.setText(TxtShowAll);
                        popup.dismiss();
                    }
                }
            });
            popup.showAtLocation(dropanch, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sets every filter to "", the unset value that loadResults posts for filters the user did not
     * choose.
     */
    private void resetFilters(){

        typeFilter = "";
        dubFilter = "";
        genreFilter = "";
        countryFilter = "";
        imdbFilter = "";
        yearFromFilter = "";
        yearToFilter = "";
        sortFilter = "";
        pageFilter = "";
        stateSerieFilter = "";
    }
    /**
     * Bundle.getString returns null for a missing key. After the extras are copied, each filter is
     * turned back into "" before any equals call or request parameter uses it.
     */
    private void ensureFiltersNotNull() {
        if (typeFilter == null) typeFilter = "";
        if (dubFilter == null) dubFilter = "";
        if (genreFilter == null) genreFilter = "";
        if (countryFilter == null) countryFilter = "";
        if (imdbFilter == null) imdbFilter = "";
        if (yearFromFilter == null) yearFromFilter = "";
        if (yearToFilter == null) yearToFilter = "";
        if (sortFilter == null) sortFilter = "";
        if (pageFilter == null) pageFilter = "";
        if (stateSerieFilter == null) stateSerieFilter = "";
    }
    /**
     * Clears the grid and paging state before a new search or refresh. pageNo restarts at 0 and
     * loadResults adds one before sending, so the first request asks for page 1, or for pageFilter
     * + 1 when an offset is set.
     */
    private void resetResults(){
        movies.clear();
        recycler.removeAllViews();
        adapter.notifyDataSetChanged();
        noMoreResults = false;
        pageNo = 0;
        pendingIndex = 0;
        // Example: with pageFilter "2", pageNo becomes 2 and the next request asks for pageno=3. A
        // non-numeric pageFilter throws NumberFormatException here.
        if (pageFilter != "")
            pageNo = Integer.parseInt(pageFilter);

    }
    /**
     * Preference key under which the whole history is stored as one string. Entries are separated
     * by ITEM_SEPARATOR, oldest first.
     */
    private static final String PREF_ITEMS_KEY = "itemsList";
    private static final String ITEM_SEPARATOR = "**";

    /**
     * Appends text to the stored history and keeps at most maxHistorySize entries by dropping the
     * oldest. Example: stored "a**b", text "c+d" and a limit of 2 give "a**b**c d", which is three
     * items; dropping "a" saves "b**c d". A repeated query is stored again, not merged.
     */
    private void saveSearchHistory(String text) {
        String newSearch = text;

        // Plus signs become spaces before saving.
        newSearch = newSearch.replace('+',' ');

        if (searchPrefs.contains(PREF_ITEMS_KEY)) {
            newSearch = searchPrefs.getString(PREF_ITEMS_KEY, "") + ITEM_SEPARATOR + newSearch;
            String[] items = newSearch.split("\\*\\*");
            // Each save adds one entry, so once the limit is reached, dropping just the first
            // entry keeps the count at the limit.
            if (items.length > maxHistorySize) {
                // Delete the oldest search to maintain the maximum size
                items = Arrays.copyOfRange(items, 1, items.length);
                newSearch = TextUtils.join(ITEM_SEPARATOR, items);
            }
        }

        // Save the updated search string to preferences
        SharedPreferences.Editor editor = searchPrefs.edit();
        editor.putString(PREF_ITEMS_KEY, newSearch);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next read.
        editor.apply();
    }
    /**
     * Starts a search from the search box: it clears previous results, switches to the loading
     * view with viewState 2 and requests the first page. Callers set searchFresh to "T" first so
     * the text is saved to history.
     */
    private void startTextSearch(){
        resetResults();
        viewState = 2;
        loadingLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        filtersLayout.setVisibility(View.GONE);
        loadResults(activity_filters.this);

    }
    /**
     * Fetches the genre and country lists, adds them to genreItems/countryItems and to the
     * parallel name/id arrays, then builds the dropdowns and shows the filter layout. On a network
     * error it shows the disconnect popup, whose OK button calls this method again.
     */
    private void loadFilterOptions(final Context c){
        // Nothing is requested while AppUtils.isVpnActive reports true, so the loading view stays
        // up.
        if(AppUtils.isVpnActive()) return;
        try {

            String url = activity_main.userApiUrl + "Filter_Option";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Volley decodes a body without a charset header as ISO-8859-1.
                                // Turning the text back into those bytes and decoding them as
                                // UTF-8 makes UTF-8 encoded text read correctly.
                                String newResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONObject obj = new JSONObject(newResponse);
                                String state = obj.getString("state_all");
                                // A state_all other than "T" means the server refused the request;
                                // its msg is shown and the filters remain hidden.
                                if(!state.equals("T")){
                                    String message = obj.getString("msg");
                                    AppUtils.showMessagePopup(c,loadingMoreLayout,message);
                                }
                                else {
                                    String country = obj.getString("country");
                                    String genre = obj.getString("genre");

                                    // The whole response object goes to
                                    // CircleCropTransform.loadConfig, and loadResults does the
                                    // same with each results response.
                                    CircleCropTransform.loadConfig(obj);

                                    // The first pass over the genre array feeds the dropdown list
                                    // as "name::id". An entry missing genre_id or name is skipped,
                                    // and a malformed array only ends this pass.
                                    try {
                                        if (!genre.equals("")) {
                                            JSONArray jsonArray = new JSONArray(genre);
                                            int itemCount = jsonArray.length();
                                            for (int i = 0; i < itemCount; i++) {
                                                JSONObject itmObj = jsonArray.getJSONObject(i);
                                                try {
                                                    String _id = itmObj.getString("genre_id");
                                                    String _name = itmObj.getString("name");
                                                    genreItems.add(_name + "::" + _id);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception ex){ex.printStackTrace();}
                                    // a failure from here on ends the handler without showing the filters
                                    if (!genre.equals("")){
                                        // The second pass fills genreNames and genreIds at the
                                        // same index for the multi-choice popup. The arrays are
                                        // sized to the whole array, so an entry that fails to
                                        // parse leaves null at its position. With zero genres the
                                        // arrays stay unset.
                                        JSONArray jsonArray = new JSONArray(genre);
                                        int itemCount = jsonArray.length();
                                        if(itemCount > 0){
                                            genreNames = new String[itemCount];
                                            genreIds = new String[itemCount];

                                            for (int i=0; i<itemCount; i++)
                                            {
                                                try {
                                                    JSONObject itmObj = jsonArray.getJSONObject(i);
                                                    String _id = itmObj.getString("genre_id");
                                                    String _name = itmObj.getString("name");
                                                    genreIds[i] = _id;
                                                    genreNames[i] = _name;
                                                }
                                                catch (Exception ex){ex.printStackTrace();}
                                            }
                                        }
                                    }
                                    // The country lists are built the same two ways, from
                                    // country_id and name.
                                    try {
                                        if(!country.equals("")){
                                            JSONArray jsonArray = new JSONArray(country);
                                            int itemCount = jsonArray.length();
                                            for (int i = 0; i < itemCount; i++) {
                                                JSONObject itmObj = jsonArray.getJSONObject(i);
                                                try {
                                                    String _id = itmObj.getString("country_id");
                                                    String _name = itmObj.getString("name");
                                                    countryItems.add(_name + "::" + _id);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }catch(Exception ex){ex.printStackTrace();}
                                    if (!country.equals("")){
                                        JSONArray jsonArray = new JSONArray(country);
                                        int itemCount = jsonArray.length();
                                        if(itemCount > 0){
                                            countryNames = new String[itemCount];
                                            countryIds = new String[itemCount];

                                            for (int i=0; i<itemCount; i++)
                                            {
                                                try {
                                                    JSONObject itmObj = jsonArray.getJSONObject(i);
                                                    String _id = itmObj.getString("country_id");
                                                    String _name = itmObj.getString("name");
                                                    countryIds[i] = _id;
                                                    countryNames[i] = _name;
                                                }
                                                catch (Exception ex){ex.printStackTrace();}
                                            }
                                        }
                                    }

                                    // After one second the dropdowns are built from the filled
                                    // lists, and the filter layout replaces the loading view.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setupDropDowns();
                                            filtersLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.GONE);

                                        }
                                    }, 1000);
                                }
                            }
                            catch (Exception ex){ex.printStackTrace();}
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any network failure leaves the loading view up and offers a retry or
                            // exit through the disconnect popup.
                            showDisconnectPopup(c,loadingLayout);
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("an", AppConfig.appName);
                    params.put("langueg", AppConfig.language);
                    params.put("u_s", AppConfig.userState);
                    params.put("s_n", AppConfig.serialNumber);
                    return params;
                }
            };
            AppUtils.requestQueue(c).add(stringRequest);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Requests the next page of filter_search and appends it to movies. The search text is read
     * from the two text fields, saved to history when searchFresh is "T", and sent with every
     * filter field. Called for a new search, a pull-to-refresh and each load-more from the
     * adapter.
     */
    private void loadResults(final Context c){

        String preFilled = "" + filterSearchEdit.getText().toString();
        String historyText = "" + historySearchEdit.getText().toString();
        // Text in the history search box wins over the text in the filter search box when both are
        // set.
        if(historyText.length() > 0) preFilled = historyText;
        if(preFilled == null) preFilled = "";

        // With no text the toolbar returns to defaultTitle. With text and a fresh search it shows
        // the text, and later pages leave the title as it is.
        if(!preFilled.equals("") && searchFresh.equals("T")){
            searchFresh = "F";
            saveSearchHistory(preFilled);
            toolbarTitle.setText(preFilled);
        }
        else if(preFilled.equals("")){
            toolbarTitle.setText(defaultTitle);
        }

        // This check comes after the title update and before pageNo changes, so returning here
        // leaves the page counter alone.
        if(AppUtils.isVpnActive()) return;
        // Once a page has come back empty, a load-more only takes down its placeholder row and
        // loading flag; no request is sent.
        if(noMoreResults){
            loadingMoreLayout.setVisibility(View.GONE);
            if (pendingIndex != 0) {
                movies.remove(pendingIndex);
                adapter.notifyItemRemoved(pendingIndex);
            }
            adapter.setLoading(false);
            return;
        }
        try {
            // Raised before the request so the URL carries the page being asked for; the error
            // handler lowers it again.
            pageNo ++;
            String url = activity_main.userApiUrl + "filter_search&pageno=" + pageNo;
            final String finalPreFilled = preFilled;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The page spinner is hidden as soon as any response arrives,
                                // whatever its state.
                                loadingMoreLayout.setVisibility(View.GONE);
                                String newResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONObject obj = new JSONObject(newResponse);
                                String state = obj.getString("state_all");
                                if(!state.equals("T")){
                                    String message = obj.getString("msg");
                                    AppUtils.showMessagePopup(c,loadingMoreLayout,message);
                                }
                                else {
                                    String all = obj.getString("all");
                                    // getString throws JSONException when test is missing, so such
                                    // a response ends in the outer catch before any row is added.
                                    obj.getString("test");

                                    CircleCropTransform.loadConfig(obj);

                                    try {
                                        // The placeholder row is taken out before the new rows are
                                        // appended, so the page follows the last real item.
                                        if (pendingIndex != 0) {
                                            movies.remove(pendingIndex);
                                            adapter.notifyItemRemoved(pendingIndex);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    JSONArray jsonArray = new JSONArray(all);
                                    int itemCount = jsonArray.length();

                                    // An empty page marks the end, and the next load-more will
                                    // then stop without a request.
                                    if (itemCount == 0) {
                                        noMoreResults = true;
                                    } else noMoreResults = false;

                                    if (itemCount > 0) {
                                        String id = "";
                                        String title = "";
                                        String genre = "";
                                        String actors = "";
                                        String thumb = "";
                                        String subtitrTitle = "";
                                        String duration = "";
                                        String year = "";
                                        String imdb = "";

                                        // Each item must carry videos_id, title, thumbnail_url,
                                        // year and imdb. An item missing one is skipped with
                                        // continue instead of being added with partial data.
                                        // genre, actors, subtitle title and duration are always
                                        // passed to Movie as empty strings.
                                        for (int i = 0; i < itemCount; i++) {
                                            try {
                                                JSONObject itmObj = jsonArray.getJSONObject(i);
                                                id = itmObj.getString("videos_id");
                                                title = itmObj.getString("title");
                                                thumb = itmObj.getString("thumbnail_url");
                                                year = itmObj.getString("year");
                                                imdb = itmObj.getString("imdb");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                continue;
                                            }
                                            movies.add(new Movie(id, title, genre, actors, thumb,
                                                    subtitrTitle, duration, year, imdb));
                                        }

                                        // One full refresh after the loop instead of one
                                        // notification per row.
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Clears the adapter's loading flag so it can report load-more
                                    // again.
                                    adapter.setLoading(false);

                                    swipeRefresh.setRefreshing(false);
                                    // A screen opened from extras keeps viewState 4, so back
                                    // closes it. Otherwise results move it to state 3, so back
                                    // returns to the filters.
                                    if(viewState == 4){
                                        //show results and hide the other layouts
                                        filtersLayout.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                        resultLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        loadingLayout.setVisibility(View.GONE);
                                        resultLayout.setVisibility(View.VISIBLE);
                                        viewState =3;
                                    }
                                    // An empty first page shows Txt327 and goes back at once: from
                                    // state 4 the screen closes, and from state 3 it returns to
                                    // the filters. With a positive page offset pageNo is above 1
                                    // here, so this check does not fire.
                                    if(pageNo ==1 && itemCount<1){
                                        AppUtils.showMessagePopup(c,genreLabel,getResources().getString(R.string.Txt327));
                                        onBackPressed();
                                    }
                                }
                            }
                            catch (Exception ex){ex.printStackTrace();}
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingMoreLayout.setVisibility(View.GONE);
                            Toast.makeText(c,getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            // The failed page is asked for again by the next load-more, whose
                            // loading row goes as after a page.
                            pageNo--;
                            if (pendingIndex != 0) {
                                movies.remove(pendingIndex);
                                adapter.notifyItemRemoved(pendingIndex);
                            }
                            adapter.setLoading(false);
                            swipeRefresh.setRefreshing(false);
                            loadingLayout.setVisibility(View.GONE);
                            // On failure, a screen opened from extras shows its results area;
                            // otherwise the filters come back.
                            if(viewState == 4){
                                //show results
                                resultLayout.setVisibility(View.VISIBLE);
                                filtersLayout.setVisibility(View.GONE);
                            }else{
                                //show filters
                                resultLayout.setVisibility(View.GONE);
                                filtersLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("type", typeFilter);
                    params.put("dub", dubFilter);
                    params.put("genre", genreFilter);
                    params.put("country", countryFilter);
                    params.put("imdb", imdbFilter);
                    params.put("sort_by", sortFilter);
                    params.put("year_from", yearFromFilter);
                    params.put("year_to", yearToFilter);
                    params.put("an", AppConfig.appName);
                    params.put("langueg", AppConfig.language);
                    params.put("u_s", AppConfig.userState);
                    params.put("s_n", AppConfig.serialNumber);
                    params.put("StateSerie", stateSerieFilter);
                    params.put("search_text", finalPreFilled);
                    return params;
                }
            };
            AppUtils.requestQueue(c).add(stringRequest);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Picks the day icon set when AppConfig.nightMode is "0" and the night set for any other
     * value. nightMode must be non-null, which onCreate ensures before calling this.
     */
    private void applyThemeIcons() {
        if (AppConfig.nightMode.equals("0")){
            iconSubtitles.setImageDrawable(getResources().getDrawable(R.drawable.ic_subtitles2));
            iconGenre.setImageDrawable(getResources().getDrawable(R.drawable.ic_genre));
            iconCountry.setImageDrawable(getResources().getDrawable(R.drawable.ic_country));
            iconImdb.setImageDrawable(getResources().getDrawable(R.drawable.ic_imdb));
            iconMovies.setImageDrawable(getResources().getDrawable(R.drawable.ic_movies));
            iconSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort));
            iconCalendar.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar));
            iconState.setImageDrawable(getResources().getDrawable(R.drawable.state_show));
            iconName.setImageDrawable(getResources().getDrawable(R.drawable.name_film));
        }else{
            iconSubtitles.setImageDrawable(getResources().getDrawable(R.drawable.ic_subtitles_night));
            iconGenre.setImageDrawable(getResources().getDrawable(R.drawable.ic_genre_night));
            iconCountry.setImageDrawable(getResources().getDrawable(R.drawable.ic_country_night));
            iconImdb.setImageDrawable(getResources().getDrawable(R.drawable.ic_imdb_night));
            iconMovies.setImageDrawable(getResources().getDrawable(R.drawable.ic_movies_night));
            iconSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_night));
            iconCalendar.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_night));
            iconState.setImageDrawable(getResources().getDrawable(R.drawable.state_show_w));
            iconName.setImageDrawable(getResources().getDrawable(R.drawable.name_film_w));
        }
    }
    /**
     * Full-screen popup anchored on v. OK retries loadFilterOptions and closes the popup; the
     * second button is relabelled and closes the whole screen.
     */
    private void showDisconnectPopup(final Context c, View v) {
        try {
            LayoutInflater li = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
            View popupView = li.inflate(R.layout.popup_show_disconnect, null);
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, false);
            popup.setFocusable(true);
            popup.update();
            Button BtnOk = popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
            Button BtnNo = popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);
            BtnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadFilterOptions(activity_filters.this);
                    popup.dismiss();
                }
            });
            BtnNo.setText("بازگشت");
            BtnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    popup.dismiss();
                }
            });
            popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Wraps a ListView of the given "label::value" items in a focusable popup. Clicks go to a
     * FilterItemClickListener; the popup itself changes no filter field.
     */
    public PopupWindow createPopup(String[] items) {
        PopupWindow popupWindow = new PopupWindow(this);
        ListView listView = new ListView(this);
        listView.setAdapter(createAdapter(items));
        listView.setOnItemClickListener(new FilterItemClickListener());
        popupWindow.setFocusable(true);
        // PopupWindow sizes are in pixels, so the list is 250 pixels wide at every screen density,
        // while its height follows the content.
        popupWindow.setWidth(250);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }
    /**
     * Any view attached to the window provides the token needed to hide the soft keyboard;
     * loadingMoreLayout is used here.
     */
    void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loadingMoreLayout.getWindowToken(), 0);
    }
    /**
     * Shows a full-screen multi-choice list of genres or countries, depending on type, with the
     * rows matching the current filter ids pre-checked. OK writes the checked ids back to
     * genreFilter or countryFilter and shows the checked names in the matching label. It reads the
     * name and id arrays filled by loadFilterOptions.
     */
    void showListPopup(final Context c, View dropanch, final String type, String Title) {
        try {
            LayoutInflater li = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
            View popupView = li.inflate(R.layout.popup_show_listview, null);
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            popup.setFocusable(true);
            popup.update();

            Button BtnOk = (Button) popupView.findViewById(R.id.PopupListV_BtnOk);
            RelativeLayout LinBtnClose = (RelativeLayout) popupView.findViewById(R.id.PopupListV_LinBtnClose);
            final ListView listView = (ListView) popupView.findViewById(R.id.PopupListV_list_view);
            TextView TxtListName = (TextView) popupView.findViewById(R.id.PopupListV_TxtGenre);
            final TextView TxtListHelp = (TextView) popupView.findViewById(R.id.PopupListHelp_TxtGenre);
            AppUtils.setFocusColor(c,BtnOk,c.getResources().getColor(R.color.TxtLogin));

            LinBtnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            TxtListHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the help text hides it for as long as this popup stays open.
                    TxtListHelp.setVisibility(View.GONE);
                }
            });
            listView.setBackgroundColor(getResources().getColor(R.color.BgListViewAc));
            // Multiple choice lets the user tick several genres or countries at once.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            if (type.equals("genre")) {
                TxtListHelp.setText(getResources().getString(R.string.Txt328));
                // Set the data for the ListView
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, genreNames);
                listView.setAdapter(adapter);

                if (genreFilter == null) //just in case
                    genreFilter = "";
                // Example: genreFilter "3,7" splits into "3" and "7", and every row whose id
                // equals one of them is checked, so reopening the popup shows the previous choice.
                if (!genreFilter.equals("")) {
                    String preCodes[] = genreFilter.split(",");
                    for (int i = 0; i < genreIds.length; i++)
                        for (int j = 0; j < preCodes.length; j++) {
                            if (genreIds[i].equals(preCodes[j])) {
                                listView.setItemChecked(i, true);
                            }
                        }
                }
            } else if (type.equals("country")) {
                TxtListHelp.setText(getResources().getString(R.string.Txt329));
                // Set the data for the ListView
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, countryNames);
                listView.setAdapter(adapter);

                if (countryFilter == null) countryFilter = "";
                if (!countryFilter.equals("")) {
                    String preCodes[] = countryFilter.split(",");
                    for (int i = 0; i < countryIds.length; i++)
                        for (int j = 0; j < preCodes.length; j++) {

                            if (countryIds[i].equals(preCodes[j])) {
                                listView.setItemChecked(i, true);
                            }
                        }
                }
            }

            TxtListName.setText(Title);
            BtnOk.setText("تایید");
            // Builds the comma-joined ids and a name summary from the checked rows, then stores
            // them and closes the popup. With nothing checked, the filter becomes "" and the label
            // is hidden.
            BtnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String lastPick = "";
                    String finalIDs = "";
                    if (type.equals("genre")) {
                        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

                        // getCheckedItemPositions can hold rows that were checked and then
                        // unchecked, with value false, so valueAt is tested before a position
                        // counts.
                        for (int i = 0; i < checkedItems.size(); i++) {
                            int position = checkedItems.keyAt(i);
                            if (checkedItems.valueAt(i)) {
                                finalIDs += genreIds[position] + ",";
                                lastPick += genreNames[position] + " - ";
                            }
                        }
                        if (!finalIDs.equals("")) {
                            // Drops the trailing comma and the trailing " - ". Example: checked
                            // ids 3 and 7 named A and B give "3,7," and "A - B - ", which are
                            // trimmed to "3,7" and "A - B".
                            finalIDs = finalIDs.substring(0, finalIDs.length() - 1);
                            lastPick = lastPick.substring(0, lastPick.length() - 3);
                            genreLabel.setVisibility(View.VISIBLE);
                            genreListButton.setText("انتخاب شده");
                        } else {
                            genreLabel.setVisibility(View.GONE);
                            genreListButton.setText(getResources().getString(R.string.TxtFilter2));
                        }

                        // The new value replaces the old one entirely, so unchecking all rows
                        // clears the genre filter.
                        genreFilter = finalIDs;
                        genreLabel.setText(lastPick);

                    } else if (type.equals("country")) {

                        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

                        for (int i = 0; i < checkedItems.size(); i++) {
                            int position = checkedItems.keyAt(i);
                            if (checkedItems.valueAt(i)) {
                                finalIDs += countryIds[position] + ",";
                                lastPick += countryNames[position] + " - ";
                            }
                        }
                        if (!finalIDs.equals("")) {
                            finalIDs = finalIDs.substring(0, finalIDs.length() - 1);
                            lastPick = lastPick.substring(0, lastPick.length() - 3);
                            countryLabel.setVisibility(View.VISIBLE);
                            countryListButton.setText("انتخاب شده");
                        } else {
                            countryLabel.setVisibility(View.GONE);
                            countryListButton.setText(getResources().getString(R.string.TxtFilter2));
                        }

                        countryFilter = finalIDs;
                        countryLabel.setText(lastPick);
                    }
                    popup.dismiss();
                }
            });
            popup.showAtLocation(dropanch, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends the older back path through goBack as well; loadResults also calls it when the first
     * page is empty.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
    /**
     * Finds the views and sets up the grid, paging and listeners, then chooses the start mode from
     * the intent extras. No extras loads the filter options. RefrensFor equal to SearchFilm adds
     * the text search box and history. Any other extras load results straight away with preset
     * filters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        // A new screen treats the first search as fresh so its text is saved to history. History
        // is capped at 100 entries in the SearchHistory preferences file.
        searchFresh = "T";
        refersFor = "";
        maxHistorySize = 100;
        searchPrefs = getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
        // The enabled callback makes the system back gesture use goBack, so back moves from
        // results to filters before closing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
        final RelativeLayout RelShowMoreFilters_AF = (RelativeLayout) findViewById(R.id.RelShowMoreFilters_AF);
        final LinearLayout LinBtnSearch = (LinearLayout) findViewById(R.id.LinBtnSearch_ActSearchFilm);
        final LinearLayout LinSearchBoxKuodesh_Af = (LinearLayout) findViewById(R.id.LinSearchBoxKuodesh_Af);
        searchBoxLayout = (LinearLayout) findViewById(R.id.LinSearchBox_Af);
        final LinearLayout LinFiltersBtns_Af = (LinearLayout) findViewById(R.id.LinFiltersBtns_Af);
        final LinearLayout LinBtnHistory = (LinearLayout) findViewById(R.id.LinBtnHistory_AF);
        loadingMoreLayout = (RelativeLayout) findViewById(R.id.RelLoadingMore);
        genreLabel = (TextView) findViewById(R.id.TxtListGenre);
        countryLabel = (TextView) findViewById(R.id.TxtListCountry);
        filterSearchEdit = (EditText) findViewById(R.id.EditTxtSearch_AF);
        historySearchEdit = (EditText) findViewById(R.id.EditTxtSearch_ActSearchFilm);
        final LinearLayout LinBtnClearSearch = (LinearLayout) findViewById(R.id.LinBtnClearSearch_ActSearchFilm);
        lastSearchText = (TextView) findViewById(R.id.TxtLastSearch_ActSearch);
        deleteLastSearchText = (TextView) findViewById(R.id.TxtDelLastSearch_ActSearch);
        historyList = (ListView) findViewById(R.id.ListV_ASF);

        ImageView imgClearsearch_ASF = findViewById(R.id.imgClearsearch_ASF);
        ImageView imgsearch_ASF = findViewById(R.id.imgsearch_ASF);
        // Must run before applyThemeIcons, which calls equals on nightMode.
        if (AppConfig.nightMode == null) AppConfig.nightMode = "0";
        if (AppConfig.nightMode.equals("1")) {
            imgsearch_ASF.setImageResource(R.drawable.ic_search_orange);
            imgClearsearch_ASF.setImageResource(R.drawable.clear_orange);
        }
        initDone = "F";
        viewState = 1;
        // Opening more filters hides the search box and the history button and shows the filter
        // buttons. This switch only goes one way.
        RelShowMoreFilters_AF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelShowMoreFilters_AF.setVisibility(View.GONE);
                LinBtnSearch.setVisibility(View.GONE);
                LinBtnHistory.setVisibility(View.GONE);
                LinSearchBoxKuodesh_Af.setVisibility(View.GONE);
                LinFiltersBtns_Af.setVisibility(View.VISIBLE);
            }
        });
        // The column count of the result grid comes from an integer resource.
        final int spancount = getResources().getInteger(R.integer.SpanCount);
        // Filters start as "" before anything can read them; the extras branch may overwrite them
        // later.
        resetFilters();
        iconSubtitles = (ImageView) findViewById(R.id.Icon1_ActFilters);
        iconGenre = (ImageView) findViewById(R.id.Icon2_ActFilters);
        iconCountry = (ImageView) findViewById(R.id.Icon3_ActFilters);
        iconImdb = (ImageView) findViewById(R.id.Icon4_ActFilters);
        iconMovies = (ImageView) findViewById(R.id.Icon5_ActFilters);
        iconSort = (ImageView) findViewById(R.id.Icon6_ActFilters);
        iconCalendar = (ImageView) findViewById(R.id.Icon7_ActFilters);
        iconState = (ImageView) findViewById(R.id.Icon8_ActFilters);
        iconName = (ImageView) findViewById(R.id.Icon50_ActFilters);

        toolbarTitle = (TextView) findViewById(R.id.TxtTitleToolbar_ActFilters);
        // Runs after the icons are found and after nightMode has been defaulted above.
        applyThemeIcons();
        filtersLayout = (LinearLayout) findViewById(R.id.LinFilters_ActFilter);
        loadingLayout = (LinearLayout) findViewById(R.id.LinLoading_ActFilter);
        resultLayout = (LinearLayout) findViewById(R.id.LinResult_ActFilter);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActFilter);
        recycler = (RecyclerView) findViewById(R.id.Recycler_ActFilter);
        final TextView TxtBtnSearch = (TextView) findViewById(R.id.TxtBtnSearch_ActFilter);
        final RelativeLayout RelBack_ActFilters = (RelativeLayout) findViewById(R.id.RelBack_ActFilters);

        genreListButton = (Button) findViewById(R.id.buttonShowListGenre);
        countryListButton = (Button) findViewById(R.id.buttonShowListCountry);

        AppUtils.setFocusColor(this,RelBack_ActFilters,0);
        AppUtils.setFocusColor(this,LinBtnSearch,0);
        AppUtils.setFocusColor(this,LinBtnClearSearch,0);
        AppUtils.setFocusColor(this,RelShowMoreFilters_AF,0);
        AppUtils.setFocusDrawable(this,    lastSearchText,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this,    deleteLastSearchText,    getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));

        // The screen starts on the loading view until the filter options or the first page arrive.
        resultLayout.setVisibility(View.GONE);
        filtersLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);


        movies = new ArrayList<>();
        // The adapter receives this same movies list, so the handlers add and remove rows on it
        // and then notify the adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spancount);
        recycler.setLayoutManager(gridLayoutManager);

        // Initialize the adapter with the empty list
        adapter = new SerialHomeAdapter(movies, this, recycler);
        recycler.setAdapter(adapter);

        // Set the load more listener to fetch more data
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends a null row as the loading placeholder and remembers its index, so the
                // response or error handler can remove exactly that row.
                loadingMoreLayout.setVisibility(View.VISIBLE);
                movies.add(null);
                pendingIndex = movies.size() - 1;
                adapter.notifyItemInserted(pendingIndex);
                // The page is requested two seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Fetch more data here and append it to the movies list
                            loadResults(activity_filters.this);
                        }
                        catch (Exception ex){ex.printStackTrace();}
                    }
                }, 2000);
            }
        });
        // Set the listener for the pull-to-refresh gesture
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts paging from the first page with the same filters.
                // searchFresh is not reset, so the text is not saved to history again.
                resetResults();
                loadResults(activity_filters.this);
            }
        });
        RelBack_ActFilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both lists start with the all entry. loadFilterOptions appends to them, so they must
        // exist before its response arrives.
        List<String> items = new ArrayList<>();
        items.add("مهم نیست::all");
        genreItems = items;
        items = new ArrayList<>();
        items.add("مهم نیست::all");
        countryItems = items;
        activeDropDown = 0;
        TxtBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as startTextSearch, run from the filter search button.
                searchFresh = "T";
                resetResults();
                viewState = 2;
                loadingLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                filtersLayout.setVisibility(View.GONE);
                loadResults(activity_filters.this);
            }
        });
        LinBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history box must hold text; an empty query only shows a toast.
                searchFresh = "T";
                String query = "" + historySearchEdit.getText().toString();
                if(!query.equals("")) {
                    startTextSearch();
                }
                else {
                    Toast.makeText(activity_filters.this,
                            "لطفا متنی جهت جستجو وارد نمایید",Toast.LENGTH_LONG
                    ).show();
                }
            }
        });
        genreListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                showListPopup(activity_filters.this, genreListButton ,"genre",getResources().getString(R.string.Txt320));
            }
        });
        countryListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                showListPopup(activity_filters.this, countryListButton ,"country",getResources().getString(R.string.Txt320));
            }
        });
        // When extras are present, the toolbar_title extra replaces this default.
        defaultTitle = getResources().getString(R.string.TxtFilter12);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing RefrensFor becomes "", which selects the preset-filter branch below.
            refersFor = extras.getString("RefrensFor");
            String title = extras.getString("toolbar_title");
            defaultTitle = title;
            if(title != null) toolbarTitle.setText(title);

            if (refersFor == null) refersFor = "";
            // Text search mode shows the search box, hides the filter buttons until more filters
            // is tapped, and loads the filter options.
            if (refersFor.equals("SearchFilm")) {
                searchBoxLayout.setVisibility(View.VISIBLE);
                LinFiltersBtns_Af.setVisibility(View.GONE);
                loadFilterOptions(this);
                historySearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard search action closes the keyboard and then runs the same
                        // check as the search button. Returning true consumes the action.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchFresh = "T";
                            historySearchEdit.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(historySearchEdit.getWindowToken(), 0);
                            String query = "" + historySearchEdit.getText().toString();
                            if (!query.equals("")) {
                                startTextSearch();
                            } else {
                                Toast.makeText(activity_filters.this,
                                        "لطفا متنی جهت جستجو وارد نمایید", Toast.LENGTH_LONG
                                ).show();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                historySearchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The clear icon appears only while the box holds text.
                        if (s.toString().isEmpty()) {
                            LinBtnClearSearch.setVisibility(View.GONE); //clear icon
                        } else {
                            LinBtnClearSearch.setVisibility(View.VISIBLE); //clear icon
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                LinBtnClearSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        historySearchEdit.setText("");
                    }
                });
                lastSearchText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows saved queries newest first; tapping one fills the box and starts a
                        // search with it.
                        if (searchPrefs.contains(PREF_ITEMS_KEY)) {
                            lastSearchText.setVisibility(View.GONE);
                            deleteLastSearchText.setVisibility(View.GONE);
                            RelShowMoreFilters_AF.setVisibility(View.GONE);
                            historyList.setVisibility(View.VISIBLE);
                            String savedItems = searchPrefs.getString(PREF_ITEMS_KEY, "");
                            final String[] entries = savedItems.split("\\*\\*");
                            // Reverses the oldest-first array in place by swapping its ends.
                            // Example: "a**b**c" splits into a, b, c, and one swap (3 / 2 = 1)
                            // gives c, b, a.
                            for (int i = 0; i < entries.length / 2; i++) {
                                String temp = entries[i];
                                entries[i] = entries[entries.length - 1 - i];
                                entries[entries.length - 1 - i] = temp;
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity_filters.this,
                                    android.R.layout.simple_list_item_1, entries);
                            historyList.setAdapter(adapter);
                            historyList.setBackgroundColor(getResources().getColor(R.color.BgListViewAc));
                            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // entries is the reversed array given to the adapter, so
                                    // position indexes it directly.
                                    String selectedItem = entries[position];
                                    historySearchEdit.setText(selectedItem);
                                    startTextSearch();
                                }
                            });
                        } else {
                            Toast.makeText(activity_filters.this, activity_filters.this.getResources().getString(R.string.Txt341),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                deleteLastSearchText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the key deletes all saved queries at once.
                        if (searchPrefs.contains(PREF_ITEMS_KEY)) {
                            SharedPreferences.Editor editor = searchPrefs.edit();
                            editor.remove(PREF_ITEMS_KEY);
                            editor.apply();
                            Toast.makeText(activity_filters.this,
                                    activity_filters.this.getResources().getString(R.string.Txt340),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity_filters.this, activity_filters.this.getResources().getString(R.string.Txt341),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

            } else {
                searchBoxLayout.setVisibility(View.GONE);
                LinFiltersBtns_Af.setVisibility(View.VISIBLE);
                // Preset-filter mode copies each filter from its extra. Keys without a value come
                // back null and are reset by ensureFiltersNotNull.
                typeFilter = extras.getString("type");
                dubFilter = extras.getString("dub");
                genreFilter = extras.getString("genre");
                countryFilter = extras.getString("country");
                imdbFilter = extras.getString("imdb");
                yearFromFilter = extras.getString("year");
                yearToFilter = extras.getString("yearto");
                sortFilter = extras.getString("sort");
                pageFilter = extras.getString("page");
                stateSerieFilter = extras.getString("StateSerie");
                String preFillOne = extras.getString("SearchKey");
                filterSearchEdit.setText(preFillOne);
                ensureFiltersNotNull();
                // A type of "1" or "0" is mapped to the server values movie and serie; other
                // values pass through unchanged.
                if(typeFilter.equals("1")){//type
                    typeFilter = "movie";
                }else if(typeFilter.equals("0")){
                    typeFilter = "serie";
                }
                // State 4 makes back close the screen and keeps the result layout up on error.
                viewState = 4;
                filtersLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                // The first page loads after one second. This branch never calls
                // loadFilterOptions, so the dropdowns are not built here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetResults();
                        loadResults(activity_filters.this);
                    }
                }, 1000);
                viewState = 4;
            }
        } else {
            loadFilterOptions(this);
        }

        // initDone becomes "T" two seconds after onCreate, whichever mode was chosen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initDone = "T";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 2000);
    }
}
