/*
 * Shows paged grids of movies in three tab areas and keeps each grid filled by POSTing page
 * requests to the user API and appending the parsed JSON items. The first area holds four lists:
 * all, and the filters "T", "F" and "B". select_dub picks which of them loadDubMovies fills, and
 * tabIndex picks which page counter updatePageCounter shows; loadTab2Movies and loadTab3Movies
 * each fill one list of their own. Each list follows the same cycle: reaching the end adds a null
 * placeholder row, a load runs 2000 ms later, and the response removes that row, appends items,
 * advances the page counter and clears the adapter's loading flag. An empty page marks a list as
 * ended until a swipe refresh or the disconnect popup resets its counter. The first page from any
 * loader stores the country and genre JSON that the two picker popups read.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CountryAdapter;
import app.adapters.GenreAdapter;
import app.adapters.OnLoadMoreListener;
import app.adapters.SerialHomeAdapter;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.CircleCropTransform;
import app.models.Country;
import app.models.Genre;
import app.models.Movie;

import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

/**
 * State lives in instance fields that onCreateView, the click and refresh handlers and the Volley
 * callbacks all read and write. A response arriving later changes these fields directly, and
 * requireContext() inside a callback throws IllegalStateException once the fragment is no longer
 * attached.
 */
public class CinemaFragment extends Fragment {

