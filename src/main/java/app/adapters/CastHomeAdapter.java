/*
 * Shows cast entries for a home screen: each real row gives the title, the action text and a
 * circle-cropped picture, while a null entry in the list stands for a loading row. A scroll
 * listener added in the constructor calls the load-more listener when the last visible row is
 * within loadThreshold rows of the end, then holds off further calls through the loading flag.
 * Tapping a row opens activity_casts with the entry's id, title, cast type and picture URL. The
 * RecyclerView passed in must already use a LinearLayoutManager.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.Acts.activity_casts;
import com.raldetia.aryamovies.R;

import java.util.List;

import app.core.AppUtils;
import app.core.CircleCropTransform;
import app.core.PersianDigits;
import app.models.Cast;

public class CastHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Cast> casts;
    Context context;

    /**
     * Turns true once a request fires, and later scrolls ask for nothing more until the caller
     * passes false to setLoading.
     */
    boolean loading = false;

    /**
     * With 12 items the request fires once the last visible position reaches 8, since 12 <= 8 + 4;
     * at position 7 it does not (12 > 11).
     */
    private int loadThreshold = 4;

    private OnLoadMoreListener loadMoreListener;

    public void setLoading(boolean statu){
        this.loading = statu;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public CastHomeAdapter(List<Cast> casts, Context context, RecyclerView mRecyclerView) {
        this.casts = casts;
        this.context = context;

        // Read once at construction, so the RecyclerView needs its LinearLayoutManager before this
        // adapter is made, and the listener keeps using this same instance afterwards.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // ask for more items when the end of the list comes near
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Logs both counts on every scroll event, not only when a load starts.
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                // Runs on every scroll in either direction; the loading flag is what stops repeat
                // calls while a page is being fetched.
                if (!loading && totalItemCount <= (lastVisibleItem + loadThreshold)) {

                    // The flag below is set whether or not a listener exists.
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
        return casts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null entries are type 1 and null ones type 2; onCreateViewHolder uses the same
        // numbers to choose a layout.
        return casts.get(position) != null ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CastHomeViewHolder) {

            CastHomeViewHolder cast_holder = (CastHomeViewHolder) holder;

            final Cast cast = casts.get(position);

            // Both text fields go through PersianDigits before display, while the Intent below
            // carries the raw title.
            cast_holder.titleView.setText(PersianDigits.toPersianDigits(cast.getTitle()));

            cast_holder.actionView.setText(PersianDigits.toPersianDigits(cast.getAction()));

            // An empty URL sets the placeholder directly without Picasso; any other URL is loaded
            // and circle-cropped. getPicUrl must not return null, since length() is called on it.
            if(cast.getPicUrl().length() == 0) {

                cast_holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder));

            } else {

                com.squareup.picasso.Picasso.with(context)
                        .load(cast.getPicUrl())
                        .transform(new CircleCropTransform())
                        .into(cast_holder.imageView);

            }

            // Set anew on each bind with the captured cast, so a recycled row opens the entry it
            // now shows.
            cast_holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent show_act = new Intent(context, activity_casts.class);

                    show_act.putExtra("id", cast.getId());

                    show_act.putExtra("title", cast.getTitle());

                    show_act.putExtra("Cast_type", cast.getCastType());

                    show_act.putExtra("pic_url", cast.getPicUrl());

                    context.startActivity(show_act);

                }
            });


            // Called on every bind, after the click listener is in place.
            AppUtils.setFocusColor(context, cast_holder.mainLayout, 0);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 1 and 2 get a holder; getItemViewType produces no others.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast_home, parent, false);
            return new CastHomeViewHolder(rootView);
        } else if (viewType == 2) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(rootView);
        } else {
            return null;
        }
    }


    /**
     * Holds the four views of item_cast_home, looked up once when the row is inflated.
     */
    public class CastHomeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public RelativeLayout mainLayout;
        public TextView actionView;


        public CastHomeViewHolder(View rootView) {
            super(rootView);

            this.titleView = (TextView) rootView.findViewById(R.id.TxtTitle_ItemCastHome);
            this.actionView = (TextView) rootView.findViewById(R.id.TxtAction_ItemCastHome);
            this.mainLayout = (RelativeLayout) rootView.findViewById(R.id.RelMain_ItemCastHome);
            this.imageView = (ImageView) rootView.findViewById(R.id.Img_ItemCastHome);

        }
    }

    /**
     * Row built from news_loading; it has nothing to bind.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View rootView) {
            super(rootView);

        }
    }

}
