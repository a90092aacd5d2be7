/*
 * Builds a home screen of horizontal strips (genres, countries, cast, mazamin and several movie or
 * series rows), an ad banner, promo rows and shortcut buttons. onCreateView binds the views,
 * creates each empty section list with its adapter, wires every button to an activity or popup,
 * and only then calls loadHomeData. loadHomeData posts the AppConfig credentials to the vitrin
 * endpoint. On success it appends parsed rows to each list, fills the banner, stores links and
 * message settings in AppConfig and calls showPromoMessage. On network failure showDisconnectPopup
 * offers a retry. mazaminBtn fetches a second list once through loadGenres, caches it in genreJson
 * and shows it with showGenrePopup.
 */
package app.cinema;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;
import com.raldetia.aryamovies.Acts.activity_casts_list;
import com.raldetia.aryamovies.Acts.activity_collection_list;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.Acts.activity_get_free_acc;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_search_cast;
import com.raldetia.aryamovies.Acts.activity_tikets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.CircleCropTransform;

import app.adapters.CastHomeAdapter;
import app.adapters.CollectionHomeAdapter;
import app.adapters.FilmHomeAdapter;
import app.adapters.GenreAdapter2;
import app.adapters.GenreHomeAdapter;
import app.adapters.SearchHomeAdapter;

import app.models.Cast;
import app.models.CollectionItem;
import app.models.FilterItem;
import app.models.GenreItem;
import app.models.Movie;

public class HomeFragment extends Fragment {

    /**
     * Raw JSON array text of the mazamin popup list. It is empty until loadGenres succeeds, and
     * mazaminBtn uses it as a cache: only a click while it is still empty goes to the network.
     */
    String genreJson = "";
    /**
     * Link passed to AppUtils.openLink by telegramButton. onCreateView resets it to empty and each
     * successful home load overwrites it from telegram_channel, so a click before the first load
     * passes an empty string.
     */
    private String telegramChannel;

    /**
     * Banner container, shown or hidden from the state field of the first object in the ads array;
     * its image and text children are hidden one by one when their values are empty.
     */
    private RelativeLayout adsLayout;
    private ImageView adsImage;
    private TextView adsText;

    /**
     * Besides opening the filter screen, this view is the anchor for the message popup and the
     * disconnect popup in loadHomeData, and for the mazamin popup, so it must be bound before any
     * response can arrive.
     */
    private RelativeLayout filterButton;
    private RelativeLayout searchButton;
    private RelativeLayout searchCastButton;
    private RelativeLayout freeAccountButton;
    private RelativeLayout telegramButton;

    /**
     * Opens the ticket screen only when AppConfig.accountState is "T".
     */
    private RelativeLayout supportButton;

    /**
     * Backing list for the popup grid. showGenrePopup clears it and refills it from genreJson on
     * every call, and builds a new GenreAdapter2 over it each time.
     */
    private List<GenreItem> genrePopupList;
    private GenreAdapter2 genrePopupAdapter;

    /**
     * Promo message row and link row, toggled by showPromoMessage from values that loadHomeData
     * stores in AppConfig.
     */
    LinearLayout messageLayout;
    LinearLayout actionLayout;
    TextView messageText;
    TextView actionText;

//-------------- genre --------------
    private List<FilterItem> genreList;
    /**
     * Created in onCreateView over genreList; loadHomeData notifies it once, after the whole genre
     * array has been appended.
     */
    private GenreHomeAdapter genreAdapter;
//-------------- country --------------
    private List<FilterItem> countryList;
    /**
     * Same adapter class as genreAdapter, over a separate list whose items are tagged "country"
     * instead of "genre".
     */
    private GenreHomeAdapter countryAdapter;
//-------------- cast and ... --------------
    private List<Cast> castList;
    /**
     * Adapter for the cast strip; each item built by loadHomeData is tagged "cast" and carries the
     * server's action_user value.
     */
    private CastHomeAdapter castAdapter;
//-------------- mazamin --------------
    private List<GenreItem> mazaminList;
    /**
     * Adapter for the mazamin strip on the page itself, fed from the vitrin response. It is
     * separate from genrePopupList, which is fed from the mazamin endpoint.
     */
    private SearchHomeAdapter mazaminAdapter;
//-------------- New Movie And Serie Year ---------
    private String newMovieAndSerieYear;
    /**
     * Lower and upper bounds of the new-release year range, read from NewMovieAndSerieYearFrom and
     * NewMovieAndSerieYear. Both stay null until the first successful load; the two more buttons
     * send them as the year and yearto extras.
     */
    private String newMovieAndSerieYearFrom;

    /**
     * Labels above the new movie and new series strips, rewritten with the year range once it is
     * known.
     */
    private TextView newMovieMoreText;
    private TextView newSerieMoreText;
//-------------- updated serie --------------
    private RecyclerView updatedSerieRecycler;
    /**
     * Each movie-style list is created in onCreateView just before its FilmHomeAdapter, and
     * loadHomeData only ever appends to it.
     */
    private List<Movie> updatedSerieList;
    private FilmHomeAdapter updatedSerieAdapter;
//-------------- new movie --------------
    private RecyclerView newMovieRecycler;
    /**
     * Filled from NewMovie with type "movie".
     */
    private List<Movie> newMovieList;
    private FilmHomeAdapter newMovieAdapter;
//-------------- new serie --------------
    private RecyclerView newSerieRecycler;
    /**
     * Filled from NewSerie with type "serie".
     */
    private List<Movie> newSerieList;
    private FilmHomeAdapter newSerieAdapter;
//-------------- Nostalji --------------
    private RecyclerView nostalgyRecycler;
    /**
     * Filled from Nostalgy with an empty type string.
     */
    private List<Movie> nostalgyList;
    private FilmHomeAdapter nostalgyAdapter;
//-------------- vige --------------
    private RecyclerView vigeRecycler;
    /**
     * Filled from vige with an empty type string.
     */
    private List<Movie> vigeList;
    private FilmHomeAdapter vigeAdapter;
//-------------- Collection --------------
    private RecyclerView collectionRecycler;
    /**
     * Filled from Collection with only id, title and thumbnail per item.
     */
    private List<CollectionItem> collectionList;
    private CollectionHomeAdapter collectionAdapter;


