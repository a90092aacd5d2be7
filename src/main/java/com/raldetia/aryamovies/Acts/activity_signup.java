/*
 * Registration screen: the user enters a name, an 11-character mobile number used as the user
 * name, and a password, and a POST to the signup endpoint creates the account. A successful reply
 * stores the returned user name in AppConfig and hands over to activity_encode with the typed user
 * name and password; a refusal is shown as a popup anchored on the button. When the screen is
 * opened from the video details screen it keeps that screen's extras, so the back action can
 * reopen login with them.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;

public class activity_signup extends BaseStateActivity {

    EditText nameEdit, userEdit, passEdit;
    Button signupButton;
    ProgressDialog progressDialog;

    /**
     * Set from the refrens extra; only the value ActDetialsVideo changes back behaviour, and the
     * six fields below are filled only in that case.
     */
    String referrer;
    String videoId;
    String videoTitle;
    String videoDes;
    String poster;
    String what;
    String commentText;

    /**
     * Expects the caller to have shown progressDialog already, since both listeners dismiss it.
     * Sends name, user_name and pass as form fields; a reply with state T means the account was
     * made, and anything else carries an error message for the popup.
     */
    public void signup(String url, final String name, final String userName, final String pass) {
        if (AppUtils.isVpnActive() == false) {
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseUTF) {
                    try {
                        // Same ISO-8859-1 to UTF-8 round trip as the other requests, so Persian
                        // messages read correctly.
                        String response = new String(responseUTF.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject jsonObj = new JSONObject(response);
                        String state = jsonObj.getString("state");
                        String msg = jsonObj.getString("msg");
                        if (state.equals("T")) {
                            // AppConfig.userName takes the server's value, while the extras below
                            // carry what was typed.
                            AppConfig.userName = jsonObj.getString("user_name");
                            Toast.makeText(activity_signup.this, msg, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity_signup.this, activity_encode.class);
                            intent.putExtra("username", userName);
                            intent.putExtra("pass", pass);
                            startActivity(intent);
                            // finish removes signup from the back stack, so going back from
                            // activation does not return here.
                            finish();
                        } else {
                            AppUtils.showMessagePopup(activity_signup.this, signupButton, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after both branches and after a parse error, so every reply closes the
                    // dialog.
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(activity_signup.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("name", name);
                    params.put("user_name", userName);
                    params.put("pass", pass);
                    return params;
                }
            };
            strReq.setShouldCache(false);
            AppUtils.requestQueue(this).add(strReq);
        }
    }

    @Override
    public void onBackPressed() {
        // The login screen is started with the same extras this screen received, so the video
        // details context is passed on to login.
        super.onBackPressed();
        if (referrer != null && referrer.equals("ActDetialsVideo")) {
            Intent intent = new Intent(this, activity_login.class);
            intent.putExtra("refrens", "ActDetialsVideo");
            intent.putExtra("videoid", videoId);
            intent.putExtra("title", videoTitle);
            intent.putExtra("des", videoDes);
            intent.putExtra("poster", poster);
            intent.putExtra("commentText", commentText);
            intent.putExtra("what", what);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        nameEdit = (EditText) findViewById(R.id.EditTxtName_ActSignup);
        userEdit = (EditText) findViewById(R.id.EditTxtUser_ActSignup);
        passEdit = (EditText) findViewById(R.id.EditTxtPass_ActSignup);
        signupButton = (Button) findViewById(R.id.BtnSignup_ActSignup);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBackActSignup);

        AppUtils.setFocusColor(this, backLayout, 0);
        AppUtils.setFocusColor(this, signupButton, getResources().getColor(R.color.TxtLogin));

        // Extras are optional; with none, referrer stays null and back just closes the screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            referrer = extras.getString("refrens");
            if (referrer != null && referrer.equals("ActDetialsVideo")) {
                videoId = extras.getString("videoid");
                videoTitle = extras.getString("title");
                videoDes = extras.getString("des");
                poster = extras.getString("poster");
                what = extras.getString("what");
                commentText = extras.getString("commentText");
            }
        }

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String userName = userEdit.getText().toString();
                String pass = passEdit.getText().toString();
                String url = activity_main.refreshBaseUrl + "signup";
                // The empty check comes first, so a blank number gets the fill-all-fields toast
                // and not the number-length one.
                if (name.length() == 0 || userName.length() == 0 || pass.length() == 0) {
                    Toast.makeText(activity_signup.this, "لطفا تمام بخش ها را وارد نمایید", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the length is checked: 09190000000 has 11 characters and passes, and any
                // other 11 characters would pass too.
                if (userName.length() != 11) {
                    Toast.makeText(activity_signup.this, "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is created only after validation, so refused input never shows it.
                progressDialog = new ProgressDialog(activity_signup.this);
                progressDialog.setMessage("لطفا شکیبا باشید!");
                progressDialog.setCancelable(false);
                progressDialog.show();
                signup(url, name, userName, pass);
            }
        });

        // The back row goes through onBackPressed so it gets the same reopen-login behaviour as
        // the system back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
