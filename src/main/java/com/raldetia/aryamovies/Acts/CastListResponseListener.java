/*
 * Handles the server reply to a cast's movie-list request by writing directly into activity_casts'
 * list, adapter, paging fields and views. It hides the loading footer and drops any load-more
 * placeholder row before parsing the JSON. A state_all other than "T" shows the server's message.
 * Otherwise it sets the last-page flag, shows or hides the biography button, and appends one Movie
 * per readable array entry. Both branches stop the swipe spinner and clear the adapter's loading
 * state so that a later page can be requested. The context held here is also read by
 * BioClickListener.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

import app.models.Movie;

import app.core.AppUtils;
import app.core.CircleCropTransform;

class CastListResponseListener implements Response.Listener<String> {

    /**
     * The screen whose package-private fields this listener updates. BioClickListener reaches the
     * biography button through it.
     */
    final activity_casts activity;
    final Context context;

    CastListResponseListener(activity_casts activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        activity.RelLoadingMore.setVisibility(View.GONE);
        try {
            // Re-encoding as ISO-8859-1 gives back the original bytes when the reply was decoded
            // as Latin-1, and those bytes are then read as UTF-8.
            String text = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            // The placeholder is removed before the JSON is parsed, so it is gone even when
            // state_all is not "T" or the JSON is malformed. loadingIndex is 0 after a refresh, when
            // there is no placeholder.
            if (activity.loadingIndex != 0) {
                activity.MovieList.remove(activity.loadingIndex);
                activity.mAdapter.notifyItemRemoved(activity.loadingIndex);
            }
            JSONObject jsonobject = new JSONObject(text);
            // Any state_all other than "T" shows the server's msg. The list and the last-page
            // flag are left as they were.
            if (!jsonobject.getString("state_all").equals("T")) {
                String msg = jsonobject.getString("msg");
                AppUtils.showMessagePopup(this.context, activity.RelClosAds, msg);
                activity.Swipe.setRefreshing(false);
                activity.mAdapter.setLoading(false);
            }else {
                String movieList = jsonobject.getString("movie_list");

                String bio = jsonobject.getString("bio");
                CircleCropTransform.loadConfig(jsonobject);

                JSONArray jsonArray = new JSONArray(movieList);
                int count = jsonArray.length();

                // An empty page marks the end. If pageno=3 returns [], is_last_pg is set, and the
                // next load-more only removes its own placeholder without sending a request.
                if (count == 0) {
                    activity.is_last_pg = true;
                } else {
                    activity.is_last_pg = false;
                }

                // The button appears only for a biography longer than 15 characters: a
                // 15-character bio hides it, and a 16-character bio shows it.
                if (bio.length() > 15) {
                    activity.RelBtnMore.setVisibility(View.VISIBLE);
                    activity.RelBtnMore.setOnClickListener(new BioClickListener(this, bio));
                } else {
                    activity.RelBtnMore.setVisibility(View.GONE);
                }

                // If an entry lacks any of the five keys, it is logged and skipped with continue,
                // so no Movie is built from a partly read entry.
                String id = "", title = "", image = "", imdb = "", year = "";
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            id = object.getString("videos_id");
                            title = object.getString("title");
                            image = object.getString("thumbnail_url");
                            year = object.getString("year");
                            imdb = object.getString("imdb");
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        // Fields this endpoint does not send are passed as empty strings.
                        // movieKind is the activity's value, which LoadCastMovies sets to "all"
                        // before each request.
                        activity.MovieList.add(new Movie(id, title, "", "", image, "", activity.movieKind, year, imdb));
                        activity.mAdapter.notifyDataSetChanged();
                    }
                }
                activity.Swipe.setRefreshing(false);
                activity.mAdapter.setLoading(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
