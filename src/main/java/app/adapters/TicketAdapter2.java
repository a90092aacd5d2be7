/*
 * Shows ticket rows in a RecyclerView and drives endless paging. A scroll listener added by the
 * constructor calls the OnLoadMoreListener when the last visible row comes within threshold of the
 * end, then holds off until the list has grown. The list belongs to the caller and this adapter
 * only reads it. The caller adds a null for the loading row, later replaces it with tickets, and
 * must notify the adapter itself. getItemViewType maps null to the loading layout, and
 * onBindViewHolder fills only ticket rows.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.PersianDigits;
import app.models.Ticket;
import com.raldetia.aryamovies.Acts.activity_show_tiket;
import com.raldetia.aryamovies.R;

import java.util.List;

/**
 * Lists the user's tickets; a tap opens the ticket's conversation. A null entry in items stands
 * for the loading row.
 */
public class TicketAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference, so changes the caller makes show up here once the
     * adapter is notified.
     */
    List<Ticket> items;
    Context context;

    /**
     * True from a load request until the list is seen to have grown; it blocks repeated requests.
     */
    boolean loading = false;
    /**
     * How close to the end, in rows, the last visible row may come before more rows are requested.
     */
    private int threshold = 4;
    /**
     * Size of the list when the last request was made; growth past this size ends the request.
     */
    private int countAtRequest;
    private OnLoadMoreListener listener;

    /**
     * The RecyclerView must already have a LinearLayoutManager (or a subclass) set.
     */
    public TicketAdapter2(final List<Ticket> items, Context contextAct, RecyclerView recyclerView) {
        this.items = items;
        this.context = contextAct;
        // Any other layout manager type fails this cast with ClassCastException; with no manager
        // set, the first scroll fails with NullPointerException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: a request goes out at 20 rows. The caller adds a null loading row,
                // giving 21 rows with a null last item, so loading stays true. After the caller
                // swaps that row for ten tickets, the size is 30 with a ticket last, and loading
                // clears.
                int totalItemCount = layoutManager.getItemCount();
                // Threshold check below: with 20 rows and row 16 last visible, 20 <= 16 + 4, so a
                // request goes out; with row 15 last visible, 20 > 19 and nothing happens. An
                // empty list gives -1 here, so 0 <= 3 triggers a request.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // The caller never resets the flag: a request counts as answered once the list
                // has grown past its size at request time and no loading row is left at the end.
                if (loading && totalItemCount > countAtRequest
                        && items.get(totalItemCount - 1) != null)
                    loading = false;

                // ask for more items once the end of the list comes near
                if (!loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                    // The flag and countAtRequest are set even with no listener, so a listener set
                    // later waits until the list grows.
                    if (listener != null)
                        listener.onLoadMore();
                    loading = true;
                    countAtRequest = totalItemCount;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a ticket row and type 2 the loading row.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 gets a ticket row; any other type, in practice 2, gets the loading layout.
        if (i == 1)
            return new TicketHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_tiket, viewGroup, false));
        return new LoadingHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.news_loading, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Loading rows need no binding, so only TicketHolder instances are filled.
        if (viewHolder instanceof TicketHolder) {
            TicketHolder holder = (TicketHolder) viewHolder;
            // Final so the click listener below captures this ticket; a recycled holder gets a
            // fresh listener on each bind.
            final Ticket ticket = items.get(i);

            holder.titleView.setText(PersianDigits.toPersianDigits(ticket.getTitle()));
            holder.timeView.setText(PersianDigits.toPersianDigits(ticket.getTime()));
            holder.descriptionView.setText(PersianDigits.toPersianDigits(ticket.getDescription()));

            // The conversation screen takes the ticket id and its open state ("F" closed).
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, activity_show_tiket.class);
                    intent.putExtra("id", ticket.getId());
                    intent.putExtra("stateopen", ticket.getStateOpen());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the three text views of item_tiket, looked up once per inflated row.
     */
    public class TicketHolder extends RecyclerView.ViewHolder {
        public TextView titleView, timeView, descriptionView;

        public TicketHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.TxtUserName_ItemTiket);
            timeView = itemView.findViewById(R.id.TxtTime_ItemTiket);
            descriptionView = itemView.findViewById(R.id.TxtDes_ItemTiket);
        }
    }

    /**
     * Plain holder for the news_loading layout; nothing is bound to it.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
