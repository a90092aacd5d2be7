/*
 * Shows a paged list of cast entries, where a null entry in the list stands for a loading row at
 * the end. The constructor adds a scroll listener to the given RecyclerView. It calls the
 * load-more listener once the last visible row comes within loadThreshold rows of the end, then
 * sets loading so no further call goes out until the caller passes false to setLoading. Real rows
 * show the title and a picture loaded through Picasso, and a tap opens activity_casts with the
 * entry's id, title, cast type and picture URL.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.raldetia.aryamovies.Acts.activity_casts;
import com.raldetia.aryamovies.R;

import java.util.List;

import app.core.AppUtils;
import app.models.Cast;

public class CastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Cast> casts;
    Context context;

    /**
     * Set to true by the scroll listener after it fires and cleared only through setLoading, so
     * the caller must reset it once a page has arrived or no further pages are asked for.
     */
    boolean loading = false;

    /**
     * Rows from the end at which loading starts: with 20 items the call fires once the last
     * visible position reaches 16, since 20 <= 16 + 4, but not at 15 (20 > 19).
     */
    private int loadThreshold = 4;

    private OnLoadMoreListener loadMoreListener;

    public void setLoading(boolean statu){
        this.loading = statu;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public CastAdapter(List<Cast> casts, Context context, RecyclerView mRecyclerView) {
        this.casts = casts;
        this.context = context;

        // Read once here, so the RecyclerView must already have a LinearLayoutManager (or
        // subclass) set before this adapter is built; the cast and the later calls on it depend on
        // that.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Checked on every scroll event in either direction; only the loading flag keeps
                // repeated events near the end from asking again while a page is pending.
                if (!loading && totalItemCount <= (lastVisibleItem + loadThreshold)) {

                    // The flag is set after this block whether or not a listener is registered.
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
        // Non-null entries are type 1 (cast row) and null entries type 2 (loading row);
        // onCreateViewHolder picks its layout by these same two numbers.
        return casts.get(position) != null ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows are skipped here, as they have no data to bind.
        if (holder instanceof CastViewHolder) {

            CastViewHolder cast_holder = (CastViewHolder) holder;

            final Cast cast = casts.get(position);

            cast_holder.titleView.setText(cast.getTitle());

            // The listener is replaced on each bind and captures the final cast, so a recycled row
            // opens the entry it now shows.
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


            AppUtils.setFocusColorLight(context, cast_holder.mainLayout, 0);

            RequestCreator imgRequest;

            // An empty URL loads the placeholder drawable directly; otherwise the URL is fetched
            // with the placeholder shown while loading and on error. getPicUrl must not return
            // null, since length() is called on it.
            if(cast.getPicUrl().length() == 0) {

                imgRequest = com.squareup.picasso.Picasso.with(context)
                        .load(R.drawable.placeholder);

            } else {

                app.transforms.ImageResizeTransform transform = new app.transforms.ImageResizeTransform(0, 0);

                imgRequest = com.squareup.picasso.Picasso.with(context)
                        .load(cast.getPicUrl())
                        .transform(transform)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder);

            }

            // Both branches end here, so each bind starts a fresh Picasso request into this row's
            // image view.
            imgRequest.into(cast_holder.imageView);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 1 and 2 get a holder; getItemViewType produces no others.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_casts, parent, false);
            return new CastViewHolder(rootView);
        } else if (viewType == 2) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(rootView);
        } else {
            return null;
        }
    }


    /**
     * Holds the title, image and outer layout of item_casts, looked up once when the row is
     * inflated.
     */
    public class CastViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public RelativeLayout mainLayout;


        public CastViewHolder(View rootView) {
            super(rootView);

            this.titleView = (TextView) rootView.findViewById(R.id.TxtTitle_ItemCasts);
            this.imageView = (ImageView) rootView.findViewById(R.id.Img_ItemCasts);
            this.mainLayout = (RelativeLayout) rootView.findViewById(R.id.RelMain_ItemCasts);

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
