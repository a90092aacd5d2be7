/*
 * Shows a list of movies fetched from AppConfig.moviesUrl in a single POST request, together with
 * the response's id_pey value in a text view. onCreate finds the views, starts loadMovies, then
 * attaches a SerialNewsAdapter on a grid whose column count comes from the SpanCount resource.
 * Pull-to-refresh clears the list and reloads it, and the adapter's load-more callback reloads
 * after two seconds. The toolbar title and the back area both show the same info popup rather than
 * navigating. Each successful reply that has at least one item replaces the list's contents.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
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
import app.adapters.SerialNewsAdapter;

import app.core.AppConfig;
import app.core.AppUtils;

import app.models.Movie;

public class activity_off_filtershekan extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private List<Movie> movies;
    private SerialNewsAdapter adapter;
    private TextView peyIdView;
    String appVersion, androidId, tagText, hintText;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_filtershekan);
        tagText = "";
        hintText = "";
        TextView txtTitle = findViewById(R.id.TxtTitleToolbar_ActOff);
        RelativeLayout backView = findViewById(R.id.RelBack_ActOff);
        swipeRefresh = findViewById(R.id.Swipe_ActOff);
        recyclerView = findViewById(R.id.Recycler_ActOff);
        peyIdView = findViewById(R.id.TxtPeygity);
        swipeRefresh.setRefreshing(true);
        movies = new ArrayList<>();

        // The column count comes from an integer resource, so it can differ between resource
        // configurations.
        int spanCount = getResources().getInteger(R.integer.SpanCount);
        appVersion = getResources().getString(R.string.version_sp2);
        // The device's ANDROID_ID is sent with every request as the "android_id" field.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Volley posts its reply to the main thread after onCreate returns, so the adapter below
        // already exists when the response handler uses it.
        loadMovies(activity_off_filtershekan.this);

        recyclerView.setLayoutManager(new GridLayoutManager(activity_off_filtershekan.this, spanCount));
        adapter = new SerialNewsAdapter(movies, activity_off_filtershekan.this, recyclerView);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying empties the grid at once, so the old rows are not shown
                // while the reload is in flight.
                movies.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);
                loadMovies(activity_off_filtershekan.this);
            }
        });
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Unlike a paged list, no placeholder row is added; the delayed reload asks for
                // the same full list and replaces what is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadMovies(activity_off_filtershekan.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        // The title and the back area run the same action: a popup with the Txt28 text, anchored
        // to the recycler. Only the system back press leaves the screen.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String info = getResources().getString(R.string.Txt28);
                AppUtils.showMessagePopup(activity_off_filtershekan.this, recyclerView, info);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String info = getResources().getString(R.string.Txt28);
                AppUtils.showMessagePopup(activity_off_filtershekan.this, recyclerView, info);
            }
        });
    }

    /**
     * Loads the whole list in one request. No page number is sent, so each answer replaces what is
     * shown.
     */
    private void loadMovies(final Context ctx) {
        try {
            RequestQueue requestQueue = AppUtils.requestQueue(ctx);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.moviesUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Assumes the body was decoded as ISO-8859-1; the bytes are recovered and
                        // decoded again as UTF-8.
                        String result = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject obj = new JSONObject(result);
                        String getAll = obj.getString("all");
                        // The id_pey value is shown in peyIdView on every successful reply, even
                        // when the list is empty.
                        String getId = obj.getString("id_pey");
                        peyIdView.setText(getId);
                        // The spinner is stopped before the list is parsed, so a parse failure
                        // below still leaves it off.
                        swipeRefresh.setRefreshing(false);
                        JSONArray jsonArray = new JSONArray(getAll);
                            int count = jsonArray.length();
                            // An empty array keeps the current list as it is; a non-empty one
                            // clears it first, so repeated loads do not duplicate items.
                            if (count > 0) {
                                movies.clear();
                                for (int i = 0; i < count; i++) {
                                    try {
                                        JSONObject c = jsonArray.getJSONObject(i);
                                        String videos_id = c.getString("videos_id");
                                        String title = c.getString("title");
                                        String des = c.getString("description");
                                        String img_url = c.getString("thumbnail_url");
                                        String vdo_url = c.getString("trailer_url");
                                        String date_view = c.getString("year");
                                        // Removes every occurrence of a fixed literal from the
                                        // description; replaceAll treats it as a regex, and it has
                                        // no metacharacters.
                                        des = des.replaceAll("ایران", "");
                                        Movie movie = new Movie(videos_id, title, des, vdo_url, img_url, "", "movie", date_view, "");
                                        movies.add(movie);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Notified once after the loop, so the grid redraws a single time
                                // per reply.
                                adapter.notifyDataSetChanged();
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the list is left as it was; only the spinner stops and a toast is
                    // shown.
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Unlike the first screen, these three fields are fixed literals and not
                    // values from AppConfig; only android_id and the version string come from the
                    // device and resources.
                    params.put("user_name", "in");
                    params.put("token", "dr");
                    params.put("body", "De");
                    params.put("android_id", androidId);
                    params.put("app_verion", appVersion);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
            // Timeout 50000 ms, one retry, backoff multiplier 1.0: DefaultRetryPolicy adds timeout
            // × multiplier on a retry, so the retry waits up to 100000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            adapter.setLoading(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
