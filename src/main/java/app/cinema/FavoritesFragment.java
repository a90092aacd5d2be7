/*
 * Shows two grids of items, one per tab, filled page by page from one POST request that sends the
 * user name and token; each item goes to the series list when its is_movie value is "0" and to the
 * cinema list otherwise. Paging state, lists, adapters and views sit in static fields so the
 * static loadPage, clearLists and showDisconnectPopup can reach them, which means onCreateView
 * must run first. A scroll-triggered loadMore appends a null placeholder to both lists and calls
 * loadPage two seconds later; the response removes the placeholders, appends the page and marks
 * the end when the page is empty. Without a stored login, a login layer is shown and nothing is
 * requested.
 */
package app.cinema;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.R;
import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_signup;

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
import app.adapters.SerialHomeAdapter;

import app.core.AppConfig;
import app.core.AppUtils;

import app.models.Movie;

public class FavoritesFragment extends Fragment {

    /**
     * Buttons on the login layer: okButton opens the signup screen and loginButton the login
     * screen; their listeners are set only when no login is stored.
     */
    Button okButton, loginButton;
    /**
     * Shown in onCreateView when no login is stored; clearLists hides it.
     */
    public static FrameLayout loginLayer;
    /**
     * Shown by loadMore and hidden by the response, error and end-of-pages paths of loadPage.
     */
    private static RelativeLayout loadingLayout;
    // the index of a loading placeholder (a null item) while it is still in the list
    private static int pageNumber, cinemaLoadingIndex, seriesLoadingIndex;
    /**
     * Set when a page comes back as an empty array; while it is true, loadPage sends nothing.
     */
    private static boolean reachedEnd;

    /**
     * Static fields are shared by every instance, so each onCreateView call overwrites them with
     * the newest view's objects.
     */
    public static SwipeRefreshLayout seriesRefresh, cinemaRefresh;
    public static RecyclerView seriesRecycler, cinemaRecycler;
    public static List<Movie> seriesItems, cinemaItems;
    public static SerialHomeAdapter seriesAdapter, cinemaAdapter;
    /**
     * Tab buttons: TabB shows the cinema grid and TabFaraB the series grid.
     */
    private LinearLayout TabB, TabFaraB;
    /**
     * Empty-list messages, TxtMsg1 for cinema and TxtMsg2 for series.
     */
    public static TextView TxtMsg1, TxtMsg2;

    /**
     * Returns paging to its start, so the next loadPage asks for page 1. Needs onCreateView to
     * have run, since every field it touches is set there; the lists are emptied in place because
     * the adapters were built on these same list objects.
     */
    public static void clearLists() {
        loginLayer.setVisibility(View.GONE);

        pageNumber = 0;
        cinemaLoadingIndex = 0;
        seriesLoadingIndex = 0;
        reachedEnd = false;
        cinemaItems.clear();
        seriesItems.clear();
        // Removing the child views and then notifying makes both grids redraw from the emptied
        // lists.
        cinemaRecycler.removeAllViews();
        seriesRecycler.removeAllViews();
        cinemaAdapter.notifyDataSetChanged();
        seriesAdapter.notifyDataSetChanged();
    }

