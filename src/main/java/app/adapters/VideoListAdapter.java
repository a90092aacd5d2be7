/*
 * Shows video clips as image rows with play and details buttons, adds loading rows for null
 * entries, and requests more clips as scrolling nears the end. The constructor's scroll listener
 * compares the last visible row with the total using AppConfig.visibleThreshold. While the loading
 * flag is clear, it calls onLoadMore and raises the flag; setLoading(false) re-arms it. Binding
 * loads the clip's image with Picasso and wires taps. The row and the play button both open
 * activity_video_player with the clip URL, and the details button opens activity_detials_video
 * with the clip's video id.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.transforms.ImageResizeTransform;

import app.core.AppConfig;
import app.models.VideoItem;
import com.raldetia.aryamovies.Acts.activity_detials_video;
import com.raldetia.aryamovies.Acts.activity_video_player;
import com.raldetia.aryamovies.R;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True from a fired request until the owner calls setLoading(false); while true, scrolling
     * never calls onLoadMore.
     */
    boolean loading = false;
    /**
     * Copied from AppConfig when the adapter is created; changes made to AppConfig afterwards do
     * not affect this instance.
     */
    private int threshold = AppConfig.visibleThreshold;
    private OnLoadMoreListener listener;

    List<VideoItem> items;
    Context context;

    /**
     * The RecyclerView must already have a LinearLayoutManager or subclass attached. The items
     * list is held by reference, so appending to it and notifying the adapter shows new clips.
     */
    public VideoListAdapter(final List<VideoItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // ask for more items once the end of the list comes near
                if (!VideoListAdapter.this.loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                    // The check ignores dx and dy, so scrolling back toward the top while still
                    // near the end can trigger it as well.
                    if (listener != null)
                        listener.onLoadMore();
                    // Raised even with no listener and after the callback returns, so a reset made
                    // inside onLoadMore does not last.
                    loading = true;
                }

            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Replaces any earlier listener; null stops callbacks but not the flag.
     */
    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading rows (type 2) and real clips are type 1, matching
        // onCreateViewHolder.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof VideoHolder) {

            final VideoHolder holder = (VideoHolder) viewHolder;

            final VideoItem item = items.get(i);

            // A null or empty video id hides the details button. Visibility is set in both cases
            // because a recycled holder may still show the button from an earlier clip.
            if (item.getVideoId() != null && !item.getVideoId().equals("")) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }

            // The row and the play button open the same player with the clip URL, a fixed title
            // and an empty subtitle; only moreButton leads to the details screen.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String videoUrl = item.getUrl();
                    Intent intent = new Intent(context, activity_video_player.class);
                    intent.putExtra("url", videoUrl);
                    intent.putExtra("sub_title", "");
                    intent.putExtra("title", "پخش سکانس");
                    context.startActivity(intent);


                }
            });
            // Uses ClFocus while the row holds focus and BgAct after focus leaves.
            holder.mainLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    holder.mainLayout.setBackgroundColor((hasFocus ? context.getResources().getColor
                            (R
                                    .color.ClFocus) : context.getResources().getColor(R.color.BgAct)));
                }
            });

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, activity_video_player.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", "پخش سکانس");
                    intent.putExtra("sub_title", "");
                    context.startActivity(intent);
                }
            });

            // Only the video id carries data; the title, description and poster extras are sent as
            // empty strings.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, activity_detials_video.class);
                    intent.putExtra("videoid", item.getVideoId());
                    intent.putExtra("title", "");
                    intent.putExtra("des", "");
                    intent.putExtra("poster", "");
                    context.startActivity(intent);

                }
            });

            // getImage() must be non-null. An empty string goes straight to the placeholder
            // resource, and any other value is passed to load() together with the placeholder.
            RequestCreator image;

            if (item.getImage().length() == 0) {

                image = Picasso.with(context)
                        .load(R.drawable.placeholder);

            } else {

                // A new transform is built for each remote image; the branch that uses only the
                // bundled placeholder skips it.
                ImageResizeTransform transform = new ImageResizeTransform(0, 0);

                image = Picasso.with(context)
                        .load(item.getImage())
                        .transform(transform)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder);
            }

            // Loading into the holder's ImageView lets Picasso drop any request still pending for
            // that view when the holder is reused.
            image.into(holder.imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolderResult;
        View view;
        if (i == 1) {
            // Clip rows use the item_secons layout; type 2 gets the shared loading layout.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                            .item_secons
                    , viewGroup, false);
            viewHolderResult = new VideoHolder(view);
        } else if (i == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading
                    , viewGroup, false);
            viewHolderResult = new VideoLoadingHolder(view);
        } else
            viewHolderResult = null;
        return viewHolderResult;
    }


    /**
     * Caches the image, the focusable row, the details button and the play button from
     * item_secons.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        public VideoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.Img_ItemSekons);
            mainLayout = itemView.findViewById(R.id.RelMain_ItemSekons);
            moreButton = itemView.findViewById(R.id.RelBtnMore_ItemSekons);
            playButton = itemView.findViewById(R.id.RelBtnPlay_ItemSekons);

        }

        private ImageView imageView;
        private RelativeLayout mainLayout;
        private RelativeLayout moreButton;
        private RelativeLayout playButton;
    }

    /**
     * Holds the news_loading view for null entries and binds nothing.
     */
    public class VideoLoadingHolder extends RecyclerView.ViewHolder {
        public VideoLoadingHolder(View itemView) {
            super(itemView);
        }


    }

}
