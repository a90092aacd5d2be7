/*
 * Shows series in paged grids under three tab headers. The first tab holds four lists (all, dub,
 * sub, noSub), and filter buttons pick which one is visible. Each list has its own items, last
 * page, reached-end flag and placeholder index. Swipe refresh, load-more and the retry popup all
 * call a loader, which posts a Volley form request for the next page and appends the parsed
 * movies. loadTab1Page serves all four first-tab lists and picks one by selectedDub, while
 * loadTab2Page and loadTab3Page each serve one list. Page 1 responses also store the country and
 * genre JSON that the two popups parse each time they open.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.R;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesFragment extends Fragment {

    /**
     * Backing lists handed to the adapters, which read these same objects, so every add or remove
     * here is followed by a notify call. A null entry is the loading row that load-more appends
     * and the loaders remove.
     */
    private List<Movie> dubItems;
    private List<Movie> subItems;
    private List<Movie> noSubItems;
    /**
     * tab1Items is the all list of the first tab. tab2Items and tab3Items belong to the second and
     * third tab headers.
     */
    private List<Movie> tab1Items;
    private List<Movie> tab2Items;
    private List<Movie> tab3Items;

    /**
     * Rebuilt from genreJson and countryJson each time the matching popup opens, so they hold only
     * what the last parse produced.
     */
    private List<Genre> genreItems;
    private List<Country> countryItems;
    private SwipeRefreshLayout tab1SwipeRefresh, tab2SwipeRefresh, tab3SwipeRefresh;
    private LinearLayout tab1Layout, tab2Layout, tab3Layout, filterLayout;
    private RecyclerView tab1Recycler, tab2Recycler, tab3Recycler;
    private SerialHomeAdapter dubAdapter, subAdapter, noSubAdapter, tab1Adapter, tab2Adapter, tab3Adapter;
    private GenreAdapter genreAdapter;
    private CountryAdapter countryAdapter;
    /**
     * Each flag becomes true when its list receives an empty page. While it is true the loader
     * returns early, and only that list's swipe refresh or the retry popup sets it back to false.
     */
    private boolean tab1ReachedEnd = false, tab2ReachedEnd = false, tab3ReachedEnd = false;
    /**
     * Reached-end flags of the dub, sub and noSub lists. They follow the same rules as the tab
     * flags above and are read and written only through loadTab1Page and stopDubList.
     */
    boolean dubReachedEnd, subReachedEnd, noSubReachedEnd;

    /**
     * A page field holds the last page that arrived for its list, and 0 means none yet. A
     * RemovedIndex is where load-more put its null row; the response handlers treat 0 as no row to
     * remove.
     */
    private int tab1Page, tab2Page, tab3Page, tab1RemovedIndex, tab2RemovedIndex, tab3RemovedIndex;
    int dubPage, subPage, noSubPage, dubRemovedIndex, subRemovedIndex, noSubRemovedIndex;
    RecyclerView dubRecycler, subRecycler, noSubRecycler;
    /**
     * currentTab is 1 or 2 as set by the tab header clicks and picks the list the retry popup
     * reloads. selectedTab is 1 to 4 as set by the four filter buttons and picks the page that
     * updatePageCounter shows.
     */
    private int currentTab, selectedTab;
    /**
     * selectedDub is "" for the all list, or "T", "F" or "B" for the other three, and loadTab1Page
     * reads it on entry. selectedGroup is "" or "998", and it is passed with totalPages to the
     * page filter popup.
     */
    private String selectedGroup, selectedDub, genreJson, countryJson, totalPages;
    private LinearLayout allButton, dubButton, subButton, noSubButton;
    SwipeRefreshLayout dubSwipeRefresh, subSwipeRefresh, noSubSwipeRefresh;
    /**
     * One loading view is shared by every list: each load-more shows it, and each response, error
     * or reached-end return hides it.
     */
    private static RelativeLayout loadingMoreLayout;
    /**
     * The dub, sub and noSub lists are not loaded in onCreateView. These flags let the first tap
     * on each filter button request that list's first page exactly once.
     */
    private boolean dubFirstLoad, subFirstLoad, noSubFirstLoad;
    private TextView pageCounter;
    /**
     * Tab 2 also loads lazily, on its first selection.
     */
    private Boolean tab2FirstLoad = Boolean.TRUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole screen in one pass: finds the views, resets every list's paging state,
        // creates the grids and adapters, and attaches the listeners. Only the all list starts
        // loading here.
        View view = inflater.inflate(R.layout.fr_serie, container, false);
        loadingMoreLayout = (RelativeLayout) view.findViewById(R.id.RelLoadingMore);
        allButton = view.findViewById(R.id.LinAllM_Frg4);
        dubButton = view.findViewById(R.id.LinDubM_Frg4);
        subButton = view.findViewById(R.id.LinSubM_Frg4);
        noSubButton = view.findViewById(R.id.LinNoSubM_Frg4);
        filterLayout = view.findViewById(R.id.LinFilterSub_Frg4);
        // An empty selectedDub makes loadTab1Page fill the all list, which is the list shown at
        // start.
        selectedDub = "";
        dubFirstLoad = true;
        subFirstLoad = true;
        noSubFirstLoad = true;
        selectedTab = 1;
        selectedGroup = "";
        totalPages = "";

        dubSwipeRefresh = view.findViewById(R.id.Swipe_Frg4Dub);
        dubRecycler = view.findViewById(R.id.Recycler_Frg4Dub);
        subSwipeRefresh = view.findViewById(R.id.Swipe_Frg4Sub);
        subRecycler = view.findViewById(R.id.Recycler_Frg4Sub);
        noSubSwipeRefresh = view.findViewById(R.id.Swipe_Frg4NoSub);
        noSubRecycler = view.findViewById(R.id.Recycler_Frg4NoSub);
        // Column count of every main grid. It comes from a resource, so it can differ between
        // device configurations.
        int spanCount = getResources().getInteger(R.integer.SpanCount);
        pageCounter = (TextView) view.findViewById(R.id.TxtPageCounter_Frg4);
        AppUtils.setFocusBackground(requireContext(), allButton);
        AppUtils.setFocusBackground(requireContext(), dubButton);
        AppUtils.setFocusBackground(requireContext(), subButton);
        AppUtils.setFocusBackground(requireContext(), noSubButton);

        // Paging state of the three filter lists starts empty. Pages begin at 0, so their first
        // request asks for page 1.
        dubPage = 0;
        dubRemovedIndex = 0;
        dubReachedEnd = false;
        dubItems = new ArrayList<Movie>();
        subPage = 0;
        subRemovedIndex = 0;
        subReachedEnd = false;
        subItems = new ArrayList<Movie>();
        noSubPage = 0;
        noSubRemovedIndex = 0;
        noSubReachedEnd = false;
        noSubItems = new ArrayList<Movie>();

        RelativeLayout moveMenu = (RelativeLayout) view.findViewById((R.id.RelIcMenu_ToolBar_Frg4));
        RelativeLayout goTo = (RelativeLayout) view.findViewById((R.id.RelIcGoTo_Frg4));
        moveMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_main.openRightDrawer();
            }
        });

        // Both currentTab and the tab pages start at tab 1, page 0. This matches the visible all
        // list and the load started below.
        tab1Page = 0;
        tab2Page = 0;
        tab3Page = 0;
        currentTab = 1;
        tab1Items = new ArrayList<Movie>();
        tab2Items = new ArrayList<Movie>();
        tab3Items = new ArrayList<Movie>();
        genreItems = new ArrayList<Genre>();
        countryItems = new ArrayList<Country>();
        tab1SwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_Frg4);
        tab2SwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe2_Frg4);
        tab3SwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe3_Frg4);

        // The spinner runs until the first page's response or error handler of loadTab1Page stops
        // it.
        tab1SwipeRefresh.setRefreshing(true);
        RelativeLayout searchButton = (RelativeLayout) view.findViewById((R.id.RelSearch_Fr44));
        RelativeLayout genreButton = (RelativeLayout) view.findViewById((R.id.RelGenre_Fr4));

        AppUtils.setFocusColor(requireContext(), moveMenu, 0);
        AppUtils.setFocusColor(requireContext(), searchButton, 0);
        AppUtils.setFocusColor(requireContext(), genreButton, 0);
        AppUtils.setFocusColor(requireContext(), goTo, 0);

        tab1Layout = (LinearLayout) view.findViewById((R.id.Tab1_Frg4));
        tab2Layout = (LinearLayout) view.findViewById((R.id.Tab2_Frg4));
        tab3Layout = (LinearLayout) view.findViewById((R.id.Tab3_Frg4));
        // Shows tab 1 and its filter bar again and clears selectedGroup. The page counter then
        // shows the page of whichever filter list selectedTab names, not only the all list.
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab2Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab3Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab1Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.BgTab));
                tab1SwipeRefresh.setVisibility(View.VISIBLE);
                tab2SwipeRefresh.setVisibility(View.GONE);
                tab3SwipeRefresh.setVisibility(View.GONE);
                currentTab = 1;
                filterLayout.setVisibility(View.VISIBLE);
                selectedGroup = "";
                updatePageCounter("Tab1");
            }
        });

        // Shows tab 2 and hides the filter bar. selectedGroup becomes "998" for the page filter
        // popup, and tab 2's first page is requested only on its first selection.
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab1Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab3Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.Bg_tab_country));
                tab2Layout.setBackgroundColor(requireContext().getResources().getColor(R.color.BgTab));
                tab1SwipeRefresh.setVisibility(View.GONE);
                tab2SwipeRefresh.setVisibility(View.VISIBLE);
                tab3SwipeRefresh.setVisibility(View.GONE);
                selectedGroup = "998";
                currentTab = 2;
                updatePageCounter("Tab2");
                // tab2FirstLoad is cleared before the request, so tapping the header again while
                // the first page is in flight does not send a second one.
                if (tab2FirstLoad) {
                    tab2FirstLoad = Boolean.FALSE;
                    tab2SwipeRefresh.setRefreshing(true);
                    loadTab2Page(requireContext());
                }

                filterLayout.setVisibility(View.GONE);
            }
        });
        TextView tab1Title, tab2Title, tab3Title;
        tab1Title = (TextView) view.findViewById((R.id.Tab1Txt_Frg4));
        tab2Title = (TextView) view.findViewById((R.id.Tab2Txt_Frg4));
        tab3Title = (TextView) view.findViewById((R.id.Tab3Txt_Frg4));
        // Each tab header changes its title's color as the header gains or loses focus.
        AppUtils.setFocusColorOf(requireContext(), tab1Layout, tab1Title, requireContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColorOf(requireContext(), tab2Layout, tab2Title, requireContext().getResources().getColor(R.color.BgTabTextView));
        AppUtils.setFocusColorOf(requireContext(), tab3Layout, tab3Title, requireContext().getResources().getColor(R.color.BgTabTextView));

        tab1Recycler = (RecyclerView) view.findViewById(R.id.Recycler_Frg4);
        GridLayoutManager tab1Manager = new GridLayoutManager(requireContext(), spanCount);
        tab1Recycler.setLayoutManager(tab1Manager);
        // The adapter gets the same tab1Items object that the loaders fill. Replacing the list
        // instead of clearing it would leave the adapter showing the old one.
        tab1Adapter = new SerialHomeAdapter(tab1Items, requireContext(), tab1Recycler);
        tab1Recycler.setAdapter(tab1Adapter);
        // This is the only load started from onCreateView. selectedDub is still "" here, so the
        // page goes to tab1Items.
        loadTab1Page(requireContext());
        // Appends a null loading row and records its index, so the response can remove exactly
        // that row before new items go in. For example, with 20 items the row lands at 20,
        // tab1RemovedIndex becomes 20, and the response removes index 20. The request itself is
        // posted 2000 ms later.
        tab1Adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreLayout.setVisibility(View.VISIBLE);
                tab1Items.add(null);
                tab1RemovedIndex = tab1Items.size() - 1;
                tab1Adapter.notifyItemInserted(tab1RemovedIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // requireContext() throws IllegalStateException if the fragment is no
                            // longer attached when the delayed call runs; the catch only prints
                            // it.
                            loadTab1Page(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        tab2Recycler = (RecyclerView) view.findViewById(R.id.Recycler2_Frg4);
        GridLayoutManager tab2Manager = new GridLayoutManager(requireContext(), spanCount);
        tab2Recycler.setLayoutManager(tab2Manager);
        tab2Adapter = new SerialHomeAdapter(tab2Items, requireContext(), tab2Recycler);
        tab2Recycler.setAdapter(tab2Adapter);
        // Same load-more pattern for tab 2. loadTab2Page removes the row at tab2RemovedIndex when
        // the page arrives.
        tab2Adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreLayout.setVisibility(View.VISIBLE);
                tab2Items.add(null);
                tab2RemovedIndex = tab2Items.size() - 1;
                tab2Adapter.notifyItemInserted(tab2RemovedIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTab2Page(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        tab3Recycler = (RecyclerView) view.findViewById(R.id.Recycler3_Frg4);
        GridLayoutManager tab3Manager = new GridLayoutManager(requireContext(), spanCount);
        tab3Recycler.setLayoutManager(tab3Manager);
        tab3Adapter = new SerialHomeAdapter(tab3Items, requireContext(), tab3Recycler);
        tab3Recycler.setAdapter(tab3Adapter);
        // Same load-more pattern for tab 3, feeding loadTab3Page.
        tab3Adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreLayout.setVisibility(View.VISIBLE);
                tab3Items.add(null);
                tab3RemovedIndex = tab3Items.size() - 1;
                tab3Adapter.notifyItemInserted(tab3RemovedIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTab3Page(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        // Opens the filter activity in search mode. The two extras carry the mode key and a fixed
        // toolbar title.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), activity_filters.class);
                intent.putExtra("RefrensFor", "SearchFilm");
                intent.putExtra("toolbar_title", "جستجوی فیلم و سریال");
                startActivity(intent);
            }
        });

        // A pull clears the all list and starts again from page 1. Clearing the reached-end flag
        // first is what lets loadTab1Page send a request after an earlier empty page.
        tab1SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tab1Recycler.removeAllViews();
                tab1Items.clear();
                tab1Adapter.notifyDataSetChanged();
                tab1Page = 0;
                tab1ReachedEnd = false;
                loadTab1Page(requireContext());
            }
        });

        // A pull on tab 2 resets tab2Items, tab2Page and tab2ReachedEnd, then loads page 1.
        tab2SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tab2Recycler.removeAllViews();
                tab2Items.clear();
                tab2Adapter.notifyDataSetChanged();
                tab2Page = 0;
                tab2ReachedEnd = false;
                loadTab2Page(requireContext());
            }
        });

        // A pull on tab 3 does the same for tab3Items and its paging state.
        tab3SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tab3Recycler.removeAllViews();
                tab3Items.clear();
                tab3Adapter.notifyDataSetChanged();
                tab3Page = 0;
                tab3ReachedEnd = false;
                loadTab3Page(requireContext());
            }
        });

        // A click on the third header opens the country popup instead of switching lists.
        // countryItems is cleared and refilled from countryJson on every open, so the popup
        // reflects the last page-1 response.
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryItems.clear();
                LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_show_genrelist, null);
                // The popup fills the screen. Making it focusable lets its buttons and grid take
                // focus and key input.
                final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.update();
                final Button closeButton = (Button) popupView.findViewById(R.id.PopupPlayList_BtnOk);
                TextView title = (TextView) popupView.findViewById(R.id.PopupPlayList_TxtGenre);
                RecyclerView recycler = (RecyclerView) popupView.findViewById(R.id.PopupPlayList_Recycler);
                // The close button changes color as focus moves onto or off it.
                closeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        closeButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.Focus_btn1) : getResources().getColor(R.color.BtnClosePopGenre));
                    }
                });
                title.setText("کشورها");
                recycler.removeAllViews();

                // The popup grid uses a fixed two columns, not the SpanCount resource.
                recycler.setLayoutManager(new GridLayoutManager(requireContext(), 2));
                countryAdapter = new CountryAdapter(countryItems, requireContext(), recycler);
                recycler.setAdapter(countryAdapter);
                countryAdapter.notifyDataSetChanged();

                // countryJson stays null until some page-1 response sets it. Treating null as ""
                // leaves the popup list empty instead of failing in equals.
                if (countryJson == null) {
                    countryJson = "";
                }
                // Each element needs country_id and name. An element without them is skipped by
                // the inner catch, while unparsable text stops the whole parse with the list as
                // filled so far.
                if (!countryJson.equals("")) {
                    try {
                        JSONArray arrCountry = new JSONArray(countryJson);
                        int countryLen = arrCountry.length();
                        for (int i = 0; i < countryLen; i++) {
                            JSONObject objCountry = arrCountry.getJSONObject(i);
                            try {
                                String country_id = objCountry.getString("country_id");
                                String country_name = objCountry.getString("name");
                                countryItems.add(new Country(country_id, country_name, "0"));
                                countryAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                // The popup is centred in the window that tab3Layout belongs to.
                popupWindow.showAtLocation(tab3Layout, Gravity.CENTER, 0, 0);
            }
        });

        // Opens the genre popup. It is built like the country popup, but its list is filled from
        // genreJson into genreItems.
        genreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genreItems.clear();
                LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_show_genrelist, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.update();
                final Button closeButton = (Button) popupView.findViewById(R.id.PopupPlayList_BtnOk);
                TextView title = (TextView) popupView.findViewById(R.id.PopupPlayList_TxtGenre);
                RecyclerView recycler = (RecyclerView) popupView.findViewById(R.id.PopupPlayList_Recycler);
                closeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        closeButton.setBackgroundColor(hasFocus ? getResources().getColor(R.color.Focus_btn1) : getResources().getColor(R.color.BtnClosePopGenre));
                    }
                });
                // The genre popup sets its own fixed title text, which differs from the country
                // popup's.
                title.setText("ژانر سریال");
                recycler.removeAllViews();

                recycler.setLayoutManager(new GridLayoutManager(requireContext(), 2));
                genreAdapter = new GenreAdapter(genreItems, requireContext(), recycler);
                recycler.setAdapter(genreAdapter);
                genreAdapter.notifyDataSetChanged();

                if (genreJson == null) {
                    genreJson = "";
                }
                if (!genreJson.equals("")) {
                    try {
                        JSONArray arrGenre = new JSONArray(genreJson);
                        int genreLen = arrGenre.length();
                        for (int i = 0; i < genreLen; i++) {
                            JSONObject objGenre = arrGenre.getJSONObject(i);
                            try {
                                String genre_id = objGenre.getString("genre_id");
                                String genre_name = objGenre.getString("name");
                                // Each Genre gets the parsed id and name plus fixed extra values;
                                // the "seryal" tag goes with every entry built here.
                                genreItems.add(new Genre(genre_id, genre_name, "", "2", "", "seryal"));
                                genreAdapter.notifyDataSetChanged();
                                Log.d("fkdjkjk", genre_name);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ddskjfkdd", "Error: " + e.getMessage());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                // This popup is also anchored to tab3Layout, so it appears centred in the same
                // window.
                popupWindow.showAtLocation(tab3Layout, Gravity.CENTER, 0, 0);
            }
        });

        // Selects the all filter: highlights its button, sets selectedDub to "" and shows
        // tab1SwipeRefresh. No request is sent, because the all list was loaded at start.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                dubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                subButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                selectedDub = "";
                tab1SwipeRefresh.setVisibility(View.VISIBLE);
                dubSwipeRefresh.setVisibility(View.GONE);
                subSwipeRefresh.setVisibility(View.GONE);
                noSubSwipeRefresh.setVisibility(View.GONE);
                selectedTab = 1;
                updatePageCounter("Tab1");
                // The focus backgrounds of all four buttons are set again after their colors
                // change.
                AppUtils.setFocusBackground(requireContext(), allButton);
                AppUtils.setFocusBackground(requireContext(), dubButton);
                AppUtils.setFocusBackground(requireContext(), subButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });

        // Selects the dub filter. selectedDub is set to "T" before loadTab1Page runs, and that
        // order is what makes the first page land in dubItems.
        dubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                dubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                subButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                selectedDub = "T";
                tab1SwipeRefresh.setVisibility(View.GONE);
                dubSwipeRefresh.setVisibility(View.VISIBLE);
                subSwipeRefresh.setVisibility(View.GONE);
                noSubSwipeRefresh.setVisibility(View.GONE);
                selectedTab = 2;
                // With selectedTab at 2, updatePageCounter("Tab1") shows dubPage.
                updatePageCounter("Tab1");
                if (dubFirstLoad) {
                    dubFirstLoad = false;
                    loadTab1Page(requireContext());
                }
                AppUtils.setFocusBackground(requireContext(), allButton);
                AppUtils.setFocusBackground(requireContext(), dubButton);
                AppUtils.setFocusBackground(requireContext(), subButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });

        // Selects the sub filter: selectedDub becomes "F" and selectedTab becomes 3, and the first
        // page loads on the first tap only.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                dubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                subButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                selectedDub = "F";
                tab1SwipeRefresh.setVisibility(View.GONE);
                dubSwipeRefresh.setVisibility(View.GONE);
                subSwipeRefresh.setVisibility(View.VISIBLE);
                noSubSwipeRefresh.setVisibility(View.GONE);
                selectedTab = 3;
                updatePageCounter("Tab1");
                if (subFirstLoad) {
                    subFirstLoad = false;
                    loadTab1Page(requireContext());
                }
                AppUtils.setFocusBackground(requireContext(), allButton);
                AppUtils.setFocusBackground(requireContext(), dubButton);
                AppUtils.setFocusBackground(requireContext(), subButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });

        // Selects the noSub filter: selectedDub becomes "B" and selectedTab becomes 4. The first
        // tap also shows a message popup near the button before loading.
        noSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                dubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                subButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                noSubButton.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                selectedDub = "B";
                tab1SwipeRefresh.setVisibility(View.GONE);
                dubSwipeRefresh.setVisibility(View.GONE);
                subSwipeRefresh.setVisibility(View.GONE);
                noSubSwipeRefresh.setVisibility(View.VISIBLE);
                selectedTab = 4;
                updatePageCounter("Tab1");
                if (noSubFirstLoad) {
                    AppUtils.showMessagePopup(requireContext(), noSubButton, getResources().getString(R.string.Txt53));
                    noSubFirstLoad = false;
                    loadTab1Page(requireContext());
                }
                AppUtils.setFocusBackground(requireContext(), allButton);
                AppUtils.setFocusBackground(requireContext(), dubButton);
                AppUtils.setFocusBackground(requireContext(), subButton);
                AppUtils.setFocusBackground(requireContext(), noSubButton);
            }
        });


        // The dub grid uses the same column count and row-adapter type as the all list.
        GridLayoutManager dub = new GridLayoutManager(requireContext(), spanCount);
        dubRecycler.setLayoutManager(dub);
        dubAdapter = new SerialHomeAdapter(dubItems, requireContext(), dubRecycler);
        dubRecycler.setAdapter(dubAdapter);
        // The refresh sets selectedDub to "T" itself before loading. A pull on this list therefore
        // refills dubItems whatever filter value was in the field before.
        dubSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dubItems.clear();
                dubRecycler.removeAllViews();
                dubAdapter.notifyDataSetChanged();
                dubPage = 0;
                dubRemovedIndex = 0;
                dubReachedEnd = false;
                selectedDub = "T";
                loadTab1Page(requireContext());
            }
        });
        dubAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same placeholder-then-delay pattern as tab 1. loadTab1Page routes the page here
                // only while selectedDub is still "T" when the delayed load runs.
                loadingMoreLayout.setVisibility(View.VISIBLE);
                dubItems.add(null);
                dubRemovedIndex = dubItems.size() - 1;
                dubAdapter.notifyItemInserted(dubRemovedIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTab1Page(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 2000);
            }
        });

        GridLayoutManager sub = new GridLayoutManager(requireContext(), spanCount);
        subRecycler.setLayoutManager(sub);
        subAdapter = new SerialHomeAdapter(subItems, requireContext(), subRecycler);
        subRecycler.setAdapter(subAdapter);
        // The sub list refresh resets its paging and forces selectedDub to "F" for the same
        // reason.
        subSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                subItems.clear();
                subRecycler.removeAllViews();
                subAdapter.notifyDataSetChanged();
                subPage = 0;
                subRemovedIndex = 0;
                subReachedEnd = false;
                selectedDub = "F";
                loadTab1Page(requireContext());
            }
        });
        // Load-more for the sub list. The delayed loadTab1Page reads selectedDub when it runs, and
        // subRemovedIndex tells the response which row to remove.
        subAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreLayout.setVisibility(View.VISIBLE);
                subItems.add(null);
                subRemovedIndex = subItems.size() - 1;
                subAdapter.notifyItemInserted(subRemovedIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTab1Page(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        GridLayoutManager noSub = new GridLayoutManager(requireContext(), spanCount);
        noSubRecycler.setLayoutManager(noSub);
        noSubAdapter = new SerialHomeAdapter(noSubItems, requireContext(), noSubRecycler);
        noSubRecycler.setAdapter(noSubAdapter);
        // The noSub refresh resets its paging and forces selectedDub to "B".
        noSubSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noSubItems.clear();
                noSubRecycler.removeAllViews();
                noSubAdapter.notifyDataSetChanged();
                noSubPage = 0;
                noSubRemovedIndex = 0;
                noSubReachedEnd = false;
                selectedDub = "B";
                loadTab1Page(requireContext());
            }
        });
        // Load-more for the noSub list, using the same placeholder and 2000 ms delay.
        noSubAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreLayout.setVisibility(View.VISIBLE);
                noSubItems.add(null);
                noSubRemovedIndex = noSubItems.size() - 1;
                noSubAdapter.notifyItemInserted(noSubRemovedIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTab1Page(requireContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        // Opens the page filter popup with the current filter, group and the totalPages value from
        // the last all-list response.
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showPageFilterPopup(requireContext(), goTo, "serie", selectedDub, "", selectedGroup, "NewMovie", totalPages);
            }
        });

        return view;
    }

    // Stops the spinner of the list that dub picks and drops its loading row; returns its adapter
    private SerialHomeAdapter stopDubList(String dub) {
        // "T", "F" and "B" each pick one filter list, and any other value, "" included, falls
        // through to the all list. The caller may chain setLoading on the returned adapter.
        if (dub.equals("T")) {
            dubSwipeRefresh.setRefreshing(false);
            // remove(null) drops only the first null. The adapter is notified only when a row was
            // actually removed.
            if (dubItems.remove(null)) dubAdapter.notifyDataSetChanged();
            return dubAdapter;
        } else if (dub.equals("F")) {
            subSwipeRefresh.setRefreshing(false);
            if (subItems.remove(null)) subAdapter.notifyDataSetChanged();
            return subAdapter;
        } else if (dub.equals("B")) {
            noSubSwipeRefresh.setRefreshing(false);
            if (noSubItems.remove(null)) noSubAdapter.notifyDataSetChanged();
            return noSubAdapter;
        }
        tab1SwipeRefresh.setRefreshing(false);
        if (tab1Items.remove(null)) tab1Adapter.notifyDataSetChanged();
        return tab1Adapter;
    }

    /**
     * Loads the next page of whichever list selectedDub picks: "T" the dub list, "F" the sub list,
     * "B" the noSub list, and anything else the all-series list of tab 1. All four lists share
     * this one request, which sends the filter as select_dub. Both response handlers keep to the
     * filter the request was sent for, so a page goes to that list even if the user picks another
     * filter while it is in flight.
     */
    private void loadTab1Page(Context mContext) {
        // This local copy shadows the field. The response handlers and getParams all read it, so a
        // later change to the field cannot send one list's page to another.
        final String selectedDub = this.selectedDub;

        // Nothing is requested and no view or paging state changes while AppUtils.isVpnActive()
        // returns true.
        if (AppUtils.isVpnActive()) {
            return;
        }

        // Held in an array so the response callback can update it
        final boolean[] reachedEnd = {true};
        // The chosen list's flag and last page are read once here. The response handlers write
        // them back, keyed by the same captured value.
        int page;
        if (selectedDub.equals("T")) {
            reachedEnd[0] = dubReachedEnd;
            page = dubPage;
        } else if (selectedDub.equals("F")) {
            reachedEnd[0] = subReachedEnd;
            page = subPage;
        } else if (selectedDub.equals("B")) {
            reachedEnd[0] = noSubReachedEnd;
            page = noSubPage;
        } else {
            reachedEnd[0] = tab1ReachedEnd;
            page = tab1Page;
        }
        // A true flag stops all further loading for this list. It is set only when a page comes
        // back empty, and a swipe refresh clears it. Only the loading layout and row go on this
        // path (the list's spinner runs only after its own refresh, which cleared the flag).
        if (reachedEnd[0]) {
            loadingMoreLayout.setVisibility(View.GONE);
            stopDubList(selectedDub);
            return;
        }
        // The request always asks for one past the last page that arrived. For example, dubPage 3
        // asks for page 4. The page fields change only in the success path, so a failed request is
        // retried with the same number.
        final int newp = page + 1;
        try {
            // The counter shows the requested page while the request is in flight;
            // updatePageCounter later shows the page that arrived.
            pageCounter.setText(newp + "");
            String url = activity_main.userApiUrl + "movie_list&pageno=" + newp + "";
            // Volley delivers both listeners on the main thread, so the lists and adapters are
            // changed from the UI thread.
            AppUtils.requestQueue(mContext).add(new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String jsonString) {
                    try {
                        loadingMoreLayout.setVisibility(View.GONE);

                        // The text is turned back into bytes as ISO-8859-1, one byte per char, and
                        // decoded again as UTF-8. This recovers UTF-8 text that was first decoded
                        // as Latin-1, which is Volley's default when no charset header is sent.
                        String decodedJson = new String(jsonString.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject msgJObj = new JSONObject(decodedJson);
                        // Only a state_all of "T" counts as success; any other value shows the
                        // server's msg text.
                        String msg_st = msgJObj.getString("state_all");
                        if (msg_st.equals("T")) {
                            String msge = msgJObj.getString("all");
                            // Only page 1 refreshes the popup data. Later pages leave countryJson
                            // and genreJson as they are.
                            if (newp == 1) {
                                countryJson = msgJObj.getString("country");
                                genreJson = msgJObj.getString("genre");
                            }
                            // getString throws when a key is absent, which jumps to the outer
                            // catch before any row is removed or added.
                            String total_page = msgJObj.getString("total_page");
                            String test = msgJObj.getString("test");
                            Log.d("dfsdjklkfjsd", "test : " + test);
                            CircleCropTransform.loadConfig(msgJObj);
                            JSONArray msgArr = new JSONArray(msge);
                            int len = msgArr.length();

                            // Remove the loading placeholder added by the load-more listener
                            try {
                                // The null row is removed by its recorded index before new items
                                // are appended. For example, with dubRemovedIndex 20 and dubItems
                                // at size 21, index 20 is removed and the new movies start at 20.
                                if (selectedDub.equals("T")) {
                                    if (dubRemovedIndex != 0) {
                                        dubItems.remove(dubRemovedIndex);
                                        dubAdapter.notifyItemRemoved(dubRemovedIndex);
                                    }

                                } else if (selectedDub.equals("F")) {
                                    if (subRemovedIndex != 0) {
                                        subItems.remove(subRemovedIndex);
                                        subAdapter.notifyItemRemoved(subRemovedIndex);
                                    }

                                } else if (selectedDub.equals("B")) {
                                    if (noSubRemovedIndex != 0) {
                                        noSubItems.remove(noSubRemovedIndex);
                                        noSubAdapter.notifyItemRemoved(noSubRemovedIndex);
                                    }

                                } else {
                                    if (tab1RemovedIndex != 0) {
                                        tab1Items.remove(tab1RemovedIndex);
                                        tab1Adapter.notifyItemRemoved(tab1RemovedIndex);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (len > 0) {
                                reachedEnd[0] = false;
                                // These values are declared outside the loop. If an element lacks
                                // a key, the fields after it keep the previous element's values,
                                // and the Movie is still added.
                                String newsId = "", newsTitle = "", urlThumbnail = "", year = "", imdb = "";
                                for (int i = 0; i < len; i++) {
                                    JSONObject msgObj = null;
                                    try {
                                        msgObj = msgArr.getJSONObject(i);
                                        newsId = msgObj.getString("videos_id");
                                        newsTitle = msgObj.getString("title");
                                        urlThumbnail = msgObj.getString("thumbnail_url");
                                        year = msgObj.getString("year");
                                        imdb = msgObj.getString("imdb");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Every parsed element goes to the list the request was made
                                    // for, and the adapter is notified after each one.
                                    if (selectedDub.equals("T")) {
                                        dubItems.add(new Movie(newsId, newsTitle, "", "", urlThumbnail, "", "movie", year, imdb));
                                        dubAdapter.notifyDataSetChanged();
                                    } else if (selectedDub.equals("F")) {
                                        subItems.add(new Movie(newsId, newsTitle, "", "", urlThumbnail, "", "movie", year, imdb));
                                        subAdapter.notifyDataSetChanged();
                                    } else if (selectedDub.equals("B")) {
                                        noSubItems.add(new Movie(newsId, newsTitle, "", "", urlThumbnail, "", "movie", year, imdb));
                                        noSubAdapter.notifyDataSetChanged();
                                    } else {
                                        tab1Items.add(new Movie(newsId, newsTitle, "", "", urlThumbnail, "", "movie", year, imdb));
                                        tab1Adapter.notifyDataSetChanged();
                                        // totalPages is updated only from the all list's pages, so
                                        // the go-to popup never sees a total from the filter
                                        // lists.
                                        totalPages = total_page;
                                    }
                                }
                            } else {
                                // An empty page sets the flag, which makes the next call for this
                                // list return early.
                                reachedEnd[0] = true;
                            }
                            // The flag and page number are written back for the captured list. Its
                            // spinner is stopped and setLoading(false) is called on its adapter.
                            if (selectedDub.equals("T")) {
                                dubReachedEnd = reachedEnd[0];
                                dubPage = newp;
                                dubSwipeRefresh.setRefreshing(false);
                                dubAdapter.setLoading(false);
                            } else if (selectedDub.equals("F")) {
                                subReachedEnd = reachedEnd[0];
                                subPage = newp;
                                subSwipeRefresh.setRefreshing(false);
                                subAdapter.setLoading(false);
                            } else if (selectedDub.equals("B")) {
                                noSubReachedEnd = reachedEnd[0];
                                noSubPage = newp;
                                noSubSwipeRefresh.setRefreshing(false);
                                noSubAdapter.setLoading(false);
                            } else {
                                tab1ReachedEnd = reachedEnd[0];
                                tab1Page = newp;
                                tab1SwipeRefresh.setRefreshing(false);
                                tab1Adapter.setLoading(false);
                            }
                        } else {
                            // A non-"T" state leaves the page and flag as they were. It shows msg
                            // anchored to the loading view and then stops the spinner and drops
                            // the null row of the captured list.
                            String msg = msgJObj.getString("msg");
                            AppUtils.showMessagePopup(mContext, loadingMoreLayout, msg);
                            stopDubList(selectedDub);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadingMoreLayout.setVisibility(View.GONE);
                    // The list is picked by the request's selectedDub, the same way the success
                    // path picks it: its spinner stops, its loading row goes and it may load more.
                    stopDubList(selectedDub).setLoading(false);
                    // The choice between popup and toast depends only on tab1Items. With fewer
                    // than 5 all-list items the retry popup opens, anchored to tab1Layout;
                    // otherwise a long error toast appears.
                    if (tab1Items.size() < 5)
                        showDisconnectPopup(mContext, tab1Layout);
                    else
                        Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as a form-encoded POST body. It calls getParams when it
                    // builds the request body; selectedDub is the filter the request was sent for.
                    Map<String, String> paramV = new HashMap<>();
                    paramV.put("user_name", AppConfig.userName);
                    paramV.put("token", AppConfig.token);
                    paramV.put("body", AppConfig.body);
                    // c is "2" for this loader, where loadTab2Page sends "1" and loadTab3Page
                    // sends "0".
                    paramV.put("c", "2");
                    paramV.put("select_dub", selectedDub);
                    paramV.put("unselected_genres", AppConfig.unselectedGenres);
                    paramV.put("unselected_countryes", AppConfig.unselectedCountries);
                    paramV.put("an", AppConfig.appName);
                    paramV.put("langueg", AppConfig.language);
                    paramV.put("u_s", AppConfig.userState);
                    paramV.put("s_n", AppConfig.serialNumber);
                    // Every loader sends is_movie as "serie", together with the user and app
                    // fields from AppConfig.
                    paramV.put("is_movie", "serie");
                    return paramV;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page of tab 2 into tab2Items. tab2Page moves forward when a page arrives, as
     * in loadTab1Page. c is sent as "1", and select_dub is not sent.
     */
    private void loadTab2Page(Context mContext) {

        // Nothing is requested or changed while AppUtils.isVpnActive() returns true.
        if (AppUtils.isVpnActive()) {
            return;
        }

        // Once the end is reached, a load-more call only hides the loading view and removes the
        // null row, without a request.
        if (tab2ReachedEnd) {
            loadingMoreLayout.setVisibility(View.GONE);
            if (tab2Items.remove(null)) tab2Adapter.notifyDataSetChanged();
            return;
        }

        try {
            // Example: page 1 is asked for while tab2Page is 0. If that request fails, the next
            // call asks for page 1 again.
            final int newp = tab2Page + 1;
            // The page counter shows the page being requested before the response arrives.
            pageCounter.setText(newp + "");
            String url = activity_main.userApiUrl + "movie_list&pageno=" + newp + "";
            AppUtils.requestQueue(mContext).add(new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String jsonString) {
                    try {
                        loadingMoreLayout.setVisibility(View.GONE);

                        String decodedJson = new String(jsonString.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject msgJObj = new JSONObject(decodedJson);
                        String msg_st = msgJObj.getString("state_all");
                        if (msg_st.equals("T")) {
                            // tab2Page moves forward as soon as the state is "T", before the items
                            // are parsed. An empty page therefore still counts: tab2Page 4
                            // followed by an empty page 5 leaves tab2Page at 5 with the end flag
                            // set.
                            tab2Page = newp;
                            String msge = msgJObj.getString("all");
                            // Tab 2's first page also refreshes countryJson and genreJson for the
                            // popups.
                            if (tab2Page == 1) {
                                countryJson = msgJObj.getString("country");
                                genreJson = msgJObj.getString("genre");
                            }
                            CircleCropTransform.loadConfig(msgJObj);

                            try {
                                // The null row is removed before 'all' is parsed, so it goes even
                                // if that array cannot be read. A tab2RemovedIndex of 0 means no
                                // row was added.
                                if (tab2RemovedIndex != 0) {
                                    tab2Items.remove(tab2RemovedIndex);
                                    tab2Adapter.notifyItemRemoved(tab2RemovedIndex);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONArray msgArr = new JSONArray(msge);
                            int len = msgArr.length();

                            // An empty page sets tab2ReachedEnd, which blocks loadTab2Page until a
                            // refresh or the retry popup clears it.
                            if (len > 0) {
                                tab2ReachedEnd = false;
                                String newsId = "", newsTitle = "", urlThumbnail = "", year = "", imdb = "";
                                for (int i = 0; i < len; i++) {
                                    JSONObject msgObj = null;
                                    try {
                                        msgObj = msgArr.getJSONObject(i);
                                        newsId = msgObj.getString("videos_id");
                                        newsTitle = msgObj.getString("title");
                                        urlThumbnail = msgObj.getString("thumbnail_url");
                                        year = msgObj.getString("year");
                                        imdb = msgObj.getString("imdb");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Each tab 2 entry is built with the same fixed Movie fields
                                    // as the first tab's entries.
                                    tab2Items.add(new Movie(newsId, newsTitle, "", "", urlThumbnail, "", "movie", year, imdb));
                                    tab2Adapter.notifyDataSetChanged();
                                }
                            } else {
                                tab2ReachedEnd = true;
                            }
                            // The spinner stops and setLoading(false) is called on success,
                            // whether or not the page had items.
                            tab2SwipeRefresh.setRefreshing(false);
                            tab2Adapter.setLoading(false);
                        } else {
                            // A non-"T" state shows the server message, stops the spinner and
                            // drops the null row. tab2Page is left unchanged, so the same page is
                            // asked for next time.
                            String msg = msgJObj.getString("msg");
                            AppUtils.showMessagePopup(mContext, loadingMoreLayout, msg);
                            tab2SwipeRefresh.setRefreshing(false);
                            if (tab2Items.remove(null)) tab2Adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network or server error the loading view, spinner and null row are
                    // cleared, and setLoading(false) is called on tab2Adapter.
                    loadingMoreLayout.setVisibility(View.GONE);
                    tab2SwipeRefresh.setRefreshing(false);
                    if (tab2Items.remove(null)) tab2Adapter.notifyDataSetChanged();
                    tab2Adapter.setLoading(false);
                    // With fewer than 5 tab 2 items the retry popup opens, anchored to tab1Layout;
                    // otherwise a long error toast appears.
                    if (tab2Items.size() < 5)
                        showDisconnectPopup(mContext, tab1Layout);
                    else
                        Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> paramV = new HashMap<>();
                    paramV.put("user_name", AppConfig.userName);
                    paramV.put("token", AppConfig.token);
                    paramV.put("body", AppConfig.body);
                    // Tab 2 sends c as "1" and has no select_dub, genre or country parameters.
                    paramV.put("c", "1");
                    paramV.put("an", AppConfig.appName);
                    paramV.put("langueg", AppConfig.language);
                    paramV.put("u_s", AppConfig.userState);
                    paramV.put("s_n", AppConfig.serialNumber);
                    paramV.put("is_movie", "serie");
                    return paramV;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page of tab 3 into tab3Items. It follows the same rules as loadTab2Page: the
     * page moves forward when a page arrives, c is sent as "0", and select_dub is not sent.
     */
    private void loadTab3Page(Context mContext) {

        // Nothing is requested or changed while AppUtils.isVpnActive() returns true.
        if (AppUtils.isVpnActive()) {
            return;
        }

        // Once the end is reached, a call only hides the loading view and removes the null row.
        if (tab3ReachedEnd) {
            loadingMoreLayout.setVisibility(View.GONE);
            if (tab3Items.remove(null)) tab3Adapter.notifyDataSetChanged();
            return;
        }
        try {
            // The request asks for one past tab3Page. For example, tab3Page 0 asks for page 1.
            final int newp = tab3Page + 1;
            pageCounter.setText(newp + "");
            String url = activity_main.userApiUrl + "movie_list&pageno=" + newp + "";
            AppUtils.requestQueue(mContext).add(new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String jsonString) {
                    try {
                        loadingMoreLayout.setVisibility(View.GONE);
                        String decodedJson = new String(jsonString.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject msgJObj = new JSONObject(decodedJson);
                        String msg_st = msgJObj.getString("state_all");
                        if (msg_st.equals("T")) {
                            // tab3Page moves forward before parsing, as in tab 2, so an empty page
                            // is counted too.
                            tab3Page = newp;
                            String msge = msgJObj.getString("all");
                            // Tab 3's first page also refreshes countryJson and genreJson for the
                            // popups.
                            if (tab3Page == 1) {
                                countryJson = msgJObj.getString("country");
                                genreJson = msgJObj.getString("genre");
                            }
                            CircleCropTransform.loadConfig(msgJObj);

                            try {
                                // The null row is removed at tab3RemovedIndex; an index of 0 means
                                // no row was added.
                                if (tab3RemovedIndex != 0) {
                                    tab3Items.remove(tab3RemovedIndex);
                                    tab3Adapter.notifyItemRemoved(tab3RemovedIndex);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONArray msgArr = new JSONArray(msge);
                            int len = msgArr.length();

                            // An empty page sets tab3ReachedEnd and stops further loads for tab 3
                            // until it is reset.
                            if (len > 0) {
                                tab3ReachedEnd = false;
                                String newsId = "", newsTitle = "", urlThumbnail = "", year = "", imdb = "";
                                for (int i = 0; i < len; i++) {
                                    JSONObject msgObj = null;
                                    try {
                                        msgObj = msgArr.getJSONObject(i);
                                        newsId = msgObj.getString("videos_id");
                                        newsTitle = msgObj.getString("title");
                                        urlThumbnail = msgObj.getString("thumbnail_url");
                                        year = msgObj.getString("year");
                                        imdb = msgObj.getString("imdb");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Each element becomes a Movie with the same fixed fields as
                                    // in the other loaders.
                                    tab3Items.add(new Movie(newsId, newsTitle, "", "", urlThumbnail, "", "movie", year, imdb));
                                    tab3Adapter.notifyDataSetChanged();
                                }
                            } else {
                                tab3ReachedEnd = true;
                            }
                            // On success the spinner stops and setLoading(false) is called,
                            // whether or not items came back.
                            tab3SwipeRefresh.setRefreshing(false);
                            tab3Adapter.setLoading(false);
                        } else {
                            // A non-"T" state shows the server message, stops the spinner and
                            // drops the null row. tab3Page stays as it was.
                            String msg = msgJObj.getString("msg");
                            AppUtils.showMessagePopup(mContext, loadingMoreLayout, msg);
                            tab3SwipeRefresh.setRefreshing(false);
                            if (tab3Items.remove(null)) tab3Adapter.notifyDataSetChanged();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Clears the loading view, spinner and null row, then calls setLoading(false)
                    // on tab3Adapter.
                    loadingMoreLayout.setVisibility(View.GONE);
                    tab3SwipeRefresh.setRefreshing(false);
                    if (tab3Items.remove(null)) tab3Adapter.notifyDataSetChanged();
                    tab3Adapter.setLoading(false);
                    // Fewer than 5 tab 3 items opens the retry popup anchored to tab1Layout; more
                    // shows a long error toast.
                    if (tab3Items.size() < 5)
                        showDisconnectPopup(mContext, tab1Layout);
                    else
                        Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> paramV = new HashMap<>();
                    paramV.put("user_name", AppConfig.userName);
                    paramV.put("token", AppConfig.token);
                    paramV.put("body", AppConfig.body);
                    // Tab 3 sends c as "0" and no select_dub.
                    paramV.put("c", "0");
                    paramV.put("an", AppConfig.appName);
                    paramV.put("langueg", AppConfig.language);
                    paramV.put("u_s", AppConfig.userState);
                    paramV.put("s_n", AppConfig.serialNumber);
                    paramV.put("is_movie", "serie");
                    return paramV;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the last page that arrived, 0 before any, for the list in view. "Tab1" picks among the
     * four filter lists by selectedTab, "Tab2" shows tab2Page, and any other argument or
     * selectedTab value leaves the text unchanged.
     */
    private void updatePageCounter(String tab) {
        if (tab.equals("Tab1")) {
            if (selectedTab == 1) {
                pageCounter.setText(tab1Page + "");
            } else if (selectedTab == 2) {
                pageCounter.setText(dubPage + "");
            } else if (selectedTab == 3) {
                pageCounter.setText(subPage + "");
            } else if (selectedTab == 4) {
                pageCounter.setText(noSubPage + "");
            }

        } else if (tab.equals("Tab2")) {
            pageCounter.setText(tab2Page + "");
        }
    }

    /**
     * Retry popup used by the error handlers. OK reloads the list that currentTab points at from
     * page 1, and the other button only closes it. Nothing happens until the user picks one.
     */
    private void showDisconnectPopup(Context context, View v) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_show_disconnect, null);
        // The popup fills the screen and is focusable, so its two buttons can take focus.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();
        final Button ok = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        final Button no = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      // currentTab 1 resets and reloads the all list of the first
                                      // tab, whichever filter list is on screen.
                                      if (currentTab == 1) {
                                          tab1SwipeRefresh.setRefreshing(true);
                                          tab1Recycler.removeAllViews();
                                          tab1Items.clear();
                                          tab1Adapter.notifyDataSetChanged();
                                          tab1Page = 0;
                                          tab1ReachedEnd = false;
                                          // selectedDub is set to "" only for the length of this
                                          // call. loadTab1Page copies it on entry, so putting the
                                          // old value back right after still sends page 1 to the
                                          // all list, and its callbacks use the copy.
                                          String dub = selectedDub;
                                          selectedDub = ""; // the all list is the one reset here
                                          loadTab1Page(requireContext());
                                          selectedDub = dub;
                                      } else if (currentTab == 2) {
                                          // currentTab 2 resets tab 2's items, page and flag
                                          // before loading page 1 again.
                                          tab2SwipeRefresh.setRefreshing(true);
                                          tab2Recycler.removeAllViews();
                                          tab2Items.clear();
                                          tab2Adapter.notifyDataSetChanged();
                                          tab2Page = 0;
                                          tab2ReachedEnd = false;
                                          loadTab2Page(requireContext());
                                      } else if (currentTab == 3) {
                                          // currentTab 3 does the same for tab 3 through
                                          // loadTab3Page.
                                          tab3SwipeRefresh.setRefreshing(true);
                                          tab3Recycler.removeAllViews();
                                          tab3Items.clear();
                                          tab3Adapter.notifyDataSetChanged();
                                          tab3Page = 0;
                                          tab3ReachedEnd = false;
                                          loadTab3Page(requireContext());
                                      }

                                      // The popup closes right after the reload starts; the load's
                                      // own handlers report its outcome.
                                      popupWindow.dismiss();
                                  }
                              }
        );
        // Declining closes the popup and leaves every list and its paging state as they were.
        no.setOnClickListener(new View.OnClickListener()

                              {
                                  @Override
                                  public void onClick(View v) {
                                      popupWindow.dismiss();
                                  }
                              }
        );
        // The popup is centred in the window of the view the caller passed, which here is always
        // tab1Layout.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