    /**
     * Sends the mazamin request only when AppUtils.isVpnActive() returns false, with a progress
     * dialog showing while it runs. On a "T" state it caches the returned array text in genreJson
     * and opens the popup one second later. Otherwise it shows the server message. Both the
     * success path and the error listener dismiss the dialog.
     */
    private void loadGenres(final Context context) {
        if (AppUtils.isVpnActive()) {

        } else {
            // Cancelable, so the user can close it with back. No cancel listener is set, so the
            // request still runs and the later dismiss() calls act on a dialog that is already
            // gone.
            final ProgressDialog ringProgressDialog = new ProgressDialog(context);
            ringProgressDialog.setMessage("لطفا شکیبا باشید!");
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.show();
            try {
                // Endpoint path is appended to the shared base URL held by activity_main.
                String api_url = activity_main.userApiUrl + "mazamin";

                // The same queue instance serves loadHomeData, so both requests share one
                // dispatcher.
                RequestQueue queue = AppUtils.requestQueue(context);
                final StringRequest request = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String msg) {
                        try {
                            // re-read the response text as UTF-8
                            String strUTF8 = new String(msg.getBytes("ISO-8859-1"), "UTF-8");

                            // Volley decodes the body with the charset from the response headers,
                            // ISO-8859-1 when none is given, so encoding back to ISO-8859-1
                            // recovers the raw bytes before decoding them as UTF-8. The text must
                            // then be a JSON object, or the catch below logs the error and the
                            // dialog is still dismissed.
                            JSONObject object = new JSONObject(strUTF8);


                            // state_all must be present; "T" means success, and any other value
                            // takes the msg branch.
                            String state_all = object.getString("state_all");
                            String msgs = "";

                            if (state_all.equals("T")) {
                                // Stored as a string, not parsed, so showGenrePopup can parse it
                                // fresh on each opening and later clicks skip the network.
                                genreJson = object.getString("all");

                                // Both endpoints hand their whole response object to this call, so
                                // it sees every key of the reply.
                                CircleCropTransform.loadConfig(object);
                                //-------------------- Show popup --------------------
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Handler was created inside onResponse, which Volley
                                        // delivers on the main thread, so this runs on the main
                                        // thread about 1000 ms after the response.
                                        showGenrePopup();
                                    }
                                }, 1000);
                                //-------------------------------------------------
                            } else {
                                    // If the msg key is missing, getString throws, the catch logs
                                    // it and no popup appears.
                                    msgs = object.getString("msg");
                                // filterButton is used only as the anchor for the popup's window.
                                AppUtils.showMessagePopup(context, filterButton,msgs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after both a good and a bad response, because the try above
                        // catches every exception.
                        ringProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike loadHomeData, a network error here shows only a long toast and
                        // offers no retry.
                        Toast.makeText(requireContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                        ringProgressDialog.dismiss();
                    }
                }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls this when it builds the request body, so the AppConfig
                            // values sent are those current at send time. All seven fields are
                            // sent form-encoded in the POST body.
                            Map<String, String> postParameters = new HashMap<String, String>();
                            postParameters.put("user_name", AppConfig.userName);
                            postParameters.put("token", AppConfig.token);
                            postParameters.put("body", AppConfig.body);
                            postParameters.put("an", AppConfig.appName);
                            postParameters.put("langueg", AppConfig.language);
                            postParameters.put("u_s", AppConfig.userState);
                            postParameters.put("s_n", AppConfig.serialNumber);
                            return postParameters;
                        }
                    };
                // Every call goes through the app's one request queue.
                queue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a full-screen popup with a two-column grid of the entries in genreJson and a close
     * button. Does nothing while genreJson is null or empty.
     */
    private void showGenrePopup() {
        // Normalises null to empty so the next check only has to handle one case.
        if (genreJson == null) genreJson = "";
        if (genreJson != "") {
            // Clearing first keeps repeated openings from stacking a second copy of every entry.
            genrePopupList.clear();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View nPopupFrmParentView = inflater.inflate(R.layout.popup_show_genrelist, null);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT on both axes makes the popup cover the whole window; setFocusable(true)
            // lets it take key and back events.
            final PopupWindow popup = new PopupWindow(nPopupFrmParentView, width, height);
            popup.setFocusable(true);
            popup.update();
            Button PopupPlayList_BtnOk = (Button) nPopupFrmParentView.findViewById(R.id.PopupPlayList_BtnOk);
            TextView PopupPlayList_TxtGenre = (TextView) nPopupFrmParentView.findViewById(R.id.PopupPlayList_TxtGenre);
            RecyclerView PopupPlayList_Recycler = (RecyclerView) nPopupFrmParentView.findViewById(R.id.PopupPlayList_Recycler);

            PopupPlayList_TxtGenre.setText("مضامین");
            // Clears any child views from the freshly inflated recycler before the adapter is
            // attached.
            PopupPlayList_Recycler.removeAllViews();

            // Two columns per row, so for example five entries lay out as three rows, the last
            // holding one item.
            PopupPlayList_Recycler.setLayoutManager(new GridLayoutManager(requireContext(), 2));
            // The adapter wraps the same list object that the loop below appends to, so each
            // notifyDataSetChanged shows the rows added so far.
            genrePopupAdapter = new GenreAdapter2(genrePopupList, requireContext(), PopupPlayList_Recycler);
            PopupPlayList_Recycler.setAdapter(genrePopupAdapter);

            genrePopupAdapter.notifyDataSetChanged();

            try {
                // If genreJson is not a valid array, the outer catch logs it and the popup still
                // opens, empty.
                JSONArray array = new JSONArray(genreJson);
                int c = array.length();

                for (int i = 0; i < c; i++) {
                    JSONObject object = array.getJSONObject(i);

                    String title = "";
                    String id = "";

                    // An entry is added only after both id and title are read, so an entry missing
                    // either key is skipped rather than added with partial values.
                    try {
                        id = object.getString("id");
                        title = object.getString("title");

                        genrePopupList.add(new GenreItem(id, title));
                        genrePopupAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closing only hides the popup; genrePopupList keeps its rows until the next call
            // clears them.
            PopupPlayList_BtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            // Centred on the screen; filterButton only supplies the window token.
            popup.showAtLocation(filterButton, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Applies the promo settings that loadHomeData stored in AppConfig, so it must run after those
     * fields are set. A non-empty stateMessage shows the message row; a titleTdst longer than five
     * characters shows the link row.
     */
    private void showPromoMessage() {
        if (!AppConfig.stateMessage.equals("")) {
            messageLayout.setVisibility(View.VISIBLE);
            try {
                // The message is treated as HTML, and LinkMovementMethod makes its links tappable.
                // A rendering failure is logged and leaves the row visible.
                messageText.setText(Html.fromHtml(AppConfig.stateMessage));
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            messageLayout.setVisibility(View.GONE);
        }

        // The length must exceed 5: a five-character title such as "Watch" keeps the row hidden,
        // while six characters show it.
        if (AppConfig.titleTdst.length()>5){
            actionLayout.setVisibility(View.VISIBLE);
            actionText.setText(AppConfig.titleTdst);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tdstLink is read when the row is clicked, so a later load that changes it
                    // takes effect without rebinding.
                    AppUtils.openLink(requireContext(), AppConfig.tdstLink);
                }
            });
            actionLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });
        }else{
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the vitrin endpoint only when AppUtils.isVpnActive() returns false, and fills the
     * whole page from one JSON reply. Sections are parsed in a fixed order inside one try block,
     * so an exception part-way leaves earlier sections filled and later ones untouched. A network
     * error opens showDisconnectPopup.
     */
    private void loadHomeData(final Context context) {
        if (AppUtils.isVpnActive()) {

        }else {
            try {
                // Same base URL and parameter set as loadGenres, with a different endpoint path.
                String api_url = activity_main.userApiUrl + "vitrin";

                RequestQueue queue = AppUtils.requestQueue(context);
                final StringRequest request = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String msg) {
                        try {
                            // re-read the response text as UTF-8
                            String strUTF8 = new String(msg.getBytes("ISO-8859-1"), "UTF-8");

                            // See the charset note in loadGenres; the same re-decoding applies
                            // here.
                            JSONObject object = new JSONObject(strUTF8);

                            String state_all = object.getString("state_all");
                            String msgs = "";

                            // Every key read below must be present, because JSONObject.getString
                            // throws on a missing key and the catch then skips the rest of the
                            // page.
                            if (state_all.equals("T")) {
                                //-------------- genre ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                String country = object.getString("country");
                                String genre = object.getString("genre");
                                String ads = object.getString("ads");
                                String casts = object.getString("casts");
                                String socialIds = object.getString("sosial_ids");
                                String home_msg = object.getString("home_msg");
                                String updatedSerie = object.getString("updated_serie");
                                String newMovie = object.getString("NewMovie");
                                String newSerie = object.getString("NewSerie");
                                String nostalgy = object.getString("Nostalgy");
                                String vige = object.getString("vige");
                                String collection = object.getString("Collection");
                                String mazamin = object.getString("mazamin");
                                // Stored before any section is parsed, so the more buttons have
                                // the year range even if a later section fails.
                                newMovieAndSerieYear = object.getString("NewMovieAndSerieYear");
                                newMovieAndSerieYearFrom = object.getString("NewMovieAndSerieYearFrom");
                                // Overwrites the empty value set in onCreateView.
                                telegramChannel = object.getString("telegram_channel");
                                String VoiteGiry = object.getString("VoiteGiry");

                                CircleCropTransform.loadConfig(object);

                                //-------------------------------------------------------
                                JSONArray arrayads = new JSONArray(ads);
                                // Only the first object of the ads array is used; an empty array
                                // throws here and skips every section after it.
                                JSONObject objectads = arrayads.getJSONObject(0);
                                String state = objectads.getString("state");
                                String pic_url = objectads.getString("pic_url");
                                String link_url = objectads.getString("link_url");
                                String text = objectads.getString("text");
                                // Any state other than "T" hides the whole banner regardless of
                                // picture or text.
                                if (state.equals("T")) {
                                    if (pic_url.equals("")) {
                                        adsImage.setVisibility(View.GONE);
                                    } else {
                                        // Picasso shows the placeholder drawable until the image
                                        // arrives.
                                        Picasso.with(context).load(pic_url).placeholder(R.drawable.placeholder).into(adsImage);
                                    }
                                    if (text.equals("")) {
                                        adsText.setVisibility(View.GONE);
                                    } else {
                                        adsText.setText(text);
                                    }
                                    // With an empty link no click listener is set, so tapping the
                                    // banner does nothing.
                                    if (!link_url.equals("")) adsLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // link_url is a local captured by the listener, so
                                            // each banner click opens the link from this response.
                                            AppUtils.openLink(context, link_url);
                                        }
                                    });
                                    // Shown only after its children are set, so an empty picture
                                    // or text is already hidden when the banner appears.
                                    adsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    adsLayout.setVisibility(View.GONE);
                                }
                                // Each genre object needs genre_id and name; items are tagged
                                // "genre" for GenreHomeAdapter.
                                JSONArray array = new JSONArray(genre);
                                int c = array.length();
                                // An empty array skips the loop and the notify call.
                                if (c > 0) {
                                    String genre_id = "";
                                    String name = "";

                                    for (int i = 0; i < c; i++) {
                                        try {
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            genre_id = jsonObject.getString("genre_id");
                                            name = jsonObject.getString("name");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // an entry that fails to parse is still added with the last values read
                                        genreList.add(new FilterItem(genre_id, name, "genre"));
                                    }
                                    // One notify after the loop, not one per item as in the movie
                                    // sections.
                                    genreAdapter.notifyDataSetChanged();
                                }

                                // Country objects need country_id and name.
                                JSONArray array2 = new JSONArray(country);
                                int c2 = array2.length();
                                if (c2 > 0) {
                                    String country_id = "";
                                    String name = "";

                                    for (int i = 0; i < c2; i++) {
                                        try {
                                            JSONObject jsonObject = array2.getJSONObject(i);
                                            country_id = jsonObject.getString("country_id");
                                            name = jsonObject.getString("name");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Same carry-over as the genre loop: a bad entry reuses
                                        // the previous id and name, or empty strings when the
                                        // first entry is bad.
                                        countryList.add(new FilterItem(country_id, name, "country"));
                                    }
                                    countryAdapter.notifyDataSetChanged();
                                }

                                // Mazamin strip entries need id and title, the same shape as the
                                // popup list.
                                JSONArray array3 = new JSONArray(mazamin);
                                int c3 = array3.length();
                                if (c3 > 0) {
                                    String id = "";
                                    String title = "";

                                    for (int i = 0; i < c3; i++) {
                                        try {
                                            JSONObject jsonObject3 = array3.getJSONObject(i);
                                            id = jsonObject3.getString("id");
                                            title = jsonObject3.getString("title");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Added outside the try, so a bad entry repeats the
                                        // previous values as in the loops above.
                                        mazaminList.add(new GenreItem(id, title));
                                    }
                                    mazaminAdapter.notifyDataSetChanged();
                                }

                                // Each cast object needs id, name, pic_url and action_user.
                                JSONArray array4 = new JSONArray(casts);
                                int c4 = array4.length();
                                if (c4 > 0) {
                                    String id = "";
                                    String name = "";
                                    String pic_url4 = "";
                                    String action_user = "";

                                    for (int i = 0; i < c4; i++) {
                                        try {
                                            JSONObject jsonObject4 = array4.getJSONObject(i);
                                            id = jsonObject4.getString("id");
                                            name = jsonObject4.getString("name");
                                            pic_url4 = jsonObject4.getString("pic_url");
                                            action_user = jsonObject4.getString("action_user");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A failed entry repeats all four values of the previous
                                        // one.
                                        castList.add(new Cast(id, name, pic_url4, "cast",action_user));
                                    }
                                    castAdapter.notifyDataSetChanged();
                                }

                                // Only the first object is read; an empty array throws and stops
                                // the rest of the page.
                                JSONArray array_Social = new JSONArray(socialIds);
                                JSONObject object_Social = array_Social.getJSONObject(0);
                                // Stored in shared AppConfig fields, so other screens reading them
                                // see the values from the latest load.
                                AppConfig.telegramLink = object_Social.getString("tlg_id");
                                AppConfig.instagramLink = object_Social.getString("insta_id");
                                AppConfig.shareText = object_Social.getString("share_link");

                                // Called after the three AppConfig fields are set, so the social
                                // buttons are bound with the new values.
                                activity_main.bindSocialButtons(context);


                                //--------- txt Message HomeMessage ----------
                                JSONArray arrayMessage = new JSONArray(home_msg);
                                // The first home_msg object supplies the link, the link title and
                                // the message text that showPromoMessage reads.
                                JSONObject objectMessage = arrayMessage.getJSONObject(0);
                                AppConfig.tdstLink = objectMessage.getString("tdst");
                                AppConfig.titleTdst = objectMessage.getString("TitleTdst");
                                AppConfig.stateMessage = objectMessage.getString("MsgStateble");
                                //--------------------------------------------------------------
                                showPromoMessage();

                                // VoiteGiry controls the free account button: "T" shows it, and
                                // any other value, including a null normalised to empty, hides it.
                                if (VoiteGiry == null) VoiteGiry = "";

                                if (VoiteGiry.equals("T")) {
                                    freeAccountButton.setVisibility(View.VISIBLE);
                                }else {
                                    freeAccountButton.setVisibility(View.GONE);
                                }

                                //--------------------------------------------------------------
                                JSONArray array0 = new JSONArray(updatedSerie);
                                // Unlike the filter loops, these variables are reset on each pass
                                // and the add sits inside the try, so an entry missing any of the
                                // five keys is dropped rather than duplicated.
                                int c0 = array0.length();
                                if (c0 > 0) {
                                    for (int i = 0; i < c0; i++) {
                                        String videos_id = "";
                                        String title0 = "";
                                        String thumbnail_url0 = "";
                                        String year0 = "";
                                        String imdb0 = "";

                                        try {
                                            JSONObject jsonObject0 = array0.getJSONObject(i);
                                            videos_id = jsonObject0.getString("videos_id");
                                            title0 = jsonObject0.getString("title");
                                            thumbnail_url0 = jsonObject0.getString("thumbnail_url");
                                            year0 = jsonObject0.getString("year");
                                            imdb0 = jsonObject0.getString("imdb");


                                            // Marked "serie"; the empty arguments are left blank
                                            // for this strip.
                                            updatedSerieList.add(new Movie(videos_id, title0, "", "", thumbnail_url0, "", "serie", year0, imdb0));
                                            // Notified once per added row, so the strip refreshes
                                            // item by item.
                                            updatedSerieAdapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                //--------------------------------------------
                                JSONArray array1 = new JSONArray(newMovie);
                                // Same per-entry rules as updated_serie, with type "movie".
                                int c1 = array1.length();
                                if (c1 > 0) {
                                    for (int i = 0; i < c1; i++) {
                                        String videos_id = "";
                                        String title1 = "";
                                        String thumbnail_url1 = "";
                                        String year1 = "";
                                        String imdb1 = "";

                                        try {
                                            JSONObject jsonObject1 = array1.getJSONObject(i);
                                            videos_id = jsonObject1.getString("videos_id");
                                            title1 = jsonObject1.getString("title");
                                            thumbnail_url1 = jsonObject1.getString("thumbnail_url");
                                            year1 = jsonObject1.getString("year");
                                            imdb1 = jsonObject1.getString("imdb");

                                            //--------------------------------------------------
                                            newMovieList.add(new Movie(videos_id, title1, "", "", thumbnail_url1, "", "movie", year1, imdb1));
                                            // One notify per row, as in the other movie strips.
                                            newMovieAdapter.notifyDataSetChanged();
                                            //--------------------------------------------------

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                //--------------------------------------------
                                if (newMovieAndSerieYear != null){
                                    //-------------------------------------
                                    String movieTitle = context.getResources().getString(R.string.Txt14) + " " + newMovieAndSerieYearFrom + " و " + newMovieAndSerieYear;
                                    // With NewMovieAndSerieYearFrom "2020" and
                                    // NewMovieAndSerieYear "2023", the label is the Txt13 string,
                                    // a space, 2020, the fixed joining word, then 2023; the movie
                                    // label uses Txt14 the same way.
                                    String serieTitle = context.getResources().getString(R.string.Txt13) + " " + newMovieAndSerieYearFrom + " و " + newMovieAndSerieYear;
                                    newMovieMoreText.setText(movieTitle);
                                    newSerieMoreText.setText(serieTitle);
                                }
                                //-------------------------------------
                                JSONArray arrayVige = new JSONArray(vige);
                                // Parsed with the same per-entry rules, with an empty type string.
                                int cVige = arrayVige.length();
                                if (cVige > 0) {
                                    for (int i = 0; i < cVige; i++) {
                                        String videos_id = "";
                                        String title1 = "";
                                        String thumbnail_url0 = "";
                                        String year0 = "";
                                        String imdb0 = "";

                                        try {
                                            JSONObject jsonObjectVige = arrayVige.getJSONObject(i);
                                            videos_id = jsonObjectVige.getString("videos_id");
                                            title1 = jsonObjectVige.getString("title");
                                            thumbnail_url0 = jsonObjectVige.getString("thumbnail_url");
                                            year0 = jsonObjectVige.getString("year");
                                            imdb0 = jsonObjectVige.getString("imdb");


                                            // Rows are appended, so a second successful load adds
                                            // them after the first set.
                                            vigeList.add(new Movie(videos_id, title1, "", "", thumbnail_url0, "", "", year0, imdb0));
                                            vigeAdapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                //--------------------------------------------
                                JSONArray arraynostalgy = new JSONArray(nostalgy);
                                // Same shape and rules as vige.
                                int cNostalgy = arraynostalgy.length();
                                if (cNostalgy > 0) {
                                    for (int i = 0; i < cNostalgy; i++) {
                                        String videos_id = "";
                                        String title1 = "";
                                        String thumbnail_url0 = "";
                                        String year0 = "";
                                        String imdb0 = "";

                                        try {
                                            JSONObject jsonObjectnostalgy = arraynostalgy.getJSONObject(i);
                                            videos_id = jsonObjectnostalgy.getString("videos_id");
                                            title1 = jsonObjectnostalgy.getString("title");
                                            thumbnail_url0 = jsonObjectnostalgy.getString("thumbnail_url");
                                            year0 = jsonObjectnostalgy.getString("year");
                                            imdb0 = jsonObjectnostalgy.getString("imdb");


                                            nostalgyList.add(new Movie(videos_id, title1, "", "", thumbnail_url0, "", "", year0, imdb0));
                                            nostalgyAdapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                //--------------------------------------------
                                JSONArray arraycollection = new JSONArray(collection);
                                // Collection objects need only id, title and thumbnail_url; a bad
                                // entry is skipped.
                                int cCollection = arraycollection.length();
                                if (cCollection > 0) {
                                    for (int i = 0; i < cCollection; i++) {
                                        String id = "";
                                        String title = "";
                                        String thumbnail_url = "";

                                        try {
                                            JSONObject jsonObjectCollection = arraycollection.getJSONObject(i);
                                            id = jsonObjectCollection.getString("id");
                                            title = jsonObjectCollection.getString("title");
                                            thumbnail_url = jsonObjectCollection.getString("thumbnail_url");

                                            // Each row notifies CollectionHomeAdapter as it is
                                            // added.
                                            collectionList.add(new CollectionItem(id, title, thumbnail_url));
                                            collectionAdapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                //--------------------------------------------
                                JSONArray arrayNewSerie = new JSONArray(newSerie);
                                // Parsed last, so any exception in an earlier section leaves this
                                // strip empty.
                                int cNewSerie = arrayNewSerie.length();
                                if (cNewSerie > 0) {
                                    for (int i = 0; i < cNewSerie; i++) {
                                        String videos_id = "";
                                        String title1 = "";
                                        String thumbnail_url1 = "";
                                        String year1 = "";
                                        String imdb1 = "";

                                        try {
                                            JSONObject jsonObject2 = arrayNewSerie.getJSONObject(i);
                                            videos_id = jsonObject2.getString("videos_id");
                                            title1 = jsonObject2.getString("title");

                                            thumbnail_url1 = jsonObject2.getString("thumbnail_url");
                                            year1 = jsonObject2.getString("year");
                                            imdb1 = jsonObject2.getString("imdb");

                                            //--------------------------------------------------
                                            newSerieList.add(new Movie(videos_id, title1, "", "", thumbnail_url1, "", "serie", year1, imdb1));
                                            // Marked "serie", like the updated series strip.
                                            newSerieAdapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                    // A non-"T" state shows the server message anchored on
                                    // filterButton; a missing msg key is only logged.
                                    msgs = object.getString("msg");
                                AppUtils.showMessagePopup(context, filterButton,msgs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the Volley error under a fixed tag before the popup opens.
                        Log.d("kfdjfkls",""+error);
                        // The popup lets the user retry this same method.
                        showDisconnectPopup(context,filterButton);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Same seven fields as in loadGenres, read when Volley builds the body.
                        Map<String, String> postParameters = new HashMap<String, String>();
                        postParameters.put("user_name", AppConfig.userName);
                        postParameters.put("token", AppConfig.token);
                        postParameters.put("body", AppConfig.body);
                        postParameters.put("an", AppConfig.appName);
                        postParameters.put("langueg", AppConfig.language);
                        postParameters.put("u_s", AppConfig.userState);
                        postParameters.put("s_n", AppConfig.serialNumber);
                        return postParameters;
                    }
                };
                // Queued before the cache flag and retry policy below are set; Volley dispatches
                // on its own threads.
                queue.add(request);
                // This response is not stored in or served from Volley's cache.
                request.setShouldCache(false);
                // 35000 ms first timeout with one retry; DefaultRetryPolicy adds timeout times
                // multiplier on each retry, so the second attempt waits 35000 + 35000 = 70000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(35000, 1, 1.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a full-screen popup with retry and cancel buttons over the given anchor view. Any
     * inflation or display failure is logged and no popup appears.
     */
    private void showDisconnectPopup(final Context context,final View view) {
        try {
            LayoutInflater inflaterUser = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View nPopupShowContactView = inflaterUser.inflate(R.layout.popup_show_disconnect, null);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full-window and focusable, like the mazamin popup, so it takes back and key events.
            final PopupWindow popup = new PopupWindow(nPopupShowContactView, width, height);
            popup.setFocusable(true);
            popup.update();

            Button okBtn = (Button) nPopupShowContactView.findViewById(R.id.PopupShowDisConnect_BtnOk);
            Button noBtn = (Button) nPopupShowContactView.findViewById(R.id.PopupShowDisConnect_BtnNo);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry sends a fresh request. The section lists are
                    // only appended to and never cleared, so each successful load adds its rows
                    // after the existing ones.
                    loadHomeData(requireContext());
                    popup.dismiss();
                }
            });

            // Cancel only closes the popup; the page stays as it was and no retry is made.
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });

            // The view argument supplies only the window token; the popup is centred.
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the home layout, binds every view, creates the section lists and their adapters,
     * wires the click handlers, and finally starts loadHomeData. The lists must exist and the
     * adapters must be attached before that call, because its response appends to those lists and
     * notifies those adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fr_vitrin, container, false);

        // Tapping the toolbar icon opens the right drawer through activity_main.
        RelativeLayout relToolbar = (RelativeLayout) root.findViewById(R.id.RelIcMenu_ToolBar_Frg3);
        adsImage = (ImageView) root.findViewById(R.id.Img_AdsFrg3);
        adsText = (TextView) root.findViewById(R.id.Txt_AdsFrg3);
        adsLayout = (RelativeLayout) root.findViewById(R.id.RelMain_AdsFrg3);
        TextView castMoreBtn = (TextView) root.findViewById(R.id.RelBtnMoreCasts_Frg3);
        filterButton = (RelativeLayout) root.findViewById(R.id.RelFilter_Frg3);
        supportButton = (RelativeLayout) root.findViewById(R.id.RelSupport_Frg3);
        searchButton = (RelativeLayout) root.findViewById(R.id.RelSearch_Frg3);
        searchCastButton = (RelativeLayout) root.findViewById(R.id.RelSearchCast_Frg3);
        freeAccountButton = (RelativeLayout) root.findViewById(R.id.RelGetFreeAcc_Frg3);
        telegramButton = (RelativeLayout) root.findViewById(R.id.RelTlgChannel_Frg3);

        relToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_main.openRightDrawer();
            }
        });
        AppUtils.setFocusColor(requireContext(),relToolbar,0);

        // Cleared each time the view is built, so the channel link comes only from the load
        // started below.
        telegramChannel = "";

        // These four lists are created before their adapters below, which hold these same list
        // objects.
        genreList = new ArrayList<FilterItem>();
        countryList = new ArrayList<FilterItem>();
        castList = new ArrayList<Cast>();
        mazaminList = new ArrayList<GenreItem>();
        // Created here once per view; showGenrePopup clears and refills it.
        genrePopupList = new ArrayList<GenreItem>();

//--------------- Searhqueri -------------------------------------------------------
        RelativeLayout searchBtn3 = (RelativeLayout) root.findViewById(R.id.RelSearch_Fr3);

        // Message and link rows start in the layout's default state until showPromoMessage runs
        // after a load.
        messageLayout = (LinearLayout) root.findViewById(R.id.LinMsg_Frg3);
        actionLayout = (LinearLayout) root.findViewById(R.id.LinBtn_Frg3);
        messageText = (TextView) root.findViewById(R.id.TxtMsg_Frg3);
        actionText = (TextView) root.findViewById(R.id.TxtLinBtn_Frg3);

        //-------------- Genre -----------------------------
        final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.RecyclerGenre_Frg3);
        // -------------- country ---------------------------
        final RecyclerView recyclerViewCountry = (RecyclerView) root.findViewById(R.id.RecyclerCountry_Frg3);
        //--------------- cast and...-------------------------
        final RecyclerView castRecycler = (RecyclerView) root.findViewById(R.id.RecyclerCast_Frg3);
        //--------------- mazamin-------------------------
        final RecyclerView mazaminRecycler = (RecyclerView) root.findViewById(R.id.Recycler_Mazamin_Frg3);
        //--------------- updated serie -------------------------
        updatedSerieRecycler = (RecyclerView) root.findViewById(R.id.Recycler_UpdatedSerie_Frg3);
        //--------------- new movie -------------------------
        newMovieRecycler = (RecyclerView) root.findViewById(R.id.Recycler_NewMovie_Frg3);
        //--------------- new serie -------------------------
        newSerieRecycler = (RecyclerView) root.findViewById(R.id.Recycler_NewSerie_Frg3);
        //--------------- nostalgy -------------------------
        nostalgyRecycler = (RecyclerView) root.findViewById(R.id.Recycler_Nostalgy_Frg3);
        //--------------- vige -------------------------
        vigeRecycler = (RecyclerView) root.findViewById(R.id.Recycler_Vige_Frg3);
        //--------------- Collection -------------------------
        collectionRecycler = (RecyclerView) root.findViewById(R.id.Recycler_Collection_Frg3);
        //----------------------------------------------------
        TextView moreMovieBtn = (TextView) root.findViewById(R.id.RelBtnMoreNewMovie_Frg3);
        // More buttons for each strip; each opens a list screen with its own extras.
        TextView moreSerieBtn = (TextView) root.findViewById(R.id.RelBtnMoreNewSerie_Frg3);
        TextView moreNostalgyBtn = (TextView) root.findViewById(R.id.RelBtnMoreNostalgy_Frg3);
        TextView moreCollectionBtn = (TextView) root.findViewById(R.id.RelBtnMoreCollection_Frg3);
        TextView updatedSerieBtn = (TextView) root.findViewById(R.id.RelBtnMoreUpdatedSerie_Frg3);
        TextView mazaminBtn = (TextView) root.findViewById(R.id.RelBtnMoreMazamin_Frg3);
        TextView vigeBtn = (TextView) root.findViewById(R.id.RelBtnMoreVige_Frg3);

        // These labels are overwritten with the year range once loadHomeData has it.
        newMovieMoreText = (TextView) root.findViewById(R.id.TxtBtnMoreNewMovie_Frg3);
        newSerieMoreText = (TextView) root.findViewById(R.id.TxtBtnMoreNewSerie_Frg3);

        //----------------------------------------------------

        searchBtn3.setOnClickListener(new View.OnClickListener() {
            // Opens the filter screen in search mode with a fixed toolbar title; searchButton
            // below does the same.
            @Override
            public void onClick(View v) {
                Intent theIntent = new Intent(requireContext(), activity_filters.class);
                theIntent.putExtra("RefrensFor", "SearchFilm");
                theIntent.putExtra("toolbar_title", "جستجوی فیلم و سریال");
                startActivity(theIntent);
            }
        });
        AppUtils.setFocusColor(requireContext(),searchBtn3, 0);
        //----------------------------------------------------
        moreMovieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load both fields are null, so they are normalised to
                // empty and the click does nothing until a year arrives.
                if (newMovieAndSerieYear == null) newMovieAndSerieYear = "";
                if (newMovieAndSerieYearFrom == null) newMovieAndSerieYearFrom = "";
                // Only the upper year is checked; an empty lower year is still sent as "year".
                if (!newMovieAndSerieYear.equals("")) {
                    //-------------------------------------------------------------------
                    String title = getResources().getString(R.string.Txt14) + " " + newMovieAndSerieYearFrom + " و " + newMovieAndSerieYear;
                    //-------------------------------------------------------------------
                    Intent intent = new Intent(requireContext(), activity_filters.class);
                    intent.putExtra("toolbar_title", title);
                    intent.putExtra("type", "movie");
                    // The extras carry the range as year (lower) and yearto (upper).
                    intent.putExtra("year", newMovieAndSerieYearFrom);
                    intent.putExtra("yearto", newMovieAndSerieYear);
                    // Both the movie and series buttons send the same sort key.
                    intent.putExtra("sort", "NewMovie");
                    startActivity(intent);
                }
            }
        });
        AppUtils.setFocusColor(requireContext(),moreMovieBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        moreSerieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same null guard as the movie button, since both read the shared fields.
                if (newMovieAndSerieYear == null) newMovieAndSerieYear = "";
                if (newMovieAndSerieYearFrom == null) newMovieAndSerieYearFrom = "";
                if (!newMovieAndSerieYear.equals("")) {
                    //-------------------------------------------------------------------
                    String title = getResources().getString(R.string.Txt13) + " " + newMovieAndSerieYearFrom + " و " + newMovieAndSerieYear;
                    //-------------------------------------------------------------------
                    Intent intent = new Intent(requireContext(), activity_filters.class);
                    intent.putExtra("toolbar_title", title);
                    // Differs from the movie button only in the type extra and the title string.
                    intent.putExtra("type", "serie");
                    intent.putExtra("year", newMovieAndSerieYearFrom);
                    intent.putExtra("yearto", newMovieAndSerieYear);
                    intent.putExtra("sort", "NewMovie");
                    startActivity(intent);
                }
            }
        });
        AppUtils.setFocusColor(requireContext(),moreSerieBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        updatedSerieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------------------------------------------------------------------
                Intent intent = new Intent(requireContext(), activity_filters.class);
                // Fixed title and type with sort LastUpdatedSerie; no year range is sent.
                String title = requireContext().getResources().getString(R.string.Txt8);
                intent.putExtra("toolbar_title", title);
                intent.putExtra("type", "serie");
                intent.putExtra("sort", "LastUpdatedSerie");
                startActivity(intent);
            }
        });
        AppUtils.setFocusColor(requireContext(),updatedSerieBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        moreNostalgyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------------------------------------------------------------------
                String title = requireContext().getResources().getString(R.string.Txt35);
                //-------------------------------------------------------------------
                Intent intent = new Intent(requireContext(), activity_filters.class);
                intent.putExtra("toolbar_title", title);
                // Sends a fixed genre id rather than a type, with the NewMovie sort.
                intent.putExtra("genre", "881");
                intent.putExtra("sort", "NewMovie");
                startActivity(intent);
            }
        });
        AppUtils.setFocusColor(requireContext(),moreNostalgyBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        vigeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------------------------------------------------------------------
                String title = requireContext().getResources().getString(R.string.Txt360);
                //-------------------------------------------------------------------
                Intent intent = new Intent(requireContext(), activity_filters.class);
                intent.putExtra("toolbar_title", title);
                // Same pattern as moreNostalgyBtn, with its own fixed genre id and title.
                intent.putExtra("genre", "851");
                intent.putExtra("sort", "NewMovie");
                startActivity(intent);
            }
        });
        AppUtils.setFocusColor(requireContext(),vigeBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        moreCollectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the collection list with no extras.
                Intent intent = new Intent(requireContext(), activity_collection_list.class);
                startActivity(intent);
            }
        });
        AppUtils.setFocusColor(requireContext(),moreCollectionBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        mazaminBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While nothing is cached the list is fetched; once genreJson holds text, the
                // popup opens straight from it without a request.
                if (genreJson == null) genreJson = "";
                if (genreJson == "") {
                    loadGenres(requireContext());
                } else if (genreJson != "") {
                    showGenrePopup();
                }
            }
        });
        AppUtils.setFocusColor(requireContext(),mazaminBtn,getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        // The third argument reverses the layout, so the first item sits at the far end of the
        // strip and items run from the right.
        recyclerView.setAdapter(genreAdapter = new GenreHomeAdapter(genreList, requireContext(), recyclerView));

        recyclerViewCountry.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        // The country strip reuses GenreHomeAdapter over its own list.
        recyclerViewCountry.setAdapter(countryAdapter = new GenreHomeAdapter(countryList, requireContext(), recyclerViewCountry));

        castRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        // Cast strip, also laid out in reverse.
        castRecycler.setAdapter(castAdapter = new CastHomeAdapter(castList, requireContext(), castRecycler));

        mazaminRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        // The mazamin strip shows the list filled from the vitrin response, not the popup list.
        mazaminRecycler.setAdapter(mazaminAdapter = new SearchHomeAdapter(mazaminList, requireContext(), mazaminRecycler));

        castMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent theIntent = new Intent(requireContext(), activity_casts_list.class);
                // Opens the cast list with a fixed title and Cast_type "cast", matching the tag
                // given to home cast items.
                theIntent.putExtra("title", "لیست بازیگران و هنرپیشگان");
                theIntent.putExtra("Cast_type", "cast");
                startActivity(theIntent);
            }
        });
        AppUtils.setFocusColor(requireContext(),castMoreBtn, getResources().getColor(R.color.BgAct));
        //----------------------------------------------------
        updatedSerieList = new ArrayList<Movie>();
        updatedSerieRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true));
        // FilmHomeAdapter takes no recycler reference, unlike the genre and cast adapters.
        updatedSerieRecycler.setAdapter(updatedSerieAdapter = new FilmHomeAdapter(updatedSerieList, requireContext()));
        //----------------------------------------------------
        newMovieList = new ArrayList<Movie>();
        newMovieRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true));
        newMovieRecycler.setAdapter(newMovieAdapter = new FilmHomeAdapter(newMovieList, requireContext()));
        //----------------------------------------------------
        newSerieList = new ArrayList<Movie>();
        newSerieRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true));
        newSerieRecycler.setAdapter(newSerieAdapter = new FilmHomeAdapter(newSerieList, requireContext()));
        //----------------------------------------------------
        nostalgyList = new ArrayList<Movie>();
        nostalgyRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true));
        nostalgyRecycler.setAdapter(nostalgyAdapter = new FilmHomeAdapter(nostalgyList, requireContext()));
        //----------------------------------------------------
        vigeList = new ArrayList<Movie>();
        vigeRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true));
        vigeRecycler.setAdapter(vigeAdapter = new FilmHomeAdapter(vigeList, requireContext()));
        //----------------------------------------------------
        collectionList = new ArrayList<CollectionItem>();
        collectionRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true));
        // Collection strip, reversed like all the others.
        collectionRecycler.setAdapter(collectionAdapter = new CollectionHomeAdapter(collectionList, requireContext()));

        //----------------------------------------------------
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter screen with no extras.
                Intent intent = new Intent(requireContext(), activity_filters.class);
                startActivity(intent);
            }
        });
        AppUtils.setFocusDrawable(requireContext(),filterButton, requireContext().getResources().getDrawable(R.drawable.radius_btn_vitrin));
        //----------------------------------------------------
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identical intent to searchBtn3.
                Intent theIntent = new Intent(requireContext(), activity_filters.class);
                theIntent.putExtra("RefrensFor", "SearchFilm");
                theIntent.putExtra("toolbar_title", "جستجوی فیلم و سریال");
                startActivity(theIntent);
            }
        });
        AppUtils.setFocusDrawable(requireContext(),searchButton, requireContext().getResources().getDrawable(R.drawable.radius_btn_vitrin));
        //----------------------------------------------------
        searchCastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), activity_search_cast.class);
                startActivity(intent);
            }
        });
        AppUtils.setFocusDrawable(requireContext(),searchCastButton, requireContext().getResources().getDrawable(R.drawable.radius_btn_vitrin));
        //----------------------------------------------------
        freeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null account state is written back into AppConfig as "F", so any value other
                // than "T" leads to the buy popup.
                if (AppConfig.accountState == null) AppConfig.accountState = "F";
                if (AppConfig.accountState.equals("T")) {
                    Intent theIntent = new Intent(requireContext(), activity_get_free_acc.class);
                    startActivity(theIntent);
                } else {
                    // Shows the buy popup with the "voite_acc" key, anchored on mazaminRecycler.
                    AppUtils.showBuyAccountPopup(requireContext(),mazaminRecycler,"voite_acc");
                }
            }
        });
        AppUtils.setFocusDrawable(requireContext(),freeAccountButton, requireContext().getResources().getDrawable(R.drawable.radius_btn_vitrin));
        //----------------------------------------------------
        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes telegramChannel as read at click time, so it is empty until a load
                // succeeds.
                AppUtils.openLink(requireContext(), telegramChannel);
            }
        });
        AppUtils.setFocusDrawable(requireContext(),telegramButton, requireContext().getResources().getDrawable(R.drawable.radius_btn_vitrin));
        //----------------------------------------------------
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null account state the click does nothing, unlike freeAccountButton,
                // which treats null as "F".
                if (AppConfig.accountState != null) {
                    if (AppConfig.accountState.equals("T")) {
                        Intent intent = new Intent(requireContext(), activity_tikets.class);
                        startActivity(intent);
                    } else {
                        // Shows the buy popup with the "tiket" key, anchored on castRecycler.
                        AppUtils.showBuyAccountPopup(requireContext(),castRecycler,"tiket");
                    }
                }
            }
        });
        AppUtils.setFocusDrawable(requireContext(),supportButton, requireContext().getResources().getDrawable(R.drawable.radius_btn_vitrin));
        //----------------------------------------------------
        loadHomeData(requireContext());

        // loadHomeData has only queued the request by this point; its response arrives later on
        // the main thread and fills the lists the attached adapters already watch.
        return root;
    }
}
