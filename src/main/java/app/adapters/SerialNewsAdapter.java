/*
 * Lists series entries as news-style cards that reuse the serial home card layout, with null
 * entries shown as loading rows. A scroll listener set up in the constructor calls
 * OnLoadMoreListener once when the end is near and then waits for setLoading(false). A tap opens
 * the news screen with the entry's title, description, link and poster, tagged with Refrens set to
 * "Learn". Cards get no focus styling here.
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

import com.raldetia.aryamovies.Acts.activity_show_news;
import com.raldetia.aryamovies.R;

import app.models.Movie;

import java.util.List;

public class SerialNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Movie> items;
    Context context;

    private OnLoadMoreListener loadMoreListener;
    /**
     * While true, scrolling does not request another page; the scroll listener sets it, and only
     * setLoading clears it.
     */
    boolean loading=false;
    private int threshold= AppConfig.loadMoreThreshold;

    public SerialNewsAdapter(List<Movie> items, Context context, RecyclerView Rec_list) {
        this.items = items;
        this.context = context;
        // Needs a LinearLayoutManager (or subclass) already on the list, since it is cast here and
        // read on each scroll.
        final LinearLayoutManager linearLayoutManager= (LinearLayoutManager) Rec_list.getLayoutManager();
        Rec_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount=linearLayoutManager.getItemCount();
                int lastVisibleItem=linearLayoutManager.findLastVisibleItemPosition();


                // Example with 25 items and a threshold of 5: last visible position 20 triggers
                // (25 <= 25), while 19 does not (25 <= 24 fails).
                if(!loading && totalItemCount<=(lastVisibleItem+threshold)){
                    if (loadMoreListener!=null){
                        loadMoreListener.onLoadMore();
                    }
                    // Set even if no listener is registered, leaving the trigger off until
                    // setLoading(false).
                    loading=true;
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener=loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Card rows reuse item_seryal_home, so the holder below looks up the same view ids as the
        // home serial card.
        if (viewType==1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seryal_home, parent, false);
            return new SerialNewsAdapter.SerialViewHolder(view);
        }
        else if (viewType==2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new SerialNewsAdapter.LoadingViewHolder(view);
        }
        // Codes other than 1 and 2 get no holder.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a loading placeholder (type 2); a Movie is a card (type 1).
        return items.get(position)!=null ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading holders are left unbound.
        if (holder instanceof SerialViewHolder){
            final SerialViewHolder serialHolder=(SerialViewHolder) holder;
            final Movie movie = items.get(position);

            serialHolder.titleView.setText(movie.getTitle());

            serialHolder.imdbView.setText(movie.getImdb());

            serialHolder.yearView.setText(movie.getYear());

            serialHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The news screen gets its content from extras: title, des, link and pic, plus
                    // the fixed Refrens value "Learn".
                    Intent show_news = new Intent(context, activity_show_news.class);
                    show_news.putExtra("Refrens", "Learn");
                    show_news.putExtra("title" ,movie.getTitle());
                    show_news.putExtra("des", movie.getDescription());
                    show_news.putExtra("link", movie.getLink());
                    show_news.putExtra("pic",movie.getPoster());

                    context.startActivity(show_news);

                }
            });

            RequestCreator imgRequest ;

            // Picasso rejects an empty path string, so an empty poster loads the placeholder
            // drawable directly.
            if(movie.getPoster().length() == 0)
                imgRequest = Picasso.with(context).load(R.drawable.placeholder);
            else{
                // Remote posters are passed through ImageResizeTransform(0, 0), with the
                // placeholder shown while loading and on failure.
                ImageResizeTransform resize=new ImageResizeTransform(0,0);
                imgRequest = Picasso.with(context)
                        .load(movie.getPoster())
                        .transform(resize)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder);
            }
            // Binding a recycled card starts a new request for its ImageView, replacing any older
            // one Picasso still held for it.
            imgRequest.into(serialHolder.posterView);
        }

    }

    public class SerialViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView, imdbView , yearView;
        public ImageView posterView;
        public RelativeLayout container;

        public SerialViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtTitle_ItemSeryalHome);
            imdbView = (TextView) itemView.findViewById(R.id.TxtImdb_ItemSeryalHome);
            yearView = (TextView) itemView.findViewById(R.id.TxtYear_ItemSeryalHome);
            posterView = (ImageView) itemView.findViewById(R.id.Img_ItemSeryalHome);
            container = (RelativeLayout)itemView.findViewById(R.id.RelMain_ItemSeryalHome);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
