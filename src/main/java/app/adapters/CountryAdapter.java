/*
 * Shows a list of Country rows in a RecyclerView and asks its owner for more rows as the user
 * nears the end. Non-null entries bind as country rows and null entries as loading rows:
 * getItemViewType picks the row type and onCreateViewHolder inflates the matching layout. A scroll
 * listener installed by the constructor calls the OnLoadMoreListener once and then sets loading,
 * so the owner must call setLoading(false) after appending data to re-arm it. Tapping a row opens
 * the filters screen for that country.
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

import app.models.Country;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared with the caller; a null entry stands for a loading row at that position.
     */
    List<Country> items;
    Context context;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Guard that stops repeated load-more calls while one request is outstanding; only the scroll
     * listener and setLoading change it.
     */
    boolean loading = false;
    /**
     * Number of rows from the end at which loading starts, read once from AppConfig when the
     * adapter is built.
     */
    private int threshold = AppConfig.loadMoreThreshold;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public CountryAdapter(List<Country> items, Context context, RecyclerView Rec_list) {
        this.items = items;
        this.context = context;
        // The list must already have a LinearLayoutManager (or subclass) set, since it is cast
        // here and queried on each scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) Rec_list.getLayoutManager();
        Rec_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                // Fires when the last visible position is within threshold of the end; for
                // example, with 20 rows and a threshold of 5, last visible 15 triggers (20 <= 20)
                // while 14 does not (20 <= 19 fails).
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so the trigger stays off until
                    // setLoading(false) is called.
                    loading = true;
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 1 and 2 are the codes returned by getItemViewType; any other code yields no holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
            return new CountryAdapter.CountryViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new CountryAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the loading row type 2, anything else to the country row type 1.
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows have nothing to bind, so only country holders are filled.
        if (holder instanceof CountryViewHolder) {
            final CountryViewHolder countryHolder = (CountryViewHolder) holder;
            final Country country = items.get(position);

            countryHolder.titleView.setText(PersianDigits.toPersianDigits(country.getTitle()));

            // The icon is reset on every bind so a recycled row matches the current night-mode
            // setting, stored as the string "1".
            if (AppConfig.nightMode.equals("1"))
                countryHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_earth_night));
            else
                countryHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_earth_day));

            // Listeners are replaced on each bind, so a recycled row acts on the country it now
            // shows rather than an earlier one.
            countryHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, activity_filters.class);
                    // The filters screen receives the title, country and type of this entry and
                    // starts sorted by "NewMovie".
                    intent.putExtra("toolbar_title", country.getTitle());
                    intent.putExtra("country", country.getCountry());
                    intent.putExtra("type", country.getType());
                    intent.putExtra("sort","NewMovie");
                    context.startActivity(intent);
                }
            });
            countryHolder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focused rows turn Black and unfocused rows return to BgAct, showing which
                    // row holds focus.
                    countryHolder.container.setBackgroundColor(b ? context.getResources().getColor(R.color.Black): context.getResources().getColor(R.color.BgAct));
                }
            });
        }

    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout container;
        private ImageView iconView;

        private CountryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtTitleCat_ItemCountry);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemCountry);
            iconView = (ImageView) itemView.findViewById(R.id.ImgIcon_ItemCountry);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
