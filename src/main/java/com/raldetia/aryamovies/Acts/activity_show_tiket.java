/*
 * Shows the messages of one support ticket, chosen by the "id" extra, as a list that loads page by
 * page while the user scrolls. Each page is fetched by TicketLoadTask, which increments pageNo and
 * queues a Volley POST; the response handler parses a JSON array into Ticket objects appended to
 * ticketList, the list the adapter displays. The adapter's load-more callback appends a null
 * placeholder row, stores its index in lastItemIndex and, after two seconds, starts another task
 * whose onPreExecute removes that row. The fields pageNo, noMoreItems, lastItemIndex and
 * progressDialog carry state between these steps. A "stateopen" extra of "F" hides both answer
 * controls and shows the closed message; otherwise either control opens activity_send_tiket and
 * closes this screen.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.OnLoadMoreListener;
import app.adapters.TicketAdapter;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;

import app.models.Ticket;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_show_tiket extends BaseStateActivity {
    /**
     * Sent as "id" in every request body and passed on to the answer screen.
     */
    String ticketId;
    RecyclerView recyclerView;
    TicketAdapter adapter;
    List<Ticket> ticketList;
    /**
     * Number of the last page requested; it starts at 0, so the first request asks for page 1.
     */
    int pageNo;
    ProgressDialog progressDialog;
    /**
     * Set when a page comes back empty; while true, no further request is sent.
     */
    boolean noMoreItems;
    String requestUrl;
    /**
     * Index of the null placeholder row added by the load-more callback; 0 is read as the first
     * load, which shows a dialog instead.
     */
    int lastItemIndex;
    /**
     * Holds the "stateopen" extra; "F" marks a closed ticket.
     */
    String stateOpen;

    /**
     * doInBackground only queues a Volley request, so onPostExecute runs as soon as it is queued,
     * before the response arrives on the main thread; the request's listeners then clear the
     * loading flag and the dialog.
     */
    public class TicketLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * Used for the request queue, the error toast and the progress dialog.
         */
        Context context;

        public TicketLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // When no request is made, the method returns null, which tells onPostExecute to clear
            // the loading state itself.
            if (!noMoreItems && !AppUtils.isVpnActive()) {
                try {
                    // Example: the first task moves pageNo from 0 to 1, so the URL ends in
                    // "&pageno=1"; the next scroll load asks for page 2.
                    pageNo++;
                    requestUrl = activity_main.languageUrl + "select_tiket&user_name=" + AppConfig.userName + "&pageno=" + pageNo;
                    // The request is a POST; the user name goes in both the query string and
                    // the body.
                    AppUtils.requestQueue(this.context).add(new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                List<Ticket> list = new ArrayList<Ticket>();
                                // Turns the text back into bytes as ISO-8859-1 and reads them as
                                // UTF-8, recovering UTF-8 text that Volley decoded as Latin-1, its
                                // default when the response names no charset.
                                String unicodeResult=new String(result.getBytes("ISO-8859-1"),"UTF-8");
                                JSONArray data = new JSONArray(unicodeResult);
                                int dataSize = data.length();
                                // An empty page means there is nothing more to load
                                if (dataSize == 0) {
                                    noMoreItems = true;
                                } else {
                                    noMoreItems = false;
                                }
                                // Each object must have all eight keys; getString throws on a
                                // missing one, the catch ends the loop, and tickets already added
                                // stay in the list.
                                for (int i = 0; i < dataSize; i++) {
                                    JSONObject innerObject = data.getJSONObject(i);
                                    String id = innerObject.getString("id");
                                    String userName = innerObject.getString("user_name");
                                    String title = innerObject.getString("tit");
                                    String des = innerObject.getString("des");
                                    String sal = innerObject.getString("sal");
                                    String state = innerObject.getString("state");
                                    String childId = innerObject.getString("child_id");
                                    String stateOpen = innerObject.getString("StateOpen");
                                    ticketList.add(new Ticket(id, userName, title, des, sal, state, childId, stateOpen,""));
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the parse whether or not it succeeded, so a malformed
                            // page still clears the loading flag and the dialog.
                            adapter.setLoading(false);
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // pageNo goes back, so a later load asks for the failed page again.
                            pageNo--;
                            adapter.setLoading(false);
                            progressDialog.dismiss();
                            // The error message comes from the R.string.ErrorMsg resource.
                            Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_name", AppConfig.userName);
                            params.put("id", ticketId);
                            return params;
                        }
                    });
                    // A non-null result tells onPostExecute that a request is in flight and its
                    // listeners will clean up.
                    return requestUrl;
                } catch (Exception ex) {
                    // After an exception, control falls through to return null, so onPostExecute
                    // clears the loading state.
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On later pages progressDialog still refers to the dialog from the first load, which
            // is dismissed again. A queued request (its URL is the result) does this on its answer.
            if (result == null) {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Later pages replace the loading placeholder row; the first load shows a dialog
                if (lastItemIndex != 0) {
                    // Taking the placeholder out before the new page is appended keeps the new
                    // rows directly after the old ones.
                    ticketList.remove(lastItemIndex);
                    adapter.notifyItemRemoved(lastItemIndex);
                } else {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("در حال بارگذاری");
                    // The user can dismiss the dialog with back; the queued request carries on
                    // regardless.
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tiket);
        ticketList = new ArrayList<>();
        requestUrl = "";
        // finish() does not return from onCreate, so the setup below, including a first load,
        // still runs for this closing screen.
        if(AppConfig.userName.equals(""))
        {
            Intent loginIntent = new Intent(this, activity_login.class);
            startActivity(loginIntent);
            finish();
        }
        final LinearLayout LinBtnSendAnswer_ActShowTiket = findViewById(R.id.LinBtnSendAnswer_ActShowTiket);
        // The back button is found through the id R.id.RelBack_ActShowNews, the same id name the
        // news screen looks up.
        final RelativeLayout RelBack_ActShowTiket = findViewById(R.id.RelBack_ActShowNews);
        final FloatingActionButton FloatSend_ActShowTiket = (FloatingActionButton) findViewById(R.id.FloatSendTiket_ActShowTiket);
        final TextView TxtMsgClose_ActShowTiket=(TextView)findViewById(R.id.TxtMsgCloseTiket_ActShowTiket);
        final ImageView ImgAddNewMsg_ActShowTiket=(ImageView)findViewById(R.id.ImgAddNewMsg_AST);
        AppUtils.setFocusColor(this,RelBack_ActShowTiket,0);
        AppUtils.setFocusDrawable(this,LinBtnSendAnswer_ActShowTiket,getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        // Night mode "1" swaps the ic_add_w drawable into both add controls.
        if (AppConfig.nightMode.equals("1")) {
            ImgAddNewMsg_ActShowTiket.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_add_w));
            FloatSend_ActShowTiket.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_add_w));
        }
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            ticketId=extras.getString("id");
            stateOpen=extras.getString("stateopen");
            // "F" hides both answer controls and shows the closed-ticket text; any other value
            // shows the controls and hides the text.
            if(stateOpen.equals("F")) {
                FloatSend_ActShowTiket.hide();
                LinBtnSendAnswer_ActShowTiket.setVisibility(View.GONE);
                TxtMsgClose_ActShowTiket.setVisibility(View.VISIBLE);
            }
            else
            {
                FloatSend_ActShowTiket.show();
                LinBtnSendAnswer_ActShowTiket.setVisibility(View.VISIBLE);
                TxtMsgClose_ActShowTiket.setVisibility(View.GONE);
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.Recycler_ActShowTikets);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares ticketList, so changes to the list reach the screen through the
        // notify calls.
        adapter = new TicketAdapter(ticketList, this, recyclerView);
        recyclerView.setAdapter(adapter);
        try {
            // On this first load lastItemIndex is still 0, so onPreExecute shows the progress
            // dialog.
            TicketLoadTask task = new TicketLoadTask(this);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with 10 tickets loaded, the null goes in at index 10 and lastItemIndex
                // becomes 10; the next task's onPreExecute removes index 10 before page 2 is
                // added.
                ticketList.add(null);
                lastItemIndex = ticketList.size() - 1;
                adapter.notifyItemInserted(lastItemIndex);
                // The next task starts after 2000 ms, so the placeholder row stays visible for at
                // least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TicketLoadTask task = new TicketLoadTask(activity_show_tiket.this);
                            task.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        // Opens the answer screen with action "Answer", the ticket id and its state, then finishes
        // this screen so it is not left behind the answer screen.
        LinBtnSendAnswer_ActShowTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent answerIntent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                answerIntent.putExtra("action", "Answer");
                answerIntent.putExtra("id",ticketId);
                answerIntent.putExtra("stateopen",stateOpen);
                activity_show_tiket.this.startActivity(answerIntent);
                activity_show_tiket.this.overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                activity_show_tiket.this.finish();
            }
        });
        // Same behaviour as the answer row above, so either control starts the same reply.
        FloatSend_ActShowTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent answerIntent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                answerIntent.putExtra("action", "Answer");
                answerIntent.putExtra("id",ticketId);
                answerIntent.putExtra("stateopen",stateOpen);
                activity_show_tiket.this.startActivity(answerIntent);
                activity_show_tiket.this.overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                activity_show_tiket.this.finish();
            }
        });
        RelBack_ActShowTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving uses the act_slide_in2/act_slide_out2 pair, while the answer screen is opened
        // with act_slide_in/act_slide_out.
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        finish();
    }
}
