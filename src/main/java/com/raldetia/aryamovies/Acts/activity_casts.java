/*
 * Lists one cast member's movies in a paged grid, together with their picture, name and an
 * optional biography button. The list reloads from page one on a swipe refresh or from the retry
 * popup. onCreate reads the cast id, name, type and picture URL from the intent extras. Only when
 * extras exist does it create the adapter, request the first page, and install the refresh and
 * load-more listeners. LoadCastMovies posts the session and cast fields for the next page and
 * hands the reply to CastListResponseListener, which writes back into MovieList, is_last_pg and
 * the views. MovieList, loadingIndex, pageNumber and is_last_pg are shared across these paths and
 * are reset together whenever the list restarts.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.SerialHomeAdapter;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;

import com.squareup.picasso.Picasso;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import app.models.Movie;

public class activity_casts extends BaseStateActivity {

    /**
     * These fields are package-private so that CastListResponseListener can update them.
     * RelClosAds is also the anchor for both popups.
     */
    RelativeLayout RelBtnMore, RelLoadingMore,RelClosAds;
    TextView TxtTitleToolbar;
    RecyclerView RMovies;
    SerialHomeAdapter mAdapter;
    List<Movie> MovieList;
    /**
     * pageNumber is the last page requested, and 0 means none has been requested yet.
     */
    int loadingIndex=0,pageNumber=0;
    SwipeRefreshLayout Swipe;
    boolean is_last_pg;
    String cast_id,Cast_type,movieKind;
    boolean retryOnError=true;

    /**
     * Requests the next page. pageNumber is incremented first, so the first call asks for pageno=1
     * and the next for pageno=2. Once is_last_pg is set no request goes out and the loading footer
     * and row are hidden. With a VPN active nothing happens at all.
     */
    private void LoadCastMovies(final Context context) {
        boolean vpnActive = AppUtils.isVpnActive();
        if (!vpnActive) {
            if (!is_last_pg){
                try {
                    pageNumber++;
                    String query = "show_movie_cast&pageno="+pageNumber;
                    // Every movie loaded on this screen is tagged with "all" as its kind.
                    movieKind = "all";
                    // With pageNumber 2, the URL is userApiUrl followed by
                    // show_movie_cast&pageno=2.
                    String url = activity_main.userApiUrl + query;
                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST,
                            url,
                            new CastListResponseListener(this,context),
                            error -> {
                                // Clears every loading indicator so the screen is not left
                                // spinning after a failure.
                                Swipe.setRefreshing(false);
                                RelLoadingMore.setVisibility(View.GONE);
                                // The failed page is asked for again by the next load-more, whose
                                // loading row goes as after a page.
                                pageNumber--;
                                if (loadingIndex != 0) {
                                    MovieList.remove(loadingIndex);
                                    mAdapter.notifyItemRemoved(loadingIndex);
                                }
                                mAdapter.setLoading(false);
                                // Only the first failure offers the retry popup. retryOnError is set
                                // back to true only in onCreate, so later failures show just a
                                // toast.
                                if (retryOnError) {
                                    retryOnError = false;
                                    show_popup_disconnect_timeout(context, RelClosAds);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Read when the body is built. cast_id and Cast_type come from the
                            // intent extras and stay "" when there were none.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.token);
                            params.put("body", AppConfig.body);
                            params.put("cast_id", cast_id);
                            params.put("cast_type", Cast_type);
                            params.put("an", AppConfig.appName);
                            params.put("langueg", AppConfig.language);
                            params.put("u_s", AppConfig.userState);
                            params.put("s_n", AppConfig.serialNumber);
                            return params;
                        }
                    };

                    AppUtils.requestQueue(context).add(stringRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Reached when a load-more fires after an empty page. setLoading(false) lets the
                // adapter fire again, but each later call ends here until a refresh clears
                // is_last_pg.
                RelLoadingMore.setVisibility(View.GONE);
                if (loadingIndex != 0) {
                    MovieList.remove(loadingIndex);
                    mAdapter.notifyItemRemoved(loadingIndex);
                }
                mAdapter.setLoading(false);
            }
        }
    }

    private void show_popup_disconnect_timeout(Context ctx, View V) {
        View infl = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_show_disconnect, null);
        // A full-screen, focusable window, so taps land on its buttons rather than on the screen
        // behind it.
        final PopupWindow Popup_TimeOut = new PopupWindow(infl, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        Popup_TimeOut.setFocusable(true);
        Popup_TimeOut.update();
        Button BtnOK = (Button) infl.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button BtnNo = (Button) infl.findViewById(R.id.PopupShowDisConnect_BtnNo);

        BtnOK.setOnClickListener(v -> {
            // Retry performs the same reset as a swipe refresh: the list is emptied, the paging
            // fields are zeroed, and page 1 is requested.
            Swipe.setRefreshing(true);
            MovieList.clear();
            RMovies.removeAllViews();
            mAdapter.notifyDataSetChanged();
            is_last_pg = false;
            loadingIndex = 0;
            pageNumber = 0;
            LoadCastMovies(activity_casts.this);
            Popup_TimeOut.dismiss();
        });

        // Declining only closes the popup. Later load-more failures then show only a toast.
        BtnNo.setOnClickListener(v -> Popup_TimeOut.dismiss());
        Popup_TimeOut.showAtLocation(V, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casts);
        // Initial paging state, so that the first LoadCastMovies asks for page 1 with no
        // placeholder pending.
        loadingIndex = 0;
        pageNumber = 0;
        is_last_pg = false;
        MovieList = new ArrayList<Movie>();
        cast_id = "";Cast_type="";movieKind="";
        retryOnError = true;
        // The number of grid columns comes from a resource, so it can vary by device
        // configuration.
        int mNoOfColumns = getResources().getInteger(R.integer.SpanCount);

        Swipe = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActGenre);
        Swipe.setRefreshing(true);
        RelClosAds = (RelativeLayout) findViewById(R.id.RelClosAds);
        RelativeLayout RelClosAdsBtn = (RelativeLayout) findViewById(R.id.RelClosAdsBtn);
        RelBtnMore = (RelativeLayout) findViewById(R.id.RelBtnMore_ActGenre);
        RelLoadingMore = (RelativeLayout) findViewById(R.id.RelLoadingMore);
        RMovies = (RecyclerView) findViewById(R.id.Recycler_ActCountry);
        TxtTitleToolbar = (TextView) findViewById(R.id.TxtTitleToolbar_ActCountry);
        RelativeLayout RelBack = (RelativeLayout) findViewById(R.id.RelBack_ActCountry);

        TextView TxtCatName = (TextView) findViewById(R.id.TxtCatName_ActGenre);
        ImageView Imgcast = (ImageView) findViewById(R.id.ImgCast_ActGenre);

        AppUtils.setFocusColor(this, RelBack, 0);

        Bundle bundle = getIntent().getExtras();
        // Without extras, none of the list setup below runs: no adapter is created and no page is
        // requested. Only the back and ad-close buttons are wired.
        if (bundle != null) {
            cast_id = bundle.getString("id");
            String cast_name = bundle.getString("title");
            Cast_type = bundle.getString("Cast_type");
            String pic_url = bundle.getString("pic_url");

            TxtTitleToolbar.setText(cast_name);
            TxtCatName.setText(cast_name);

            // An empty picture URL shows the placeholder drawable. Otherwise Picasso loads the
            // image asynchronously through CircleCropTransform.
            if (pic_url.length() == 0) {
                Imgcast.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
            } else {
                Picasso.with(this).load(pic_url).transform(new CircleCropTransform()).into(Imgcast);
            }
            // The tap opens activity_show_img with the same URL, even when that URL is empty.
            Imgcast.setOnClickListener(v -> {
                Intent i = new Intent(activity_casts.this, activity_show_img.class);
                i.putExtra("picurl", pic_url);
                startActivity(i);
            });

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, mNoOfColumns);
            RMovies.setLayoutManager(mLayoutManager);

            mAdapter = new SerialHomeAdapter(MovieList, this, RMovies);
            RMovies.setAdapter(mAdapter);
            // The first page is requested as soon as the adapter is attached.
            LoadCastMovies(this);

            Swipe.setOnRefreshListener(() -> {
                // RecyclerView views are removed and the adapter is notified before reloading, so
                // no stale rows stay on screen while page 1 loads.
                MovieList.clear();
                RMovies.removeAllViews();
                mAdapter.notifyDataSetChanged();
                loadingIndex = 0;
                pageNumber = 0;
                is_last_pg = false;
                LoadCastMovies(activity_casts.this);
            });

            // With 20 movies listed, a null placeholder is appended at index 20 and loadingIndex
            // becomes 20. The response or error listener later removes it.
            mAdapter.setLoadMoreListener(() -> {
                RelLoadingMore.setVisibility(View.VISIBLE);
                MovieList.add(null);
                // loadingIndex holds that placeholder's index. A value of 0 means no placeholder is
                // pending.
                loadingIndex = MovieList.size() - 1;
                mAdapter.notifyItemInserted(loadingIndex);
                // The Handler posts to this thread's looper, so LoadCastMovies runs on the UI
                // thread after the delay.
                new Handler().postDelayed(() -> {
                    try {
                        LoadCastMovies(activity_casts.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2000); // Waits 2 seconds before loading the next page
            });
        }
        RelBack.setOnClickListener((v) -> onBackPressed());
        // Hides the ad overlay only. The overlay view stays in place as the popup anchor.
        RelClosAdsBtn.setOnClickListener(v -> RelClosAds.setVisibility(View.GONE));
    }

}
