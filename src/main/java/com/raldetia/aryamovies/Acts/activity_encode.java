/*
 * Verifies the activation code the user types and, on success, stores the returned account data
 * and closes the screen. onCreate binds the views into static fields, starts a two-minute resend
 * countdown, and asks the server to resend the code when launched with a "resend" extra of "T".
 * The login button opens checkDialog and then calls verifyCode, which posts the code and
 * AppConfig.userName to the "enable" endpoint. resendCode posts only the user name to
 * "resend_encode" and restarts the countdown. Neither request is sent while AppUtils.isVpnActive()
 * returns true, and both replies are read from the first object of a JSON array.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import app.cinema.FavoritesFragment;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;

/**
 * The views and progressDialog are static so that the static startResendTimer can reach them. Each
 * onCreate overwrites them, so they always point at the most recently created instance of this
 * screen.
 */
public class activity_encode extends BaseStateActivity {

    TextView numIsMistedText;
    EditText codeEdit;
    public static Button loginButton;
    public static TextView messageText;
    public static TextView timerText;
    public static TextView resendText;

    /**
     * The login button click creates this before it calls verifyCode. Both verifyCode callbacks
     * dismiss it, so it must be set before any request is sent.
     */
    ProgressDialog checkDialog;
    /**
     * Shared by resendCode and its two callbacks. Each call replaces it, so a callback dismisses
     * whichever dialog the latest call opened.
     */
    public static ProgressDialog progressDialog;

    SharedPreferences prefs;
    /**
     * verifyCode also opens "MyPrefers" directly by name, so prefs and mySPR both refer to this
     * one preferences file.
     */
    private String prefsName = "MyPrefers";

    private String username;
    private String password;

