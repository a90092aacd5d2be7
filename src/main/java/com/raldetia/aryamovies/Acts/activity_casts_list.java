/*
 * Shows a paged grid of cast entries that it fetches by POST from the user API, one page per
 * request. onCreate reads the title and cast type from the intent extras, builds the grid adapter
 * and requests page 1, but only when extras are present. Swipe-refresh and the reconnect popup
 * both reset pageNumber, loadingIndex, reachedEnd and items before they call loadCasts again. The
 * adapter's load-more callback appends a null placeholder row and calls loadCasts two seconds
 * later. The response and error callbacks update that same shared state: a success appends cards,
 * an empty page sets reachedEnd, and an error steps pageNumber back.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import app.adapters.CastAdapter;
import app.adapters.OnLoadMoreListener;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;

import app.models.Cast;

public class activity_casts_list extends BaseStateActivity {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private RelativeLayout adsLayout , loadingMoreLayout;

    /**
     * pageNumber counts the pages already requested and starts at 0, so the first request asks for
     * page 1. loadingIndex is the position of the null placeholder row that onLoadMore adds, and 0
     * means there is no placeholder to remove.
     */
    int pageNumber , loadingIndex;
    /**
     * reachedEnd is set once a page comes back with an empty list. retryOnError starts true, so
     * only the first network error opens the reconnect popup.
     */
    boolean reachedEnd , retryOnError;
    /**
     * Holds the Cast entries the adapter draws, plus one null placeholder row while a further page
     * is loading.
     */
    private List<Cast> items;
    private CastAdapter adapter;
    /**
     * castType comes from the "Cast_type" extra, is sent with every request and is stored on every
     * Cast built.
     */
    String castType , filterType;
    TextView titleView;


    /**
     * Sends one POST for the next page. It does nothing while a VPN is active, and after an empty
     * page has set reachedEnd it only removes the loading row, so scrolling past the end sends no
     * more requests.
     */
    private void loadCasts(Context context) {
        try {
            if (AppUtils.isVpnActive()) {
                return;
            }

            if (reachedEnd) {
                if (loadingIndex != 0){
                    // loadingIndex is an int, so remove() takes a position here and not the null
                    // element.
                    items.remove(loadingIndex);
                    adapter.notifyItemRemoved(loadingIndex);
                }
                adapter.setLoading(false);
                return;
            }

            // It increments before building the URL so that a call after a reset sends pageno=1.
            // The error callback undoes the step.
            pageNumber += 1;
            // For example, after two successful pages pageNumber becomes 3 and the request goes to
            // the user API base URL followed by "cast_list&pageno=3".
            String url = "cast_list&pageno=" + pageNumber;

            filterType = "all";

            final String finalUrl = activity_main.userApiUrl+url;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrl,

                    response -> {
                        // The load-more bar is hidden on every response, including one whose state
                        // is not "T".
                        loadingMoreLayout.setVisibility(View.GONE);
                        try {
                            // Turns the text back into bytes as ISO-8859-1 and reads them as
                            // UTF-8, which recovers multi-byte characters if the body was decoded
                            // as Latin-1.
                            String isoString = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            // The placeholder is removed before the body is parsed, so it goes
                            // away whatever state the server returns.
                            if (loadingIndex != 0){
                                items.remove(loadingIndex);
                                adapter.notifyItemRemoved(loadingIndex);
                            }
                            JSONObject jsonObject = new JSONObject(isoString);

                            // The server signals success with "T". Any other value carries a "msg"
                            // shown in a popup, and the page number and end flag are left as they
                            // were.
                            if (jsonObject.getString("state_all").equals("T")) {

                                // The cast array arrives under "movie_list" as a string and is
                                // parsed on its own.
                                String castList = jsonObject.getString("movie_list");
                                CircleCropTransform.loadConfig(jsonObject);

                                JSONArray array = new JSONArray(castList);
                                int count = array.length();
                                // An empty page marks the end, so the next loadCasts only clears
                                // the placeholder and sends nothing.
                                if (count == 0) {
                                    reachedEnd = true;

                                } else {
                                    reachedEnd = false;
                                }
                                if (count > 0) {

                                    // These are declared outside the loop. An entry that lacks any
                                    // of the four keys hits the continue, so no Cast is built from
                                    // its partly read values.
                                    String id = "";
                                    String name = "";
                                    String actionUser = "";
                                    String picUrl = "";


                                    for (int i = 0; i < count; i++) {
                                        try {
                                            JSONObject jsonObject1 = array.getJSONObject(i);
                                            id = jsonObject1.getString("id");
                                            name = jsonObject1.getString("name");
                                            actionUser = jsonObject1.getString("action_user");
                                            picUrl = jsonObject1.getString("pic_url");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                        // Each Cast takes its type from the intent extra, not from
                                        // the entry.
                                        Cast cast = new Cast(
                                                id, name, picUrl, castType, actionUser

                                        );
                                        items.add(cast);

                                        // Notifying after every add rebinds the whole list once
                                        // per entry.
                                        adapter.notifyDataSetChanged();

                                    }
                                }

                                // It stops the refresh spinner and clears the adapter's loading
                                // flag so a later scroll can trigger onLoadMore again.
                                refreshLayout.setRefreshing(false);
                                adapter.setLoading(false);


                            } else {
                                // The popup is anchored on adsLayout, the layout that the close
                                // button hides.
                                String msg = jsonObject.getString("msg");

                                AppUtils.showMessagePopup(context, adsLayout, msg);
                                refreshLayout.setRefreshing(false);
                                adapter.setLoading(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        // Volley delivers this callback on the main thread, as it does the
                        // response callback, so views are touched directly.
                        loadingMoreLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // The failed page is asked for again by the next load-more, whose loading
                        // row goes as after a page.
                        pageNumber -= 1;
                        if (loadingIndex != 0){
                            items.remove(loadingIndex);
                            adapter.notifyItemRemoved(loadingIndex);
                        }
                        adapter.setLoading(false);
                        // The flag is cleared before the popup shows. Every later failure,
                        // including one after a retry from the popup, therefore shows the ErrorMsg
                        // toast.
                        if (retryOnError) {
                            retryOnError = false;
                            showDisconnectPopup(context, adsLayout);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley sends this map as the form-encoded POST body. It carries the session
                    // and app settings from AppConfig plus this screen's castType.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("cast_type", castType);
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
    /**
     * Opens a full-screen, focusable popup over the given view. OK clears the list and reloads
     * from page 1; No only dismisses it.
     */
    private void showDisconnectPopup(Context activity , View view) {

        LayoutInflater layoutInflater
                = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        Button BtnOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button BtnNo = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        BtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // OK repeats the swipe-refresh reset. The spinner is turned on by hand here
                // because no swipe started it.
                refreshLayout.setRefreshing(true);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                reachedEnd = false;
                pageNumber = 0;
                // The list is now empty, so an old placeholder index would point past its end.
                loadingIndex = 0 ;

                // The reset runs first so that loadCasts increments pageNumber to 1.
                loadCasts(activity_casts_list.this);
                popupWindow.dismiss();
            }
        });

        BtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casts_list);

        pageNumber = 0;
        loadingIndex = 0 ;
        reachedEnd = false;
        items = new ArrayList<>();

        castType = "";
        filterType = "";
        retryOnError = true;

        // The column count comes from an integer resource, so it can differ by configuration
        // qualifier.
        int dynamic_span_count = getResources().getInteger(R.integer.SpanCount);

        refreshLayout = findViewById(R.id.Swipe_ActGenre);
        // The spinner shows during the first load and is stopped by the first response or error.
        refreshLayout.setRefreshing(true);

        adsLayout = findViewById(R.id.RelClosAds);
        RelativeLayout closeLayout = findViewById(R.id.RelClosAdsBtn);

        RelativeLayout searchLayout = findViewById(R.id.RelSearch_ActCastList);

        recyclerView = findViewById(R.id.Recycler_ActCountry);
        titleView = findViewById(R.id.TxtTitleToolbar_ActCountry);

        RelativeLayout backBtn = findViewById(R.id.RelBack_ActCountry);

        loadingMoreLayout = findViewById(R.id.RelLoadingMore);

        AppUtils.setFocusColor(activity_casts_list.this, backBtn, 0);

        // The adapter, the listeners and the first request are set up only inside this branch.
        // Without extras the screen gets no adapter and sends no request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String title = extras.getString("title");
            castType = extras.getString("Cast_type");

            titleView.setText(title);


            GridLayoutManager mLayoutManager = new GridLayoutManager(activity_casts_list.this, dynamic_span_count);
            recyclerView.setLayoutManager(mLayoutManager);
            adapter = new CastAdapter(items,activity_casts_list.this, recyclerView);
            recyclerView.setAdapter(adapter);



            loadCasts(activity_casts_list.this);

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

                    loadCasts(activity_casts_list.this);
                }
            });

            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadingMoreLayout.setVisibility(View.VISIBLE);
                    // The null entry serves as the placeholder row, and loadingIndex records its
                    // position so the callbacks can remove it.
                    items.add(null);

                    loadingIndex = items.size()-1;
                    adapter.notifyItemInserted(loadingIndex);

                    // The Handler posts to the main thread's looper. The request is sent only
                    // after 2000 ms, so the loading row stays visible at least that long.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                loadCasts(activity_casts_list.this);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }
                    }, 2000);

                }
            });
        }

        // ---------------------------------------- Back Btn
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
        // ---------------------------------------- CloseLayout
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding adsLayout also hides whatever message popup was anchored on it.
                adsLayout.setVisibility(View.GONE);
            }
        });

        // ---------------------------------------- Search Layout
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is started on top of this one, so this one stays in the back
                // stack.
                Intent intent = new Intent(activity_casts_list.this , activity_search_cast.class);
                startActivity(intent);
            }
        });
    }

}
