/*
 * Shows a paged grid of collections that it fetches by POST from the user API, one page per
 * request. onCreate builds the grid and adapter and requests page 1. Swipe-refresh resets
 * pageNumber, loadingIndex and reachedEnd, clears items and reloads. The adapter's load-more
 * callback appends a null placeholder row and calls loadCollections two seconds later. The
 * response and error callbacks share that state: a non-empty page appends items, an empty page
 * sets reachedEnd, and an error steps pageNumber back and shows a toast.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.CollectionListAdapter;
import app.adapters.OnLoadMoreListener;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;

import app.models.CollectionItem;

public class activity_collection_list extends BaseStateActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * pageNumber counts the pages already requested and starts at 0. loadingIndex is the position
     * of the null placeholder row, and 0 means there is none to remove.
     */
    int pageNumber, loadingIndex;
    /**
     * Set by an empty page. A non-empty page or a refresh clears it.
     */
    boolean reachedEnd;
    /**
     * Holds the list the adapter draws from, with a null entry standing for the placeholder row
     * while a page loads.
     */
    private List<CollectionItem> items;
    private CollectionListAdapter adapter;
    /**
     * The bar that onLoadMore shows. Responses, errors and the end-of-list path hide it.
     */
    RelativeLayout loadingMoreLayout;

    /**
     * Does nothing while a VPN is active. Once reachedEnd is set, it only hides the loading-more
     * bar and row shown by onLoadMore.
     */
    private void loadCollections(Context context) {
        try {
            if (AppUtils.isVpnActive()) {
                return;
            }

            if (reachedEnd) {
                // No request is sent on this path, so the bar has to be hidden here; no callback
                // will hide it.
                loadingMoreLayout.setVisibility(View.GONE);
                if (loadingIndex != 0) {
                    items.remove(loadingIndex);
                    adapter.notifyItemRemoved(loadingIndex);
                }
                adapter.setLoading(false);
                return;
            }
            // It increments first, so a call after a reset asks for page 1. The error callback
            // undoes the step.
            pageNumber += 1;

            // For example, the third call after a refresh requests "collection_list&pageno=3" from
            // the user API base URL.
            String url = "collection_list&pageno=" + pageNumber;

            final String finalUrl = activity_main.userApiUrl + url;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrl,

                    response -> {
                        try {

                            loadingMoreLayout.setVisibility(View.GONE);

                            // Turns the text back into bytes as ISO-8859-1 and reads them as
                            // UTF-8, which recovers multi-byte titles if the body was decoded as
                            // Latin-1.
                            String isoString = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                            JSONObject jsonObject = new JSONObject(isoString);

                            if (jsonObject.getString("state_all").equals("T")) {
                                // The items arrive under "list" as a string and are parsed on
                                // their own.
                                String collectionList = jsonObject.getString("list");
                                JSONArray list = new JSONArray(collectionList);
                                CircleCropTransform.loadConfig(jsonObject);
                                int count = list.length();

                                // The placeholder is removed after the array has parsed and before
                                // the new items are appended, so they take its position.
                                if (loadingIndex != 0) {
                                    items.remove(loadingIndex);
                                    adapter.notifyItemRemoved(loadingIndex);
                                }

                                // A non-empty page keeps paging open. An empty page sets
                                // reachedEnd, so the next loadCollections only clears the
                                // placeholder.
                                if (count > 0) {
                                    reachedEnd = false;

                                    for (int i = 0; i < count; i++) {

                                        // An entry that lacks "id", "title" or "thumbnail_url" is
                                        // skipped, while the rest of the page is still added.
                                        try {
                                            JSONObject jsonObject1 = list.getJSONObject(i);

                                            String collectionId = jsonObject1.getString("id");
                                            String collectionTitle = jsonObject1.getString("title");
                                            String collectionPic = jsonObject1.getString("thumbnail_url");

                                            CollectionItem item = new CollectionItem(collectionId, collectionTitle, collectionPic);

                                            items.add(item);
                                            // Notifying after every add rebinds the whole list
                                            // once per entry.
                                            adapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else {
                                    reachedEnd = true;

                                }

                                // It clears the adapter's loading flag so the next scroll can
                                // request another page.
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);

                            } else {

                                // The message popup is anchored on the grid itself.
                                String msg = jsonObject.getString("msg");
                                AppUtils.showMessagePopup(context, recyclerView, msg);
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        loadingMoreLayout.setVisibility(View.GONE);
                        // The failed page is asked for again by the next load-more, whose loading
                        // row goes as after a page.
                        pageNumber -= 1;
                        if (loadingIndex != 0) {
                            items.remove(loadingIndex);
                            adapter.notifyItemRemoved(loadingIndex);
                        }
                        adapter.setLoading(false);
                        refreshLayout.setRefreshing(false);
                        // Every network error shows the ErrorMsg toast; this screen has no retry
                        // popup.
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                    }
            ) {

                @Override
                protected Map<String, String> getParams() {

                    // Volley sends this map as the form-encoded POST body, built from the session
                    // and app settings in AppConfig.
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
            // The request goes onto the queue from AppUtils, and its callbacks run later on the
            // main thread.
            AppUtils.requestQueue(context).add(stringRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);

        refreshLayout = findViewById(R.id.Swipe_ASCM);
        recyclerView = findViewById(R.id.Recycler_ASCM);
        RelativeLayout backButton = findViewById(R.id.RelBack_ASCM);

        loadingMoreLayout = findViewById(R.id.RelLoadingMore);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        AppUtils.setFocusColor(activity_collection_list.this, backButton, 0);

        // The column count comes from its own integer resource, so it can differ by configuration
        // qualifier.
        int dynamic_span_count = getResources().getInteger(R.integer.SpanCountCollection);

        // The paging state must be set before the first loadCollections, which increments
        // pageNumber to 1.
        pageNumber = 0;
        loadingIndex = 0;
        reachedEnd = false;
        items = new ArrayList<>();

        GridLayoutManager mLayoutManager = new GridLayoutManager(activity_collection_list.this, dynamic_span_count);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CollectionListAdapter(items, activity_collection_list.this, recyclerView);
        recyclerView.setAdapter(adapter);

        loadCollections(activity_collection_list.this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The list is cleared and the counters are reset before reloading. Clearing
                // reachedEnd lets paging resume after the end was reached.
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                pageNumber = 0;
                loadingIndex = 0;
                reachedEnd = false;

                loadCollections(activity_collection_list.this);
            }
        });

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // The null entry serves as the placeholder row, and loadingIndex records its
                // position so the callbacks can remove it.
                items.add(null);
                loadingIndex = items.size() - 1;
                adapter.notifyItemInserted(loadingIndex);

                // The request is sent 2000 ms later on the main thread, so the loading row stays
                // visible at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadCollections(activity_collection_list.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, 2000);

            }
        });

    }
}
