/*
 * Shows two paged grids of video items, the "Sekans" and "Trailer" tabs, inside one fragment. Each
 * tab keeps its own list, adapter, page counter, end flag and loading-row index, and the shared
 * currentTab string selects which set loadItems reads and updates. When an adapter calls
 * onLoadMore, a null loading row is added and loadItems runs two seconds later; pulling to refresh
 * clears the tab and calls it from page zero. loadItems posts a paged request through Volley, and
 * its response appends items, removes the loading row and stores the new page number. The first
 * tab loads on creation; the second loads once, on its first selection.
 */
package app.cinema;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.R;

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

import app.adapters.OnLoadMoreListener;
import app.adapters.VideoListAdapter;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.CircleCropTransform;

import app.models.VideoItem;

/**
 * All state lives on the fragment instance; both tabs share the loading bar, and the same request
 * callbacks serve either tab.
 */
public class MovieListFragment extends Fragment {
    // sekans
    private RecyclerView sekansRecycler;
    /**
     * Backing list handed to the adapter; a null entry stands for the loading row added by
     * onLoadMore.
     */
    private List<VideoItem> sekansItems;
    private VideoListAdapter sekansAdapter;
    /**
     * Becomes true after a page arrives with no items; while it is true, loadItems sends nothing
     * and only hides the loading row.
     */
    private boolean sekansReachedEnd;
    /**
     * The loading index is the position of the null row added by onLoadMore, or 0 after a refresh,
     * in which case the response removes no row by position. The page is the last page number
     * stored by a successful response, 0 before any.
     */
    private int sekansLoadingIndex, sekansPage;
    private SwipeRefreshLayout sekansRefresh;
    private LinearLayout sekansTab;
    // trailer
    private RecyclerView trailerRecycler;
    private List<VideoItem> trailerItems;
    private VideoListAdapter trailerAdapter;
    /**
     * trailerNotLoaded stays true until the trailer tab is first clicked, so that click starts the
     * only automatic trailer load.
     */
    private boolean trailerReachedEnd, trailerNotLoaded;
    private int trailerLoadingIndex, trailerPage;
    private SwipeRefreshLayout trailerRefresh;
    private LinearLayout trailerTab;
    // general
    private RelativeLayout loadingLayout;
    /**
     * Either "Sekans" or "Trailer"; loadItems copies it on entry and uses the copy to pick the tab
     * whose lists and counters it touches.
     */
    private String currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_sekans, container, false);
        // The first tab is shown at start, so loads started during creation go to it.
        currentTab = "Sekans";
        trailerNotLoaded = true;

        sekansRefresh = root.findViewById(R.id.Swipe_Frg1);
        trailerRefresh = root.findViewById(R.id.SwipeTrailer_FrS);
        sekansRecycler = root.findViewById(R.id.Recycler_Frg1);
        trailerRecycler = root.findViewById(R.id.RecyclerTrailer_FrS);
        RelativeLayout drawerButton = root.findViewById(R.id.RelIcMenu_ToolBar_Frg1);
        loadingLayout = root.findViewById(R.id.RelLoadingMore);
        sekansTab = root.findViewById(R.id.Tab1_FrCinema);
        trailerTab = root.findViewById(R.id.Tab2_FrCinema);
        TextView sekansTxt = root.findViewById(R.id.Tab1Txt_FrCinema);
        TextView trailerTxt = root.findViewById(R.id.Tab2Txt_FrCinema);
        AppUtils.setFocusColorOf(getContext(), sekansTab, sekansTxt, getContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColorOf(getContext(), trailerTab, trailerTxt, getContext().getResources().getColor(R.color.BgTabTextView));

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_main.openRightDrawer();
            }
        });
        AppUtils.setFocusColor(getContext(), drawerButton, 0);

        // Both grids use the same column count from resources.
        int spanCount = getResources().getInteger(R.integer.SpanCountSekons);
        ////////////// trailers ////////////////
        trailerItems = new ArrayList<>();
        trailerPage = 0;
        trailerReachedEnd = false;

        // تنظیم grid layout
        GridLayoutManager trailerLayoutMgr = new GridLayoutManager(getContext(), spanCount);
        trailerRecycler.setLayoutManager(trailerLayoutMgr);
        trailerAdapter = new VideoListAdapter(trailerItems, getContext(), trailerRecycler);

        trailerRecycler.setAdapter(trailerAdapter);
        trailerAdapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Shows the shared loading bar until the response or error handler hides it.
                loadingLayout.setVisibility(View.VISIBLE);

                // اضافه کردن null برای نمایش ProgressBar
                trailerItems.add(null);
                // Remembers where the loading row sits so the response can remove it by position;
                // with 12 items the row lands at index 12.
                trailerLoadingIndex = trailerItems.size() - 1;
                trailerAdapter.notifyItemInserted(trailerLoadingIndex);

                // The Handler posts to the thread running onLoadMore and calls loadItems two
                // seconds later; loadItems picks its tab from currentTab when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadItems(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        trailerRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops every item and resets the page to 0 and the end flag, so the next request
                // asks for page 1; the loading index of 0 keeps the response from removing a row
                // by position.
                trailerRecycler.removeAllViews();
                trailerItems.clear();
                trailerAdapter.notifyDataSetChanged();
                trailerPage = 0;
                trailerReachedEnd = false;
                trailerLoadingIndex = 0;
                loadItems(getContext());
            }
        });

        ////////////// sekans ///////////////
        sekansItems = new ArrayList<>();
        // The spinner is turned on before the first request so the initial load shows progress.
        sekansRefresh.setRefreshing(true);
        sekansPage = 0;
        sekansReachedEnd = false;

        // تنظیم grid layout
        GridLayoutManager sekansLayoutMgr = new GridLayoutManager(getContext(), spanCount);
        sekansRecycler.setLayoutManager(sekansLayoutMgr);
        sekansAdapter = new VideoListAdapter(sekansItems, getContext(), sekansRecycler);

        sekansRecycler.setAdapter(sekansAdapter);
        // First load of the first tab; currentTab is already "Sekans", so the result fills
        // sekansItems.
        loadItems(getContext());
        sekansAdapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingLayout.setVisibility(View.VISIBLE);

                // اضافه کردن null برای نمایش ProgressBar
                sekansItems.add(null);
                // Same bookkeeping as the trailer tab: the row's position is kept for removal when
                // the page arrives.
                sekansLoadingIndex = sekansItems.size() - 1;
                sekansAdapter.notifyItemInserted(sekansLoadingIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadItems(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        sekansRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as the trailer tab: page 0, index 0, then a fresh request.
                sekansRecycler.removeAllViews();
                sekansItems.clear(); sekansAdapter.notifyDataSetChanged();
                sekansPage = 0;
                sekansReachedEnd = false;
                sekansLoadingIndex = 0;
                loadItems(getContext());
            }
        });

        sekansTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting this tab swaps the two tab colors, shows its refresh layout and hides
                // the other; its data already loads at creation, so no request is made here.
                trailerTab.setBackgroundColor(getContext().getResources().getColor(R.color.Bg_tab_country));
                sekansTab.setBackgroundColor(getContext().getResources().getColor(R.color.BgTab));
                sekansRefresh.setVisibility(View.VISIBLE);
                trailerRefresh.setVisibility(View.GONE);
                currentTab = "Sekans";
            }
        });
        trailerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sekansTab.setBackgroundColor(getContext().getResources().getColor(R.color.Bg_tab_country));
                trailerTab.setBackgroundColor(getContext().getResources().getColor(R.color.BgTab));
                sekansRefresh.setVisibility(View.GONE);
                trailerRefresh.setVisibility(View.VISIBLE);
                currentTab = "Trailer";
                // The trailer list starts empty; only the first click loads it, and later clicks
                // just switch views.
                if (trailerNotLoaded) {
                    trailerNotLoaded = false;
                    trailerRefresh.setRefreshing(true);
                    loadItems(getContext());
                }
            }
        });
        return root;
    }

    /**
     * Requests the next page for the current tab. The page counter and end flag are copied in here
     * and written back when the page arrives, to the tab that asked even if the user switched tabs.
     */
    private void loadItems(Context context) {
        // The local copy shadows the field; every branch below, including the callbacks, uses this
        // copy.
        final String currentTab = this.currentTab;
        // Returns at once while AppUtils reports a VPN, so no request is made.
        if (AppUtils.isVpnActive()) return;

        // A tab name other than the two known ones leaves page 0 and the end flag false.
        boolean tabReachedEnd = false; int curPage = 0;
        if (currentTab.equals("Sekans")) {
            tabReachedEnd = sekansReachedEnd;
            curPage = sekansPage;
        } else if (currentTab.equals("Trailer")) {
            tabReachedEnd = trailerReachedEnd;
            curPage = trailerPage;
        }
        // One-element arrays let the anonymous callbacks below change these values, since locals
        // captured by inner classes must be effectively final.
        final boolean[] reachedEnd = {tabReachedEnd};
        final int[] curPage_T = {curPage};
        // The end of the list was already reached, so only the loading bar and row are hidden.
        if (reachedEnd[0])  {
            loadingLayout.setVisibility(View.GONE);
            // remove(null) drops the first null row and reports whether one was there, so the
            // adapter is told only when the list changed.
            if (currentTab.equals("Sekans") && sekansItems.remove(null)) sekansAdapter.notifyDataSetChanged();
            if (currentTab.equals("Trailer") && trailerItems.remove(null)) trailerAdapter.notifyDataSetChanged();
            return;
        }
        try {
            // The new page number is stored when the page arrives, so a failed page is asked for
            // again. For example, page 0 becomes page 1 for the first request.
            curPage_T[0]++;
            // The action name and page number are appended as query text to the base URL, which is
            // read from activity_main on each call.
            String url = activity_main.userApiUrl + "last_sekons" + "&pageno=" + curPage_T[0];
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                        // Volley's StringRequest decodes with ISO-8859-1 when the response names
                        // no charset; turning the text back into those bytes and decoding them as
                        // UTF-8 restores the server's characters.
                        response = new String(response.getBytes("ISO-8859-1"),"UTF-8");
                        Log.d("fsdfkod","Run 2 ");
                        JSONObject json = new JSONObject(response);
                        // Only "T" counts as success. Any other value shows the server's "msg" in
                        // a popup; the list only stops its spinner and drops its loading row.
                        boolean state = json.getString("state_all").equals("T");
                        if (!state) {
                            String msg = json.getString("msg");
                            // The popup is anchored to the first grid whichever tab asked.
                            AppUtils.showMessagePopup(context, sekansRecycler, msg);
                            if (currentTab.equals("Sekans")) {
                                sekansRefresh.setRefreshing(false);
                                if (sekansItems.remove(null)) sekansAdapter.notifyDataSetChanged();
                            } else if (currentTab.equals("Trailer")) {
                                trailerRefresh.setRefreshing(false);
                                if (trailerItems.remove(null)) trailerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Log.d("fsdfkod","Run 3 ");
                            String sekons_listS = json.getString("sekons_list");
                            CircleCropTransform.loadConfig(json);
                            // sekons_list arrives as a string holding a JSON array, so it is
                            // parsed a second time.
                            JSONArray sekons_list = new JSONArray(sekons_listS);
                            int leng = sekons_list.length();
                            // حذف ProgressBar
                            if (currentTab.equals("Sekans")) {
                                // The response is applied to the tab that sent the request,
                                // whichever tab is current when it arrives.
                                if (sekansLoadingIndex != 0) {
                                    // Example: with 20 items the loading row sits at index 20;
                                    // removing it before appending keeps new items right after the
                                    // last real one.
                                    sekansItems.remove(sekansLoadingIndex);
                                    sekansAdapter.notifyItemRemoved(sekansLoadingIndex);
                                }
                            } else if (currentTab.equals("Trailer")) {
                                if (trailerLoadingIndex != 0) {
                                    trailerItems.remove(trailerLoadingIndex);
                                    trailerAdapter.notifyItemRemoved(trailerLoadingIndex);
                                }
                            }
                            // Any non-empty page clears the end flag; for example 8 entries add 8
                            // items.
                            if (leng> 0) {
                                reachedEnd[0] = false;
                                String IDStr = "", thumbnailUrl = "", videoId = "", videoUrl = "";
                                for(int f=0; f<leng; f++){
                                    try {
                                        JSONObject c = sekons_list.getJSONObject(f);
                                        IDStr = c.getString("id");
                                        thumbnailUrl = c.getString("thumbnail_url");
                                        videoId = c.getString("video_id");
                                        videoUrl = c.getString("video_url");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (currentTab.equals("Sekans")) {
                                        // The last two VideoItem fields are left empty for these
                                        // lists.
                                        sekansItems.add(new VideoItem(IDStr, thumbnailUrl, videoId, videoUrl, "",""));
                                        // The adapter is told after each item rather than once per
                                        // page.
                                        sekansAdapter.notifyDataSetChanged();
                                    } else if (currentTab.equals("Trailer")) {
                                        trailerItems.add(new VideoItem(IDStr, thumbnailUrl, videoId, videoUrl, "",""));
                                        trailerAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // An empty page marks the end of the list.
                                reachedEnd[0] = true;
                            }
                            if (currentTab.equals("Sekans")) {
                                // Writes back to the requesting tab: a request for page 3 stores 3
                                // here, so its next request asks for page 4.
                                sekansReachedEnd = reachedEnd[0];
                                sekansPage = curPage_T[0];
                                sekansRefresh.setRefreshing(false);
                                sekansAdapter.setLoading(false);
                            } else if (currentTab.equals("Trailer")) {
                                trailerReachedEnd = reachedEnd[0];
                                trailerPage = curPage_T[0];
                                trailerRefresh.setRefreshing(false);
                                trailerAdapter.setLoading(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Both spinners stop on any network error, not just the requesting tab's.
                    loadingLayout.setVisibility(View.GONE);
                    sekansRefresh.setRefreshing(false);
                    trailerRefresh.setRefreshing(false);
                    // The requesting tab drops its loading row and may load more again.
                    if (currentTab.equals("Sekans")) {
                        if (sekansItems.remove(null)) sekansAdapter.notifyDataSetChanged();
                        sekansAdapter.setLoading(false);
                    } else if (currentTab.equals("Trailer")) {
                        if (trailerItems.remove(null)) trailerAdapter.notifyDataSetChanged();
                        trailerAdapter.setLoading(false);
                    }
                    Toast.makeText(getContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as the POST form body alongside the page number in the URL; every value
                    // except q comes from AppConfig.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("an", AppConfig.appName);
                    params.put("langueg", AppConfig.language);
                    params.put("u_s", AppConfig.userState);
                    params.put("s_n", AppConfig.serialNumber);
                    // Volley reads this when it builds the body; it sends the tab the request was
                    // made for.
                    params.put("q", currentTab);
                    return params;
                }
            };

            // Every page goes through the app's one request queue.
            AppUtils.requestQueue(context).add(stringRequest);
        } catch (Exception e) {
            // A failure while building or queueing the request is only logged; nothing is sent and
            // the stored page stays as it was.
            e.printStackTrace();
        }
        // Runs right after the request is queued and before any response arrives. The end flag is
        // stored here and again by the response; the page only by the response.
        if (currentTab.equals("Sekans")) {
            // reachedEnd[0] still holds the value read at entry, which is false here since true
            // returns earlier, so this write repeats the stored flag.
            sekansReachedEnd = reachedEnd[0];
        } else if (currentTab.equals("Trailer")) {
            trailerReachedEnd = reachedEnd[0];
        }
    }
}
