/*
 * Shows the detail screen for the video whose id arrives in the "videoid" intent extra. onCreate
 * binds the views, wires every click handler and calls loadDetails. loadDetails posts to the
 * details endpoint and fills the title, poster, description, subtitle box, trailer button, cast,
 * related and collection lists from the JSON reply. Comments arrive as one JSON string kept in
 * commentsJson, and ShowMoreComments pages them into the comment list four at a time, using
 * commentOffset as its cursor. Favourite toggling and comment posting each send their own Volley
 * POST and update favState, the star icon or the comment list from the reply. The play button only
 * opens the links screen once loadDetails has stored a download link, and a swipe refresh clears
 * the lists, the offset and the link fields before loading again.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.R;

import app.cinema.FavoritesFragment;

import app.adapters.CastHomeAdapter;
import app.adapters.CommentAdapter;
import app.adapters.FilmHomeAdapter;
import app.adapters.PlaylistAdapter;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;
import app.core.PersianDigits;

import com.squareup.picasso.Picasso;

import app.transforms.ImageResizeTransform;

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

import app.models.Cast;
import app.models.Comment;
import app.models.DownloadLink;
import app.models.Movie;

/**
 * The Volley listeners below write straight into these fields and views, so onCreate must bind the
 * views and create the lists and adapters before loadDetails or any click handler can run.
 */
public class activity_detials_video extends BaseStateActivity {

    /**
     * loadDetails fills these from the details reply. titleText and toolbarTitleText are first set
     * from the "title" extra in onCreate, so they show something before the reply arrives.
     */
    TextView titleText, timeText, toolbarTitleText,imdbText,genreText,countryText,yearText,descriptionText,viewText;
    RecyclerView relatedRecycler, collectionRecycler , commentsRecycler;
    private RecyclerView castsRecycler;
    private FilmHomeAdapter relatedAdapter, collectionAdapter;
    private CommentAdapter commentAdapter;
    private CastHomeAdapter castAdapter;
    /**
     * These lists are created in onCreate and handed to the adapters there. Afterwards the code
     * only clears them or appends to them, then calls notifyDataSetChanged, and never assigns a
     * new list to the field.
     */
    private List<Movie> relatedMovies,collectionMovies;
    private List<Comment> comments;
    private List<Cast> casts;
    ImageView posterImage,posterImage2;
    RelativeLayout playLayout,favLayout;
    private RelativeLayout trailerLayout,learnSubtitleLayout,castsLayout;
    ProgressBar progressBar;
    LinearLayout collectionLayout;
    private LinearLayout subtitleBoxLayout,serieStateLayout;
    private TextView serieStateText;
    Button sendCommentButton;
    private Button showAllCommentsButton;
    EditText commentInput;
    private SwipeRefreshLayout swipeRefresh;
    RelativeLayout commentLoadingLayout;
    ImageView playIcon, favIcon;
    TextView favText;
    PersianDigits persianDigits;

    private TextView moreCommentsText;
    /**
     * favState is "" until a details reply arrives, then it holds the server's "fav" value.
     * SendFavorites sets it to "T" or "F", and the favourite click handler reads it to pick the
     * add or delete endpoint.
     */
    String videoId,title ,favState;
    /**
     * Raw text of the comments array from the last successful details reply. ShowMoreComments
     * parses it again on every call instead of keeping a parsed copy.
     */
    private String commentsJson;
    /**
     * Index, inside the commentsJson array, of the next comment to add. It is set to 0 in onCreate
     * and on swipe refresh, and ShowMoreComments is the only code that moves it forward.
     */
    int commentOffset;
    /**
     * A reply with is_movie "0" sets seriesDownloadLink and a reply with "1" sets
     * movieDownloadLink. The play handler uses contentType to choose which of the two to read, and
     * an empty value makes it show a wait message instead.
     */
    String seriesDownloadLink, movieDownloadLink, contentType;
    /**
     * commentText carries unsent comment text across the login round trip. showLoginPopup passes
     * it to the login screen, and onCreate puts the "commentText" extra back into the input.
     */
    String posterUrl,shareText,subtitlesJson,commentText;
    /**
     * Holds the "IsMultiSession" value from the details reply. It is forwarded to the links
     * screen, and the subtitle popup treats null as "F".
     */
    String multiSession;
    /**
     * playlistLinks is filled only by the subtitle popup. downloadLinks is only cleared, on
     * refresh or on retry.
     */
    List<DownloadLink> downloadLinks,playlistLinks;
    PlaylistAdapter playlistAdapter;

    String pendingDownload;
    /**
     * Set true by the first favourite click. onBackPressed reads it to decide whether the
     * favourites list must be reloaded.
     */
    boolean favChanged;


