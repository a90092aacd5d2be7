/*
 * Runs a screen for searching cast members by name and shows the results in a grid, page by page,
 * along with a stored history of past queries. The search button, the keyboard's search action and
 * a tap on a history row all set searchText and call startSearch. startSearch resets the paging
 * state and calls loadPage, which POSTs the query and page number and appends the parsed Cast
 * objects to the items list that CastAdapter also holds. When the adapter asks for more, a null
 * placeholder row is appended and loadPage runs again; every response or failure removes that row.
 * Swipe-to-refresh and the disconnect popup's OK button restart from page one through
 * refreshResults.
 */
package com.raldetia.aryamovies.Acts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raldetia.aryamovies.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import app.adapters.CastAdapter;
import app.adapters.OnLoadMoreListener;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;

import app.models.Cast;

public class activity_search_cast extends BaseStateActivity {

    /**
     * Preference file holding the search history under the single key "itemsList", with all
     * queries joined by "**" from oldest to newest.
     */
    private SharedPreferences historyPrefs;
    /**
     * Largest number of history entries kept; set to 100 in onCreate.
     */
    int historyLimit;
    LinearLayout clearSearchButton;
    /**
     * Set once a page comes back with zero results. While it is true, loadPage sends no request
     * and only removes the placeholder row.
     */
    boolean noMoreResults;
    /**
     * Position in items of the null placeholder row added by the load-more listener. A value of 0
     * is treated as "no placeholder present".
     */
    int loadingIndex;
    String filterType;
    /**
     * Decides whether a network failure shows the retry popup (true) or a toast (false).
     */
    boolean retryOnError;
    /**
     * Sent to the server as cast_type and stored on every Cast built from the response.
     */
    String castType;
    String searchText;
    /**
     * The same list object is passed to CastAdapter, so each change here is followed by a notify
     * call on the adapter.
     */
    private List<Cast> items;
    private RelativeLayout loadingLayout;
    /**
     * Number of the last page requested. loadPage increments it before sending and the error
     * listener decrements it.
     */
    int pageNo;
    private CastAdapter adapter;
    private LinearLayout mainLayout;

    private EditText searchEditText;
    private TextView titleText;
    private TextView helpText;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private RelativeLayout adsLayout;
    LinearLayout historyLayout;
    private TextView lastSearchText;
    private TextView deleteHistoryText;
    private ListView historyList;
    private RelativeLayout adsCloseLayout;



