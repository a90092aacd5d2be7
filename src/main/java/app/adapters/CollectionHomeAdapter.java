/*
 * Shows collections as a fixed list with no loading row or paging. Each row gives the title and a
 * picture loaded through Picasso, and a tap opens activity_show_collection_movies with the
 * collection's id and title. Rows are read straight from the list passed in, so changes to it show
 * only after the adapter is notified.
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

import com.squareup.picasso.RequestCreator;

import com.raldetia.aryamovies.Acts.activity_show_collection_movies;
import com.raldetia.aryamovies.R;

import java.util.List;

import app.core.AppUtils;
import app.models.CollectionItem;

public class CollectionHomeAdapter extends RecyclerView.Adapter<CollectionHomeAdapter.CollectionHomeViewHolder> {

    List<CollectionItem> collections;
    Context context;

    public CollectionHomeAdapter(List<CollectionItem> collections,
                                 Context context) {
        this.collections = collections;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public void onBindViewHolder(CollectionHomeViewHolder holder, int position) {

        // Unlike the paged adapters there is no null check, so every entry must be a real item.
        final CollectionItem item = collections.get(position);

        holder.titleView.setText(item.getTitle());

        // Replaced on each bind with the captured item, so a recycled row opens the collection it
        // now shows.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent show_act = new Intent(context, activity_show_collection_movies.class);

                show_act.putExtra("id", item.getId());

                show_act.putExtra("title", item.getTitle());

                context.startActivity(show_act);

            }
        });

        AppUtils.setFocusColor(context, holder.mainLayout, 0);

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

        // Each bind starts a fresh Picasso request into this row's image view.
        imgRequest.into(holder.imageView);


    }

    @Override
    public CollectionHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type gets the same layout, since getItemViewType is not overridden here.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_home, parent, false);
        return new CollectionHomeViewHolder(rootView);
    }


    public class CollectionHomeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public RelativeLayout mainLayout;


        public CollectionHomeViewHolder(View rootView) {
            super(rootView);

            this.titleView = rootView.findViewById(R.id.TxtTitle_ItemCollHor);
            this.imageView = rootView.findViewById(R.id.Img_ItemCollHor);
            this.mainLayout = rootView.findViewById(R.id.RelMain_ItemCollHor);

        }
    }

}
