/*
 * Binds Movie entries to home-screen film cards with a title, IMDb text, year and a poster loaded
 * through Picasso. There is one view type and no load-more handling; the list is read by position
 * on each bind. Tapping a card starts the details screen with the movie's id, title, poster and
 * kind.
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.transforms.ImageResizeTransform;

import app.core.AppUtils;

import com.raldetia.aryamovies.Acts.activity_detials_video;
import com.raldetia.aryamovies.R;

import app.models.Movie;

import java.util.List;

public class FilmHomeAdapter extends RecyclerView.Adapter<FilmHomeAdapter.FilmViewHolder> {
    List<Movie> items;
    Context context;

    public FilmHomeAdapter(List<Movie> items, Context context) {
        this.items=items;
        this.context=context;
    }

    @Override
    public FilmHomeAdapter.FilmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_film_home, parent, false);

        return new FilmHomeAdapter.FilmViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FilmHomeAdapter.FilmViewHolder holder, int position) {
        // The movie is captured as final so the click listener opens the entry bound here, not
        // whichever movie the holder shows after recycling.
        final Movie movie= items.get(position);

        holder.titleView.setText(movie.getTitle());

        holder.imdbView.setText(movie.getImdb());

        holder.yearView.setText(movie.getYear());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, activity_detials_video.class);
                intent.putExtra("videoid",movie.getVideoId());
                intent.putExtra("title",movie.getTitle());
                intent.putExtra("poster",movie.getPoster());
                intent.putExtra("what",movie.getKind());
                context.startActivity(intent);
            }
        });
        // Focus styling for the card is delegated to AppUtils.setFocusColor with 0 as its last
        // argument.
        AppUtils.setFocusColor(context, holder.container,0);

        RequestCreator imgRequest ;

        // An empty poster path loads the bundled placeholder directly, because Picasso rejects an
        // empty path string.
        if(movie.getPoster().length() == 0)
            imgRequest = Picasso.with(context).load(R.drawable.placeholder);
        else{
            // The remote poster goes through ImageResizeTransform built with 0, 0; the placeholder
            // shows while loading and again if the download fails.
            ImageResizeTransform resize=new ImageResizeTransform(0,0);
            imgRequest = Picasso.with(context)
                    .load(movie.getPoster())
                    .transform(resize)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder);
        }
        // Each bind issues a new request into the same ImageView, which makes Picasso drop any
        // earlier request still targeting that recycled view.
        imgRequest.into(holder.posterView);
    }

    public class FilmViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder so that binding does not search the layout again.
         */
        public TextView titleView, imdbView , yearView;
        public ImageView posterView;
        public RelativeLayout container;

        public FilmViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtTitle_ItemFilmHome);
            imdbView = (TextView) itemView.findViewById(R.id.TxtImdb_ItemFilmHome);
            yearView = (TextView) itemView.findViewById(R.id.TxtYear_ItemFilmHome);
            posterView = (ImageView) itemView.findViewById(R.id.Img_ItemFilmHome);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemFilmHome);
        }
    }
}