    /**
     * Shows the countdown and hides the resend link, then counts down two minutes in one-second
     * ticks. When it ends, the link returns. Each call starts a separate timer, and all of them
     * write to the same static views.
     */
    public static void startResendTimer() {
        timerText.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.GONE);
        new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time: with 119500 ms left the text
                // shows 119.
                timerText.setText("تا " + millisUntilFinished / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
            }

            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // loginButton's window token only identifies the window whose soft keyboard should close.
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }


    /**
     * On a "login" value of "T", every returned field is copied into AppConfig and the user name
     * and token are saved through AppUtils.saveCredentials. The drawer is then switched to its
     * profile state, favorites are reloaded when needed, and the screen finishes. The "msg" popup
     * anchored at loginButton runs for either outcome. Parse failures are printed and otherwise
     * ignored.
     */
    public void verifyCode(final String encode) {
        if (AppUtils.isVpnActive() == false) {
            String url = activity_main.refreshBaseUrl + "enable";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseUTF) {
                    checkDialog.dismiss();
                    String response = null;
                    try {
                        // Volley decodes a body with no declared charset as ISO-8859-1. Encoding
                        // the string back with that charset recovers the raw bytes, which are then
                        // read as UTF-8 so non-Latin text displays correctly.
                        response = new String(responseUTF.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray jsonArray = new JSONArray(response);

                        JSONObject jsonObj = jsonArray.getJSONObject(0);
                        String state  = jsonObj.getString("login");
                        String msg = jsonObj.getString("msg");
                        if (state.equals("T")) {
                            String userName = jsonObj.getString("user_name");
                            String sal = jsonObj.getString("sal");
                            String name = jsonObj.getString("name");
                            String tosal = jsonObj.getString("tosal");
                            String token = jsonObj.getString("token");
                            // Keys such as "stete_account" must match the reply exactly, because
                            // getString throws when a key is absent. That skips every later step
                            // of this branch and lands in the catch.
                            String state_account = jsonObj.getString("stete_account");
                            String stete_user = jsonObj.getString("state_user");
                            String upTime = jsonObj.getString("uptime");
                            AppConfig.userName = userName;
                            AppConfig.userId = jsonObj.getString("id");
                            AppConfig.subscriptionDate = tosal;
                            AppConfig.token = token;
                            AppConfig.accountState = state_account;
                            AppConfig.displayName = name;
                            AppConfig.subscriptionYear = sal;
                            AppConfig.userState = stete_user;
                            AppConfig.uptime = upTime;
                            AppConfig.loginState = "T";
                            AppUtils.saveCredentials(prefs, AppConfig.userName, AppConfig.token);
                            hideKeyboard();
                            // The username extra is written only when it is non-empty; an empty
                            // string leaves any previously saved value untouched.
                            if (!username.equals("")) {
                                SharedPreferences mySPR = getSharedPreferences("MyPrefers", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySPR.edit();
                                editor.putString("username", username);
                                editor.apply();
                            }

                            activity_main.updateDrawerState("ShowProfile");

                            // Favorites are cleared and reloaded for this activity only when
                            // activity_main.favsAdded is set.
                            if (activity_main.favsAdded) {
                                FavoritesFragment.clearLists();
                                FavoritesFragment.loadPage(activity_encode.this);
                            }
                            finish();

                        } else {
                            Toast.makeText(activity_encode.this, msg, Toast.LENGTH_LONG);
                        }
                        AppUtils.showMessagePopup(activity_encode.this, loginButton, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    checkDialog.dismiss();
                    Toast.makeText(activity_encode.this, getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("encode", encode);
                    return params;
                }
            };
            AppUtils.requestQueue(this).add(strReq);
        }
    }


    /**
     * Takes a Context so the dialog and request queue can use the caller's context. A "state" of
     * "T" puts "msg" into messageText; anything else shows it in a popup. The countdown restarts
     * after any parsed reply. Because dismiss follows the try block, the dialog closes even when
     * parsing fails.
     */
    public void resendCode(final Context context) {
        if (AppUtils.isVpnActive() == false) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("لطفا شکیبا باشید!");
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = activity_main.refreshBaseUrl + "resend_encode";

            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseUTF) {
                    String response = null;
                    try {
                        response = new String(responseUTF.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray jsonArray = new JSONArray(response);

                        JSONObject jsonObj = jsonArray.getJSONObject(0);
                        String state  = jsonObj.getString("state");
                        String msg = jsonObj.getString("msg");
                        if (state.equals("T")) {
                            messageText.setText(msg);
                        } else {
                            AppUtils.showMessagePopup(context, loginButton, msg);
                        }
                        startResendTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    return params;
                }
            };
            AppUtils.requestQueue(context).add(strReq);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        // prefs is the store that verifyCode hands to AppUtils.saveCredentials.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        codeEdit = (EditText) findViewById(R.id.EditTxtUser_FrEncode);
        loginButton = (Button) findViewById(R.id.BtnLogin_FrEncode);
        messageText = (TextView) findViewById(R.id.TxtMsg_FrEncode);
        timerText = (TextView) findViewById(R.id.TxtTimer_FrEncode);
        resendText = (TextView) findViewById(R.id.TxtTimer2_FrEncode);

        numIsMistedText = (TextView) findViewById(R.id.TxtNumIsMisted_FrEncode);

        AppUtils.setFocusColor(this, numIsMistedText, 0);
        AppUtils.setFocusDrawable(this, loginButton, getResources().getDrawable(R.drawable.radius_h7));

        // The countdown starts on every creation, before the extras decide whether a resend
        // request is also sent.
        startResendTimer();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String resend = extras.getString("resend");
            // A missing "resend" extra becomes "", so the equals check needs no null test. Only
            // the exact value "T" triggers resendCode.
            if (resend == null) {
                resend = "";
            }
            if (resend.equals("T")) {
                resendCode(this);
            }
            // Missing "username" and "pass" extras become empty strings.
            username = extras.getString("username");
            if (username == null) {
                username = "";
            }
            password = extras.getString("pass");
            if (password == null) {
                password = "";
            }
        }
        // The message shows AppConfig.userName, which must already hold the number the code was
        // sent to before this screen starts.
        messageText.setText("کد فعال سازی به شماره " + AppConfig.userName + " ارسال گردید");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text is sent as is, with no trimming or length check. checkDialog
                // is cancelable, so the user can close it while the request is still pending.
                if (codeEdit.getText().toString().length() > 0) {
                    checkDialog = new ProgressDialog(activity_encode.this);
                    checkDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                    checkDialog.setCancelable(true);
                    checkDialog.show();
                    String encode = codeEdit.getText().toString();
                    verifyCode(encode);
                } else {
                    Toast.makeText(activity_encode.this, "لطفا کد فعال سازی را وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode(activity_encode.this);
            }
        });

        numIsMistedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this, later verify or resend requests send an empty user_name until
                // AppConfig.userName is set again.
                codeEdit.setText("");
                AppConfig.userName = "";
            }
        });
    }
}
