/*
 * Shows the user's recently viewed movies as a paged grid. onCreate reads the stored id list from
 * the "LastViews" preferences, reverses it so the newest ids come first, and joins it into
 * itemIds, which every page request posts as video_id. loadMovies advances page, posts to the user
 * API and appends parsed Movie rows to the list it shares with SerialHomeAdapter. Swipe-to-refresh
 * resets page, loadingIndex and noMoreItems before calling it again, and the adapter's load-more
 * callback adds a null placeholder row and calls it after a delay. The clear button deletes the
 * stored list and sets noMoreItems so no further pages are requested.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.OnLoadMoreListener;
import app.adapters.SerialHomeAdapter;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.CircleCropTransform;

import app.models.Movie;

public class activity_last_movie_view extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<Movie> movies;
    private SerialHomeAdapter adapter;
    /**
     * Last page number requested; it starts at 0, so the first call asks for pageno=1.
     */
    int page;
    /**
     * Position of the null placeholder row that onLoadMore appends; loadMovies and the error
     * listener remove the row only when this is non-zero.
     */
    int loadingIndex;
    RelativeLayout loadingLayout;
    /**
     * Set when a page comes back empty or the list is cleared; while true, loadMovies sends no
     * request and only drops the placeholder.
     */
    boolean noMoreItems;
    /**
     * Comma-separated ids in newest-first order, posted unchanged with every page; it is an empty
     * string when nothing is stored or the list was cleared.
     */
    String itemIds;
    /**
     * Requests the next page only when ids exist, no VPN is active and more pages remain; an empty
     * itemIds stops the refresh spinner and shows a message, and an active VPN makes the call do
     * nothing.
     */
    private void loadMovies(final Context context){
        if(itemIds.length() > 0) {
            if (!AppUtils.isVpnActive()) {
                if(!noMoreItems) {
                    try {
                        // Incremented before the URL is built, so the first request asks for
                        // pageno=1; the error listener undoes the increment.
                        page++;
                        String url = activity_main.userApiUrl + "last_view_movie&pageno=" + page;
                        RequestQueue rq = AppUtils.requestQueue(context);
                        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                    // Recovers the raw bytes of a body that was decoded as
                                    // ISO-8859-1 and reads them again as UTF-8, so non-Latin
                                    // titles arrive intact.
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject jsonObject = new JSONObject(response);

                                    String state = jsonObject.getString("state_all");

                                    // "T" means the page is valid; any other state shows the
                                    // server's msg and ends loading without changing the list.
                                    if (state.equals("T")) {
                                        String jsonStr = jsonObject.getString("all");
                                        JSONArray jsonArray = new JSONArray(jsonStr);
                                        CircleCropTransform.loadConfig(jsonObject);

                                        int totalLength = jsonArray.length();

                                        String id = "", title = "", picSrc = "" ,year = "",
                                                imdb = "";
                                        // The placeholder must be removed before new rows are
                                        // appended, or it would be left in the middle of the grid.
                                        if(loadingIndex != 0) {
                                            movies.remove(loadingIndex);
                                            adapter.notifyItemRemoved(loadingIndex);
                                        }
                                        // An empty page marks the end: noMoreItems is set, and the
                                        // next load-more takes the branch that sends no request
                                        // and only removes its placeholder.
                                        if(totalLength > 0){
                                            noMoreItems = false;
                                            for (int i = 0; i < totalLength; i++) {
                                                try {
                                                    JSONObject item = jsonArray.getJSONObject(i);
                                                    id = item.getString("videos_id");
                                                    title = item.getString("title");
                                                    picSrc = item.getString("thumbnail_url");
                                                    year = item.getString("year");
                                                    imdb = item.getString("imdb");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    continue;
                                                }
                                                movies.add(new Movie(id, title, "",
                                                        "", picSrc, "",
                                                        "", year, imdb));

                                                adapter.notifyDataSetChanged();
                                            }
                                        }else{
                                            noMoreItems = true;
                                        }
                                        // Clearing the adapter's loading flag lets it fire the
                                        // next load-more when the user scrolls again.
                                        adapter.setLoading(false);
                                        refreshLayout.setRefreshing(false);

                                    } else {
                                        String msg = jsonObject.getString("msg");
                                        AppUtils.showMessagePopup(context, recyclerView, msg);
                                        adapter.setLoading(false);
                                        refreshLayout.setRefreshing(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loadingLayout.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                                // The failed page is asked for again by the next load-more,
                                // whose loading row goes as after a page.
                                page--;
                                if(loadingIndex != 0) {
                                    movies.remove(loadingIndex);
                                    adapter.notifyItemRemoved(loadingIndex);
                                }
                                adapter.setLoading(false);
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> parmas = new HashMap<>();
                                parmas.put("user_name", AppConfig.userName);
                                parmas.put("token", AppConfig.token);
                                parmas.put("body", AppConfig.body);
                                parmas.put("an", AppConfig.appName);
                                parmas.put("langueg", AppConfig.language);
                                parmas.put("u_s", AppConfig.userState);
                                parmas.put("s_n", AppConfig.serialNumber);
                                parmas.put("video_id", itemIds);
                                return parmas;
                            }
                        };

                        rq.add(stringRequest);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else{
                    // No request is sent here, so the placeholder added by onLoadMore is removed
                    // and loading is released at once.
                    loadingLayout.setVisibility(View.GONE);
                    if(loadingIndex != 0) {
                        movies.remove(loadingIndex);
                        adapter.notifyItemRemoved(loadingIndex);
                    }
                    adapter.setLoading(false);
                }
            }
        }else{
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, getResources().getString(R.string.Txt365), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_movie_view);
        refreshLayout = findViewById(R.id.Swipe_ALMV);
        recyclerView = findViewById(R.id.Recycler_ALMV);
        RelativeLayout backLayout = findViewById(R.id.RelBack_ALMV);
        RelativeLayout delListLayout = findViewById(R.id.RelDelList_ALMV);
        loadingLayout = findViewById(R.id.RelLoadingMore);
        int spanCount = getResources().getInteger(R.integer.SpanCount);
        // Paging state is reset before the first load, so the first request is page 1 and no
        // placeholder row is assumed.
        page = 0; loadingIndex = 0; noMoreItems = false;
        movies = new ArrayList<>();
        SharedPreferences prefs = getSharedPreferences("LastViews", Context.MODE_PRIVATE);
        if(prefs.contains("itemsList")){
            String strArr = prefs.getString("itemsList", "");
            // The separator is the literal "**"; both asterisks are escaped because split takes a
            // regular expression.
            String[] items = strArr.split("\\*\\*");
            // newest viewed items first
            for(int i = 0; i < items.length / 2; i++)
            {
                String temp = items[i];
                items[i] = items[items.length - 1 - i];
                items[items.length - 1 - i] = temp;
            }
            itemIds = String.join(", ", items);
            Log.d("fodsifods", "ItemListMovie : " + itemIds);
        }else{
            Toast.makeText(this, getResources().getString(R.string.Txt365), Toast.LENGTH_LONG).show();
        }
        // Clearing removes the stored list and empties the in-memory rows; noMoreItems stops
        // further load-more requests and the empty itemIds makes a later refresh show the
        // empty-list message.
        delListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.contains("itemsList")){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("itemsList");
                    editor.apply();
                    recyclerView.removeAllViews();
                    noMoreItems = true;
                    movies.clear();
                    itemIds = "";
                    adapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(activity_last_movie_view.this, getResources().getString(R.string.Txt364), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity_last_movie_view.this, getResources().getString(R.string.Txt365), Toast.LENGTH_LONG).show();
                }
            }
        });
        // itemIds stays null when no list was stored; it becomes empty here so the length check in
        // loadMovies does not fail.
        if(itemIds == null){
            itemIds = "";
        }
        final Context context = this;
        GridLayoutManager layoutManager = new GridLayoutManager(context,  spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the same movies list that loadMovies appends to and the listeners
        // clear, so every change to it must be followed by a notify call.
        adapter = new SerialHomeAdapter(movies, context, recyclerView);
        recyclerView.setAdapter(adapter);
        loadMovies(context);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears all rows and resets page, loadingIndex and noMoreItems, so the
                // list is rebuilt from page 1.
                movies.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                page = 0; loadingIndex = 0; noMoreItems = false;
                loadMovies(context);
            }
        });
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingLayout.setVisibility(View.VISIBLE);
                // A null entry stands for the loading row; its index is kept so the response or
                // error handler can remove exactly that row.
                movies.add(null);
                loadingIndex = movies.size() - 1;
                adapter.notifyItemInserted(loadingIndex);
                //Load more data for reyclerview
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadMovies(context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, 2000); //Show loading item for 2 seconds
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
