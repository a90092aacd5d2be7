/*
 * Shows a paged list of comments from the server: either the user's own comments or the comments
 * of one video, chosen by the "action" extra. onCreate reads the extras, attaches a one-column
 * grid and a CommentAdapter that shares the comments list, and starts the first load.
 * Pull-to-refresh resets the list and the paging state and then loads again. The adapter's
 * load-more callback appends a placeholder row and loads after a two-second delay. loadComments
 * posts the stored credentials with the action and page number, removes the placeholder, and
 * appends the parsed comments; pageNumber, loadingPosition and noMorePages are shared by all these
 * paths.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import app.adapters.CommentAdapter;
import app.adapters.OnLoadMoreListener;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;

import app.models.Comment;

public class activity_my_comments extends BaseStateActivity {

    RecyclerView recyclerView;
    RelativeLayout loadingMoreLayout;
    /**
     * pageNumber is the last page requested, with 0 meaning none yet; loadingPosition is the index
     * of the placeholder row, with 0 meaning no placeholder needs removing.
     */
    int pageNumber, loadingPosition;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set when a page comes back empty; loadComments then stops sending requests until a refresh
     * clears it.
     */
    boolean noMorePages;
    private List<Comment> comments;
    private CommentAdapter adapter;
    /**
     * action is appended to the request URL and also decides which fields are read from each
     * entry; spoilerFlag is passed unchanged to every Comment built.
     */
    private String action, videoId, spoilerFlag, pageTitle;
    private TextView titleView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        loadingMoreLayout = findViewById(R.id.RelLoadingMore);
        RelativeLayout backButton = findViewById(R.id.RelBack_ActMyCom);
        titleView = findViewById(R.id.TxtTitleToolbar_ActMyCom);
        pageTitle = "";
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils.setFocusColor(activity_my_comments.this, backButton, 0);
        pageNumber = 0;
        loadingPosition = 0;
        noMorePages = false;
        comments = new ArrayList<>();
        swipeRefresh = findViewById(R.id.Swipe_ActMyCom);
        // The spinner stays on until a load answers, either with a reply or with an error.
        swipeRefresh.setRefreshing(true);
        recyclerView = findViewById(R.id.Recycler_ActMyCom);
        Bundle extras = getIntent().getExtras();
        action = "";
        videoId = "";
        spoilerFlag = "";
        // Without extras no adapter or listeners are attached and no load is started.
        if (extras != null) {
            pageTitle = "نظرات " + extras.getString("title");
            // action must be present in the extras, because equals is called on it below.
            action = extras.getString("action");
            videoId = extras.getString("videoid");
            if (videoId == null) {
                videoId = "";
            }
            // "select_comment" gives "No", "my-comments" gives "Yes", and any other action leaves
            // the flag empty.
            if (action.equals("select_comment")) {
                spoilerFlag = "No";
            } else if (action.equals("my-comments")) {
                spoilerFlag = "Yes";
            }
            final RecyclerView.LayoutManager mLayoutManager;
            int spanCount = 1;
            mLayoutManager = new GridLayoutManager(activity_my_comments.this, spanCount);
            recyclerView.setLayoutManager(mLayoutManager);
            adapter = new CommentAdapter(comments, activity_my_comments.this, recyclerView);
            recyclerView.setAdapter(adapter);
            loadComments(activity_my_comments.this);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // All paging state is reset together, so the next load asks for page 1 and
                    // does not try to remove a placeholder that no longer exists.
                    comments.clear();
                    recyclerView.removeAllViews();
                    adapter.notifyDataSetChanged();
                    pageNumber = 0;
                    loadingPosition = 0;
                    noMorePages = false;
                    loadComments(activity_my_comments.this);
                }
            });
            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadingMoreLayout.setVisibility(View.VISIBLE);
                    // null item acts as the loading placeholder row
                    comments.add(null);
                    // For example, with 10 comments shown, the null is added at index 10 and
                    // loadingPosition becomes 10, which the response handler later removes.
                    loadingPosition = comments.size() - 1;
                    adapter.notifyItemInserted(loadingPosition);
                    // The Handler is created on the main thread, so the delayed load also runs
                    // there, two seconds after the placeholder appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadComments(activity_my_comments.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            });
        }
    }

    /**
     * Fetches the next page of comments and appends it to the list. Nothing happens while a VPN is
     * active, so the refresh spinner keeps turning. Once an empty page has set noMorePages, calls
     * only hide the loading view and remove the placeholder row.
     */
    private void loadComments(final Context ctx) {
        if (!AppUtils.isVpnActive()) {
            if (!noMorePages) {
                try {
                    // Pages are 1-based: after a reset to 0, the first request asks for page 1.
                    // The counter moves before the request is sent; a failed request moves it back,
                    // so the next load asks for the same page again.
                    ++pageNumber;
                    // The action is joined directly to the base URL, e.g. action "my-comments" and
                    // page 2 give base + "my-comments&pageno=2".
                    final String REQUEST_URL = activity_main.userApiUrl + action + "&pageno=" + pageNumber;
                    RequestQueue requestQueue = AppUtils.requestQueue(ctx);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingMoreLayout.setVisibility(View.GONE);
                            try {
                                String result;
                                JSONObject obj = null;
                                // The placeholder is removed before parsing, so new comments are
                                // appended after the real items and not after the null row.
                                if (loadingPosition != 0) {
                                    comments.remove(loadingPosition);
                                    adapter.notifyItemRemoved(loadingPosition);
                                }
                                // Assumes the body was decoded as ISO-8859-1, which maps each byte
                                // to one char; this recovers the raw bytes and decodes them again
                                // as UTF-8.
                                result = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                obj = new JSONObject(result);

                                // "T" in state_all marks success; any other value rolls the page
                                // counter back and shows the server's "msg" in a popup.
                                if (obj.getString("state_all").equals("T")) {
                                    String getAll = obj.getString("all");
                                    String getCounts = obj.getString("counts");
                                    CircleCropTransform.loadConfig(obj);
                                    // The toolbar shows the page title followed by the total count
                                    // taken from "counts", refreshed on every successful page.
                                    titleView.setText(pageTitle + " - " + "تعدد کل : " + getCounts);

                                    JSONArray cmntArray = new JSONArray(getAll);
                                    int count = cmntArray.length();
                                    // A count of 0 marks the end of the list; a non-empty page
                                    // clears the flag again.
                                    if (count == 0) {
                                        noMorePages = true;
                                    } else {
                                        noMorePages = false;
                                    }
                                    if (count > 0) {
                                        for (int i = 0; i < count; i++) {
                                            try {
                                                JSONObject c = cmntArray.getJSONObject(i);
                                                String id = c.getString("id");
                                                String name = c.getString("name");
                                                String des = c.getString("des");
                                                String desAdmin = c.getString("des_admin");
                                                String sal = c.getString("sal");
                                                String spoyl = "";
                                                // Entries for the user's own comments take their
                                                // name from video_title and carry no spoyl; entries
                                                // of other actions read spoyl and keep the name
                                                // field.
                                                if (action.equals("my-comments")) {
                                                    name = c.getString("video_title");
                                                } else {
                                                    spoyl = c.getString("spoyl");
                                                }
                                                Comment comment = new Comment(id, des, sal, name, "", "", desAdmin, spoilerFlag, spoyl);
                                                comments.add(comment);
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    adapter.setLoading(false);
                                    swipeRefresh.setRefreshing(false);
                                } else {
                                    // The counter was raised before the request, so lowering it
                                    // makes the next load ask for the same page again.
                                    --pageNumber;
                                    adapter.setLoading(false);
                                    swipeRefresh.setRefreshing(false);
                                    String msg = obj.getString("msg");
                                    AppUtils.showMessagePopup(ctx, loadingMoreLayout, msg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors undo the same state as a successful reply (spinner, loading
                            // view, placeholder, loading flag) and also roll the page counter
                            // back.
                            swipeRefresh.setRefreshing(false);
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            loadingMoreLayout.setVisibility(View.GONE);
                            if (loadingPosition != 0) {
                                comments.remove(loadingPosition);
                                adapter.notifyItemRemoved(loadingPosition);
                            }
                            --pageNumber;
                            adapter.setLoading(false);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Sent as POST form fields: the session values kept in AppConfig plus
                            // videoId, which is empty when no "videoid" extra was given.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.token);
                            params.put("body", AppConfig.body);
                            params.put("video_id", videoId);
                            params.put("an", AppConfig.appName);
                            params.put("langueg", AppConfig.language);
                            params.put("u_s", AppConfig.userState);
                            params.put("s_n", AppConfig.serialNumber);
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no more pages nothing is sent; only the load-more view and the placeholder
                // row are cleared, so the list ends without a loading row.
                loadingMoreLayout.setVisibility(View.GONE);
                if (loadingPosition != 0) {
                    comments.remove(loadingPosition);
                    adapter.notifyItemRemoved(loadingPosition);
                }
            }
        }
    }


}
