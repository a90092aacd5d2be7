/*
 * Lists Genre entries in a RecyclerView with the same load-more scheme as the country list: null
 * entries render as loading rows, and a scroll listener calls OnLoadMoreListener once until
 * setLoading(false) re-arms it. A tap builds a toolbar title from the genre's origin and opens the
 * filters screen. The filter value goes under either a "country" or a "genre" extra, depending on
 * the entry's filter type.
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

import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.R;

import app.models.Genre;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Genre> items;
    Context context;

    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment a load is requested until the owner calls setLoading(false); while
     * true, scrolling requests nothing.
     */
    boolean loading = false;
    private int threshold = AppConfig.loadMoreThreshold;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public GenreAdapter(List<Genre> items, Context context, RecyclerView Rec_list) {
        this.items = items;
        this.context = context;
        // Requires a LinearLayoutManager (or subclass) on the list before construction, as it is
        // cast here and queried on every scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) Rec_list.getLayoutManager();
        Rec_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                // Example with 30 rows and a threshold of 4: last visible position 26 triggers (30
                // <= 30), while position 25 does not (30 <= 29 is false).
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Kept outside the null check so that a missing listener still leaves the
                    // trigger disarmed.
                    loading = true;
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the two codes produced by getItemViewType are handled; others give no holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre, parent, false);
            return new GenreAdapter.GenreViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new GenreAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Null positions become type 2 loading rows; real genres are type 1.
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading holders carry no data, so binding is skipped for them.
        if (holder instanceof GenreViewHolder) {
            final GenreViewHolder genreHolder = (GenreViewHolder) holder;
            final Genre genre = items.get(position);

            genreHolder.titleView.setText(PersianDigits.toPersianDigits(genre.getTitle()));

            // Night mode is the string "1" in AppConfig; the icon is set on each bind so recycled
            // rows follow the current setting.
            if (AppConfig.nightMode.equals("1"))
                genreHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_genre_night));
            else
                genreHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_genre));

            genreHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String toolbarTitle="";
                    // Origin "0" and origin "1" each append a different fixed Persian suffix to
                    // the title; any other origin leaves the title unchanged.
                    if (genre.getOrigin().equals("0"))
                        toolbarTitle=genre.getTitle()+" - خارجی";
                    else if (genre.getOrigin().equals("1"))
                        toolbarTitle=genre.getTitle()+" - ایرانی";
                    else
                        toolbarTitle=genre.getTitle();

                    Intent intent = new Intent(context, activity_filters.class);
                    intent.putExtra("toolbar_title", toolbarTitle);
                    // The extra key defaults to "genre" and switches to "country" only when the
                    // filter type equals "country". For example, a country filter with value X
                    // sends country=X, and any other type sends genre=X.
                    String what_param="genre";
                    String param_value;
                    if (genre.getFilterType().equals("country")) {
                        what_param="country";
                        param_value=genre.getFilterValue();
                    }
                    else
                        param_value=genre.getFilterValue();

                    intent.putExtra(what_param,param_value);
                    // Results open sorted by "NewMovie".
                    intent.putExtra("sort","NewMovie");
                    context.startActivity(intent);
                }
            });
            genreHolder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focus switches the background between Black and BgAct so the focused row
                    // stands out.
                    genreHolder.container.setBackgroundColor(b ? context.getResources().getColor(R.color.Black): context.getResources().getColor(R.color.BgAct));
                }
            });
        }

    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout container;
        private ImageView iconView;

        private GenreViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtTitleCat_ItemGenre);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemGenre);
            iconView = (ImageView) itemView.findViewById(R.id.ImgIcon_ItemGenre);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
