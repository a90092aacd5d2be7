/*
 * Shows GenreItem names as focusable rows that start a search by name, and renders null entries as
 * loading rows. The constructor's scroll listener checks how close the last visible row is to the
 * end, using a fixed threshold of four. When that point is reached and the loading flag is clear,
 * it calls onLoadMore once and raises the flag; setLoading(false) re-arms it. A tap opens
 * activity_filters with the name as SearchKey and NewMovie as the sort.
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
import app.models.GenreItem;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.R;

import java.util.List;

public class SearchHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<GenreItem> items;
    Context context;

    /**
     * Needs a RecyclerView whose LinearLayoutManager, or a subclass of it, is already attached.
     * The list is held by reference, so appending to it and notifying the adapter is how new pages
     * appear.
     */
    public SearchHomeAdapter(final List<GenreItem> items, Context context, RecyclerView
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
                if (!SearchHomeAdapter.this.loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                    // With threshold 4 and 10 items, a last visible position of 6 gives 10 <= 10
                    // and requests more. Position 5 gives 10 <= 9 and waits.
                    if (listener != null)
                        listener.onLoadMore();
                    // Raised whether or not a listener exists, and after onLoadMore returns, so
                    // clearing it from inside the callback has no lasting effect.
                    loading = true;
                }

            }
        });

    }

    /**
     * Initialised before the constructor body despite its position in the class, so the scroll
     * listener never sees them unset.
     */
    boolean loading = false;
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
        // A null placeholder in the list is drawn as the loading row; the owner adds and removes
        // it around each page request.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only search rows get bound; loading rows pass through.
        if (viewHolder instanceof SearchHolder) {

            final SearchHolder holder = (SearchHolder) viewHolder;
            final GenreItem item = items.get(i);


            // set values
            holder.titleView.setText(PersianDigits.toPersianDigits(item.getName()));

            // Attached anew on each bind so that a recycled row searches for the name it currently
            // shows.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, activity_filters.class);
                    intent.putExtra("SearchKey", item.getName());
                    intent.putExtra("sort", "NewMovie");

                    context.startActivity(intent);
                }
            });

            // Switches the row to Black while focused and back to BgAct afterwards.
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
            // Reuses the item_genre_home layout and its view ids, so these rows look up the same
            // views as the genre home rows.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .item_genre_home, viewGroup
                    , false);
            viewHolderResult = new SearchHolder(view);
        } else if (i == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .news_loading, viewGroup
                    , false);
            viewHolderResult = new SearchLoadingHolder(view);
        } else
            viewHolderResult = null;
        return viewHolderResult;
    }


    /**
     * Caches the title, the focusable container and the background container found in
     * item_genre_home.
     */
    public class SearchHolder extends RecyclerView.ViewHolder {
        public SearchHolder(View itemView) {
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
     * Holds the news_loading view for null entries and binds nothing.
     */
    public class SearchLoadingHolder extends RecyclerView.ViewHolder {
        public SearchLoadingHolder(View itemView) {
            super(itemView);
        }


    }


}