    /**
     * Restarts the current query from page one. If searchText is empty, it only stops the refresh
     * spinner that the swipe gesture started, so the spinner does not keep running.
     */
    private void refreshResults( Context context) {
        if (searchText.length() > 0) {
            items.clear();
            recyclerView.removeAllViews();
            adapter.notifyDataSetChanged();
            noMoreResults = false;
            pageNo = 0;
            loadingIndex = 0;
            loadPage(context);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }
    /**
     * Adds the current query as the newest history entry, dropping at most the single oldest
     * entry. Example: with 100 stored entries, adding one gives 101, which is more than
     * historyLimit, so arr[0] is dropped and 100 entries remain. Repeated queries are stored
     * again, with no check for duplicates.
     */
    private void saveSearchHistory() {
        String itemsList = searchText.replace('+', ' ');
        // With no stored key yet, the query is saved on its own, with no separator in front.
        if (historyPrefs.contains("itemsList")) {
            itemsList = historyPrefs.getString("itemsList", "") + "**" + itemsList;
            String[] arr = itemsList.split("\\*\\*");
            if (arr.length > historyLimit) {
                String[] newArr = new String[arr.length - 1];
                System.arraycopy(arr, 1, newArr, 0, arr.length - 1);
                itemsList = TextUtils.join("**", newArr);
            }
        }
        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putString("itemsList", itemsList);
        editor.apply();
    }
    /**
     * Hides the history views, shows the spinner, and clears the results and paging state. Without
     * this reset, a new query would append its page-one results to the old list.
     */
    private void startSearch() {
        historyLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        helpText.setVisibility(View.GONE);
        swipeLayout.setRefreshing(true);
        items.clear();
        recyclerView.removeAllViewsInLayout();
        adapter.notifyDataSetChanged();
        pageNo = 0;
        loadingIndex = 0;
        noMoreResults = false;
        titleText.setText(searchText);
        try {
            loadPage( this);
            // History is saved as soon as the request is queued, before any response arrives, so
            // failed searches are also recorded.
            saveSearchHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the next page for searchText and merges it into items. It takes no network action
     * while AppUtils.isVpnActive() reports true.
     */
    private void loadPage(final Context context) {
        if (!AppUtils.isVpnActive()) {
            if (!noMoreResults) {
                try {
                    // The page number is incremented before the URL is built. After startSearch
                    // sets pageNo to 0, the first request therefore asks for pageno=1.
                    pageNo++;
                    String method = "search_cast" +
                            "&pageno=" + pageNo;
                    filterType = "all";
                    String url = activity_main.userApiUrl + method;
                    StringRequest req = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Volley decodes a body with no charset header as
                                        // ISO-8859-1. Taking those bytes back and reading them as
                                        // UTF-8 recovers multi-byte text such as non-Latin names.
                                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                        // The placeholder row is removed before the response is
                                        // parsed, so it also disappears when the server reports
                                        // failure.
                                        if (loadingIndex != 0) {
                                            items.remove(loadingIndex);
                                            adapter.notifyItemRemoved(loadingIndex);
                                        }
                                        JSONObject mainObject = new JSONObject(response);
                                        // Only a state_all value of "T" counts as success. Any
                                        // other value shows the server's "msg" text in a popup
                                        // anchored to loadingLayout.
                                        if (mainObject.getString("state_all").equals("T")) {
                                            // movie_list is read as a string and then parsed a
                                            // second time into the JSON array of cast entries.
                                            String movie_list = mainObject.getString("movie_list");
                                            JSONArray castList = new JSONArray(movie_list);
                                            CircleCropTransform.loadConfig(mainObject);
                                            int count = castList.length();
                                            // An empty page marks the end of the results, which
                                            // stops any further requests until a search or refresh
                                            // resets the flag.
                                            if (count == 0) {
                                                noMoreResults = true;
                                            } else {
                                                noMoreResults = false;
                                            }
                                            if (count > 0) {
                                                for (int i = 0; i < count; i++) {
                                                    // A malformed entry is skipped on its own, so the
                                                    // rest of the page is still added.
                                                    try {
                                                        JSONObject loopObj = castList.getJSONObject(i);
                                                        String cast_id = loopObj.getString("id");
                                                        String cast_name = loopObj.getString("name");
                                                        String user_action = loopObj.getString("action_user");
                                                        String pic_url = loopObj.getString("pic_url");
                                                        items.add(new Cast(cast_id, cast_name,pic_url, castType, user_action));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                            swipeLayout.setRefreshing(false);
                                            // Clearing the adapter's loading flag lets it call
                                            // onLoadMore again for the next page.
                                            adapter.setLoading(false);
                                        } else {
                                            String error_msg = mainObject.getString("msg");
                                            AppUtils.showMessagePopup(context, loadingLayout, error_msg);
                                            swipeLayout.setRefreshing(false);
                                            adapter.setLoading(false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingLayout.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            // The failed page is asked for again by the next load-more, whose
                            // loading row goes as after a page.
                            pageNo--;
                            // The placeholder row is removed here as well; otherwise the null row
                            // would stay in the grid after a failure.
                            if (loadingIndex != 0) {
                                items.remove(loadingIndex);
                                adapter.notifyItemRemoved(loadingIndex);
                            }
                            adapter.setLoading(false);
                            // retryOnError is set true only in onCreate. So only the first failed
                            // request in this activity's life shows the retry popup, and every
                            // later failure shows a toast.
                            if (retryOnError) {
                                retryOnError = false;
                                showDisconnectPopup( context, adsLayout);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.token);
                            params.put("body", AppConfig.body);
                            params.put("q", searchText);
                            params.put("an", AppConfig.appName);
                            params.put("langueg", AppConfig.language);
                            params.put("u_s", AppConfig.userState);
                            params.put("s_n", AppConfig.serialNumber);
                            params.put("cast_type", castType);
                            return params;
                        }
                    };
                    AppUtils.requestQueue( context).
                            add(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no more results, no request is made. The placeholder row added by
                // onLoadMore is still removed, and the adapter's loading flag is cleared.
                loadingLayout.setVisibility(View.GONE);
                if (loadingIndex != 0) {
                    items.remove(loadingIndex);
                    adapter.notifyItemRemoved(loadingIndex);
                }
                adapter.setLoading(false);
            }
        }
        // Hides the loading view 700 ms after every call, whichever branch ran.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 700);
    }
    /**
     * Shows a full-screen, focusable popup over the given view. OK reloads the current query from
     * page one through refreshResults, and the other button only closes the popup.
     */
    private void showDisconnectPopup(final Context context, View view) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        Button btnOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button btnNo = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshResults(context);
                popup.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cast);
        // Paging and history state are set here, before any listener can call loadPage or
        // saveSearchHistory.
        historyLimit = 100;
        historyPrefs = getSharedPreferences("SearchHistoryCast", MODE_PRIVATE);
        pageNo = 0;
        loadingIndex = 0;
        noMoreResults = false;
        items = new ArrayList<>();
        castType = "cast";
        filterType = "";
        searchText = "";
        retryOnError = true;
        // Number of grid columns, read from a resource so it can differ by screen configuration.
        int spanCount = getResources().getInteger(R.integer.SpanCount);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBack_ActSerachCast);
        adsLayout = (RelativeLayout) findViewById(R.id.RelClosAds);
        adsCloseLayout = (RelativeLayout) findViewById(R.id.RelClosAdsBtn);
        mainLayout = (LinearLayout) findViewById(R.id.LinMain_ActSerachCast);
        searchEditText = (EditText) findViewById(R.id.EditTxtSearch_ActSerachCast);
        titleText = (TextView) findViewById(R.id.TxtTitleToolbar_ActSerachCast);
        helpText = (TextView) findViewById(R.id.TxtHelp_ActSerachCast);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActSerachCast);
        recyclerView = (RecyclerView) findViewById(R.id.Recycler_ActSerachCast);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.LinBtnSearch_ActSerachCast);
        loadingLayout = (RelativeLayout) findViewById(R.id.RelLoadingMore);
        lastSearchText = (TextView) findViewById(R.id.TxtLastSearch_ActSearchCast);
        deleteHistoryText = (TextView) findViewById(R.id.TxtDelLastSearch_ActSearchCast);
        historyList = (ListView) findViewById(R.id.ListV_ASFC);

        ImageView imgSearch = (ImageView) findViewById(R.id.imgsearch_ASFC);
        ImageView imgClearSearch = (ImageView) findViewById(R.id.imgClearsearch_ASFC);
        clearSearchButton = (LinearLayout) findViewById(R.id.LinBtnClearSearch_ActSearchCastFilm);
        historyLayout = (LinearLayout) findViewById(R.id.LinBtnsHistory);
        AppUtils.setFocusColor(this, backLayout, 0);
        AppUtils.setFocusColor(this, searchLayout, 0);
        AppUtils.setFocusColor(this, clearSearchButton, 0);
        AppUtils.setFocusDrawable(this, deleteHistoryText, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this, clearSearchButton, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        // A missing night-mode setting is treated as "0", which avoids a null dereference in the
        // equals check below.
        if (AppConfig.nightMode==null){
            AppConfig.nightMode="0";
        }
        if (AppConfig.nightMode.equals("1")){
            imgSearch.setImageResource(R.drawable.ic_search_orange);
            imgClearSearch.setImageResource(R.drawable.clear_orange);
        }

        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CastAdapter(items, this, recyclerView);
        recyclerView.setAdapter(adapter);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpText.setVisibility(View.GONE);
                // Concatenating with "" turns the Editable into a String. Empty input shows a
                // toast and starts no search.
                String text = "" + searchEditText.getText();
                if (!text.equals("")) {
                    searchText = text;
                    startSearch();
                } else {
                    Toast.makeText(activity_search_cast.this, "لطفا نام بازیگر را جهت جستجو وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. Returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditText.clearFocus();
                    InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    String text = "" + searchEditText.getText();
                    if (!text.equals("")) {
                        searchText = text;
                        startSearch();
                    } else {
                        Toast.makeText(activity_search_cast.this, "لطفا نام بازیگر را جهت جستجو وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.toString().isEmpty()){
                    clearSearchButton.setVisibility(View.GONE);
                }else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshResults( activity_search_cast.this);
            }
        });
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends a null item as the loading row and records its index. Example: with 20
                // results, the null goes in at index 20, so loadingIndex becomes 20. The request
                // is then delayed by 2000 ms.
                loadingLayout.setVisibility(View.VISIBLE);
                items.add(null);
                loadingIndex = items.size() - 1;
                adapter.notifyItemInserted(loadingIndex);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            loadPage(activity_search_cast.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adsCloseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adsLayout.setVisibility(View.GONE);
            }
        });
        lastSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the stored history in place of the help and history buttons, or a toast
                // when nothing is stored.
                if (historyPrefs.contains("itemsList")) {
                    helpText.setVisibility(View.GONE);
                    lastSearchText.setVisibility(View.GONE);
                    deleteHistoryText.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    String[] arr = historyPrefs.getString("itemsList", "").split("\\*\\*");
                    // newest searches first
                    for (int i = 0; i < arr.length / 2; i++) {
                        String temp = arr[i];
                        arr[i] = arr[arr.length - 1 - i];
                        arr[arr.length - 1 - i] = temp;
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(
                            activity_search_cast.this,
                            android.R.layout.simple_list_item_1,
                            arr);
                    historyList.setAdapter(arrayAdapter);
                    historyList.setBackgroundColor(getResources().getColor(R.color.BgListViewAc));
                    historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The click position indexes the reversed array that the list adapter
                            // displays, so the query that was tapped is the one searched.
                            searchText = arr[position];
                            startSearch();
                        }
                    });
                } else {
                    Toast.makeText(activity_search_cast.this, getResources().getString(R.string.Txt341), Toast.LENGTH_LONG).show();
                }
            }
        });

        deleteHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entire stored history in one step; a toast reports either the
                // removal or that nothing was stored.
                if (historyPrefs.contains("itemsList")) {
                    SharedPreferences.Editor editor = historyPrefs.edit();
                    editor.remove("itemsList");
                    editor.apply();
                    Toast.makeText(activity_search_cast.this, getResources().getString(R.string.Txt340), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity_search_cast.this, getResources().getString(R.string.Txt341), Toast.LENGTH_LONG).show();
                }
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which then hides this button.
                searchEditText.setText("");
            }
        });
    }
}
