/*
 * Renders a support conversation as a list of Ticket messages and styles each row by whether the
 * admin or the user sent it. Message bodies are parsed as HTML, with clickable links, and null
 * entries become loading rows. The constructor watches scrolling and calls onLoadMore once the
 * last visible row is within four of the end. It then stays quiet until setLoading(false) clears
 * the flag; the callback is registered through setListener.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.PersianDigits;
import app.models.Ticket;
import com.raldetia.aryamovies.R;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Ticket> items;
    Context context;

    /**
     * contextAct supplies the colours used for the message backgrounds. The RecyclerView must
     * already have a LinearLayoutManager, or a subclass, for the cast and later scroll checks to
     * work.
     */
    public TicketAdapter(final List<Ticket> items, Context contextAct, RecyclerView recyclerView) {
        this.items = items;
        this.context = contextAct;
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
                if (!TicketAdapter.this.loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                    // With threshold 4 and 12 messages, last visible position 8 gives 12 <= 12 and
                    // fires. Position 7 gives 12 <= 11 and does not.
                    if (listener != null)
                        listener.onLoadMore();
                    // Set after the callback and even without a listener, so only a
                    // setLoading(false) made after onLoadMore returns re-arms paging.
                    loading = true;
                }

            }
        });


    }

    /**
     * Shared between the scroll listener and setLoading; true means a page request is outstanding.
     */
    boolean loading = false;
    private int threshold = 4;
    private OnLoadMoreListener listener;

    public void setLoading(boolean loading) {
        this.loading = loading;

    }

    /**
     * Replaces any earlier listener. With null, triggers still raise the loading flag but notify
     * nobody.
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
        // Null entries map to the loading row (type 2), real tickets to type 1.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof TicketHolder) {

            TicketHolder holder = (TicketHolder) viewHolder;

            Ticket ticket = items.get(i);

            // Both branches below assign it, so the label shown is always one of the two fixed
            // strings.
            String user = "";

            // getSender() must be non-null. Only the exact, case-sensitive value Admin is treated
            // as the admin side, and any other sender is drawn as the user. Both avatars and the
            // background are set in each branch because recycled holders keep the state of the
            // message they showed before.
            if (ticket.getSender().equals("Admin")) {
                holder.userAvatarView.setVisibility(View.GONE);
                holder.adminAvatarView.setVisibility(View.VISIBLE);
                holder.descriptionLayout.setBackgroundColor(context.getResources().getColor(R
                        .color.BgTiketAdmins));
                user = "پشتیبان";
            } else {
                holder.adminAvatarView.setVisibility(View.GONE);
                holder.userAvatarView.setVisibility(View.VISIBLE);
                holder.descriptionLayout.setBackgroundColor(context.getResources().getColor(R
                        .color.BackTiketUser));
                user = "کاربر";
            }

            holder.userNameView.setText(user);

            // Only the digits of the time string are changed; its format is shown as received.
            holder.timeView.setText(PersianDigits.toPersianDigits(ticket.getTime()));

            // Digits are converted on the raw markup before Html.fromHtml turns it into styled
            // text. LinkMovementMethod then lets links in that text respond to taps.
            try {
                holder.descriptionView.setText(Html.fromHtml(PersianDigits.toPersianDigits
                        (ticket.getDescription())));

                holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

            } catch (Exception ex) {
                ex.printStackTrace();
                holder.descriptionView.setText("");
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolderResult;
        View view;
        if (i == 1) {
            // Real messages use the item_tiket layout; type 2 gets the shared loading layout.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tiket
                    , viewGroup, false);
            viewHolderResult = new TicketHolder(view);
        } else if (i == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                            .news_loading
                    , viewGroup, false);
            viewHolderResult = new TicketLoadingHolder(view);
        } else
            viewHolderResult = null;
        return viewHolderResult;
    }


    /**
     * Looks up every view in item_tiket once. Binding then touches the avatars, sender label,
     * time, message text and message background.
     */
    public class TicketHolder extends RecyclerView.ViewHolder {
        public TicketHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.TxtTime_ItemTiket);
            userNameView = itemView.findViewById(R.id.TxtUserName_ItemTiket);
            descriptionView = itemView.findViewById(R.id.TxtDes_ItemTiket);
            rootLayout = itemView.findViewById(R.id.MainRel_ItemTiket);
            adminAvatarLayout = itemView.findViewById(R.id.LinAvatarAdmin_ItemTiket);
            userAvatarLayout = itemView.findViewById(R.id.LinAvatarUser_ItemTiket);
            totalLayout = itemView.findViewById(R.id.LinTotal_ItemTiket);
            descriptionLayout = itemView.findViewById(R.id.LinDescription_ItemTiket);
            userAvatarView = itemView.findViewById(R.id.ImgAvatarUser_ItemTiket);
            adminAvatarView = itemView.findViewById(R.id.ImgAvatarAdmin_ItemTiket);
        }

        public TextView timeView;
        public TextView userNameView;
        public TextView descriptionView;
        public RelativeLayout rootLayout;
        public LinearLayout adminAvatarLayout;
        public LinearLayout userAvatarLayout;
        public LinearLayout totalLayout;
        public LinearLayout descriptionLayout;
        public ImageView userAvatarView;
        public ImageView adminAvatarView;
    }

    /**
     * Wraps the news_loading view for null entries; nothing is bound to it.
     */
    public class TicketLoadingHolder extends RecyclerView.ViewHolder {
        public TicketLoadingHolder(View itemView) {
            super(itemView);
        }


    }


}
