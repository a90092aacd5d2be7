/*
 * Lists series as home-screen cards in a RecyclerView and asks for more entries near the end of
 * the list. Null entries render as loading rows, and Movie entries render as cards with a title,
 * IMDb text, year and a Picasso poster. The constructor's scroll listener calls OnLoadMoreListener
 * once and then holds off until the owner calls setLoading(false) after adding data. A tap opens
 * the details screen with the series id, title, description, poster and kind.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.transforms.ImageResizeTransform;

import app.core.AppConfig;
import app.core.AppUtils;

import com.raldetia.aryamovies.Acts.activity_detials_video;
import com.raldetia.aryamovies.R;

import app.models.Movie;

import java.util.List;

public class SerialHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Movie> items;
    Context context;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Blocks further load-more calls between a request and the owner's setLoading(false).
     */
    boolean loading = false;
    /**
     * Number of rows from the end that starts a load, fixed at construction from AppConfig.
     */
    private int threshold = AppConfig.loadMoreThreshold;

    public SerialHomeAdapter(List<Movie> items, Context context, RecyclerView Rec_list) {
        this.items = items;
        this.context = context;
        // The RecyclerView needs a LinearLayoutManager (or subclass) before this adapter is built,
        // since the cast happens here and the manager is polled on each scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) Rec_list.getLayoutManager();
        Rec_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();


                // With 12 items and a threshold of 3, a last visible position of 9 triggers (12 <=
                // 12) and 8 does not (12 <= 11 fails).
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Disarms the trigger even when no listener is set.
                    loading = true;
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Codes 1 and 2 come from getItemViewType; no other code gets a holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seryal_home, parent, false);
            return new SerialHomeAdapter.SerialViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new SerialHomeAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Null means a loading placeholder row (type 2); a Movie gives a card (type 1).
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows need no binding.
        if (holder instanceof SerialViewHolder) {
            final SerialViewHolder serialHolder = (SerialViewHolder) holder;
            final Movie movie = items.get(position);

            serialHolder.titleView.setText(movie.getTitle());

            serialHolder.imdbView.setText(movie.getImdb());

            serialHolder.yearView.setText(movie.getYear());

            // The click listener captures this bind's movie, so a recycled card opens the series
            // it currently shows.
            serialHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, activity_detials_video.class);
                    intent.putExtra("videoid", movie.getVideoId());
                    intent.putExtra("title",movie.getTitle());
                    intent.putExtra("des",movie.getDescription());
                    intent.putExtra("poster", movie.getPoster());
                    intent.putExtra("what", movie.getKind());
                    context.startActivity(intent);
                }
            });
            // Focus styling uses AppUtils.setFocusColorLight with 0 as its last argument.
            AppUtils.setFocusColorLight(context, serialHolder.container, 0);

            RequestCreator imgRequest ;

            // Picasso rejects an empty path string, so an empty poster loads the bundled
            // placeholder instead.
            if(movie.getPoster().length() == 0)
                imgRequest = Picasso.with(context).load(R.drawable.placeholder);
            else{
                // Remote posters pass through ImageResizeTransform(0, 0) and fall back to the
                // placeholder while loading or on error.
                ImageResizeTransform resize = new ImageResizeTransform(0, 0);
                imgRequest = Picasso.with(context).load(movie.getPoster()).transform(resize).placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            }
            // A new request into the same ImageView replaces any earlier request Picasso still had
            // for it.
            imgRequest.into(serialHolder.posterView);

        }

    }

    public class SerialViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, imdbView, yearView;
        public ImageView posterView;
        public RelativeLayout container;

        public SerialViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtTitle_ItemSeryalHome);
            imdbView = (TextView) itemView.findViewById(R.id.TxtImdb_ItemSeryalHome);
            yearView = (TextView) itemView.findViewById(R.id.TxtYear_ItemSeryalHome);
            posterView = (ImageView) itemView.findViewById(R.id.Img_ItemSeryalHome);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemSeryalHome);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