    // favorites---------------------------------------------------------------------------------------------
    private void SendFavorites(String link,String userName,String videoid,String userToken)
    {
        // When AppUtils.isVpnActive() returns true, no request is queued and neither listener
        // below runs.
        if(!AppUtils.isVpnActive()) {
            RequestQueue requestQue = AppUtils.requestQueue(this);
            // Posts form fields user_name, id and token to the given link. The favourite click
            // handler picks that link as siteUrl plus "new" or "del".
            StringRequest request = new StringRequest(Request.Method.POST, link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            // The button comes back before parsing, so it also comes back when the
                            // response cannot be parsed.
                            progressBar.setVisibility(View.GONE);
                            favLayout.setVisibility(View.VISIBLE);
                            // Encoding as ISO-8859-1 maps each char below 256 back to one byte, so
                            // the UTF-8 decode works on the bytes the server sent, as long as the
                            // response string was built with that charset.
                            try {
                                // re-decode the response body as UTF-8
                                String body = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                // The favourites reply is a JSON array, and only its first object
                                // is read. A missing "msg" or "state" key makes getString throw,
                                // which skips both the icon update and the toast.
                                JSONArray array = new JSONArray(body);
                                String msg,State;
                                JSONObject object = null;
                                object = array.getJSONObject(0);
                                msg = object.getString("msg");
                                State = object.getString("state");

                                // Only "T" and "Del" change favState and the icon. Any other state
                                // leaves them as they were.
                                if(State.equals("T")){
                                    // "T" means the video is now in favourites. The night-mode
                                    // flag "1" selects the white star drawable; any other value
                                    // selects the dark one.
                                    favState="T";
                                    if(AppConfig.nightMode.equals("1"))
                                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_full_w));
                                    else
                                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_full));
                                    favText.setText( getResources().getString(R.string.Txt357));
                                }
                                else if(State.equals("Del")){
                                    // "Del" maps to favState "F", so the next click on the
                                    // favourite button sends to the add endpoint again.
                                    favState="F";
                                    if(AppConfig.nightMode.equals("1"))
                                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_w));
                                    else
                                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                                    favText.setText( getResources().getString(R.string.Txt356));
                                }

                                // The server's message is shown for every reply that parses,
                                // including a state that changes nothing.
                                Toast.makeText(activity_detials_video.this, msg , Toast.LENGTH_LONG).show();

                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Restores the button hidden by the click handler, then shows two
                            // toasts: the generic error string first and the Volley error text
                            // after it.
                            progressBar.setVisibility(View.GONE);
                            favLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(activity_detials_video.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), error.toString() , Toast.LENGTH_LONG).show();
                        }
                    }
            )
            {
                // Volley calls getParams when it builds the POST body. The lambda-captured
                // arguments are used as given, so a null token or name is put into the map
                // unchanged.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> paramsV = new HashMap<String, String>();
                    paramsV.put("user_name",userName);
                    paramsV.put("id", videoid);
                    paramsV.put("token", userToken);
                    return paramsV;
                }
            };
            // The reply is neither stored in nor read from Volley's cache, so each toggle reaches
            // the server.
            request.setShouldCache(false);
            requestQue.add(request);
        }
    }

    // comment ---------------------------------------------------------------------------------------------
    private void sendComment(String link,String videoId,String comment) {
        // Same VPN gate as SendFavorites. When it blocks, the loading view shown by the send
        // handler stays visible and the send button stays hidden.
        if (!AppUtils.isVpnActive()) {
            RequestQueue requestQue = AppUtils.requestQueue(this);
            // Posts the comment with the user, device and language fields from AppConfig. The
            // reply decides whether the comment is added locally.
            StringRequest request = new StringRequest(Request.Method.POST, link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // re-decode the response body as UTF-8
                                String body = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                String msg, State, id,name , sal;
                                JSONObject object = null;
                                // Unlike the favourites reply, this one is a JSON object. Its
                                // "state_all" key selects between the result section and a refusal
                                // message.
                                object = new JSONObject(body);

                                String  allStateFilm = object.getString("state_all");
                                // A "T" state_all or a refusal hides the loading view and shows the
                                // send button again. A thrown exception leaves both as they were.
                                if(allStateFilm.equals("T"))
                                {
                                    // "all" holds JSON array text that is parsed a second time.
                                    // Only its first element, with msg, state and the new
                                    // comment's id, sal and name_user, is used.
                                    String all = object.getString("all");
                                    JSONArray AllSection = new JSONArray(all);
                                    // The whole reply object goes to
                                    // CircleCropTransform.loadConfig before the section is read,
                                    // on the same path as in loadDetails.
                                    CircleCropTransform.loadConfig(object);
                                    JSONObject Section = AllSection.getJSONObject(0);
                                    msg = Section.getString("msg");//toast
                                    State = Section.getString("state");//state
                                    // Only an inner state of "T" adds the comment. Any other inner
                                    // state still shows msg and restores the button, but leaves
                                    // the list and the input unchanged.
                                    if (State.equals("T")) {//- get Comment - - success

                                        id = Section.getString("id");
                                        sal = Section.getString("sal");
                                        name = Section.getString("name_user");
                                        // The new comment is built from the text that was sent. It
                                        // goes in at index 0 so it appears first, and then the
                                        // input is cleared.
                                        comments.add(0, new Comment(id, comment, sal, name, "", "", "", "No", ""));
                                        // commentOffset is not advanced here, because the inserted
                                        // comment does not come from commentsJson.
                                        commentAdapter.notifyDataSetChanged();
                                        commentInput.setText("");
                                    }
                                    Toast.makeText(activity_detials_video.this, msg, Toast.LENGTH_LONG).show();
                                    commentLoadingLayout.setVisibility(View.GONE);
                                    sendCommentButton.setVisibility(View.VISIBLE);
                                }else{
                                    msg = object.getString("msg");//toast
                                    commentLoadingLayout.setVisibility(View.GONE);
                                    sendCommentButton.setVisibility(View.VISIBLE);
                                    // A refusal is shown as a popup anchored on trailerLayout
                                    // instead of a toast.
                                    AppUtils.showMessagePopup(activity_detials_video.this,trailerLayout,msg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            commentLoadingLayout.setVisibility(View.GONE);
                            sendCommentButton.setVisibility(View.VISIBLE);
                            Toast.makeText(activity_detials_video.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The user fields come from static AppConfig values at the moment Volley
                    // builds the body, not at the moment sendComment was called.
                    Map<String, String> paramsV = new HashMap<String, String>();
                    paramsV.put("user_name",AppConfig.userName  );
                    paramsV.put("token",  AppConfig.token );
                    paramsV.put("body",  AppConfig.body);
                    paramsV.put("video_id", videoId);
                    paramsV.put("name_user", AppConfig.displayName  );
                    // comment_des carries the text captured by the send handler. That same text is
                    // reused to build the local Comment on success.
                    paramsV.put("comment_des",comment);
                    paramsV.put("an",  AppConfig.appName );
                    paramsV.put("langueg",  AppConfig.language );
                    paramsV.put("u_s",  AppConfig.userState );
                    paramsV.put("s_n",  AppConfig.serialNumber );
                    return paramsV;
                }
            };
            // Caching is turned off for this request, as it is for favourites.
            request.setShouldCache(false);
            requestQue.add(request);
        }
    }

    /**
     * Keeps a "**"-separated history of viewed ids in the "LastViews" preferences under
     * "itemsList". Only the oldest entry is dropped when the cap is exceeded.
     */
    private void saveLastView()
    {
        // maximum number of remembered views
        int maxLastView = AppConfig.maxLastViews;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = getSharedPreferences("LastViews", 0);
        String itemsList="";
        itemsList = videoId;
        if (itemsList==null)
            itemsList="";
        // A missing or empty videoId stores nothing, so a screen opened without an id leaves the
        // history untouched.
        if(!itemsList.equals("")){
            // On the first ever save the key is absent, so the list becomes just this id and the
            // cap check is skipped.
            if (sharedPreferences.contains("itemsList")){
                itemsList = sharedPreferences.getString("itemsList", "");
                // The id is always appended, so viewing the same video twice stores it twice.
                itemsList = itemsList + "**" + videoId  ;
                // Both asterisks are escaped because split takes a regex and * is a quantifier.
                String[] Values = itemsList.split("\\*\\*");
                // With maxLastViews 5 and stored "a**b**c**d**e", viewing f gives six values. 6 >
                // 5 drops "a" and the stored string becomes "b**c**d**e**f". Only one entry is
                // removed per call.
                if(Values.length > maxLastView)//max of last view
                {
                    String[] newValuesList = new String[Values.length - 1];
                    System.arraycopy(Values, 1, newValuesList, 0, newValuesList.length);
                    itemsList = TextUtils.join("**", newValuesList);//remove first option and make list
                }
            }

            // apply writes asynchronously, so this does not block onCreate.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("itemsList", itemsList);
            editor.apply();
        } // end check view id

    }

    /**
     * Posts the id and the user and device fields to the details endpoint. On "state_all" "T" it
     * fills every section of the screen; otherwise it shows the server message. A network error
     * opens the retry popup.
     */
    private void loadDetails(final Context context) {
        if (!AppUtils.isVpnActive()) {
            try {
                // The details URL is userApiUrl from activity_main plus the endpoint path from
                // AppUtils.
                String urlGenre = activity_main.userApiUrl + AppUtils.detailsEndpoint;
                RequestQueue requestQue = AppUtils.requestQueue(context);
                final StringRequest newStringRequest = new StringRequest(Request.Method.POST, urlGenre,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The refresh spinner stops before parsing, so it also stops when
                                // the body cannot be parsed.
                                swipeRefresh.setRefreshing(false);
                                try {
                                    // re-decode the response body as UTF-8
                                    String body = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    String relatedDetails,topCast,collection;


                                    // Every getString below throws when its key is missing. That
                                    // jumps to the outer catch and skips every later UI update,
                                    // including showing the play and favourite buttons.
                                    JSONObject object = new JSONObject(body);
                                    String  allStateFilm = object.getString("state_all");
                                    if (allStateFilm.equals("T")) {

                                        // "detiles", "comments", "casts" and "collection" are
                                        // strings holding nested JSON text, and each is parsed
                                        // separately further down.
                                        String detiles = object.getString("detiles");
                                        commentsJson = object.getString("comments");
                                        topCast = object.getString("casts");
                                        collection = object.getString("collection");
                                        CircleCropTransform.loadConfig(object);
                                        JSONArray AllSection = new JSONArray(detiles);
                                        JSONObject Section = AllSection.getJSONObject(0);

                                        // The returned id is discarded, but the call still throws
                                        // when "id" is absent.
                                        Section.getString("id");
                                        String movieTitle = Section.getString("title");
                                        String Year = Section.getString("year");
                                        String HaveHD= Section.getString("have_hd");
                                        String description = Section.getString("description");
                                        String poseterImg = Section.getString("thumbnail_url");
                                        multiSession = Section.getString("IsMultiSession");
                                        String rating = Section.getString("imdb_rating");
                                        String trailerUrl = Section.getString("trailer_url");
                                        String view = Section.getString("ply");
                                        String genre = Section.getString("genre");
                                        String country = Section.getString("country");
                                        favState = Section.getString("fav");
                                        relatedDetails = Section.getString("related_movie");
                                        String IS_movie =Section.getString("is_movie");
                                        // These static AppConfig fields are overwritten on every
                                        // successful load. The subtitle click handler in this
                                        // class reads stateDownload.
                                        AppConfig.stateDownload = Section.getString("StateDownload");
                                        AppConfig.statePlay = Section.getString("StatePlay");
                                        String Htt = Section.getString("htt");
                                        // shareText is stored on the instance, and nothing else in
                                        // this class reads it.
                                        shareText = Section.getString("shareText");
                                        String StateSerie = Section.getString("state_serie");
                                        String video_sizer = Section.getString("video_sizer");
                                        Section.getString("is_duble");
                                        String search_play = Section.getString("search_play");

                                        titleText.setText(movieTitle);
                                        if (Year == null) Year = "";
                                        yearText.setText(Year);
                                        toolbarTitleText.setText(movieTitle);

                                        // A non-empty subtitles string is parsed as an array. An
                                        // empty string or "[]" hides the subtitle box, and a
                                        // non-array string throws into the outer catch.
                                        subtitlesJson = Section.getString("subtitles");
                                        if (!subtitlesJson.equals("")) {
                                            JSONArray SubtitleListJson = new JSONArray(subtitlesJson);
                                            if (SubtitleListJson.length() > 0)
                                                subtitleBoxLayout.setVisibility(View.VISIBLE);
                                            else subtitleBoxLayout.setVisibility(View.GONE);
                                        }else subtitleBoxLayout.setVisibility(View.GONE);

                                        // Only a trailer URL longer than 10 characters shows the
                                        // trailer button. An empty or very short value hides it.
                                        if (trailerUrl.length()>10)
                                        {
                                            trailerLayout.setVisibility(View.VISIBLE);
                                            // The listener is replaced on every load, so it always
                                            // plays the trailer from the latest reply.
                                            trailerLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens the player with the trailer URL, stream type
                                                    // "film", the movie title after a fixed prefix, and
                                                    // an empty sub_title.
                                                    Intent intent = new Intent(activity_detials_video.this, activity_video_player.class);
                                                    intent.putExtra("url", trailerUrl);
                                                    intent.putExtra("stream", "film");
                                                    intent.putExtra("title","تیزر : " + movieTitle);
                                                    intent.putExtra("sub_title","");
                                                    startActivity(intent);
                                                }
                                            });
                                        } else trailerLayout.setVisibility(View.GONE);


                                        AppConfig.htt = Htt;
                                        // The series status row is shown only for non-empty text.
                                        // Nothing here hides it again on a later load.
                                        if (StateSerie.length() > 0) {
                                            serieStateText.setText(StateSerie);
                                            serieStateLayout.setVisibility(View.VISIBLE);
                                        }

                                        AppConfig.videoSizer = video_sizer;
                                        AppConfig.searchPlay = search_play;

                                        // An empty thumbnail puts the placeholder in both poster
                                        // views. Otherwise both views load the same URL through
                                        // one shared transform.
                                        if (poseterImg.length() == 0) {
                                            Picasso.with(activity_detials_video.this)
                                                    .load(R.drawable.placeholder)
                                                    .into(posterImage);
                                            Picasso.with(activity_detials_video.this)
                                                    .load(R.drawable.placeholder)
                                                    .into(posterImage2);
                                        }else{
                                            ImageResizeTransform trasform=new ImageResizeTransform(0,0);
                                            Picasso.with(activity_detials_video.this)
                                                    .load(poseterImg)
                                                    .transform(trasform)
                                                    .placeholder(R.drawable.placeholder)
                                                    .into(posterImage);
                                            Picasso.with(activity_detials_video.this)
                                                    .load(poseterImg)
                                                    .transform(trasform)
                                                    .placeholder(R.drawable.placeholder)
                                                    .into(posterImage2);

                                            // posterUrl is only replaced by a non-empty thumbnail,
                                            // so the poster passed in the intent stays when the
                                            // reply has none.
                                            posterUrl = poseterImg;
                                        }

                                        AppConfig.ply = view;
                                        AppConfig.haveHd = HaveHD;

                                        // "0" marks a series and "1" a movie, and the one
                                        // download_link goes to the matching field. Any other
                                        // value leaves contentType as the intent set it and stores
                                        // no link.
                                        if (IS_movie.equals("0"))// seryal
                                        {
                                            contentType = "seryal";
                                            seriesDownloadLink =Section.getString("download_link");
                                        } else if (IS_movie.equals("1"))//movie
                                        {
                                            contentType = "movie";
                                            movieDownloadLink =Section.getString("download_link");
                                        }


                                        // Only "T" shows the full star. Every other favourite
                                        // value, including "", shows the empty star with the add
                                        // label.
                                        if(favState.equals("T")){
                                            if(AppConfig.nightMode.equals("1"))
                                                favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_full_w));
                                            else
                                                favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_full));
                                            favText.setText( getResources().getString(R.string.Txt357));
                                        }else{
                                            if(AppConfig.nightMode.equals("1"))
                                                favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_w));
                                            else
                                                favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                                            favText.setText( getResources().getString(R.string.Txt356));
                                        }
                                        genreText.setText(genre);
                                        countryText.setText(country);
                                        // The rating goes through PersianDigits.toPersianDigits
                                        // before it is appended to the "IMDB : " label.
                                        imdbText.setText("IMDB : " + PersianDigits.toPersianDigits(rating) );


                                        if (description == null)
                                            description = "";
                                        // Each literal "<br>" becomes a newline, so "a<br>b" shows
                                        // on two lines. The pattern has no regex metacharacters,
                                        // so replaceAll matches it as plain text.
                                        description = description.replaceAll("<br>", "\n");
                                        descriptionText.setText(description);

                                        // commentsJson was stored above, so this first call adds
                                        // up to the first four comments.
                                        ShowMoreComments();

                                        // The play and favourite buttons only become visible after
                                        // every earlier field in this block has parsed.
                                        progressBar.setVisibility(View.GONE);
                                        playLayout.setVisibility(View.VISIBLE);
                                        favLayout.setVisibility(View.VISIBLE);

                                        // related items: a failure here does not stop the casts and collection
                                        if (relatedDetails.length() > 10) {
                                            // This inner try keeps a malformed related list from
                                            // skipping the casts and collection sections below it.
                                            try {
                                                // relatedDetails must be longer than 10 characters,
                                                // so "[]" or a short string leaves the related list
                                                // empty.
                                                JSONArray detialsList = new JSONArray(relatedDetails);
                                                int count = detialsList.length();
                                                if (count>0) {
                                                    String videos_id="", title="", thumbnail_url="", year="", imdb="";
                                                    for (int i = 0; i < count; i++) {
                                                        JSONObject itemDetails = detialsList.getJSONObject(i);

                                                        try{
                                                            videos_id= itemDetails.getString("videos_id");
                                                            title = itemDetails.getString("title");
                                                            thumbnail_url = itemDetails.getString("thumbnail_url");
                                                            year = itemDetails.getString("year");
                                                            imdb = itemDetails.getString("imdb");
                                                        }catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }

                                                        // Each related item takes this screen's contentType,
                                                        // not a type read from the item itself.
                                                        relatedMovies.add(new Movie(videos_id, title, "", "", thumbnail_url,"" , contentType,year,imdb));
                                                    }
                                                    relatedAdapter.notifyDataSetChanged();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }



                                        if (topCast== null) topCast = "";
                                        // A cast string of 3 characters or fewer, such as "" or
                                        // "[]", hides both the cast list and its header.
                                        if (topCast.length() > 3) {
                                            JSONArray detialsList = new JSONArray(topCast);
                                            int length = detialsList.length();
                                            if (length > 0) {
                                                String title = "",id = "",picUrl = "",sal = "";
                                                for (int i = 0; i < length; i++) {
                                                    try{
                                                        JSONObject itemDetails = detialsList.getJSONObject(i);
                                                        id= itemDetails.getString("id");
                                                        title = itemDetails.getString("name");
                                                        picUrl = itemDetails.getString("pic_url");
                                                        sal = itemDetails.getString("action_user");
                                                    }catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    // Every entry is tagged "cast". The "action_user"
                                                    // value is passed as the last argument.
                                                    casts.add(new Cast(id, title, picUrl, "cast" , sal));
                                                }
                                                castAdapter.notifyDataSetChanged();
                                            }
                                            castsRecycler.setVisibility(View.VISIBLE);
                                            castsLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            castsRecycler.setVisibility(View.GONE);
                                            castsLayout.setVisibility(View.GONE);
                                        }


                                        // The collection section is shown only when its JSON text
                                        // is longer than 10 characters. Unlike the related list, a
                                        // parse failure here reaches the outer catch.
                                        if (collection.length() > 10) {
                                            collectionLayout.setVisibility(View.VISIBLE);
                                            JSONArray collectionList = new JSONArray(collection);
                                            int count = collectionList.length();
                                            if (count>0) {
                                                String videos_id="", title="", thumbnail_url="", year="", imdb="";
                                                for (int i = 0; i < count; i++) {
                                                    JSONObject itemDetails = collectionList.getJSONObject(i);
                                                    try{
                                                        videos_id= itemDetails.getString("videos_id");
                                                        title = itemDetails.getString("title");
                                                        thumbnail_url = itemDetails.getString("thumbnail_url");
                                                        year = itemDetails.getString("year");
                                                        imdb = itemDetails.getString("imdb");
                                                    }catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }

                                                    // Collection items take this screen's contentType,
                                                    // the same way related items do.
                                                    collectionMovies.add(new Movie(videos_id, title, "", "", thumbnail_url,"" , contentType,year,imdb));
                                                }
                                                collectionAdapter.notifyDataSetChanged();
                                            }
                                        }

                                    }
                                    else{
                                        // When "state_all" is not "T", the reply carries only
                                        // "msg", which is shown in a popup anchored on
                                        // trailerLayout.
                                        String  msg = object.getString("msg");
                                        AppUtils.showMessagePopup(context,trailerLayout,msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                            // A network failure shows the generic error toast, then the retry
                            // popup, and finally stops the refresh spinner.
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg),  Toast.LENGTH_LONG).show();

                            // commentLoadingLayout only supplies the window for showAtLocation;
                            // the popup itself is centred.
                            showDisconnectPopup(context,commentLoadingLayout);
                            swipeRefresh.setRefreshing(false);
                        }}
                )
                {

                    @Override
                    protected Map<String, String> getParams() {
                        // "id" is read from the field when Volley builds the body, so a retry
                        // after refresh sends the same videoId.
                        Map<String, String> paramsV = new HashMap<String, String>();
                        paramsV.put("user_name", AppConfig.userName  );
                        paramsV.put("token",  AppConfig.token );
                        paramsV.put("id",  videoId);
                        paramsV.put("body",  AppConfig.body);
                        paramsV.put("an",  AppConfig.appName );
                        paramsV.put("langueg",  AppConfig.language );
                        paramsV.put("u_s",  AppConfig.userState );
                        paramsV.put("s_n",  AppConfig.serialNumber );
                        // isMobile is turned into a string by concatenation with "".
                        paramsV.put("is_mobile","" + AppConfig.isMobile );
                        return paramsV;
                    }
                };
                // Timeout 500000 ms (500 s), one retry, backoff multiplier 1.0, so the retry also
                // waits 500 s: up to about 1000 s before the error listener runs.
                newStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
                requestQue.add(newStringRequest);
            } catch (Exception e) {
                // This catch only covers building and queueing the request. Exceptions thrown
                // inside the listeners are caught in their own blocks.
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends up to four comments from commentsJson, starting at commentOffset. Once the cursor
     * reaches the end, it swaps the "more" text for the show-all button.
     */
    private void ShowMoreComments()
    {
        try{
            // An empty or invalid commentsJson throws here, and the catch leaves the list and both
            // views unchanged.
            JSONArray comment = new JSONArray(commentsJson);
            int length = comment.length();
            // An empty array leaves both the "more" text and the show-all button as they were.
            if (length > 0) {
                String title = "",id = "",des = "",sal = "",spoyl = "",desAdmin = "";
                // end is one past the last index for this page. With commentOffset 4 it is 8, so
                // indexes 4 to 7 are added.
                int i=commentOffset;
                // four comments are added per call
                int end=i + 4;
                // With 10 comments, three calls add 0–3, 4–7 and 8–9. The third call stops at
                // length with commentOffset 10, and the fourth call takes the else branch.
                if (commentOffset < length) {
                    moreCommentsText.setVisibility(View.VISIBLE);
                    // The loop bound is length, so a final page shorter than four ends here
                    // without reaching the break.
                    for (int j=commentOffset;j< length;j++) {
                        JSONObject itemDetails = comment.getJSONObject(j);
                        id= itemDetails.getString("id");
                        title = itemDetails.getString("name");
                        des = itemDetails.getString("des");
                        desAdmin = itemDetails.getString("des_admin");
                        sal = itemDetails.getString("sal");
                        spoyl = itemDetails.getString("spoyl");
                        comments.add(new Comment(id, des, sal, title,"", "",desAdmin,"No", spoyl));
                        // The cursor moves one step per added comment. If a getString throws
                        // partway through, the comments already added stay and the offset stays
                        // counted.
                        commentOffset = commentOffset +1;
                        // Stops after the fourth comment of this page. The "more" text stays
                        // visible, so the next click continues from the new offset.
                        if (j==end-1) {
                            moreCommentsText.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                }else{
                    // When nothing is left to add, the "more" text is hidden and the button that
                    // opens the full comment screen is shown.
                    moreCommentsText.setVisibility(View.GONE);
                    showAllCommentsButton.setVisibility(View.VISIBLE);
                }
            }
            commentAdapter.notifyDataSetChanged();
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Offers a retry or leaving the screen after a failed details request. The view argument only
     * anchors the popup.
     */
    private void showDisconnectPopup(final Context context,View view)
    {
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_show_disconnect, null);
            // A full-screen, focusable popup takes input away from the activity until one of its
            // buttons dismisses it.
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setFocusable(true);
            popup.update();

            Button ok = popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
            Button back = popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);
            // Retry clears the comment, link and related lists, resets the download links and
            // favState, then calls loadDetails again.
            ok.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                swipeRefresh.setRefreshing(true);
                comments.clear();
                playlistLinks.clear();
                downloadLinks.clear();
                relatedMovies.clear();
                commentAdapter.notifyDataSetChanged();
                relatedAdapter.notifyDataSetChanged();

                // Emptying the link fields keeps the play button on its wait message until the new
                // reply arrives.
                seriesDownloadLink = movieDownloadLink = pendingDownload ="";
                favState="";

                loadDetails(activity_detials_video.this);
                popup.dismiss();

            }});
            // The back button's label is replaced with a fixed text set in code.
            back.setText("بازگشت");
            // Leaving finishes the activity, then dismisses the popup.
            back.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                activity_detials_video.this.finish();
                popup.dismiss();
            }});
            // The popup is centred in the window that contains the anchor view.
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user a subscription is required. The confirm button opens the account list and
     * closes this screen; the other button only closes the popup.
     */
    void showBuyAccountPopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_buy_account, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        final Button ok = popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        final Button back = popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView msg = popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);
        // The message is a fixed text set in code, not a string resource.
        msg.setText("حساب کاربری شما اشتراک فعال ندارد. جهت دانلود رسانه ابتدا اشتراک خریداری نمایید");

        // The detail screen is finished after the account list starts, so returning from there
        // does not come back here.
        ok.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            Intent intent = new Intent(activity_detials_video.this, activity_account_list.class);
            activity_detials_video.this.startActivity(intent);
            popup.dismiss();
            activity_detials_video.this.finish();
        }});
        back.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            popup.dismiss();
        }});

        // The confirm button gets initial focus. The focus listeners below recolour both buttons
        // so remote or keyboard navigation shows which one is selected.
        ok.requestFocus();
        ok.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) ok.setBackgroundColor(getResources().getColor(R.color.BtnPopLoginFocus));// Focused
                else   ok.setBackgroundColor(getResources().getColor(R.color.BtnPopLogin));// Lost Focus
            }
        });

        back.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) back.setBackgroundColor(getResources().getColor(R.color.BtnPopLoginFocus));// Focused
                else   back.setBackgroundColor(getResources().getColor(R.color.BgRadius));// Lost Focus
            }
        });

        // Anchored on playLayout, which is always bound because onCreate finds it before any popup
        // can open.
        popup.showAtLocation(playLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Reuses the buy-account layout to ask for login. action "play", "fav" or "comment" selects
     * its own message, and any other action, such as "download", gets the download message.
     */
    void showLoginPopup(final String action) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_buy_account, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        final Button ok = popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        View back = popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView msg = popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);
        String message ;
        if(action.equals("play")) message = "جهت پخش رسانه ابتدا وارد حساب کاربری خود شوید";
        else if(action.equals("fav")) message = "جهت افزودن به لیست علاقه مندی ابتدا وارد حساب کاربری خود شوید" ;
        else if(action.equals("comment")) message = "جهت ارسال نظر ابتدا وارد حساب کاربری خود شوید" ;
        else  message = "جهت دانلود ابتدا وارد حساب کاربری خود شوید";
        msg.setText(message);
        ok.setText("ورود");
        // Opens the login screen with the extras it needs to reopen this video afterwards, then
        // finishes this screen.
        ok.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // The unsent comment is read at click time so it can be restored in the input when the
            // screen is opened again.
            String commentText =commentInput.getText()+ "";
            Intent intent = new Intent(activity_detials_video.this, activity_login.class);
            // "refrens" tells the login screen which screen to return to. "what" carries
            // contentType, which may already have been replaced by the details reply.
            intent.putExtra("refrens", "ActDetialsVideo");
            intent.putExtra("videoid", videoId);
            intent.putExtra("title", title);
            intent.putExtra("poster", posterUrl);
            intent.putExtra("what", contentType);
            intent.putExtra("commentText", commentText);
            activity_detials_video.this.startActivity(intent);
            popup.dismiss();
            activity_detials_video.this.finish();
        }});
        back.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            popup.dismiss();
        }});
        popup.showAtLocation(playLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Reloads the favourites list when a favourite was toggled here and activity_main.favsAdded is
     * true.
     */
    @Override
    public void onBackPressed(){
        // super.onBackPressed comes first, so the favourites reload runs while this activity is
        // already finishing.
        super.onBackPressed();
        if(favChanged && activity_main.favsAdded){
            FavoritesFragment.clearLists();
            FavoritesFragment.loadPage(this);
        }
        // finish is called again after super, which for an activity with no fragments back stack
        // has normally already finished it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detials_video);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActDetils);
        // The spinner stays until the details reply or error arrives. Without a usable id, nothing
        // stops it.
        swipeRefresh.setRefreshing(true);


        // These start as "" rather than null so the later equals calls and length checks on them
        // do not throw before a reply arrives.
        multiSession=shareText=subtitlesJson=seriesDownloadLink=movieDownloadLink=pendingDownload=commentsJson="";
        commentOffset = 0;
        // The lists are created before any adapter, so the adapters built below get non-null
        // lists.
        comments = new ArrayList<>();
        relatedMovies = new ArrayList<>();
        collectionMovies = new ArrayList<>();
        downloadLinks = new ArrayList<>();
        playlistLinks = new ArrayList<>();
        casts = new ArrayList<>();
        favState = "";
        favChanged = false;

        //------------------------------------findViewById---------------------------
        ImageView viewImage = findViewById(R.id.ImgEye_ActDetialsVideo);
        ImageView timeImage = findViewById(R.id.ImgTime_ActDetialsVideo);
        ImageView genreImg = findViewById(R.id.ImgGenre_ActDetialsVideo);
        ImageView countryImg = findViewById(R.id.ImgEarth_ActDetialsVideo);
        posterImage = findViewById(R.id.ImgPoster_ActDetialsVideo);
        posterImage2 = findViewById(R.id.ImgPoster2_ActDetialsVideo);
        moreCommentsText =findViewById(R.id.TxtMoreComment);
        showAllCommentsButton =findViewById(R.id.BtnShowAllComment_ActDetilsVideo);
        titleText = findViewById(R.id.TxtTitle_ActDetialsVideo);
        yearText = findViewById(R.id.TxtYear_ActDetialsVideo);
        viewText = findViewById(R.id.TxtView_ActDetialsVideo);
        timeText = findViewById(R.id.TxtTime_ActDetialsVideo);
        genreText = findViewById(R.id.TxtJenre_ActDetialsVideo);
        countryText = findViewById(R.id.TxtCountry_ActDetialsVideo);
        imdbText = findViewById(R.id.TxtImdb_ActDetialsVideo);
        toolbarTitleText = findViewById(R.id.TxtTitleToolbar_ActDetialsVideo);
        descriptionText = findViewById(R.id.TxtDes_ActDetialsVideo);
        relatedRecycler = findViewById(R.id.RecyclerRelated_ActDetialsVideo);
        collectionRecycler = findViewById(R.id.RecyclerCollection_ADV);
        sendCommentButton = findViewById(R.id.BtnSendComment_ActDetilsVideo);
        commentInput = findViewById(R.id.EditTxtComment_ActDetilsVideo);
        commentLoadingLayout = findViewById(R.id.RelLoadingCommect_ActDetilsVideo);
        trailerLayout = findViewById(R.id.RelPlayTrailer_ActDetiles);
        learnSubtitleLayout = findViewById(R.id.RelLearnPlaySubtitle_ActDetiles);
        serieStateLayout = findViewById(R.id.LinStateSerie_ActDetialsVideo);
        // ________________bottom section
        subtitleBoxLayout = findViewById(R.id.RelLinSubtitleBox_ActDetiles);
        collectionLayout = findViewById(R.id.LinCollection_ADV);
        serieStateText = findViewById(R.id.TxtStateSerie_ActDetialsVideo);
        RelativeLayout backToolbar = findViewById(R.id.RelBack_ActDetialsVideo);
        RelativeLayout downloadSubtitleBook = findViewById(R.id.RelDownloadSubTitle_ActDetiles);
        progressBar = findViewById(R.id.ProgBtn3);
        castsRecycler = findViewById(R.id.RecyclerCast_ADV);
        castsLayout = findViewById(R.id.RelCastsList_ADV);
        persianDigits = new PersianDigits();

        // The play and favourite buttons are only made visible by a successful loadDetails reply.
        favLayout = (RelativeLayout) findViewById(R.id.BtnAddFave_ADV);
        playLayout = (RelativeLayout) findViewById(R.id.BtnPlay_ActDetialsVideo);
        playIcon = (ImageView) findViewById(R.id.Icon584287);
        favText = (TextView) findViewById(R.id.TxtBtnFave_ADV);
        favIcon = (ImageView) findViewById(R.id.IconBtnFave_ADV);


        //-------------------------------------------------------------------------
        if(AppConfig.nightMode.equals("1")){
            // The night-mode flag "1" picks the light icon set; any other value picks the dark
            // set.
            playIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_night));
            favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_w));
        }
        else{
            playIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_day));
            favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
        }
        //---------OnClicks------------------------------------------------------
        Bundle extras = getIntent().getExtras();
        // Without extras, the play, poster, subtitle and comment-paging handlers are never wired.
        // Back, favourite and send comment are wired further down in any case.
        if (extras != null) {
            // contentType from the intent is a first guess that loadDetails may replace from
            // is_movie.
            videoId = extras.getString("videoid");
            contentType = extras.getString("what");
            if(videoId==null)videoId="";
            // An empty id skips creating the adapters, the first load and the refresh listener.
            if(!videoId.equals("")){
                commentsRecycler = findViewById(R.id.RecyclerComments_ActDetialsVideo);
                commentsRecycler.setNestedScrollingEnabled(false);
                commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
                // The comment adapter also gets the RecyclerView. The list keeps nested scrolling
                // off so it scrolls with the outer page.
                commentAdapter = new CommentAdapter(comments,this,commentsRecycler);
                commentsRecycler.setAdapter(commentAdapter);

                // Horizontal lists with reverseLayout true put the first item at the far end of
                // the scroll direction, which reads right to left.
                castsRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true));
                castAdapter=new CastHomeAdapter(casts,this,castsRecycler);
                castsRecycler.setAdapter(castAdapter);

                relatedRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true));
                relatedAdapter=new FilmHomeAdapter(relatedMovies,this);
                relatedRecycler.setAdapter(relatedAdapter);

                collectionRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true));
                collectionAdapter=new FilmHomeAdapter(collectionMovies,this);
                collectionRecycler.setAdapter(collectionAdapter);

                // The first load starts only after all four adapters exist, because the reply
                // handler calls notifyDataSetChanged on each of them.
                loadDetails(this);

                // A refresh clears all six lists and the comment cursor before reloading, so the
                // reply does not append duplicates.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        comments.clear();
                        playlistLinks.clear();
                        downloadLinks.clear();
                        relatedMovies.clear();
                        casts.clear();
                        collectionMovies.clear();
                        // Without this reset, ShowMoreComments would skip the first comments of
                        // the reloaded array.
                        commentOffset = 0;
                        commentAdapter.notifyDataSetChanged();
                        relatedAdapter.notifyDataSetChanged();
                        castAdapter.notifyDataSetChanged();
                        collectionAdapter.notifyDataSetChanged();

                        // The link fields are emptied so that play shows the wait message instead
                        // of an old link while the reload runs.
                        seriesDownloadLink = movieDownloadLink = pendingDownload ="";
                        favState ="";

                        loadDetails(activity_detials_video.this);
                    }
                });
            }

            // Title and poster from the intent fill the header straight away; the details reply
            // overwrites them later.
            title = extras.getString("title");
            posterUrl = extras.getString("poster");
            commentText = "";
            // The extra is read twice. A missing extra leaves commentText as "".
            if (extras.getString("commentText") != null)
                commentText = extras.getString("commentText");

            titleText.setText(title);
            toolbarTitleText.setText(title);

            // An empty poster URL puts the placeholder in both poster views, the same way the
            // details reply does.
            if (posterUrl.length() == 0){
                Picasso.with(this)
                        .load(R.drawable.placeholder)
                        .into(posterImage);
                Picasso.with(this)
                        .load(R.drawable.placeholder)
                        .into(posterImage2);
            }else{
                ImageResizeTransform trasform=new ImageResizeTransform(0,0);
                Picasso.with(this)
                        .load(posterUrl)
                        .transform(trasform)
                        .placeholder(R.drawable.placeholder)
                        .into(posterImage);
                Picasso.with(this)
                        .load(posterUrl)
                        .transform(trasform)
                        .placeholder(R.drawable.placeholder)
                        .into(posterImage2);
            }

            //----------------click poster--------------------
            posterImage.setOnClickListener(new View.OnClickListener() {
                // A tap opens the full image only when a poster URL is known. A null URL is turned
                // into "" first.
                @Override
                public void onClick(View v) {
                    if(posterUrl==null) posterUrl="";
                    if(!posterUrl.equals("")) {
                        Intent intent = new Intent(activity_detials_video.this, activity_show_img.class);
                        intent.putExtra("picurl", posterUrl);
                        startActivity(intent);
                    }
                }
            });

            //---------------------------------------------------------------------------------
            if (commentText.length() > 0)
                commentInput.setText(commentText);

            // Play is only useful after a reply has stored a link. Until then it shows a wait
            // message.
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "seryal" contentType reads the series link with is_movie "0". Every other
                    // value, including one never set by the reply, reads the movie link with "1".
                    String dlLinks = "";
                    String isMovie="0";
                    if (contentType.equals("seryal"))
                        dlLinks = seriesDownloadLink;
                    else {
                        dlLinks = movieDownloadLink;
                        isMovie="1";
                    }

                    if(!dlLinks.equals(""))
                    {
                        // The link JSON travels in the static AppConfig.cachedSeriesJson instead
                        // of an extra. The links screen gets only the id, title, movie flag and
                        // multiSession.
                        AppConfig.cachedSeriesJson  = dlLinks;
                        Intent intent = new Intent(activity_detials_video.this,activity_show_links.class);
                        intent.putExtra("videoid", videoId);
                        intent.putExtra("title", title);
                        intent.putExtra("is_movie", isMovie);
                        intent.putExtra("IsMultiSession", multiSession);
                        startActivity(intent);
                    }else Toast.makeText(activity_detials_video.this,"در حال دریافت ... چند لحظه دیگر امتحان نمایید", Toast.LENGTH_LONG).show();
                }
            }); //end play link

            // The focus drawables give the buttons a visible selection when moving with a remote
            // or keyboard.
            AppUtils.setFocusDrawable(this,playLayout,getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
            AppUtils.setFocusDrawable(this,favLayout,getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
            AppUtils.setFocusDrawable(this,trailerLayout,getResources().getDrawable(R.drawable.radius_trailer));
            AppUtils.setFocusColor(this,backToolbar,0);
            //-------------------------------------------------------------------------------

            downloadSubtitleBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true while an account or subscription is still required
                    boolean restricted=  AppConfig.stateDownload.equals("T") || !AppConfig.stateDownload.equals("F");
                    // restricted starts true for any stateDownload other than "F"; for example "T"
                    // or "" both need a check. A logged-in user with accountState "T" passes.
                    // Otherwise the buy or login popup opens and no list is shown.
                    if(restricted){
                        if (AppConfig.loginState.equals("T")) {
                            if (AppConfig.accountState.equals("T"))
                                restricted = false;
                            else
                                showBuyAccountPopup();
                        } else
                            showLoginPopup("download");
                    }

                    if(!restricted){
                        LayoutInflater inflater = (LayoutInflater) activity_detials_video.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.popup_show_playlist, null);
                        // The popup is rebuilt on each click with a new PlaylistAdapter over the
                        // shared playlistLinks list.
                        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        popup.setFocusable(true);
                        popup.update();

                        RelativeLayout show = popupView.findViewById(R.id.PopupPlayLis_RelBtnShowDl);
                        RelativeLayout ok = popupView.findViewById(R.id.PopupPlayList_LinBtnOk);
                        RecyclerView recyclerPlaylist = popupView.findViewById(R.id.PopupPlayList_Recycler);
                        ImageView back = popupView.findViewById(R.id.PopupPlayLis_IcClose);
                        TextView msg = popupView.findViewById(R.id.PopupPlayList_TxtTitle);
                        TextView learn = popupView.findViewById(R.id.PopupPlayList_TxtLearn);
                        Switch switchDl = popupView.findViewById(R.id.PopupPlayLis_SwitchDl);
                        RelativeLayout filterLayout= popupView.findViewById(R.id.RelSelectFilter_ActFilter);
                        TextView selectWeekText= popupView.findViewById(R.id.TxtSelectWeek_ActFilters);
                        LinearLayout weekListLayout= popupView.findViewById(R.id.LinWeekListTab3_ActFilters);


                        // A null multiSession is treated as "F", and "F" hides the learn text.
                        if(multiSession==null)multiSession="F";
                        if(multiSession.equals("F"))
                            learn.setVisibility(View.GONE);

                        recyclerPlaylist.setLayoutManager(new LinearLayoutManager(activity_detials_video.this));
                        playlistAdapter = new PlaylistAdapter(playlistLinks , activity_detials_video.this );
                        recyclerPlaylist.setAdapter(playlistAdapter);
                        // The list is cleared before it is refilled, so opening the popup twice
                        // does not duplicate entries.
                        playlistLinks.clear();
                        playlistAdapter.notifyDataSetChanged();
                        recyclerPlaylist.removeAllViewsInLayout();

                        if(subtitlesJson==null) subtitlesJson="";
                        if(!subtitlesJson.equals("")){

                            // When subtitles exist, the filter row and the learn text are hidden
                            // whatever multiSession says.
                            filterLayout.setVisibility(View.GONE);
                            learn.setVisibility(View.GONE);

                            String  linkTitle,linkLink;
                            try
                            {
                                JSONArray listLinks = new JSONArray(subtitlesJson);
                                int length = listLinks.length();
                                for (int i = 0; i < length; i++)//length filter items
                                {
                                    // One bad entry is skipped and the loop goes on with the next.
                                    try {
                                        JSONObject sectionFilter= listLinks.getJSONObject(i);

                                        linkTitle= sectionFilter.getString("title");
                                        linkLink= sectionFilter.getString("link");
                                        // Each subtitle becomes a DownloadLink of type "download"
                                        // with its title and link, plus this video's title and
                                        // poster. The other fields are empty or false.
                                        playlistLinks.add(new DownloadLink("",   linkTitle, linkLink,"","","download",title,"",posterUrl,"",false,"","","","","","","","",""));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }//end filter section
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Only the OK button closes the popup. The close icon and the other views
                        // found above get no listener here.
                        ok.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                            popup.dismiss();
                        }});

                        popup.showAtLocation(playLayout, Gravity.CENTER, 0, 0);
                    }
                }
            });
            //-------------------------------------------------------------------------------
            moreCommentsText.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Each tap adds the next page of up to four comments from the stored array.
                ShowMoreComments();
            }});

            moreCommentsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) moreCommentsText.setBackgroundColor(getResources().getColor(R.color.borderComment));// Focused
                    else  moreCommentsText.setBackgroundColor(getResources().getColor(R.color.BgAct));// Lost Focus
                }
            });

            //------------------------------------------------------------
            showAllCommentsButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Opens the full comment screen with action "select_comment" for this video.
                Intent intent = new Intent(activity_detials_video.this, activity_my_comments.class);
                intent.putExtra("title",title);
                intent.putExtra("action","select_comment");
                intent.putExtra("videoid",videoId);
                startActivity(intent);
            }});

            showAllCommentsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) showAllCommentsButton.setBackgroundColor(getResources().getColor(R.color.black));// Focused
                    else  showAllCommentsButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));// Lost Focus
                }
            });

        } //end if extra item

        backToolbar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            onBackPressed();
        }});

        // A favourite tap hides the button and shows the spinner until SendFavorites gets a reply.
        // When no request is sent, they stay that way.
        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites need a stored user name. Comments check displayName instead.
                if(!AppConfig.userName.equals("")){
                    // favChanged is set before the reply arrives, so a failed toggle still makes
                    // onBackPressed reload the favourites.
                    favChanged = true;
                    progressBar.setVisibility(View.VISIBLE);
                    favLayout.setVisibility(View.GONE);
                    String link;
                    // Only favState "F" selects the add endpoint; every other value selects
                    // delete.
                    if(favState.equals("F"))
                        link = activity_main.siteUrl + "new";
                    else
                        link = activity_main.siteUrl + "del";

                    SendFavorites(link,AppConfig.userName,videoId,AppConfig.token);
                }else showLoginPopup("fav");
            }
        });

        //------------------------------------------------------------
        sendCommentButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // The text is read once and passed to sendComment, so edits made after the tap do not
            // change what is sent.
            String comment = commentInput.getText() + "";
            // At least two characters are required. A single character shows the hint toast and
            // sends nothing.
            if (comment.length() > 1) {
                // Commenting checks displayName, not userName.
                if (!AppConfig.displayName.equals("")) {
                    // The comment URL is built from userApiUrl, the same base as the details
                    // endpoint.
                    String url = activity_main.userApiUrl + "send_comment";
                    // The loading view replaces the send button until sendComment's listener
                    // restores it, which blocks a second send in the meantime.
                    commentLoadingLayout.setVisibility(View.VISIBLE);
                    sendCommentButton.setVisibility(View.GONE);
                    sendComment(url, videoId, comment);
                }else{
                    showLoginPopup("comment");
                }

            } else Toast.makeText(activity_detials_video.this,getResources().getString(R.string.Comment), Toast.LENGTH_LONG).show();

        }});

        // The send button turns black while focused and returns to the primary colour when focus
        // leaves, the same pattern as the show-all button.
        sendCommentButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) sendCommentButton.setBackgroundColor(getResources().getColor(R.color.black));// Focused
                else   sendCommentButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));// Lost Focus
            }
        });

        //******SaveLastView
        saveLastView();

    }

}
