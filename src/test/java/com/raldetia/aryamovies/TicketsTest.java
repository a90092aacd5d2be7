package com.raldetia.aryamovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_send_tiket;
import com.raldetia.aryamovies.Acts.activity_show_tiket;
import com.raldetia.aryamovies.Acts.activity_tikets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppConfig;
import app.core.UrlBuilder;

/** Support tickets: the list, one ticket's messages with an answer, a new ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
        AppConfig.userName = "test";
        AppConfig.token = app.server.token("test");
        AppConfig.loginState = "T";
        activity_main.languageUrl = new UrlBuilder(app.server.baseUrl()).ticketUrl();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void newTicketIsSentAndHeadsTheList() {
        activity_tikets list = AppRunner.launch(activity_tikets.class);
        RecyclerView rows = loaded(list, R.id.Recycler_ActTiketss);
        int before = rows.getAdapter().getItemCount();
        list.findViewById(R.id.LinBtnNewTiket_ActTikets).performClick();
        activity_send_tiket send = (activity_send_tiket) AppRunner.follow(list, 3000);
        send.findViewById(R.id.TxtProblem_AST).performClick();
        ((EditText) send.findViewById(R.id.EditTxtDes_ActSendTiket)).setText("زیرنویس فیلم ها دیر نمایش داده می شود");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();

        // The server's answer shows as readable text; its OK goes back to a new list.
        AppRunner.idleUntil(() -> app.server.requestLog().contains("tiket/new") && !send.findViewById(R.id.LinBtnSubmit_ActSendTiket).isEnabled()
                && popup().isShowing(), 8000);
        String reply = ((TextView) popup().getContentView().findViewById(R.id.PopupShowMsg_TxtTitle)).getText().toString();
        assertTrue(reply, reply.matches("[\\u0600-\\u06FF\\u200c ]+"));
        popup().getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        Activity again = AppRunner.follow(send, 3000);
        RecyclerView newRows = loaded(again, R.id.Recycler_ActTiketss);
        assertEquals(before + 1, newRows.getAdapter().getItemCount());
        View first = newRows.getLayoutManager().findViewByPosition(0);
        assertEquals(send.getString(R.string.Txt348), text(first, R.id.TxtUserName_ItemTiket));
        assertEquals("زیرنویس فیلم ها دیر نمایش داده می شود", text(first, R.id.TxtDes_ItemTiket));
    }

    @Test
    public void newTicketWithoutSubjectOrTextIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_send_tiket.class)
                .putExtra("action", "New").putExtra("allow_req_film", "T").putExtra("allow_req_film_msg", "")
                .putExtra("mg_in_send_tiket", "");
        activity_send_tiket send = AppRunner.launch(activity_send_tiket.class, intent);
        EditText des = send.findViewById(R.id.EditTxtDes_ActSendTiket);
        des.setText("متن");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertEquals(send.getString(R.string.Txt350), popupTitle());
        popup().dismiss();
        send.findViewById(R.id.TxtOther_AST).performClick();
        des.setText("");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertEquals(send.getString(R.string.Txt351), popupTitle());
        AppRunner.settle(2500);
        assertFalse(app.server.requestLog().contains("tiket/new"));
    }

    @Test
    public void ticketShowsItsMessagesAndAnOpenOneTakesAnAnswer() {
        activity_tikets list = AppRunner.launch(activity_tikets.class);
        RecyclerView rows = loaded(list, R.id.Recycler_ActTiketss);
        boolean sawClosed = false, sawOpen = false;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.getLayoutManager().findViewByPosition(i).performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            activity_show_tiket show = AppRunner.launch(activity_show_tiket.class, open);
            RecyclerView messages = loaded(show, R.id.Recycler_ActShowTikets);
            assertEquals("کاربر", text(messages.getLayoutManager().findViewByPosition(0), R.id.TxtUserName_ItemTiket));
            boolean closed = open.getStringExtra("stateopen").equals("F");
            assertEquals(closed, show.findViewById(R.id.TxtMsgCloseTiket_ActShowTiket).getVisibility() == View.VISIBLE);
            assertEquals(!closed, show.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).getVisibility() == View.VISIBLE);
            sawClosed |= closed;
            if (closed || sawOpen) continue;
            sawOpen = true;
            int count = rowsOf(messages);
            show.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).performClick();
            activity_send_tiket send = (activity_send_tiket) AppRunner.follow(show, 3000);
            assertEquals(View.GONE, send.findViewById(R.id.LinTitle_ActSendTiket).getVisibility());
            ((EditText) send.findViewById(R.id.EditTxtDes_ActSendTiket)).setText("هنوز هم مشکل دارم");
            send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
            AppRunner.idleUntil(() -> app.server.requestLog().contains("tiket/answer") && popup().isShowing(), 8000);
            popup().getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();
            Activity back = AppRunner.follow(send, 3000);
            RecyclerView after = loaded(back, R.id.Recycler_ActShowTikets);
            AppRunner.idleUntil(() -> rowsOf(after) == count + 1, 3000);
            after.scrollToPosition(count);
            AppRunner.settle(200);
            assertEquals("هنوز هم مشکل دارم", text(after.findViewHolderForAdapterPosition(count).itemView, R.id.TxtDes_ItemTiket));
        }
        assertTrue(sawClosed && sawOpen);
    }

    /** The list once the server's first page is in and laid out. */
    private static RecyclerView loaded(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        AppRunner.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 8000);
        return list;
    }

    /** The rows that are messages (the list's last row can be the loading row). */
    private static int rowsOf(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == 1) n++;
        return n;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null ? p : new PopupWindow();
    }

    private static String popupTitle() {
        return ((TextView) popup().getContentView().findViewById(R.id.PopupShowMsg_TxtTitle)).getText().toString();
    }
}