    /**
     * Called by both adapters' load-more listener. The page request waits 2000 ms; if the fragment
     * is no longer attached by then, requireContext throws IllegalStateException, which the catch
     * prints, and no request goes out.
     */
    private void loadMore() {
        loadingLayout.setVisibility(View.VISIBLE);
        // A null entry is the loading placeholder; both lists get one because one request fills
        // both.
        cinemaItems.add(null);
        cinemaLoadingIndex = cinemaItems.size() - 1;
        cinemaAdapter.notifyItemInserted(cinemaLoadingIndex);

        seriesItems.add(null);
        seriesLoadingIndex = seriesItems.size() - 1;
        seriesAdapter.notifyItemInserted(seriesLoadingIndex);

        // The no-argument Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    loadPage(requireContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * Fetches page pageNumber + 1 unless reachedEnd is set. When AppUtils.isVpnActive() returns
     * true, nothing is sent and no view is changed.
     */
    public static void loadPage(Context context) {

        if (!AppUtils.isVpnActive()) {
            Log.d("fdsjkfdskl", "isEnd : " + reachedEnd);
            if (!reachedEnd) {
                // Stored when the page arrives, so the first request after a reset asks for page 1
                // and a failed page is asked for again.
                final int page = pageNumber + 1;

                // Example: with pageNumber 2 the URL is siteUrl followed by "show&pageno=3"; the
                // login values travel in the POST body built by getParams.
                String url = activity_main.siteUrl + "show" + "&pageno=" + page;
                StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Hidden before the try so it goes even when decoding or parsing
                                // throws.
                                loadingLayout.setVisibility(View.GONE);
                                try {
                                    cinemaRefresh.setRefreshing(false);
                                    seriesRefresh.setRefreshing(false);

                                    // StringRequest decodes with the charset named in the response
                                    // headers, ISO-8859-1 when none is named; turning the string
                                    // back into those bytes and decoding them as UTF-8 restores
                                    // multibyte text.
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                    JSONArray mainArray = new JSONArray(response);
                                    // Only reached when the body parses as a JSON array.
                                    pageNumber = page;
                                    // director, cast and releaseDate are never read from the JSON
                                    // and stay empty for every item.
                                    String id = "", title = "", director = "", cast = "", imageFile = "", releaseDate = "", year = "", rate = "", isMovieStr = "";
                                    int lenArray = mainArray.length();

                                    // The stored index is checked to still hold null, because
                                    // clearLists or the error handler may have emptied the list or
                                    // taken the placeholder out since loadMore. Example: with 12
                                    // cinema items, loadMore puts the null at index 11, and this
                                    // removes index 11.
                                    if (cinemaLoadingIndex < cinemaItems.size() && cinemaItems.get(cinemaLoadingIndex) == null) {
                                        cinemaItems.remove(cinemaLoadingIndex);
                                        cinemaAdapter.notifyItemRemoved(cinemaLoadingIndex);
                                    }
                                    if (seriesLoadingIndex < seriesItems.size() && seriesItems.get(seriesLoadingIndex) == null) {
                                        seriesItems.remove(seriesLoadingIndex);
                                        seriesAdapter.notifyItemRemoved(seriesLoadingIndex);
                                    }

                                    if (lenArray > 0) {
                                        reachedEnd = false;
                                        for (int i = 0; i < lenArray; i++) {
                                            try {
                                                JSONObject innerObj = mainArray.getJSONObject(i);

                                                id = innerObj.getString("videos_id");
                                                title = innerObj.getString("title");
                                                imageFile = innerObj.getString("thumbnail_url");
                                                isMovieStr = innerObj.getString("is_movie");
                                                year = innerObj.getString("year");
                                                rate = innerObj.getString("imdb");

                                                Log.d("jkhjjjjhk", title);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Any is_movie value other than "0" puts the item in
                                            // the cinema list; items in both lists are built with
                                            // the type "movie".
                                            if (isMovieStr.equals("0")) {
                                                seriesItems.add(new Movie(id, title, director, cast, imageFile, releaseDate, "movie", year, rate));
                                                seriesAdapter.notifyDataSetChanged();
                                            } else {
                                                cinemaItems.add(new Movie(id, title, director, cast, imageFile, releaseDate, "movie", year, rate));
                                                cinemaAdapter.notifyDataSetChanged();
                                            }

                                        }
                                        // Each message shows only when its list is still empty
                                        // after page 1; on any later page both are hidden.
                                        // Example: page 1 with 5 series items and no movies shows
                                        // TxtMsg1 and hides TxtMsg2.
                                        TxtMsg1.setVisibility(cinemaItems.size() == 0 && pageNumber == 1 ? View.VISIBLE : View.GONE);
                                        TxtMsg2.setVisibility(seriesItems.size() == 0 && pageNumber == 1 ? View.VISIBLE : View.GONE);
                                    } else {
                                        // An empty page ends paging; later loadPage calls only
                                        // hide the loading layout until clearLists clears
                                        // reachedEnd. An empty page 1 shows both empty messages.
                                        reachedEnd = true;
                                        if (pageNumber == 1) {
                                            TxtMsg1.setVisibility(View.VISIBLE);
                                            TxtMsg2.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Clears the loading flag on both adapters once the page has
                                    // been handled.
                                    cinemaAdapter.setLoading(false);
                                    seriesAdapter.setLoading(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        cinemaRefresh.setRefreshing(false);
                        seriesRefresh.setRefreshing(false);
                        // remove(null) takes out the first null, the placeholder, and returns
                        // false when there is none, so the adapter is notified only after a
                        // change.
                        if (cinemaItems.remove(null)) cinemaAdapter.notifyDataSetChanged();
                        if (seriesItems.remove(null)) seriesAdapter.notifyDataSetChanged();
                        cinemaAdapter.setLoading(false);
                        seriesAdapter.setLoading(false);

                        // TxtMsg1 only serves as the anchor view whose window the popup is shown
                        // in.
                        showDisconnectPopup(context, TxtMsg1);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("user_name", AppConfig.userName);
                        params.put("token", AppConfig.token);
                        params.put("body", AppConfig.body);
                        params.put("langueg", AppConfig.language);
                        return params;
                    }
                };

                // The request is only queued here; the listeners above run when Volley delivers
                // the result.
                AppUtils.requestQueue(context).add(getRequest);
            } else {

                loadingLayout.setVisibility(View.GONE);
                // No page follows, so the loading rows loadMore added go.
                if (cinemaItems.remove(null)) cinemaAdapter.notifyDataSetChanged();
                if (seriesItems.remove(null)) seriesAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Offers a retry: OK turns both refresh spinners on, resets paging and loads page 1, then
     * closes; No only closes.
     */
    public static void showDisconnectPopup(final Context context, View parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_show_disconnect, null);
        // MATCH_PARENT makes the popup cover the window; focusable lets it take touch and key
        // input.
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();

        Button btnOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button btnNo = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                seriesRefresh.setRefreshing(true);
                cinemaRefresh.setRefreshing(true);
                // clearLists must come first so the request asks for page 1 and its items land in
                // emptied lists.
                clearLists();
                loadPage(context);

                popup.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // Shown centred in the window that holds parent.
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Resets paging and creates fresh lists before the adapters are built on them, so each new
     * view starts from page 0 with empty grids. Loading starts here only when a login is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fr_favs, container, false);

        RelativeLayout ToolBar = (RelativeLayout) rootView.findViewById(R.id.RelIcMenu_ToolBar_Frg5);
        // Column count of both grids, read from an integer resource.
        int spanCount = getResources().getInteger(R.integer.SpanCount);
        loginLayer = (FrameLayout) rootView.findViewById(R.id.FrLayoutLogin_Frg5);
        okButton = (Button) rootView.findViewById(R.id.IncShowMsg_BtnOk);
        loginButton = (Button) rootView.findViewById(R.id.IncShowMsg_BtnLogin);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.RelLoadingMore);
        TxtMsg1 = (TextView) rootView.findViewById(R.id.TxtMsg1_Fr5);
        TxtMsg2 = (TextView) rootView.findViewById(R.id.TxtMsg2_Fr5);

        pageNumber = 0;
        cinemaLoadingIndex = 0;
        seriesLoadingIndex = 0;
        reachedEnd = false;
        seriesItems = new ArrayList<>();
        cinemaItems = new ArrayList<>();
        TabB = (LinearLayout) rootView.findViewById(R.id.TabB_Frg5);
        TabFaraB = (LinearLayout) rootView.findViewById(R.id.TabFaraB_Frg5);
        cinemaRecycler = (RecyclerView) rootView.findViewById(R.id.RecyclerCinema_Frg5);
        seriesRecycler = (RecyclerView) rootView.findViewById(R.id.RecyclerSeryal_Frg5);
        cinemaRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.Swipe1_Fr5);
        seriesRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.Swipe2_Fr5);
        TextView TabBTxt = (TextView) rootView.findViewById(R.id.TabBTxt_Frg5);
        TextView TabFaraBTxt = (TextView) rootView.findViewById(R.id.TabFaraBTxt_Frg5);


        AppUtils.setFocusColorOf(requireContext(), TabB, TabBTxt, requireContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColorOf(requireContext(), TabFaraB, TabFaraBTxt, requireContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColor(requireContext(), ToolBar, 0);

        // Spinners start on and are turned off by the first response or error.
        seriesRefresh.setRefreshing(true);
        cinemaRefresh.setRefreshing(true);

        TabFaraB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TabB.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                TabFaraB.setBackgroundColor(requireContext().getResources().getColor(R.color.BgTab));
                seriesRefresh.setVisibility(View.VISIBLE);
                cinemaRefresh.setVisibility(View.GONE);
            }
        });

        TabB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TabFaraB.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                TabB.setBackgroundColor(requireContext().getResources().getColor(R.color.BgTab));

                seriesRefresh.setVisibility(View.GONE);
                cinemaRefresh.setVisibility(View.VISIBLE);
            }
        });

        GridLayoutManager cinemaLayoutManager = new GridLayoutManager(requireContext(), spanCount);
        cinemaRecycler.setLayoutManager(cinemaLayoutManager);
        cinemaAdapter = new SerialHomeAdapter(cinemaItems, requireContext(), cinemaRecycler);
        cinemaRecycler.setAdapter(cinemaAdapter);

        GridLayoutManager seriesLayoutManager = new GridLayoutManager(requireContext(), spanCount);
        seriesRecycler.setLayoutManager(seriesLayoutManager);
        seriesAdapter = new SerialHomeAdapter(seriesItems, requireContext(), seriesRecycler);
        seriesRecycler.setAdapter(seriesAdapter);

        // Either grid reaching its load-more point calls the same loadMore, which adds a
        // placeholder to both lists since one request fills both.
        cinemaAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        seriesAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // A pull on either grid reloads both from page 1.
        cinemaRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearLists();
                loadPage(requireContext());
            }
        });
        seriesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearLists();
                loadPage(requireContext());
            }
        });

        // Loads only when userName is non-empty and loginState is "T"; otherwise the login layer
        // with its signup and login buttons is shown and no request is made.
        if (!AppConfig.userName.equals("") && AppConfig.loginState.equals("T")) {
            clearLists();
            loadPage(requireContext());
        } else {

            loginLayer.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(requireContext(), activity_signup.class);
                    startActivity(i);
                }
            });
            // Swaps the button colour as it gains and loses focus.
            okButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    okButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.BtnIncLoginFocus) : getResources().getColor(R.color.BtnIncLogin));
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(requireContext(), activity_login.class);
                    startActivity(i);
                }
            });
            loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    loginButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.BtnIncLoginFocus) : getResources().getColor(R.color.BtnIncLogin));
                }
            });
        }
        // The toolbar opens the main activity's right drawer.
        ToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_main.openRightDrawer();
            }
        });

        return rootView;
    }
}
