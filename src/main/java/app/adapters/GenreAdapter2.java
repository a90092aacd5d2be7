/*
 * Shows a list of GenreItem names as tappable rows and turns null entries into loading rows. It
 * asks a listener for more data as the list is scrolled near its end. The constructor attaches a
 * scroll listener to the given RecyclerView. On each scroll it compares the last visible position
 * with the item count and, if the loading flag is clear, calls onLoadMore and raises the flag. The
 * owner must call setLoading(false) once new items arrive, or no further requests are made.
 * Tapping a row opens activity_filters, searching by the genre name and sorted as NewMovie.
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

import app.core.AppConfig;
import app.core.PersianDigits;
import app.models.GenreItem;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.R;

import java.util.List;

public class GenreAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Blocks repeated load requests: it is true from the moment a request fires until the owner
     * clears it with setLoading(false).
     */
    boolean loading = false;
    /**
     * Number of rows before the end that a scroll must reach to trigger a load. It is read from
     * AppConfig once, when the adapter is built, so later changes to AppConfig do not reach this
     * instance.
     */
    private int threshold = AppConfig.visibleThreshold;
    private OnLoadMoreListener listener;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    List<GenreItem> items;
    Context context;

    /**
     * The RecyclerView must already have a LinearLayoutManager or a subclass of it. Any other
     * manager makes the cast throw here, and no manager leaves layoutManager null so the first
     * scroll throws. The list is kept by reference, so the owner changes it in place and notifies
     * the adapter.
     */
    public GenreAdapter2(final List<GenreItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd", "totla : " + totalItemCount +
                        "  lastVisibal : " + lastVisibleItem);

                // ask for more items once the end of the list comes near
                if (!GenreAdapter2.this.loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                    if (listener != null)
                        listener.onLoadMore();
                    // The flag is raised even when no listener is set, and only after the callback
                    // returns, so a setLoading(false) made synchronously inside onLoadMore is
                    // overwritten here.
                    loading = true;
                }

            }
        });

    }

    @Override

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer row (type 2) and any real item is type 1;
        // onCreateViewHolder depends on exactly these two codes.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Loading holders have nothing to bind and fall through untouched.
        if (viewHolder instanceof GenreHolder) {

            final GenreHolder holder = (GenreHolder) viewHolder;
            final GenreItem item = items.get(i);

            // set values
            holder.titleView.setText(PersianDigits.toPersianDigits(item.getName()));

            // nightMode must be non-null. Any value other than exactly "1" gets the night icon.
            // The icon is set on every bind because holders are reused across themes and items.
            if (AppConfig.nightMode.equals("1")) {
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mazamin_day));
            } else {
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mazamin_night));
            }

            // A new listener is attached on every bind, so a recycled holder opens the item it now
            // shows and not the one it showed before.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, activity_filters.class);
                    intent.putExtra("SearchKey", item.getName());
                    intent.putExtra("sort", "NewMovie");

                    context.startActivity(intent);
                }
            });


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolderResult;
        View view;
        // getItemViewType only ever yields 1 or 2, so the null result below is not reached through
        // this adapter's own types.
        if (i == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_genre, viewGroup
                    , false);
            viewHolderResult = new GenreHolder(view);
        } else if (i == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup
                    , false);
            viewHolderResult = new GenreLoadingHolder(view);
        } else
            viewHolderResult = null;
        return viewHolderResult;
    }


    /**
     * Caches the title, clickable container and icon views of item_genre so binding does not
     * repeat findViewById lookups.
     */
    public class GenreHolder extends RecyclerView.ViewHolder {
        private GenreHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.TxtTitleCat_ItemGenre);
            mainLayout = itemView.findViewById(R.id.RelMain_ItemGenre);
            iconView = itemView.findViewById(R.id.ImgIcon_ItemGenre);

        }

        private TextView titleView;
        private RelativeLayout mainLayout;
        private ImageView iconView;
    }

    /**
     * Wraps the news_loading layout shown for null entries; it has no fields because nothing is
     * bound to it.
     */
    public class GenreLoadingHolder extends RecyclerView.ViewHolder {
        public GenreLoadingHolder(View itemView) {
            super(itemView);
        }

    }


}
