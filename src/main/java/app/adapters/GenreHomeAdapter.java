/*
 * Lists FilterItem titles as focusable rows and shows null entries as a loading row. It requests
 * more data when scrolling comes near the end of the list. A scroll listener set up in the
 * constructor compares positions against a fixed threshold of four. The loading flag allows one
 * request per batch until the owner calls setLoading(false). Tapping a row opens activity_filters
 * with the title for the toolbar and the item's value, sent as a country or as a genre depending
 * on the item's type.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.PersianDigits;
import app.models.FilterItem;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.R;

import java.util.List;

public class GenreHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<FilterItem> items;
    Context context;

    /**
     * The RecyclerView must carry a LinearLayoutManager or a subclass before this runs. Otherwise
     * the cast fails, or a null manager makes the first scroll event throw.
     */
    public GenreHomeAdapter(final List<FilterItem> items, Context context, RecyclerView
            recyclerView) {
        this.items = items;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd", "totla : " + totalItemCount +
                        "  lastVisibal : " + lastVisibleItem);

                // ask for more items once the end of the list comes near
                if (!GenreHomeAdapter.this.loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                    // With threshold 4 and 20 items, last visible position 16 gives 20 <= 20 and
                    // fires a request. At position 15, 20 <= 19 is false and nothing happens.
                    // After a request fires, none follows until setLoading(false).
                    if (listener != null)
                        listener.onLoadMore();
                    // Raised after the callback and even with no listener, so a reset made
                    // synchronously inside onLoadMore does not hold.
                    loading = true;
                }

            }
        });

    }

    /**
     * These fields are declared after the constructor but are initialised before its body runs, so
     * they are already set when the scroll listener reads them.
     */
    boolean loading = false;
    /**
     * Fixed at four rows ahead of the end.
     */
    private int threshold = 4;
    private OnLoadMoreListener listener;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become the loading row (type 2) and real items become type 1, matching the
        // two branches of onCreateViewHolder.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Loading rows are skipped because their holder has no views to fill.
        if (viewHolder instanceof GenreHomeHolder) {

            final GenreHomeHolder holder = (GenreHomeHolder) viewHolder;
            final FilterItem item = items.get(i);


            // set values
            holder.titleView.setText(PersianDigits.toPersianDigits(item.getTitle()));

            // Rebuilt on every bind so that the captured item always matches the row's current
            // content after recycling.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = item.getTitle();

                    Intent intent = new Intent(context, activity_filters.class);
                    intent.putExtra("toolbar_title", title);
                    // getType() must be non-null. Only the exact value "country" sends the value
                    // under the country key; every other type sends it under genre.
                    if (item.getType().equals("country")) {
                        intent.putExtra("country", item.getValue());
                    } else {
                        intent.putExtra("genre", item.getValue());
                    }
                    intent.putExtra("sort", "NewMovie");

                    context.startActivity(intent);
                }
            });

            // Paints the row Black while it holds focus and BgAct once focus leaves, so the
            // selected row stands out when moving between rows without touch.
            holder.mainLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    holder.mainLayout.setBackgroundColor((hasFocus ? context.getResources().getColor
                            (R
                            .color.Black) : context.getResources().getColor(R.color.BgAct)));
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolderResult;
        View view;
        if (i == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .item_genre_home, viewGroup
                    , false);
            viewHolderResult = new GenreHomeHolder(view);
        } else if (i == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .news_loading, viewGroup
                    , false);
            viewHolderResult = new GenreHomeLoadingHolder(view);
        } else
            viewHolderResult = null;
        return viewHolderResult;
    }


    /**
     * Caches the title, the clickable and focusable container, and the background container of
     * item_genre_home.
     */
    public class GenreHomeHolder extends RecyclerView.ViewHolder {
        public GenreHomeHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.TxtTitle_ItemGenreHome);
            mainLayout = itemView.findViewById(R.id.RelMain_ItemGenreHome);
            backgroundLayout = itemView.findViewById(R.id.LinBg_ItemGenreHome);


        }

        public TextView titleView;
        public RelativeLayout mainLayout;
        public LinearLayout backgroundLayout;
    }

    /**
     * Wraps the news_loading layout for null entries and binds nothing.
     */
    public class GenreHomeLoadingHolder extends RecyclerView.ViewHolder {
        public GenreHomeLoadingHolder(View itemView) {
            super(itemView);
        }


    }


}
