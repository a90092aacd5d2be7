/*
 * Shows a paged list of collections, where a null entry in the list stands for a loading row. The
 * constructor adds a scroll listener that calls the load-more listener when the last visible row
 * comes within loadThreshold rows of the end, then sets loading so no further call goes out until
 * the caller passes false to setLoading. Real rows show the title and a Picasso-loaded picture,
 * and a tap opens activity_show_collection_movies with the collection's id and title. The
 * RecyclerView must already have a LinearLayoutManager.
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

import com.raldetia.aryamovies.Acts.activity_show_collection_movies;
import com.raldetia.aryamovies.R;

import java.util.List;

import app.core.AppConfig;
import app.core.AppUtils;
import app.models.CollectionItem;

public class CollectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CollectionItem> collections;
    Context context;

    /**
     * Set to true by the scroll listener after it fires and cleared only through setLoading, so
     * the caller must reset it after each page or no more pages are asked for.
     */
    boolean loading = false;

    /**
     * Copied from AppConfig when the adapter is built, so a later change to
     * AppConfig.loadThreshold does not reach this adapter; with N items and threshold t, loading
     * starts once the last visible position reaches N - t.
     */
    private int loadThreshold = AppConfig.loadThreshold;

    private OnLoadMoreListener loadMoreListener;

    public void setLoading(boolean statu){
        this.loading = statu;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public CollectionListAdapter(List<CollectionItem> collections,
                                 Context context, RecyclerView mRecyclerView) {
        this.collections = collections;
        this.context = context;

        // Read once here, so the RecyclerView needs its LinearLayoutManager set before this
        // constructor runs.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Checked on every scroll event in either direction; only the loading flag keeps
                // repeated events near the end from asking again.
                if (!loading && totalItemCount <= (lastVisibleItem + loadThreshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }

                    // Set even when no listener is registered.
                    loading = true;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null entries are type 1 and null ones type 2, the numbers onCreateViewHolder uses to
        // choose a layout.
        return collections.get(position) != null ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows are skipped, as they have no data.
        if (holder instanceof CollectionViewHolder) {

            CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;

            final CollectionItem item = collections.get(position);

            collectionHolder.titleView.setText(item.getTitle());

            // Replaced on each bind with the captured item, so a recycled row opens the collection
            // it now shows.
            collectionHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent show_act = new Intent(context, activity_show_collection_movies.class);

                    show_act.putExtra("id", item.getId());

                    show_act.putExtra("title", item.getTitle());

                    context.startActivity(show_act);

                }
            });

            AppUtils.setFocusColor(context, collectionHolder.mainLayout, 0);

            RequestCreator imgRequest;

            // An empty URL loads the placeholder drawable; otherwise the URL is fetched with the
            // placeholder shown while loading and on error. getImageUrl must not return null.
            if(item.getImageUrl().length() == 0) {

                imgRequest = com.squareup.picasso.Picasso.with(context)
                        .load(R.drawable.placeholder);

            } else {

                app.transforms.ImageResizeTransform transform = new app.transforms.ImageResizeTransform(0, 0);

                imgRequest = com.squareup.picasso.Picasso.with(context)
                        .load(item.getImageUrl())
                        .transform(transform)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder);

            }

            // Both branches end here, so each bind starts a fresh request into this row's image
            // view.
            imgRequest.into(collectionHolder.imageView);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 1 and 2 get a holder; getItemViewType produces no others.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_list, parent, false);
            return new CollectionViewHolder(rootView);
        } else if (viewType == 2) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(rootView);
        } else {
            return null;
        }
    }


    /**
     * Holds the title, image and outer layout of item_collection_list, looked up once per inflated
     * row.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public RelativeLayout mainLayout;


        public CollectionViewHolder(View rootView) {
            super(rootView);

            this.titleView = rootView.findViewById(R.id.TxtTitle_ItemCollList);
            this.imageView = rootView.findViewById(R.id.Img_ItemCollList);
            this.mainLayout = rootView.findViewById(R.id.RelMain_ItemCollList);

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

}
