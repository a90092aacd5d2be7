/*
 * Shows the download links of a video as playlist rows with a title, a size and a seen marker. A
 * tap either hands the link to activity_show_links.setupLinks for playback choices or opens its
 * URL in an outside viewer, depending on the link's action string. When AppConfig.enableSeenSet is
 * on, playing a link marks it watched and records it through AppUtils.addSavedItem, and that
 * call's result decides the seen marker.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.PersianDigits;

import com.raldetia.aryamovies.Acts.activity_show_links;
import com.raldetia.aryamovies.R;

import app.models.DownloadLink;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    Context context;
    List<DownloadLink> items;

    public PlaylistAdapter(List<DownloadLink> items, Context context) {
        this.items=items;
        this.context=context;
    }

    @Override
    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_playlist, parent, false);

        return new PlaylistAdapter.PlaylistViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PlaylistAdapter.PlaylistViewHolder holder, int position) {
        final DownloadLink link= items.get(position);
        holder.titleView.setText(PersianDigits.toPersianDigits(link.getTitle()));
        holder.sizeView.setText(PersianDigits.toPersianDigits(link.getSize()));
        // Visibility is set in both branches because a recycled holder keeps whatever state its
        // previous link left.
        if(link.isWatched())
            holder.eyeIcon.setVisibility(View.VISIBLE);
        else
            holder.eyeIcon.setVisibility(View.GONE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Actions other than "play" and "download" do nothing on tap.
                if(link.getAction().equals("play")){
                    // The title passed on joins the group and link titles as "group - title", for
                    // example "Season 1 - Episode 3".
                    activity_show_links.setupLinks(link.getUrl(),link.getGroupTitle()+ " - " +link.getTitle(),link.getPlayState(),link.getVlcState(),link.getMxState(),link.getAdmState(),link.getOtherDownloaderState(),link.getDownloaderState(),link.getSuffix(),link.getType(),link.getLinkId());
                    if(AppConfig.enableSeenSet){
                        // The model flag drives the marker on later binds, while the save result
                        // below drives it right now.
                        link.setWatched(true);
                        // The eye icon shows only when addSavedItem reports success for this type,
                        // video id and link id.
                        if(AppUtils.addSavedItem(context,link.getType(),link.getVideoId(),link.getLinkId()))
                            holder.eyeIcon.setVisibility(View.VISIBLE);
                        else
                            holder.eyeIcon.setVisibility(View.GONE);
                    }
                }
                else if(link.getAction().equals("download")){
                    // ACTION_VIEW with the link URL lets the system pick an app to handle the
                    // download address.
                    Intent show = new Intent(Intent.ACTION_VIEW);
                    show.setData(Uri.parse(link.getUrl()));
                    context.startActivity(show);
                }

            }
        });
        // Focus styling uses the rounded play/download background through
        // AppUtils.setFocusDrawable.
        AppUtils.setFocusDrawable(context,holder.container,context.getResources().getDrawable(R.drawable.radius_bg_item_play_download));
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView,sizeView;
        public ImageView eyeIcon;
        public RelativeLayout container;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtTitle_IPD);
            sizeView = (TextView) itemView.findViewById(R.id.TxtSize_IPD);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_IPD);
            eyeIcon = (ImageView) itemView.findViewById(R.id.ImgEye_IPD);
        }
    }
}
