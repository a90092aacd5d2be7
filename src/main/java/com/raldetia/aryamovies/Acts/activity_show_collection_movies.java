/*
 * Shows the movies of one collection in a grid, page by page. onCreate reads the collection id and
 * title from the intent extras, builds the movie list, a SerialHomeAdapter over it and a
 * GridLayoutManager, then calls loadMovies. Swipe-to-refresh clears the list, resets the paging
 * fields and loads again from the first page. loadMovies advances page, posts collection_show for
 * that page and appends each parsed movie; an empty page sets noMoreItems, and later calls then
 * return without a request.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import app.adapters.SerialHomeAdapter;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;
import app.models.Movie;

public class activity_show_collection_movies extends BaseStateActivity {
    private List<Movie> movies;
    private RecyclerView recycler;
    private SerialHomeAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    RelativeLayout loadingLayout;
    /**
     * Number of the last page requested. It starts at 0, so the first request asks for page 1.
     */
    int page;
    /**
     * When non-zero, the list entry at this index is removed before the next page's items are
     * appended.
     */
    int removedPosition;
    /**
     * Set once the server returns an empty page; it stops further requests until a refresh clears
     * it.
     */
    boolean noMoreItems;
    private String collectionId;


    /**
     * Requests the next page of the collection and appends its movies to the shared list. Nothing
     * is sent while a VPN is active, and in that case the loading layout is left as it is. Once
     * the list is exhausted, the layout is hidden instead.
     */
    private void loadMovies(final Context context) {
        if (AppUtils.isVpnActive())
            return;
        if (noMoreItems)
        {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        try {
            // The page number is advanced before sending, and the error listener does not lower
            // it, so the next call asks for the page after this one.
            page ++;
            // The page number travels in the URL, while the collection id goes in the POST body.
            String serverUrl = activity_main.userApiUrl + "collection_show&pageno=" + page;
            StringRequest request = new StringRequest(Request.Method.POST,
                    serverUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                        // The body arrives as ISO-8859-1 and is re-read as UTF-8
                        String text = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject json = new JSONObject(text);
                        String state = json.getString("state_all");
                        if (state.equals("T")) {
                            String listJson = json.getString("list");
                            JSONArray jsonArray = new JSONArray(listJson);
                            CircleCropTransform.loadConfig(json);
                            int length = jsonArray.length();
                            // The removal happens before new rows are added, so removedPosition
                            // still points at the same entry it was recorded for.
                            if (removedPosition != 0)
                            {
                                movies.remove(removedPosition);
                                adapter.notifyItemRemoved(removedPosition);
                            }
                            if (length > 0) {
                                // Initial values for the Movie fields. titleLat, about and
                                // coverUrl are never read from the reply and stay "" for every
                                // movie.
                                noMoreItems = false;
                                String id = "";
                                String title = "";
                                String titleLat = "";
                                String about = "";
                                String coverUrl = "";
                                String thumbnailUrl = "";
                                String year = "";
                                String imdb = "";
                                // A row missing any of the five keys is logged and skipped by
                                // continue, so it is never added with partial data.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject itemData = jsonArray.getJSONObject(i);
                                        id = itemData.getString("videos_id");
                                        title = itemData.getString("title");
                                        thumbnailUrl = itemData.getString("thumbnail_url");
                                        year = itemData.getString("year");
                                        imdb = itemData.getString("imdb");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    movies.add(new Movie(id, title, titleLat, about, thumbnailUrl, coverUrl, "", year, imdb));
                                    // The adapter is told after each row is added, so the grid
                                    // redraws once per movie rather than once per page.
                                    adapter.notifyDataSetChanged();

                                }
                            }
                            else
                            {
                                // An empty page means the last page was reached
                                noMoreItems = true;
                            }
                            // Clearing the adapter's loading flag and the refresh spinner lets the
                            // next load or refresh start.
                            adapter.setLoading(false);
                            swipeRefresh.setRefreshing(false);
                        }
                        else
                        {
                            // A refused request shows the server's msg over the grid and also ends
                            // both loading indicators.
                            String msg = json.getString("msg");
                            AppUtils.showMessagePopup(context, recycler, msg);
                            adapter.setLoading(false);
                            swipeRefresh.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error hides the spinners and shows a toast.
                    loadingLayout.setVisibility(View.GONE);
                    adapter.setLoading(false);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("video_id", collectionId);
                    params.put("an", AppConfig.appName);
                    params.put("langueg", AppConfig.language);
                    params.put("u_s", AppConfig.userState);
                    params.put("s_n", AppConfig.serialNumber);
                    return params;
                }
            };
            AppUtils.requestQueue(context).add(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_collection_movies);

        swipeRefresh = findViewById(R.id.Swipe_ASCM);
        recycler = findViewById(R.id.Recycler_ASCM);
        TextView txtTitle = findViewById(R.id.TxtTitleToolbar_ASCM);
        RelativeLayout btnBack = findViewById(R.id.RelBack_ASCM);

        loadingLayout = findViewById(R.id.RelLoadingMore);

        // Without extras, no list, adapter or refresh listener is set up and nothing is loaded;
        // only the back button works.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            collectionId = extras.getString("id");
            txtTitle.setText("کالکشن " + extras.getString("title"));
            // The column count comes from a resource integer, so it can differ between screen
            // configurations.
            int SpanCount = getResources().getInteger(R.integer.SpanCount);
            page = 0;
            removedPosition = 0;
            noMoreItems = false;
            movies = new ArrayList<>();
            final GridLayoutManager mLayoutManager = new GridLayoutManager(this, SpanCount);
            recycler.setLayoutManager(mLayoutManager);
            // The adapter holds the same list instance that loadMovies appends to, so it sees
            // every change made there.
            adapter = new SerialHomeAdapter(movies, activity_show_collection_movies.this, recycler);
            recycler.setAdapter(adapter);

            loadMovies(activity_show_collection_movies.this);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh empties the list and resets the three paging fields, so the next
                    // loadMovies call requests page 1 even after noMoreItems was set.
                    movies.clear();
                    recycler.removeAllViews();
                    adapter.notifyDataSetChanged();
                    page = 0;
                    removedPosition = 0;
                    noMoreItems = false;
                    loadMovies(activity_show_collection_movies.this);
                }
            });
        }


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
