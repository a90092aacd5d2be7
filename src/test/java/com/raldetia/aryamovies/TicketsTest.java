/*
 * Robolectric tests of the ticket screens: the activity_tikets list, a single ticket in
 * activity_show_tiket, and activity_send_tiket for new tickets and answers. Every test logs in
 * first and then talks to the server through AppRunner; the server's requestLog shows which sends
 * actually went out. Each send ends in a popup whose OK button leads to a new copy of the earlier
 * screen, so the tests load the list again from that new activity instead of reusing the old one.
 */
package com.raldetia.aryamovies;

import static com.raldetia.aryamovies.AppRunner.loaded;
import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.open;
import static com.raldetia.aryamovies.AppRunner.popup;
import static com.raldetia.aryamovies.AppRunner.popupTitle;
import static com.raldetia.aryamovies.AppRunner.rows;
import static com.raldetia.aryamovies.AppRunner.text;
import static com.raldetia.aryamovies.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.Acts.activity_send_tiket;
import com.raldetia.aryamovies.Acts.activity_show_tiket;
import com.raldetia.aryamovies.Acts.activity_tikets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Support tickets: the list, one ticket's messages with an answer, a new ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
        // Runs before each test, so every ticket page here opens with a session already in place.
        app.logIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void newTicketIsSentAndHeadsTheList() {
        activity_tikets list = AppRunner.launch(activity_tikets.class);
        RecyclerView rows = loaded(list, R.id.Recycler_ActTiketss);
        // The count before sending; the new list must show exactly one more row.
        int before = rows.getAdapter().getItemCount();
        list.findViewById(R.id.LinBtnNewTiket_ActTikets).performClick();
        activity_send_tiket send = (activity_send_tiket) AppRunner.follow(list, 3000);
        // A subject is picked first, because newTicketWithoutSubjectOrTextIsRefused shows that a
        // send without one is refused with Txt350.
        send.findViewById(R.id.TxtProblem_AST).performClick();
        type(send, R.id.EditTxtDes_ActSendTiket, "زیرنویس فیلم ها دیر نمایش داده می شود");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();

        // The server's answer shows as readable text; its OK goes back to a new list.
        AppRunner.idleUntil(() -> app.server.requestLog().contains("tiket/new") && !send.findViewById(R.id.LinBtnSubmit_ActSendTiket).isEnabled()
                && popup().isShowing(), 8000);
        String reply = popupTitle();
        // The pattern allows only characters in the Unicode Arabic block, the zero-width
        // non-joiner and spaces, so an answer shown as raw JSON or as wrongly decoded text fails
        // this check.
        assertTrue(reply, reply.matches("[\\u0600-\\u06FF\\u200c ]+"));
        popup().getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        // Pressing OK opens a new activity_tikets, and its list is loaded from the server again.
        Activity again = AppRunner.follow(send, 3000);
        RecyclerView newRows = loaded(again, R.id.Recycler_ActTiketss);
        assertEquals(before + 1, newRows.getAdapter().getItemCount());
        View first = newRows.getLayoutManager().findViewByPosition(0);
        // The new ticket must come first, with user name Txt348 and exactly the text that was
        // typed.
        assertEquals(send.getString(R.string.Txt348), text(first, R.id.TxtUserName_ItemTiket));
        assertEquals("زیرنویس فیلم ها دیر نمایش داده می شود", text(first, R.id.TxtDes_ItemTiket));
    }

    @Test
    public void newTicketWithoutSubjectOrTextIsRefused() {
        // The send page is opened directly with the extras of a new ticket, with allow_req_film
        // set to "T" and both message extras empty.
        activity_send_tiket send = open(activity_send_tiket.class, "action", "New", "allow_req_film", "T", "allow_req_film_msg", "",
                "mg_in_send_tiket", "");
        EditText des = send.findViewById(R.id.EditTxtDes_ActSendTiket);
        des.setText("متن");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // Text without a subject is refused with popup Txt350.
        assertEquals(send.getString(R.string.Txt350), popupTitle());
        popup().dismiss();
        send.findViewById(R.id.TxtOther_AST).performClick();
        des.setText("");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // A subject with empty text is refused with Txt351.
        assertEquals(send.getString(R.string.Txt351), popupTitle());
        AppRunner.settle(2500);
        // After 2500 ms there is still no "tiket/new" in the log, so both refusals happen before
        // any request is sent.
        assertFalse(app.server.requestLog().contains("tiket/new"));

        // A VPN stops the send: the button comes back with the reason.
        popup().dismiss();
        des.setText("متن");
        AppRunner.vpn(true);
        // Subject and text are both valid now, so the only thing left to stop this send is the VPN
        // check.
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertTrue(send.findViewById(R.id.LinBtnSubmit_ActSendTiket).isEnabled());
        assertEquals(send.getString(R.string.Txt28), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketPagesKeepTheirLoadingStateUntilAnswered() {
        activity_tikets list = AppRunner.launch(activity_tikets.class);
        RecyclerView rows = loaded(list, R.id.Recycler_ActTiketss);
        AppRunner.vpn(true); // the load-more after the first page sends nothing: its loading row goes again
        AppRunner.settle(2500);
        // After 2500 ms the count from AppRunner.rows must equal the adapter's count again.
        assertEquals(rows(rows), rows.getAdapter().getItemCount());
        AppRunner.vpn(false);

        rows.getLayoutManager().findViewByPosition(0).performClick();
        Intent open = next(list);
        activity_show_tiket show;
        synchronized (app.server) { // the stand-in answers once this block ends
            show = AppRunner.launch(activity_show_tiket.class, open);
            AppRunner.settle(500);
            // While this block holds the server's lock the request from activity_show_tiket can't
            // be answered, so the loading dialog is checked while it is still waiting.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        loaded(show, R.id.Recycler_ActShowTikets);
        // Once the lock is released and the messages have loaded, the dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }


    @Test
    public void ticketShowsItsMessagesAndAnOpenOneTakesAnAnswer() {
        activity_tikets list = AppRunner.launch(activity_tikets.class);
        RecyclerView rows = loaded(list, R.id.Recycler_ActTiketss);
        boolean sawClosed = false, sawOpen = false;
        // Every row of the first page is opened in turn, each time from the intent the click
        // produced.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.getLayoutManager().findViewByPosition(i).performClick();
            Intent open = next(list);
            activity_show_tiket show = AppRunner.launch(activity_show_tiket.class, open);
            RecyclerView messages = loaded(show, R.id.Recycler_ActShowTikets);
            assertEquals("کاربر", text(messages.getLayoutManager().findViewByPosition(0), R.id.TxtUserName_ItemTiket));
            // A "stateopen" extra of "F" marks a closed ticket: it shows the closed message and
            // hides the answer button, and an open ticket shows the opposite.
            boolean closed = open.getStringExtra("stateopen").equals("F");
            assertEquals(closed, show.findViewById(R.id.TxtMsgCloseTiket_ActShowTiket).getVisibility() == View.VISIBLE);
            assertEquals(!closed, show.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).getVisibility() == View.VISIBLE);
            sawClosed |= closed;
            // Only the first open ticket gets an answer; closed tickets and later open ones are
            // only checked for the views above.
            if (closed || sawOpen) continue;
            sawOpen = true;
            int count = rows(messages);
            show.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).performClick();
            activity_send_tiket send = (activity_send_tiket) AppRunner.follow(show, 3000);
            // The answer form hides LinTitle, because an answer carries no subject of its own.
            assertEquals(View.GONE, send.findViewById(R.id.LinTitle_ActSendTiket).getVisibility());
            type(send, R.id.EditTxtDes_ActSendTiket, "هنوز هم مشکل دارم");
            send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
            AppRunner.idleUntil(() -> app.server.requestLog().contains("tiket/answer") && popup().isShowing(), 8000);
            popup().getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();
            Activity back = AppRunner.follow(send, 3000);
            RecyclerView after = loaded(back, R.id.Recycler_ActShowTikets);
            // Waits up to 3000 ms for exactly one more message than before the answer was sent.
            AppRunner.idleUntil(() -> rows(after) == count + 1, 3000);
            // The new message sits at index count and may be off screen;
            // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
            // the list scrolls to it first.
            after.scrollToPosition(count);
            AppRunner.settle(200);
            assertEquals("هنوز هم مشکل دارم", text(after.findViewHolderForAdapterPosition(count).itemView, R.id.TxtDes_ItemTiket));
        }
        // The server data must include at least one closed and one open ticket, or the test has
        // not covered both branches.
        assertTrue(sawClosed && sawOpen);
    }
}