    /**
     * Grids for the all list and for tab 2 and tab 3; each gets its own GridLayoutManager with the
     * same span count.
     */
    private RecyclerView allRecycler, tab2Recycler, tab3Recycler;
    /**
     * Grids for the "T", "F" and "B" filters of the first tab, each inside its own
     * SwipeRefreshLayout.
     */
    RecyclerView dubRecycler, subRecycler, noSubRecycler;
    private SerialHomeAdapter allAdapter, dubAdapter, subAdapter, noSubAdapter, tab2Adapter, tab3Adapter;
    /**
     * Backing lists for the six adapters. A null entry is the placeholder row added by a load-more
     * listener, and the response or stopDubList removes it.
     */
    private List<Movie> allMovies, noSubMovies, listHome2, listHome3, movieDubList, movieSubList;
    private List<Genre> genreList;
    private List<Country> countryList;
    private LinearLayout tab1Layout, tab2Layout, tab3Layout;
    /**
     * Static, so one view reference is shared by every instance of this class; each onCreateView
     * points it at the newest layout, and every loader hides it when a response or error arrives.
     */
    private static RelativeLayout loadingMoreLayout;
    /**
     * Set true when a page comes back with no items. While true, the matching loader sends no
     * request and only clears the progress views.
     */
    private boolean allReachedEnd = false, home2ReachedEnd = false, home3ReachedEnd = false;
    /**
     * Number of the last page that loaded successfully; 0 means none, and the next request asks
     * for this value plus one.
     */
    private int pageAll = 0, pageHomeT2 = 0, pageHomeT3 = 0;
    /**
     * Set to 1 or 2 by the tab clicks; the disconnect popup's Ok button reloads the list this
     * names.
     */
    private int activeTab = 1;
    /**
     * Position of the placeholder row added by the last onLoadMore of each list; 0 means no
     * placeholder has been recorded, and the response then skips the removal.
     */
    private int indexAll = 0, indexHomeT2 = 0, indexHomeT3 = 0;
    /**
     * totalPage holds total_page from the latest all-list page, and GenreId is "" on tab 1 and
     * "998" on tab 2; both only reach showPageFilterPopup. countryJson and genreJson hold raw JSON
     * arrays text for the pickers.
     */
    private String totalPage = "", countryJson, genreJson, select_dub, GenreId = "";
    /**
     * End flags for the three filter lists, with the same meaning as allReachedEnd.
     */
    boolean subReachedEnd, dubReachedEnd, noSubReachedEnd;
    /**
     * True until the first click on that filter button starts its first load; later clicks only
     * switch the visible list.
     */
    private boolean firstDubLoad, firstSubLoad, firstNoSubLoad;
    /**
     * True until the first click on tab 2 starts its first load.
     */
    private Boolean firstTab2Load = Boolean.TRUE;
    private TextView txt_page_count;
    private LinearLayout allMoviesButton;
    private LinearLayout dubbedButton, filterSubLayout;
    private LinearLayout subbedButton, noSubButton;
    private GenreAdapter genreAapter;
    private CountryAdapter countryAdapter;
    /**
     * Pull-to-refresh containers for the all list and tabs 2 and 3; the loaders stop their
     * spinners.
     */
    private SwipeRefreshLayout swipe_all, swipe_home2, swipe_home3;
    /**
     * Pull-to-refresh containers for the "T", "F" and "B" lists; stopDubList and the loadDubMovies
     * response stop their spinners.
     */
    SwipeRefreshLayout swipeT, swipeF, swipeB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.fr_cinema, container, false);

        // Overwrites the shared static reference, so callbacks of every instance hide this newest
        // layout.
        loadingMoreLayout = view.findViewById(R.id.RelLoadingMore);

        RelativeLayout relIcGoTo = view.findViewById(R.id.RelIcGoTo_Frcinema);
        txt_page_count = view.findViewById(R.id.TxtPageCounter_Frcinema);

        allMoviesButton = view.findViewById(R.id.LinAllM_FrCinema);
        dubbedButton = view.findViewById(R.id.LinDubM_FrCinema);
        subbedButton = view.findViewById(R.id.LinSubM_FrCinema);
        noSubButton = view.findViewById(R.id.LinNoSubM_FrCinema);

        filterSubLayout = view.findViewById(R.id.LinFilterSub_FrCinema);

        // Field initializers run only when the instance is built, but onCreateView can run again
        // on the same instance. These lines put the filter, the first-load flags, the tab index
        // and the popup values back to their starting state for the new view.
        select_dub = "";
        firstDubLoad = true;
        firstSubLoad = true;
        firstNoSubLoad = true;
        tabIndex = 1;
        totalPage = "";
        GenreId = "";

        AppUtils.setFocusBackground(requireContext(), allMoviesButton);
        AppUtils.setFocusBackground(requireContext(), dubbedButton);
        AppUtils.setFocusBackground(requireContext(), subbedButton);
        AppUtils.setFocusBackground(requireContext(), noSubButton);

        // Column count comes from an integer resource, so every grid in this fragment uses the
        // same count for the current configuration.
        int spanCount = getResources().getInteger(R.integer.SpanCount);

        // Counters, end flag and a fresh list for the "T" list; the list must exist before its
        // adapter is built below.
        pageT = 0;
        indexT = 0;
        dubReachedEnd = false;
        movieDubList = new ArrayList<>();

        pageF = 0;
        indexF = 0;
        subReachedEnd = false;
        movieSubList = new ArrayList<>();

        pageB = 0;
        indexB = 0;
        noSubReachedEnd = false;
        noSubMovies = new ArrayList<>();

        // Each filter has its own refresh container and grid; the filter buttons switch which
        // container is visible.
        swipeT = view.findViewById(R.id.Swipe_FrCinemaDub);
        dubRecycler = view.findViewById(R.id.Recycler_FrCinemaDub);

        swipeF = view.findViewById(R.id.Swipe_FrCinemaSub);
        subRecycler = view.findViewById(R.id.Recycler_FrCinemaSub);

        swipeB = view.findViewById(R.id.Swipe_FrCinemaNoSub);
        noSubRecycler = view.findViewById(R.id.Recycler_FrCinemaNoSub);

        RelativeLayout relMenu = view.findViewById(R.id.RelIcMenu_ToolBar_FrCinema);
        relMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer through a static method on the main activity.
                activity_main.openRightDrawer();
            }
        });
        AppUtils.setFocusColor(requireContext(), relMenu, 0);

        // Counters and fresh lists for the all list and tabs 2 and 3. After this point the
        // handlers change these lists in place and then notify the adapters built from them; they
        // are cleared, never reassigned.
        pageAll = 0;
        pageHomeT2 = 0;
        pageHomeT3 = 0;
        activeTab = 1;
        allMovies = new ArrayList<>();
        listHome2 = new ArrayList<>();
        listHome3 = new ArrayList<>();
        genreList = new ArrayList<>();
        countryList = new ArrayList<>();
        swipe_all = view.findViewById(R.id.Swipe_FrCinema);
        swipe_home2 = view.findViewById(R.id.Swipe2_FrCinema);
        swipe_home3 = view.findViewById(R.id.Swipe3_FrCinema);
        // Spinner shows during the first all-list load started below; the response, an error or
        // stopDubList turns it off.
        swipe_all.setRefreshing(true);

        RelativeLayout relSearch = view.findViewById(R.id.RelSearch_FrCinema);
        RelativeLayout relGenre = view.findViewById(R.id.RelGenre_FrCinema);

        tab1Layout = view.findViewById(R.id.Tab1_FrCinema);
        tab2Layout = view.findViewById(R.id.Tab2_FrCinema);
        tab3Layout = view.findViewById(R.id.Tab3_FrCinema);
        TextView txt1 = view.findViewById(R.id.Tab1Txt_FrCinema);
        TextView txt2 = view.findViewById(R.id.Tab2Txt_FrCinema);
        TextView txt3 = view.findViewById(R.id.Tab3Txt_FrCinema);
        AppUtils.setFocusColorOf(requireContext(), tab1Layout, txt1, requireContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColorOf(requireContext(), tab2Layout, txt2, requireContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColorOf(requireContext(), tab3Layout, txt3, requireContext().getResources().getColor(R.color.BgTabTextView));

        // Switches to tab 1: the filter row and the all list's container become visible, the tab 2
        // and tab 3 containers are hidden, and the counter shows the filter tabIndex names.
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                filterSubLayout.setVisibility(View.VISIBLE);
                tab2Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab3Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab1Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.BgTab));
                swipe_all.setVisibility(View.VISIBLE);
                swipe_home2.setVisibility(View.GONE);
                swipe_home3.setVisibility(View.GONE);
                // Tab 1 has no genre value for the page-filter popup.
                GenreId = "";
                activeTab = 1;
                updatePageCounter("Tab1");
            }
        });

        // Switches to tab 2 and hides the filter row, so the four filter buttons can't be used
        // while it shows.
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                filterSubLayout.setVisibility(View.GONE);
                tab1Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab3Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab2Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.BgTab));
                swipe_all.setVisibility(View.GONE);
                swipe_home2.setVisibility(View.VISIBLE);
                swipe_home3.setVisibility(View.GONE);
                // GenreId takes this fixed value while tab 2 shows and is only passed on to
                // showPageFilterPopup.
                GenreId = "998";
                activeTab = 2;
                updatePageCounter("Tab2");
                // Only the first click loads; later clicks show what tab 2 already holds, and its
                // refresh or the disconnect popup reloads it.
                if (firstTab2Load) {
                    firstTab2Load = false;
                    swipe_home2.setRefreshing(true);
                    loadTab2Movies(requireContext());
                }
            }
        });

        allRecycler = view.findViewById(R.id.Recycler_FrCinema);
        GridLayoutManager manager2 = new GridLayoutManager(requireContext(), spanCount);
        allRecycler.setLayoutManager(manager2);
        // The adapter receives the list and the grid; the load-more listener set below is what it
        // calls when the user reaches the end.
        allAdapter = new SerialHomeAdapter(allMovies, requireContext(), allRecycler);
        allRecycler.setAdapter(allAdapter);
        // First all-list load: select_dub was set to "" above and pageAll to 0, so this requests
        // page 1 of the all list.
        loadDubMovies(requireContext());
        allAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress view
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // Adds a null placeholder row and records its position for the response. For
                // example, with 20 movies the null goes to index 20 and indexAll becomes 20; the
                // response removes index 20 before appending the new page.
                allMovies.add(null);
                indexAll = allMovies.size() - 1;
                allAdapter.notifyItemInserted(indexAll);

                // new Handler() binds to the looper of the thread that calls onLoadMore, and the
                // load runs 2000 ms later. loadDubMovies fills the list that select_dub names when
                // the runnable runs, not when the user scrolled. requireContext() throws once the
                // fragment is detached, and the catch below absorbs that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        try {
                            loadDubMovies(requireContext());
                            Log.d("fidsjfsidu", "Rub");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        //////////////////////////// Dub page Recycler View /////////////////////////////
        GridLayoutManager managerDub = new GridLayoutManager(requireContext(), spanCount);
        // Same grid and adapter setup as the all list, for the "T" filter.
        dubRecycler.setLayoutManager(managerDub);
        dubAdapter = new SerialHomeAdapter(movieDubList, requireContext(), dubRecycler);
        dubRecycler.setAdapter(dubAdapter);
        swipeT.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list and its views, then resets the counters before the load.
                // loadDubMovies reads pageT and dubReachedEnd, so without the reset it would ask
                // for the page after the last one loaded, or skip the request.
                movieDubList.clear();
                dubRecycler.removeAllViews();
                dubAdapter.notifyDataSetChanged();
                pageT = 0;
                indexT = 0;
                dubReachedEnd = false;
                // Sets the filter to "T" so this refresh refills the "T" list whichever filter was
                // recorded before.
                select_dub = "T";
                loadDubMovies(requireContext());
            }
        });
        dubAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress view
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // Same placeholder step as the all list: with 12 items the null sits at index 12
                // and indexT becomes 12.
                movieDubList.add(null);
                indexT = movieDubList.size() - 1;
                dubAdapter.notifyItemInserted(indexT);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        try {
                            // Fills the list select_dub names when the runnable runs, 2000 ms
                            // after the scroll.
                            loadDubMovies(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        //////////////////////////// Sub page Recycler View /////////////////////////////
        GridLayoutManager managerSub = new GridLayoutManager(requireContext(), spanCount);
        // Grid and adapter for the "F" filter, set up the same way as the "T" list.
        subRecycler.setLayoutManager(managerSub);
        subAdapter = new SerialHomeAdapter(movieSubList, requireContext(), subRecycler);
        subRecycler.setAdapter(subAdapter);
        swipeF.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears and resets the "F" list, then sets select_dub to "F" so the load below
                // targets it.
                movieSubList.clear();
                subRecycler.removeAllViews();
                subAdapter.notifyDataSetChanged();
                pageF = 0;
                indexF = 0;
                subReachedEnd = false;
                select_dub = "F";
                loadDubMovies(requireContext());
            }
        });
        subAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress view
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // Placeholder row for the "F" list; indexF records its position for the response.
                movieSubList.add(null);
                indexF = movieSubList.size() - 1;
                subAdapter.notifyItemInserted(indexF);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        try {
                            loadDubMovies(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        //////////////////////////// No Subtitle page Recycler View /////////////////////////////
        GridLayoutManager managerNoSub2 = new GridLayoutManager(requireContext(), spanCount);
        // Grid and adapter for the "B" filter, set up the same way as the "T" list.
        noSubRecycler.setLayoutManager(managerNoSub2);
        noSubAdapter = new SerialHomeAdapter(noSubMovies, requireContext(), noSubRecycler);
        noSubRecycler.setAdapter(noSubAdapter);
        swipeB.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears and resets the "B" list, then sets select_dub to "B" so the load below
                // targets it.
                noSubMovies.clear();
                noSubRecycler.removeAllViews();
                noSubAdapter.notifyDataSetChanged();
                pageB = 0;
                indexB = 0;
                noSubReachedEnd = false;
                select_dub = "B";
                loadDubMovies(requireContext());
            }
        });
        noSubAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress view
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // Placeholder row for the "B" list; indexB records its position for the response.
                noSubMovies.add(null);
                indexB = noSubMovies.size() - 1;
                noSubAdapter.notifyItemInserted(indexB);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        try {
                            loadDubMovies(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        // Tab 2 grid. Its load-more step always calls loadTab2Movies, so it doesn't depend on
        // select_dub.
        tab2Recycler = view.findViewById(R.id.Recycler2_FrCinema);
        GridLayoutManager manager4 = new GridLayoutManager(requireContext(), spanCount);
        tab2Recycler.setLayoutManager(manager4);
        tab2Adapter = new SerialHomeAdapter(listHome2, requireContext(), tab2Recycler);
        tab2Recycler.setAdapter(tab2Adapter);
        tab2Adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress view
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // Placeholder row for tab 2; indexHomeT2 records its position so the response can
                // remove it.
                listHome2.add(null);
                indexHomeT2 = listHome2.size() - 1;
                tab2Adapter.notifyItemInserted(indexHomeT2);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        try {
                            loadTab2Movies(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        // Tab 3 grid. Its load-more step always calls loadTab3Movies.
        tab3Recycler = view.findViewById(R.id.Recycler3_FrCinema);
        GridLayoutManager manager6 = new GridLayoutManager(requireContext(), spanCount);
        tab3Recycler.setLayoutManager(manager6);

        tab3Adapter = new SerialHomeAdapter(listHome3, requireContext(), tab3Recycler);
        tab3Recycler.setAdapter(tab3Adapter);
        tab3Adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress view
                loadingMoreLayout.setVisibility(View.VISIBLE);
                // Placeholder row for tab 3; indexHomeT3 records its position so the response can
                // remove it.
                listHome3.add(null);
                indexHomeT3 = listHome3.size() - 1;
                tab3Adapter.notifyItemInserted(indexHomeT3);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        try {
                            loadTab3Movies(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        relSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the filters activity in search mode; the two extras pick that mode and set
                // a fixed toolbar title.
                Intent searchIntent = new Intent(requireContext(), activity_filters.class);
                searchIntent.putExtra("RefrensFor", "SearchFilm");
                searchIntent.putExtra("toolbar_title", "جستجوی فیلم و سریال");
                startActivity(searchIntent);
            }
        });
        AppUtils.setFocusColor(requireContext(), relSearch, 0);

        swipe_all.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the all list and its counters. loadDubMovies then fills the list
                // select_dub names, which is "" while the all button is the selected filter.
                allRecycler.removeAllViews();
                allMovies.clear();
                allAdapter.notifyDataSetChanged();
                pageAll = 0;
                allReachedEnd = false;
                loadDubMovies(requireContext());
            }
        });

        swipe_home2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets tab 2 and requests its page 1; the spinner shown by the pull stays on
                // until the response or error arrives.
                tab2Recycler.removeAllViews();
                listHome2.clear();
                tab2Adapter.notifyDataSetChanged();
                pageHomeT2 = 0;
                home2ReachedEnd = false;
                loadTab2Movies(requireContext());
            }
        });

        swipe_home3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets tab 3 and requests its page 1 in the same way.
                tab3Recycler.removeAllViews();
                listHome3.clear();
                tab3Adapter.notifyDataSetChanged();
                pageHomeT3 = 0;
                home3ReachedEnd = false;
                loadTab3Movies(requireContext());
            }
        });

        // Opens a full-screen country picker filled from countryJson; the visible list and
        // activeTab stay as they are.
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is emptied on each opening, so parsing the JSON again below doesn't
                // duplicate entries.
                countryList.clear();

                LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_show_genrelist, null);
                // Full-screen popup. setFocusable(true) lets it take key input and focus, so the
                // close button can be reached by key navigation.
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.update();

                final Button close_pop = (Button) popupView.findViewById(R.id.PopupPlayList_BtnOk);
                TextView text_genre = (TextView) popupView.findViewById(R.id.PopupPlayList_TxtGenre);
                RecyclerView recyclerV = (RecyclerView) popupView.findViewById(R.id.PopupPlayList_Recycler);

                // The close button's color shows whether it holds focus.
                close_pop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            close_pop.setBackgroundColor(getResources().getColor(R.color.Focus_btn1));
                        } else {
                            close_pop.setBackgroundColor(getResources().getColor(R.color.BtnClosePopGenre));
                        }
                    }
                });

                text_genre.setText("کشورها");

                recyclerV.removeAllViews();

                // Two-column grid; a new CountryAdapter is built over countryList on each opening.
                recyclerV.setLayoutManager(new GridLayoutManager(requireContext(), 2));
                countryAdapter = new CountryAdapter(countryList, requireContext(), recyclerV);
                recyclerV.setAdapter(countryAdapter);
                countryAdapter.notifyDataSetChanged();

                // countryJson stays null until the first page has loaded
                if (countryJson != null && !countryJson.equals("")) {
                    try {
                        // Each array entry needs country_id and name. An entry missing either is
                        // skipped by the inner catch; text that is not a JSON array throws to the
                        // outer catch and leaves the picker empty.
                        JSONArray response1 = new JSONArray(countryJson);
                        JSONObject subArray;
                        for (int d = 0; d < response1.length(); d++) {
                            subArray = response1.getJSONObject(d);
                            try {
                                String country_id = subArray.getString("country_id");
                                String name = subArray.getString("name");
                                // Every country gets the same third argument, "1".
                                countryList.add(new Country(country_id, name, "1"));
                                countryAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                close_pop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });

                // Shown centered, anchored on tab3Layout's window.
                popupWindow.showAtLocation(tab3Layout, Gravity.CENTER, 0, 0);
            }
        });

        // Same picker as the country one, filled from genreJson with a GenreAdapter.
        relGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                genreList.clear();

                LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_show_genrelist, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.update();

                final Button close_pop = (Button) popupView.findViewById(R.id.PopupPlayList_BtnOk);
                TextView text_genre = (TextView) popupView.findViewById(R.id.PopupPlayList_TxtGenre);
                RecyclerView recyclerV = (RecyclerView) popupView.findViewById(R.id.PopupPlayList_Recycler);

                close_pop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            close_pop.setBackgroundColor(getResources().getColor(R.color.Focus_btn1));
                        } else {
                            close_pop.setBackgroundColor(getResources().getColor(R.color.BtnClosePopGenre));
                        }
                    }
                });

                text_genre.setText("ژانر فیلم های سینمایی");

                recyclerV.removeAllViews();

                recyclerV.setLayoutManager(new GridLayoutManager(requireContext(), 2));
                genreAapter = new GenreAdapter(genreList, requireContext(), recyclerV);
                recyclerV.setAdapter(genreAapter);
                genreAapter.notifyDataSetChanged();

                // genreJson stays null until the first page has loaded
                if (genreJson != null && !genreJson.equals("")) {
                    try {
                        JSONArray response1 = new JSONArray(genreJson);
                        JSONObject subArray;
                        for (int d = 0; d < response1.length(); d++) {
                            subArray = response1.getJSONObject(d);
                            try {

                                // Each genre entry needs genre_id and name; an entry missing
                                // either is skipped and its error is logged.
                                String genre_id = subArray.getString("genre_id");
                                String Name = subArray.getString("name");

                                // Every genre gets the same fixed values for the other four
                                // arguments.
                                genreList.add(new Genre(genre_id, Name, "", "2", "", "genre"));
                                genreAapter.notifyDataSetChanged();

                                Log.d("fkdjkjk", Name);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ddskjfkdd", "Error: " + e.getMessage());

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                close_pop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });

                // Also anchored on tab3Layout's window, centered.
                popupWindow.showAtLocation(tab3Layout, Gravity.CENTER, 0, 0);
            }
        });
        AppUtils.setFocusColor(requireContext(), relGenre, 0);

        // Selects the all filter. No load starts here, because onCreateView already loaded the all
        // list's first page.
        allMoviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allMoviesButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                dubbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                subbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));

                // "" is the value loadDubMovies treats as the all list; tabIndex 1 makes the
                // counter show pageAll.
                select_dub = "";
                swipe_all.setVisibility(View.VISIBLE);
                swipeT.setVisibility(View.GONE);
                swipeF.setVisibility(View.GONE);
                swipeB.setVisibility(View.GONE);
                tabIndex = 1;
                updatePageCounter("Tab1");

                AppUtils.setFocusBackground(requireContext(), allMoviesButton);
                AppUtils.setFocusBackground(requireContext(), dubbedButton);
                AppUtils.setFocusBackground(requireContext(), subbedButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });

        dubbedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allMoviesButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                dubbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                subbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));

                // Selects "T": its container becomes visible and tabIndex 2 makes the counter show
                // pageT.
                select_dub = "T";
                swipe_all.setVisibility(View.GONE);
                swipeT.setVisibility(View.VISIBLE);
                swipeF.setVisibility(View.GONE);
                swipeB.setVisibility(View.GONE);
                tabIndex = 2;
                updatePageCounter("Tab1");
                // The first selection loads page 1 of the "T" list; later selections keep what it
                // holds.
                if (firstDubLoad) {
                    firstDubLoad = false;
                    loadDubMovies(requireContext());
                }

                AppUtils.setFocusBackground(requireContext(), allMoviesButton);
                AppUtils.setFocusBackground(requireContext(), dubbedButton);
                AppUtils.setFocusBackground(requireContext(), subbedButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });


        subbedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allMoviesButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                dubbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                subbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));

                // Selects "F" with tabIndex 3, so the counter shows pageF.
                select_dub = "F";
                swipe_all.setVisibility(View.GONE);
                swipeT.setVisibility(View.GONE);
                swipeF.setVisibility(View.VISIBLE);
                swipeB.setVisibility(View.GONE);
                tabIndex = 3;
                updatePageCounter("Tab1");
                // The first selection loads page 1 of the "F" list.
                if (firstSubLoad) {
                    firstSubLoad = false;
                    loadDubMovies(requireContext());
                }

                AppUtils.setFocusBackground(requireContext(), allMoviesButton);
                AppUtils.setFocusBackground(requireContext(), dubbedButton);
                AppUtils.setFocusBackground(requireContext(), subbedButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });

        noSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allMoviesButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                dubbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                subbedButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));

                // Selects "B" with tabIndex 4, so the counter shows pageB.
                select_dub = "B";
                swipe_all.setVisibility(View.GONE);
                swipeT.setVisibility(View.GONE);
                swipeF.setVisibility(View.GONE);
                swipeB.setVisibility(View.VISIBLE);
                tabIndex = 4;
                updatePageCounter("Tab1");

                // On the first selection a message popup from the string resources is shown, and
                // then page 1 of the "B" list loads.
                if (firstNoSubLoad) {
                    AppUtils.showMessagePopup(requireContext(), noSubButton, getResources().getString(R.string.Txt54));
                    firstNoSubLoad = false;
                    loadDubMovies(requireContext());
                }

                AppUtils.setFocusBackground(requireContext(), allMoviesButton);
                AppUtils.setFocusBackground(requireContext(), dubbedButton);
                AppUtils.setFocusBackground(requireContext(), subbedButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });

        relIcGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current filter, GenreId and the last total_page of the all list,
                // together with fixed values for the other arguments.
                AppUtils.showPageFilterPopup(requireContext(), relIcGoTo,
                        "movie", select_dub, "", GenreId, "NewMovie", totalPage);
            }
        });
        AppUtils.setFocusColor(requireContext(), relIcGoTo, 0);

        return view;
    }

    /**
     * Counters and placeholder positions for the "T", "F" and "B" lists, with the same meaning as
     * pageAll and indexAll.
     */
    int pageT, pageF, pageB, indexT, indexF, indexB;

    // Stops the spinner of the list that dub picks and drops its loading row; returns its adapter
    private SerialHomeAdapter stopDubList(String dub) {
        // Only "T", "F" and "B" pick a filter list; any other value, "" included, falls through to
        // the all list below.
        if (dub.equals("T")) {
            swipeT.setRefreshing(false);
            // remove(null) drops only the first null and returns true if one was there, so the
            // adapter is notified only when the list changed. For example, [m1 … m20, null]
            // becomes 20 items.
            if (movieDubList.remove(null)) dubAdapter.notifyDataSetChanged();
            return dubAdapter;
        } else if (dub.equals("F")) {
            swipeF.setRefreshing(false);
            if (movieSubList.remove(null)) subAdapter.notifyDataSetChanged();
            return subAdapter;
        } else if (dub.equals("B")) {
            swipeB.setRefreshing(false);
            if (noSubMovies.remove(null)) noSubAdapter.notifyDataSetChanged();
            return noSubAdapter;
        }
        swipe_all.setRefreshing(false);
        if (allMovies.remove(null)) allAdapter.notifyDataSetChanged();
        return allAdapter;
    }

    // Loads the next page of the list selected by select_dub ("" all, "T", "F" or "B")
    private void loadDubMovies(Context con) {
        // The filter this request is for: its answer, error and params keep to that list even if
        // the user picks another filter while it is in flight.
        final String select_dub = this.select_dub;
        // With a VPN active, the method returns before anything else: no request is sent, and the
        // spinner and any placeholder row are left as they are.
        if (AppUtils.isVpnActive()) {
            return;
        }
        // A one-element array lets the anonymous listener write the flag, because Java lets inner
        // classes capture only effectively final locals.
        final boolean[] reachedEnd = new boolean[1];
        int page = 0;

        // Copies the end flag and the page counter of the list the filter names; any value other
        // than "T", "F" or "B" uses the all list's.
        if (select_dub.equals("T")) {
            reachedEnd[0] = dubReachedEnd;
            page = pageT;
        } else if (select_dub.equals("F")) {
            reachedEnd[0] = subReachedEnd;
            page = pageF;
        } else if (select_dub.equals("B")) {
            reachedEnd[0] = noSubReachedEnd;
            page = pageB;
        } else {
            reachedEnd[0] = allReachedEnd;
            page = pageAll;
        }


        if (!reachedEnd[0]) {

            // The counter itself changes only in the response handler, so a failed request asks
            // for the same page again next time.
            final int nextPage = page + 1;

            try {
                // The counter text shows the page being requested; updatePageCounter later shows
                // the page loaded.
                txt_page_count.setText(nextPage + "");
                // The page number travels in the query string, and the other values go in the POST
                // body built by getParams.
                String url = activity_main.userApiUrl + "movie_list&pageno=" + nextPage;

                RequestQueue rq = AppUtils.requestQueue(con);
                Request<String> request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The progress layout is hidden as soon as any response
                                    // arrives, before parsing.
                                    loadingMoreLayout.setVisibility(View.GONE);
                                    // StringRequest decodes the body with the charset from the
                                    // response headers, and with ISO-8859-1 when none is given.
                                    // Encoding back to ISO-8859-1 recovers the raw bytes, which
                                    // are then decoded as UTF-8.
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject jObj = new JSONObject(response);

                                    // "T" in state_all means a page of items came back; any other
                                    // value is handled by the branch at the end.
                                    String state_all = jObj.getString("state_all");
                                    if (state_all.equals("T")) {
                                        String all = jObj.getString("all");
                                        // Only page 1 refreshes the stored picker JSON. tab 2 and
                                        // tab 3 responses write the same fields, so the latest
                                        // first page from any loader wins.
                                        if (nextPage == 1) {
                                            countryJson = jObj.getString("country");
                                            genreJson = jObj.getString("genre");
                                        }
                                        String total_page = jObj.getString("total_page");
                                        // The whole response object is handed over, not just one
                                        // field.
                                        CircleCropTransform.loadConfig(jObj);

                                        try {
                                            // The list is chosen from select_dub as it was when the
                                            // request was sent. This holds for the placeholder
                                            // removal here, for appending items and for storing the
                                            // page counter.
                                            if (select_dub.equals("T")) {
                                                // Removal uses the position recorded by onLoadMore.
                                                // With 20 items and the null at 20, index 20 is
                                                // removed and notifyItemRemoved(20) is sent. A
                                                // position past the list end throws inside this try,
                                                // and the page is still appended.
                                                if (indexT != 0) {
                                                    movieDubList.remove(indexT);
                                                    dubAdapter.notifyItemRemoved(indexT);
                                                }
                                            } else if (select_dub.equals("F")) {
                                                if (indexF != 0) {
                                                    movieSubList.remove(indexF);
                                                    subAdapter.notifyItemRemoved(indexF);
                                                }
                                            } else if (select_dub.equals("B")) {
                                                if (indexB != 0) {
                                                    noSubMovies.remove(indexB);
                                                    noSubAdapter.notifyItemRemoved(indexB);
                                                }
                                            } else {
                                                if (indexAll != 0) {
                                                    allMovies.remove(indexAll);
                                                    allAdapter.notifyItemRemoved(indexAll);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // A value of "all" that isn't a JSON array throws to the
                                        // outer catch, so no item is added and none of the
                                        // counters below change.
                                        JSONArray response1 = new JSONArray(all);

                                        JSONObject subArray;

                                        int d = response1.length();

                                        if (d > 0) {
                                            reachedEnd[0] = false;
                                            String videos_id = "";
                                            String title = "";
                                            String thumbnail_url = "";
                                            String year = "", imdb = "";

                                            for (int j = 0; j < d; j++) {
                                                try {
                                                    // getString also returns numbers as text, so numeric
                                                    // ids and years arrive as strings.
                                                    subArray = response1.getJSONObject(j);

                                                    videos_id = subArray.getString("videos_id");
                                                    title = subArray.getString("title");
                                                    thumbnail_url = subArray.getString("thumbnail_url");
                                                    year = subArray.getString("year");
                                                    imdb = subArray.getString("imdb");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (select_dub.equals("T")) {
                                                    // Every item is built as type "movie", with the
                                                    // unused fields left empty.
                                                    movieDubList.add(new Movie(videos_id, title, "", "", thumbnail_url, "", "movie", year, imdb));
                                                    dubAdapter.notifyDataSetChanged();
                                                } else if (select_dub.equals("F")) {
                                                    movieSubList.add(new Movie(videos_id, title, "", "", thumbnail_url, "", "movie", year, imdb));
                                                    subAdapter.notifyDataSetChanged();
                                                } else if (select_dub.equals("B")) {
                                                    noSubMovies.add(new Movie(videos_id, title, "", "", thumbnail_url, "", "movie", year, imdb));
                                                    noSubAdapter.notifyDataSetChanged();
                                                } else {
                                                    allMovies.add(new Movie(videos_id, title, "", "", thumbnail_url, "", "movie", year, imdb));
                                                    allAdapter.notifyDataSetChanged();
                                                    // totalPage changes only when the all list loads, so
                                                    // the page-filter popup always gets the all list's
                                                    // page count.
                                                    totalPage = total_page;
                                                }
                                            }
                                        } else {
                                            // An empty page ends paging. loadDubMovies then takes
                                            // the else branch at the end until a refresh sets the
                                            // flag back to false.
                                            reachedEnd[0] = true;
                                        }

                                        // Writes the result back to the list the request was for.
                                        // With pageT 2, page 3 is asked for; 20 items give pageT 3
                                        // and dubReachedEnd false, and 0 items give pageT 3 and
                                        // dubReachedEnd true.
                                        if (select_dub.equals("T")) {
                                            dubReachedEnd = reachedEnd[0];
                                            pageT = nextPage;
                                            swipeT.setRefreshing(false);
                                            // Clearing the adapter's loading flag lets it call
                                            // onLoadMore again when the user reaches the end.
                                            dubAdapter.setLoading(false);
                                        } else if (select_dub.equals("F")) {
                                            subReachedEnd = reachedEnd[0];
                                            pageF = nextPage;
                                            swipeF.setRefreshing(false);
                                            subAdapter.setLoading(false);
                                        } else if (select_dub.equals("B")) {
                                            noSubReachedEnd = reachedEnd[0];
                                            pageB = nextPage;
                                            swipeB.setRefreshing(false);
                                            noSubAdapter.setLoading(false);
                                        } else {
                                            allReachedEnd = reachedEnd[0];
                                            pageAll = nextPage;
                                            swipe_all.setRefreshing(false);
                                            allAdapter.setLoading(false);
                                        }
                                    } else {
                                        // Any state_all other than "T" shows the server's msg
                                        // text; the list only stops its spinner and drops its
                                        // loading row, and no counter changes.
                                        String msg = jObj.getString("msg");
                                        // The message is anchored on allRecycler whichever list
                                        // made the request.
                                        AppUtils.showMessagePopup(con, allRecycler, msg);
                                        stopDubList(select_dub);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The all list's spinner and the progress layout stop for every
                                // failure, whatever filter is selected.
                                swipe_all.setRefreshing(false);
                                loadingMoreLayout.setVisibility(View.GONE);
                                // Popup or toast depends on the size of the all list, even for a
                                // filter's request: with 3 items in allMovies the reconnect popup
                                // opens, and with 20 a toast shows.
                                if (allMovies.size() < 5) {
                                    showDisconnectPopup(con, tab1Layout);
                                } else {
                                    Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }

                                // The spinner of the list chosen by select_dub is stopped as well
                                // as the all list's spinner; that list drops its loading row and
                                // may load more again.
                                stopDubList(select_dub).setLoading(false);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Body values for every page request; the account values come from
                        // AppConfig as they are when Volley builds the body.
                        Map<String, String> log_reg = new HashMap<>();
                        log_reg.put("user_name", AppConfig.userName);
                        log_reg.put("token", AppConfig.token);
                        log_reg.put("body", AppConfig.body);
                        log_reg.put("c", "2");
                        // getParams is read when Volley builds the request body; it sends the
                        // select_dub this request was made for. The "c" value is the only other
                        // parameter that differs between the three loaders: 2 here, 1 for tab 2
                        // and 0 for tab 3.
                        log_reg.put("select_dub", select_dub);
                        log_reg.put("an", AppConfig.appName);
                        log_reg.put("langueg", AppConfig.language);
                        log_reg.put("u_s", AppConfig.userState);
                        log_reg.put("s_n", AppConfig.serialNumber);
                        // Every request marks the content type as "movie".
                        log_reg.put("is_movie", "movie");
                        return log_reg;
                    }
                };
                // Volley neither stores nor serves a cached copy, so each page is fetched from the
                // server.
                request.setShouldCache(false);
                rq.add(request);
                // One retry is allowed. With a backoff multiplier of 1.0, Volley adds the current
                // timeout to itself on retry: a 5000 ms timeout would give the retry 10000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 1,
                        1.0f));
            } catch (Exception e) {
                // An exception while building or queuing the request is only printed; the spinner
                // and progress views stay as they were.
                e.printStackTrace();
            }
        } else {
            // Once the list is finished, the progress layout and the loading row added by
            // onLoadMore still have to go here (the list's spinner runs only after its own
            // refresh, which cleared the flag).
            loadingMoreLayout.setVisibility(View.GONE);
            stopDubList(select_dub);
        }
    }

    // Loads the next page of tab 2 (c = 1)
    private void loadTab2Movies(Context con) {
        // As in loadDubMovies, a VPN stops the load before any request or view change.
        if (AppUtils.isVpnActive()) {
            return;
        }
        if (!home2ReachedEnd) {
            try {
                // As in loadDubMovies, the counter advances only when a page arrives, so a failed
                // request asks for the same page again.
                final int nextPage = pageHomeT2 + 1;
                // The counter shows the page being requested, even while tab 1 is visible.
                txt_page_count.setText(nextPage + "");
                String url = activity_main.userApiUrl + "movie_list&pageno=" + nextPage;

                RequestQueue rq = AppUtils.requestQueue(con);
                Request<String> request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    loadingMoreLayout.setVisibility(View.GONE);
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject jObj = new JSONObject(response);

                                    String state_all = jObj.getString("state_all");
                                    if (state_all.equals("T")) {
                                        // The counter is set before the first-page check, so that
                                        // check sees 1 only on the first page.
                                        pageHomeT2 = nextPage;
                                        String all = jObj.getString("all");
                                        if (pageHomeT2 == 1) {
                                            countryJson = jObj.getString("country");
                                            genreJson = jObj.getString("genre");
                                        }
                                        CircleCropTransform.loadConfig(jObj);

                                        try {
                                            // With 20 items and the null at 20, index 20 is
                                            // removed before appending; 0 means no placeholder was
                                            // recorded.
                                            if (indexHomeT2 != 0) {
                                                listHome2.remove(indexHomeT2);
                                                tab2Adapter.notifyItemRemoved(indexHomeT2);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        JSONArray response1 = new JSONArray(all);

                                        JSONObject subArray;

                                        int d = response1.length();

                                        if (d > 0) {
                                            home2ReachedEnd = false;
                                            String videos_id = "";
                                            String title = "";
                                            String thumbnail_url = "";
                                            String year = "", imdb = "";

                                            for (int j = 0; j < d; j++) {
                                                try {
                                                    subArray = response1.getJSONObject(j);

                                                    videos_id = subArray.getString("videos_id");
                                                    title = subArray.getString("title");
                                                    thumbnail_url = subArray.getString("thumbnail_url");
                                                    year = subArray.getString("year");
                                                    imdb = subArray.getString("imdb");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Every item goes to tab 2's list as type "movie".
                                                listHome2.add(new Movie(videos_id, title, "", "", thumbnail_url, "", "movie", year, imdb));
                                                tab2Adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // An empty page ends paging for tab 2 until a refresh
                                            // or retry resets home2ReachedEnd.
                                            home2ReachedEnd = true;
                                        }
                                        // Stops the pull spinner and lets the adapter call
                                        // onLoadMore again.
                                        swipe_home2.setRefreshing(false);
                                        tab2Adapter.setLoading(false);
                                    } else {
                                        String msg = jObj.getString("msg");
                                        // Any other state shows the server's msg text and drops
                                        // the placeholder; the counter and end flag stay as they
                                        // were.
                                        AppUtils.showMessagePopup(con, allRecycler, msg);
                                        swipe_home2.setRefreshing(false);
                                        if (listHome2.remove(null)) tab2Adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the spinner stops, the placeholder goes and loading
                                // is re-enabled. The popup opens when tab 2 holds fewer than 5
                                // items, and a toast shows otherwise.
                                loadingMoreLayout.setVisibility(View.GONE);
                                swipe_home2.setRefreshing(false);
                                if (listHome2.remove(null)) tab2Adapter.notifyDataSetChanged();
                                tab2Adapter.setLoading(false);
                                if (listHome2.size() < 5) {
                                    showDisconnectPopup(con, tab1Layout);
                                } else {
                                    Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> log_reg = new HashMap<>();
                        log_reg.put("user_name", AppConfig.userName);
                        log_reg.put("token", AppConfig.token);
                        log_reg.put("body", AppConfig.body);
                        // Tab 2 sends "c" as 1 and no select_dub.
                        log_reg.put("c", "1");
                        log_reg.put("an", AppConfig.appName);
                        log_reg.put("langueg", AppConfig.language);
                        log_reg.put("u_s", AppConfig.userState);
                        log_reg.put("s_n", AppConfig.serialNumber);
                        log_reg.put("is_movie", "movie");
                        return log_reg;
                    }
                };
                request.setShouldCache(false);
                rq.add(request);
                request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 1,
                        1.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Once tab 2 has ended, only the progress layout and placeholder row are cleared.
            loadingMoreLayout.setVisibility(View.GONE);
            if (listHome2.remove(null)) tab2Adapter.notifyDataSetChanged();
        }
    }

    // Loads the next page of tab 3 (c = 0)
    private void loadTab3Movies(Context con) {
        // A VPN stops the load before any request or view change.
        if (AppUtils.isVpnActive()) {
            return;
        }
        if (!home3ReachedEnd) {
            try {
                // The counter advances only when a page arrives, so the response handler sees 1
                // on the first page and a failure asks for the same page again.
                final int nextPage = pageHomeT3 + 1;
                // Unlike the other two loaders, tab 3 leaves the page counter text unchanged.
                String url = activity_main.userApiUrl + "movie_list&pageno=" + nextPage;
                RequestQueue rq = AppUtils.requestQueue(con);
                Request<String> request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    loadingMoreLayout.setVisibility(View.GONE);
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject jObj = new JSONObject(response);

                                    String state_all = jObj.getString("state_all");
                                    if (state_all.equals("T")) {
                                        // Set before the first-page check, so that check sees 1
                                        // only on the first page.
                                        pageHomeT3 = nextPage;
                                        String all = jObj.getString("all");
                                        if (pageHomeT3 == 1) {
                                            countryJson = jObj.getString("country");
                                            genreJson = jObj.getString("genre");
                                        }
                                        CircleCropTransform.loadConfig(jObj);

                                        try {
                                            // Removes the placeholder recorded by onLoadMore; 0
                                            // means none was recorded.
                                            if (indexHomeT3 != 0) {
                                                listHome3.remove(indexHomeT3);
                                                tab3Adapter.notifyItemRemoved(indexHomeT3);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        JSONArray response1 = new JSONArray(all);

                                        JSONObject subArray;

                                        int d = response1.length();

                                        if (d > 0) {
                                            home3ReachedEnd = false;
                                            String videos_id = "";
                                            String title = "";
                                            String thumbnail_url = "";
                                            String year = "", imdb = "";

                                            for (int j = 0; j < d; j++) {
                                                try {
                                                    subArray = response1.getJSONObject(j);

                                                    videos_id = subArray.getString("videos_id");
                                                    title = subArray.getString("title");
                                                    thumbnail_url = subArray.getString("thumbnail_url");
                                                    year = subArray.getString("year");
                                                    imdb = subArray.getString("imdb");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Every item goes to tab 3's list as type "movie".
                                                listHome3.add(new Movie(videos_id, title, "", "", thumbnail_url, "", "movie", year, imdb));
                                                tab3Adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // An empty page ends paging for tab 3 until a refresh
                                            // or retry resets home3ReachedEnd.
                                            home3ReachedEnd = true;
                                        }
                                        swipe_home3.setRefreshing(false);
                                        tab3Adapter.setLoading(false);
                                    } else {
                                        String msg = jObj.getString("msg");
                                        // A non-"T" state shows the server's msg text and drops
                                        // the placeholder, without changing the counter.
                                        AppUtils.showMessagePopup(con, allRecycler, msg);
                                        swipe_home3.setRefreshing(false);
                                        if (listHome3.remove(null)) tab3Adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the spinner stops, the placeholder goes and loading
                                // is re-enabled. The popup opens when tab 3 holds fewer than 5
                                // items, and a toast shows otherwise.
                                loadingMoreLayout.setVisibility(View.GONE);
                                swipe_home3.setRefreshing(false);
                                if (listHome3.remove(null)) tab3Adapter.notifyDataSetChanged();
                                tab3Adapter.setLoading(false);
                                if (listHome3.size() < 5) {
                                    showDisconnectPopup(con, tab1Layout);
                                } else {
                                    Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> log_reg = new HashMap<>();
                        log_reg.put("user_name", AppConfig.userName);
                        log_reg.put("token", AppConfig.token);
                        log_reg.put("body", AppConfig.body);
                        // Tab 3 sends "c" as 0 and no select_dub.
                        log_reg.put("c", "0");
                        log_reg.put("an", AppConfig.appName);
                        log_reg.put("langueg", AppConfig.language);
                        log_reg.put("u_s", AppConfig.userState);
                        log_reg.put("s_n", AppConfig.serialNumber);
                        log_reg.put("is_movie", "movie");
                        return log_reg;
                    }
                };
                request.setShouldCache(false);
                rq.add(request);
                request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 1,
                        1.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Once tab 3 has ended, only the progress layout and placeholder row are cleared.
            loadingMoreLayout.setVisibility(View.GONE);
            if (listHome3.remove(null)) tab3Adapter.notifyDataSetChanged();
        }
    }

    /**
     * 1 is the all list, 2 "T", 3 "F" and 4 "B"; set by the filter buttons and read only by
     * updatePageCounter.
     */
    private int tabIndex = 1;

    private void updatePageCounter(String tab) {
        // "Tab1" shows the loaded-page counter of the filter tabIndex names; for example, tabIndex
        // 3 with pageF 4 shows "4". "Tab2" shows pageHomeT2, and any other string leaves the text
        // unchanged.
        if (tab.equals("Tab1")) {
            if (tabIndex == 1) {
                txt_page_count.setText(pageAll + "");
            } else if (tabIndex == 2) {
                txt_page_count.setText(pageT + "");
            } else if (tabIndex == 3) {
                txt_page_count.setText(pageF + "");
            } else if (tabIndex == 4) {
                txt_page_count.setText(pageB + "");
            }
        } else if (tab.equals("Tab2")) {
            txt_page_count.setText(pageHomeT2 + "");
        }
    }

    private void showDisconnectPopup(final Context con, View root) {
        // The inflater comes from the context passed in, which the loaders give as their own
        // Context argument.
        LayoutInflater inflater = (LayoutInflater)
                con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        final Button btnDisconnectOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        final Button btnDisconnectNo = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        btnDisconnectOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 1 reloads the all list it has reset through loadDubMovies, whichever filter
                // is selected.
                if (activeTab == 1) {
                    swipe_all.setRefreshing(true);
                    allRecycler.removeAllViews();
                    allMovies.clear();
                    allAdapter.notifyDataSetChanged();
                    pageAll = 0;
                    allReachedEnd = false;
                    // loadDubMovies copies select_dub when it starts, so the request it sends
                    // keeps "". Restoring the old filter right after is therefore safe: with "T"
                    // selected, page 1 of the all list is requested and select_dub is back to "T".
                    String dub = select_dub;
                    select_dub = "";
                    loadDubMovies(requireContext());
                    select_dub = dub;
                } else if (activeTab == 2) {
                    // Resets tab 2 and requests its page 1 with the spinner on.
                    swipe_home2.setRefreshing(true);
                    tab2Recycler.removeAllViews();
                    listHome2.clear();
                    tab2Adapter.notifyDataSetChanged();
                    pageHomeT2 = 0;
                    home2ReachedEnd = false;
                    loadTab2Movies(requireContext());
                } else if (activeTab == 3) {
                    // Resets tab 3 and requests its page 1 with the spinner on.
                    swipe_home3.setRefreshing(true);
                    tab3Recycler.removeAllViews();
                    listHome3.clear();
                    tab3Adapter.notifyDataSetChanged();
                    pageHomeT3 = 0;
                    home3ReachedEnd = false;
                    loadTab3Movies(requireContext());
                }
                // The popup closes after the reload has started; the reload's own response or
                // error handles the views.
                popupWindow.dismiss();
            }
        });

        btnDisconnectNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without a retry leaves every list and counter as it is.
                popupWindow.dismiss();
            }
        });

        // Shown full screen, centered, anchored on the window of the view passed in.
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }
}
