/*
 * Shows the signed-in user's tickets as a paged list fetched from a server, and opens the
 * new-ticket screen only after a response has supplied its permission fields. onCreate wires the
 * adapter to the shared items list and loads the first page. When the adapter asks for more, a
 * null placeholder is appended and loadTickets runs two seconds later. Each call removes that
 * placeholder, advances pageNo, posts the user name and appends the parsed tickets. The
 * loadingPosition field marks the placeholder, and its value 0 also means that no load-more has
 * happened yet.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import app.adapters.OnLoadMoreListener;
import app.adapters.TicketAdapter2;

import app.models.Ticket;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;

public class activity_tikets extends BaseStateActivity {

    /**
     * Backing list shared with the adapter; besides Ticket objects it may briefly hold a null
     * entry at loadingPosition while a further page is awaited.
     */
    List<Ticket> items;
    RecyclerView recyclerView;

    TicketAdapter2 adapter;
    ProgressDialog progressDialog;
    String url ;
    String userName;
    String allowReqFilm;
    String allowReqFilmMsg;
    String mgInSendTiket;
    /**
     * Last requested page; it starts at 0 and is raised before each request, so the first request
     * asks for page 1.
     */
    int pageNo;
    int loadingPosition;
    /**
     * Set when a page comes back empty; from then on loadTickets sends nothing more.
     */
    boolean noMoreItems;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tikets);
        items = new ArrayList<>();
        pageNo=0;
        url="";
        allowReqFilm="";
        allowReqFilmMsg="";
        mgInSendTiket="";
        noMoreItems=false;

        userName= AppConfig.userName;
        // Without a user there is nothing to list: the screen closes before any setup.
        if(userName.equals("")) {
            finish();
            return;
        }
        final LinearLayout LinBtnNewTiket=findViewById(R.id.LinBtnNewTiket_ActTikets);
        RelativeLayout RelBack=findViewById(R.id.RelBack_ActShowNews);
        ImageView ImgAddNewMsg=findViewById(R.id.ImgAddNewMsg_AT);
        AppUtils.setFocusColor(this, ImgAddNewMsg, 0);
        AppUtils.setFocusDrawable(this, LinBtnNewTiket, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        if (AppConfig.nightMode.equals("1")) {
            ImgAddNewMsg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_w));

        }

        recyclerView=findViewById(R.id.Recycler_ActTiketss);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same items list this activity appends to, so every append must be
        // followed by a notify call.
        adapter=new TicketAdapter2(items, this,recyclerView);
        recyclerView.setAdapter(adapter);

        loadTickets(activity_tikets.this);






        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null item acts as the loading placeholder at the end of the list
                items.add(null);
                // Remembered so loadTickets can remove this exact entry; with three tickets shown
                // the placeholder lands at index 3.
                loadingPosition=items.size()-1;
                adapter.notifyItemInserted(loadingPosition);

                // The fetch is delayed by 2000 ms on the main thread's looper, so the placeholder
                // is visible before the request goes out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            loadTickets(activity_tikets.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },2000);
            }
        });






        LinBtnNewTiket.setOnClickListener(view -> {
            // Guards the equals call below against a null value.
            if (allowReqFilm==null){
                allowReqFilm="";
            }


            // The field stays empty until a server response fills it, so a tap made before the
            // first page arrives only shows the wait message.
            if (!allowReqFilm.equals("")){
                Intent i = new Intent(activity_tikets.this, activity_send_tiket.class);
                i.putExtra("action", "New");
                i.putExtra("allow_req_film", allowReqFilm);
                i.putExtra("allow_req_film_msg", allowReqFilmMsg);
                i.putExtra("mg_in_send_tiket", mgInSendTiket);
                startActivity(i);
                overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                // The list closes after handing over, so returning from the send screen does not
                // come back to this list.
                finish();
            }else{
                Toast.makeText(this, "لطفا تا بارگذاری کامل صبر کنید ...", Toast.LENGTH_LONG).show();
            }
        });
        RelBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void loadTickets(final Context context) {


        // Once an empty page has arrived, no further pages are requested. With a VPN active nothing
        // is requested, and pageNo does not advance. Either way a load-more placeholder goes.
        if (noMoreItems || AppUtils.isVpnActive()) {
            // A nonzero position means a load-more placeholder is in the list and must go even
            // though no request follows.
            if (loadingPosition != 0) {
                items.remove(loadingPosition);
                adapter.notifyItemRemoved(loadingPosition);
            }
            return;
        }
        try {
            // first page shows a dialog; later pages replace the loading placeholder
            if (loadingPosition==0){
                // The dialog is created only on this first-load path; later pages reuse the field
                // but never show a new one.
                progressDialog = new ProgressDialog(activity_tikets.this);
                progressDialog.setMessage("در حال بارگذاری");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }else {
                items.remove(loadingPosition);
                adapter.notifyItemRemoved(loadingPosition);
            }

            pageNo++;
            // The page number is put in the query string, while the user name travels in the POST
            // body.
            url = activity_main.languageUrl + "all&pageno=" + pageNo;


            AppUtils.requestQueue(context).add(new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Turns the text back into bytes under ISO-8859-1 and decodes them
                                // as UTF-8, so a UTF-8 body read as ISO-8859-1 comes out with the
                                // right characters.
                                final String str = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONObject allObject = new JSONObject(str);


                                String dataList = allObject.getString("all");
                                // Every page overwrites these three values, so the button always
                                // uses the latest response.
                                allowReqFilm = allObject.getString("allow_req_film");
                                allowReqFilmMsg = allObject.getString("allow_req_film_msg");
                                mgInSendTiket = allObject.getString("mg_in_send_tiket");

                                JSONArray array = new JSONArray(dataList);
                                int arrayCount = array.length();

                                // An empty array ends paging; for example, if pages 1 and 2 return
                                // tickets and page 3 returns none, a fourth load-more only removes
                                // its placeholder.
                                if(arrayCount==0){
                                    noMoreItems=true;
                                }else {
                                    noMoreItems=false;
                                }
                                // Looping through each object
                                for (int i = 0; i < arrayCount; i++) {

                                    // Create object from json
                                    JSONObject jsonObject = array.getJSONObject(i);

                                    // Any missing key makes getString throw, which skips the
                                    // remaining tickets of this page but keeps those already
                                    // appended.
                                    String id= jsonObject.getString("id");
                                    String user_name= jsonObject.getString("user_name");
                                    String tit= jsonObject.getString("tit");
                                    String des= jsonObject.getString("des");
                                    String sal= jsonObject.getString("sal");
                                    String state= jsonObject.getString("state");
                                    String child_id= jsonObject.getString("child_id");
                                    String StateOpen= jsonObject.getString("StateOpen");
                                    String StateAnswer= jsonObject.getString("StateAnswer");

                                    items.add(new Ticket(id, user_name, tit, des, sal, state, child_id,StateOpen,StateAnswer));
                                    // Runs once per ticket, so the whole list is redrawn after
                                    // each append.
                                    adapter.notifyDataSetChanged();





                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached whether parsing succeeded or threw, since the catch above
                            // swallows the exception.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Two toasts follow each other: the app's generic error text and then the
                    // Volley error itself.
                    Toast.makeText(activity_tikets.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Only the user name is sent; an empty name never reaches here because
                    // onCreate finishes first.
                    Map<String, String> parms = new HashMap<>();

                    parms.put("user_name", userName);

                    return parms;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
