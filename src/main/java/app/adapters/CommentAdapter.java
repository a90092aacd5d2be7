/*
 * Shows a paged list of comments, where a null entry stands for a loading row. The constructor
 * adds a scroll listener that asks the load-more listener for more once the end is within
 * loadThreshold rows, and the loading flag holds off further asks until setLoading(false). Each
 * comment row shows name, time and text, plus an admin reply if there is one. A spoiler cover
 * hides the text until tapped, and a delete button appears when the comment allows it. Deleting
 * goes through submitCommentAction, which sends a request to the user API and, on success, removes
 * the comment from the shared list and refreshes it.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.CircleCropTransform;
import app.core.PersianDigits;
import app.models.Comment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Comment> comments;
    Context context;

    /**
     * Set to true by the scroll listener after it fires and cleared only through setLoading, so
     * the caller must reset it when a page has finished loading.
     */
    boolean loading = false;

    /**
     * With 10 comments, loading begins once the last visible position is 6, since 10 <= 6 + 4.
     */
    private int loadThreshold = 4;

    private OnLoadMoreListener loadMoreListener;

    public void setLoading(boolean statu){
        this.loading = statu;
    }


    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public CommentAdapter(List<Comment> comments, Context context, RecyclerView mRecyclerView) {
        this.comments = comments;
        this.context = context;

        // Read once, so the RecyclerView needs a LinearLayoutManager before the adapter is built.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // ask for more items when the end of the list comes near
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Logs both counts on every scroll event.
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                if (!loading  && totalItemCount <= (lastVisibleItem + loadThreshold)) {

                    // The flag below is set even when no listener is registered.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }

                    // change the value of loading flag
                    loading = true;

                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries stand for the loading row (type 2); real comments are type 1.
        return comments.get(position) != null ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Loading rows have nothing to bind.
        if (holder instanceof CommentViewHolder) {

            final CommentViewHolder cmnt_holder = (CommentViewHolder) holder;

            final Comment comment = comments.get(position);

            // Name, time and text all pass through PersianDigits before display.
            cmnt_holder.nameView.setText(PersianDigits.toPersianDigits(comment.getName()));

            cmnt_holder.timeView.setText(PersianDigits.toPersianDigits(comment.getTime()));

            cmnt_holder.descriptionView.setText(PersianDigits.toPersianDigits(comment.getDescription()));

            // Only the exact string Yes shows the manage box and attaches the delete action; any
            // other value hides the box.
            if (comment.getCanDelete().equals("Yes")) {
                cmnt_holder.manageBox.setVisibility(View.VISIBLE);
                cmnt_holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment itself is carried into the request and later removed, so
                        // rows removed meanwhile do not shift it.
                        submitCommentAction(
                                context,
                                "delete-comment",
                                comment.getId(), "",
                                comment
                        );
                    }
                });
            } else {
                // A recycled row may keep an earlier delete listener, but the button sits inside
                // this hidden box.
                cmnt_holder.manageBox.setVisibility(View.GONE);
            }

            // A null reply hides replyBox, so a recycled view drops the reply it last showed.
            if (comment.getAdminReply() != null) {
                // Replies of two characters or fewer count as empty: a reply of length 2 stays
                // hidden, one of length 3 is shown with the prefix.
                if (comment.getAdminReply().length() > 2) {
                    cmnt_holder.replyBox.setVisibility(View.VISIBLE);
                    cmnt_holder.adminReplyView.setText(PersianDigits.toPersianDigits("پاسخ مدیر:   " + comment.getAdminReply()));
                } else {
                    cmnt_holder.replyBox.setVisibility(View.GONE);
                }
            } else {
                cmnt_holder.replyBox.setVisibility(View.GONE);
            }

            // Only the value 1 in AppConfig.nightMode picks the night icon; anything else gives
            // the day icon.
            if (AppConfig.nightMode.equals("1")) {
                cmnt_holder.profileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_username_night));
            } else {
                cmnt_holder.profileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_username_day));
            }

            String spoyl;

            // A missing spoiler flag counts as F, so only an explicit T hides the text.
            if(comment.getSpoiler() == null)
                spoyl = "F";
            else
                spoyl = comment.getSpoiler();

            // Both views are set on every bind, so a recycled row that was revealed is hidden
            // again if the new comment is a spoiler.
            if(spoyl.equals("T")) {
                cmnt_holder.spoilerButton.setVisibility(View.VISIBLE);
                cmnt_holder.descriptionView.setVisibility(View.GONE);
            } else {
                cmnt_holder.spoilerButton.setVisibility(View.GONE);
                cmnt_holder.descriptionView.setVisibility(View.VISIBLE);
            }


            // The reveal applies to this row's views only and is not stored, so rebinding the row
            // (for example after scrolling away and back) hides a spoiler again.
            cmnt_holder.spoilerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmnt_holder.spoilerButton.setVisibility(View.GONE);
                    cmnt_holder.descriptionView.setVisibility(View.VISIBLE);
                }
            });


        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 1 and 2 get a holder; getItemViewType produces no others.
        if (viewType == 1) {

            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(rootView);

        } else if (viewType == 2) {

            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(rootView);

        } else {

            return null;

        }
    }

    /**
     * Holds the views of item_comment; its fields are read only by onBindViewHolder within this
     * adapter.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView descriptionView;
        private TextView timeView;
        private TextView adminReplyView;
        private LinearLayout replyBox;
        private LinearLayout manageBox;
        private ImageView profileIcon;
        private RelativeLayout deleteButton;
        private RelativeLayout spoilerButton;

        private CommentViewHolder(View rootView) {

            super(rootView);

            this.nameView = (TextView) rootView.findViewById(R.id.TxtName_ItemComment);

            this.descriptionView = (TextView) rootView.findViewById(R.id.TxtDes_ItemComment);

            this.timeView = (TextView) rootView.findViewById(R.id.TxtTime_ItemComment);

            this.adminReplyView = (TextView) rootView.findViewById(R.id.TxtDesAdmin_ItemComment);


            this.replyBox = (LinearLayout) rootView.findViewById(R.id.LinBoxAnswer_ItemComment);

            this.manageBox = (LinearLayout) rootView.findViewById(R.id.LinManage_ItemComment);

            this.profileIcon = (ImageView) rootView.findViewById(R.id.ImgIconProfile_ItemComment);

            this.deleteButton = (RelativeLayout) rootView.findViewById(R.id.RelDeleteCom_ItemComment);

            this.spoilerButton = (RelativeLayout) rootView.findViewById(R.id.RelSpoyl_ItemComment);

        }
    }

    /**
     * Row built from news_loading; nothing is bound to it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View rootView) {
            super(rootView);

        }
    }

    /**
     * Sends a request to activity_main.userApiUrl with f_name appended and shows the server's
     * message in a toast. The delete button passes the comment's id as videoId and an empty
     * comment text, which go out as video_id and comment_des alongside the user fields stored in
     * AppConfig. When a delete-comment call succeeds, item is removed from comments and the list
     * is refreshed.
     */
    private void submitCommentAction(final Context context, final String f_name,
                                     final String videoId, final String comment, final Comment item) {

        // Runs only when AppUtils.isVpnActive() returns false; otherwise no request is sent and no
        // message appears.
        if (!AppUtils.isVpnActive()) {

            String urlAddress = activity_main.userApiUrl + f_name;

            StringRequest request = new StringRequest(1, urlAddress, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Turns the response back into its ISO-8859-1 bytes and decodes those as
                        // UTF-8, which recovers UTF-8 text from a body that had been read as
                        // Latin-1.
                        byte[] latinsource = response.getBytes("ISO-8859-1");
                        String persian = new String(latinsource, "UTF-8");

                        JSONObject jsonObject = new JSONObject(persian);

                        // Any state_all other than T shows the top-level msg; the next branch
                        // tests the same key, so it runs exactly when state_all is T.
                        if (!jsonObject.getString("state_all").equals("T")) {
                            String err_msg = jsonObject.getString("msg");
                            Toast.makeText(context, err_msg, Toast.LENGTH_LONG).show();
                        } else if(jsonObject.getString("state_all").equals("T")) {

                            // The all field holds a JSON array as a string; only its first object
                            // is read, for its own state and msg.
                            JSONArray json = new JSONArray(jsonObject.getString("all"));

                            final JSONObject response_obj = json.getJSONObject(0);

                            CircleCropTransform.loadConfig(jsonObject);

                            String msg = response_obj.getString("msg");

                            // The row is removed only when this inner state is T and the call was
                            // delete-comment; the inner msg is shown either way.
                            if (response_obj.getString("state").equals("T")) {

                                if (f_name.equals("delete-comment")) {

                                    comments.remove(item);

                                    // Rebinds every row rather than animating the one removal.
                                    notifyDataSetChanged();

                                }

                            }
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception exp) {
                        // Any failure while parsing, such as a missing key or a bad encoding, is
                        // only printed; no toast appears.
                        exp.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors show the generic ErrorMsg string, with nothing
                    // taken from the response.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent with the request, built into a new map each time Volley
                    // asks for them.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("video_id", videoId);
                    params.put("name_user", AppConfig.displayName);
                    params.put("comment_des", comment);
                    params.put("an", AppConfig.appName);
                    params.put("u_s", AppConfig.userState);
                    params.put("s_n", AppConfig.serialNumber);

                    return params;

                }
            };

            // The request runs on the queue from AppUtils; Volley hands the result back on the
            // main thread, where the list and toasts are touched.
            AppUtils.requestQueue(context).add(request);
        }


    }

}
