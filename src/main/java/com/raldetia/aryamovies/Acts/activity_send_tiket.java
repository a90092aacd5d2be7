/*
 * Screen for writing a support ticket: either a new ticket with a chosen subject, or a reply to an
 * existing ticket, picked by the "action" extra ("New" or "Answer"). onCreate reads the intent
 * extras, wires four subject tabs that write the shared selectedSubject, and wires the submit
 * button, which checks the input and calls sendRequest. sendRequest waits two seconds, then POSTs
 * the form through Volley. On success it shows the server's reply in a popup whose OK button leads
 * back through onBackPressed. The submitEnabled flag and the button's enabled state together stop
 * a second send while one is pending.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

public class activity_send_tiket extends BaseStateActivity {

    /**
     * Guard for the request, separate from the button's enabled state: cleared when a send starts,
     * set again only by the error listener, so after a successful send no further request goes out
     * from this screen.
     */
    private boolean submitEnabled;
    EditText descriptionInput;
    LinearLayout submitButton , titleLayout;
    ImageView headerImage;
    TextView toolbarTitle;
    ProgressDialog progressDialog;
    String action , ticketId , selectedSubject , stateOpen , requestPrefix
            , allowRequestFilm, allowRequestFilmMsg, infoMessage;
    /**
     * Set by either validation check during one submit tap and reset at the end of that tap, so
     * each tap is validated from scratch.
     */
    boolean hasError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tiket);
        submitEnabled = true;
        selectedSubject = "";
        // A null user name is first turned into "" so that the equals check below cannot throw,
        // and both cases then lead to finish().
        if(AppConfig.userName == null){AppConfig.userName = "";}
        if(AppConfig.userName.equals("")){finish();}
        descriptionInput = (EditText) findViewById(R.id.EditTxtDes_ActSendTiket);
        submitButton = (LinearLayout) findViewById(R.id.LinBtnSubmit_ActSendTiket);
        titleLayout = (LinearLayout) findViewById(R.id.LinTitle_ActSendTiket);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        headerImage = (ImageView) findViewById(R.id.ImgTxt2_ActSendTiket);
        toolbarTitle = (TextView) findViewById(R.id.TxtToolBar_ActSendTiket);
        TextView txtReqFilms = (TextView) findViewById(R.id.TxtReqFilm_AST);
        TextView txtAcc = (TextView) findViewById(R.id.TxtAcc_AST);
        TextView txtProblem = (TextView) findViewById(R.id.TxtProblem_AST);
        TextView txtOther = (TextView) findViewById(R.id.TxtOther_AST);
        TextView txtMsgAll = (TextView) findViewById(R.id.TxtMsgAll_AST);
        AppUtils.setFocusColor(this, backButton , 0);
        AppUtils.setFocusDrawable(this, txtReqFilms, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this, txtAcc, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this, txtProblem, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this, txtOther, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        AppUtils.setFocusDrawable(this, submitButton, getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
        txtReqFilms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no "allow_req_film" extra the film-request subject stays allowed, because
                // null defaults to "T". A null message defaults to "" so the popup always gets a
                // string.
                if(allowRequestFilm == null){allowRequestFilm = "T";}
                if(allowRequestFilmMsg == null){allowRequestFilmMsg = "";}
                // Any value other than exactly "T" blocks this subject and shows the
                // server-supplied message instead, leaving selectedSubject unchanged.
                if(allowRequestFilm.equals("T")) {
                    // The chosen subject is sent as the localized string resource text, not as an
                    // index. Each of the four tab listeners highlights its own tab and resets the
                    // other three, so only one looks selected at a time.
                    selectedSubject = getResources().getString(R.string.Txt346);
                    txtReqFilms.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters_selected));
                    txtAcc.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                    txtProblem.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                    txtOther.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                }else{
                        AppUtils.showMessagePopup(activity_send_tiket.this, submitButton, allowRequestFilmMsg);
                }
            }
        });
        txtAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubject = getResources().getString(R.string.Txt347);
                txtReqFilms.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtAcc.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters_selected));
                txtProblem.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtOther.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
            }
        });
        txtProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubject = getResources().getString(R.string.Txt348);
                txtReqFilms.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtAcc.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtProblem.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters_selected));
                txtOther.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
            }
        });
        txtOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubject = getResources().getString(R.string.Txt349);
                txtReqFilms.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtAcc.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtProblem.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters));
                txtOther.setBackground(getResources().getDrawable(R.drawable.radius_bg_btn_act_filters_selected));
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without extras, action, ticketId, stateOpen and the film-request settings stay null.
        if(bundle != null){
            action = bundle.getString("action");
            ticketId = bundle.getString("id");
            stateOpen = bundle.getString("stateopen");
            allowRequestFilm = bundle.getString("allow_req_film");
            allowRequestFilmMsg = bundle.getString("allow_req_film_msg");
            infoMessage = bundle.getString("mg_in_send_tiket");
            txtMsgAll.setText(infoMessage);
            // A reply belongs to an existing ticket, so the subject row is hidden and the subject
            // check on submit is skipped.
            if(action.equals("Answer")){
                toolbarTitle.setText("پاسخ به پیام");
                titleLayout.setVisibility(View.GONE);
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns the editable text into a plain String.
                String description = "" + descriptionInput.getText() ;
                // Both checks run on every tap, so an empty subject and an empty description on a
                // new ticket show two popups in a row.
                if(action.equals("New") && selectedSubject.length() < 1){
                    String msg = getResources().getString(R.string.Txt350);
                    AppUtils.showMessagePopup(activity_send_tiket.this,submitButton, msg);
                    hasError = true;
                }
                if(description.length() < 1){
                    String msg = getResources().getString(R.string.Txt351);
                    AppUtils.showMessagePopup(activity_send_tiket.this,submitButton, msg);
                    hasError = true;
                }
                // The base URL comes from the main activity's language setting, and the endpoint
                // name is appended to it. For example, a prefix ending in "/" gives prefix + "new"
                // or prefix + "answer".
                requestPrefix = activity_main.languageUrl;
                if (!hasError && action.equals("New")) {
                    // Blocks further taps while sending. The error listener, or sendRequest when a VPN
                    // stops the send, enables it again.
                    submitButton.setEnabled(false);
                    String url = requestPrefix + "new";
                    // A new ticket sends the subject as its title and an empty child_id.
                    sendRequest(activity_send_tiket.this, url , AppConfig.userName, selectedSubject, description,"");
                } else if (!hasError && action.equals("Answer")) {
                    submitButton.setEnabled(false);
                    String url = requestPrefix + "answer";
                    // A reply sends an empty title and the ticket id from the intent as child_id.
                    sendRequest(activity_send_tiket.this, url , AppConfig.userName, "", description,ticketId);
                }
                hasError = false;
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, the screen navigates explicitly. A reply goes back to
        // the single-ticket screen, with its id and open state passed along. A new ticket goes
        // back to the ticket list.
        super.onBackPressed();
        Intent intent;
        if(action.equals("Answer")){
            intent = new Intent(activity_send_tiket.this, activity_show_tiket.class);
            intent.putExtra("id", ticketId);
            intent.putExtra("stateopen", stateOpen);
        }else{
            intent = new Intent(activity_send_tiket.this, activity_tikets.class);
        }
        startActivity(intent);
        // The slide animation is applied before finish(), so this screen closes with the custom
        // transition.
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        finish();
    }

    /**
     * Parameters are captured as finals because they are read later inside the delayed Runnable
     * and the request's getParams. The submit button must already be disabled by the caller. This
     * method re-enables it only on the VPN branch or on a network error.
     */
    public void sendRequest( final Context mContext, final String url, final String userName, final String title, final String description, final String child_id ) {
        // Sends only when no VPN is active and no earlier request is still pending. A VPN sends
        // nothing and asks to turn it off; a pending request leaves the button blocked.
        if(!AppUtils.isVpnActive() && submitEnabled) {
            // The dialog is cancelable, so the user can dismiss it, but the request keeps going
            // and submitEnabled stays false until the error listener runs.
            progressDialog = new ProgressDialog(activity_send_tiket.this);
            progressDialog.setMessage("در حال بارگذاری");
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Cleared before the delay, so a second call during the two-second wait finds it false
            // and does nothing.
            submitEnabled = false;
            // The Handler is created on the UI thread that runs the click, so the Runnable and the
            // request setup run on that thread after 2000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Every send goes through the app's one request queue.
                    final RequestQueue requestQueue = AppUtils.requestQueue(mContext);
                    StringRequest myReq = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Volley delivers this callback on the main thread, so the
                                    // dialog and popup can be touched directly. submitEnabled is
                                    // not restored here, which keeps a finished ticket from being
                                    // sent twice.
                                    progressDialog.dismiss();
                                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View popupView = layoutInflater.inflate(R.layout.popup_show_msg, null);
                                    // The popup fills the whole window and is focusable, so it
                                    // takes touches and keys until OK is pressed.
                                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    popupWindow.setFocusable(true);
                                    popupWindow.update();
                                    Button BtnOk = (Button) popupView.findViewById(R.id.PopupShowMsg_BtnOk);
                                    TextView titleText = (TextView) popupView.findViewById(R.id.PopupShowMsg_TxtTitle);
                                    TextView secondText = (TextView) popupView.findViewById(R.id.PopupShowMsg_Txt2);
                                    // The response body, re-read as UTF-8, is shown as the popup's
                                    // title. The second text line is hidden.
                                    titleText.setText("" + new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                                    secondText.setVisibility(View.GONE);

                                    BtnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // OK first navigates away through onBackPressed, then
                                            // closes the popup so it is not left attached to the
                                            // finishing window.
                                            onBackPressed();
                                            popupWindow.dismiss();
                                        }
                                    });
                                    popupWindow.showAtLocation(submitButton, Gravity.CENTER, 0, 0);

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Both guards are restored so the user can edit the input and
                                    // try again. This is the only path that sets submitEnabled
                                    // back to true.
                                    submitButton.setEnabled(true);
                                    submitEnabled = true;
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", userName);
                            params.put("tit", title);
                            params.put("des", description);
                            params.put("child_id", child_id);
                            return params;
                        }
                    };
                    // Caching is turned off so a POST response is never served from Volley's
                    // cache.
                    myReq.setShouldCache(false);
                    requestQueue.add(myReq);
                    // A 50000 ms timeout with one retry and multiplier 1.0: DefaultRetryPolicy
                    // adds timeout × multiplier on each retry, so the first attempt waits 50000 ms
                    // and the retry waits 100000 ms.
                    myReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                }
            }, 2000);
        } else if (submitEnabled) {
            submitButton.setEnabled(true);
            Toast.makeText(mContext, getString(R.string.Txt28), Toast.LENGTH_LONG).show();
        }
    }
}
