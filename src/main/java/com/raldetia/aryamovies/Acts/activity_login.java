/*
 * Login screen that posts a mobile number and password to the login endpoint and, on success,
 * fills the shared AppConfig session fields. onCreate wires the views, keeps the caller's extras
 * when it was opened with the referrer "ActDetialsVideo", and fills the fields from saved
 * preferences. The login button checks the input, shows a non-cancellable progress dialog and then
 * calls login. login dismisses that dialog on every path, so the dialog must exist before login is
 * called. After a successful login, onBackPressed leaves the screen and, for that referrer,
 * reopens the video details screen with the kept extras.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldetia.aryamovies.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cinema.FavoritesFragment;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.PopupDialogs;

public class activity_login extends BaseStateActivity {
    TextView signupText, telephoneText, forgetPassText;
    Button loginButton;
    EditText userField, passField;
    /**
     * Extras received from the video details screen; they are passed on to signup, forgot-password
     * or back to the details screen, so the user returns to the same video.
     */
    String referrer, videoId, titleExtra, descExtra, posterExtra, commentTextExtra, whatExtra;
    private String androidId, appVersion;
    SharedPreferences prefs;
    ProgressDialog progressDialog;


    /**
     * When a VPN is active no request is sent and only the progress dialog is dismissed. Otherwise
     * the response field "infos" is parsed as a JSON array, and its first element carries the
     * login state, message and account fields.
     */
    public void login(String url, final String username, final String password){
        if(!AppUtils.isVpnActive()) {
            RequestQueue rq = AppUtils.requestQueue(this);
            Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Recovers the raw bytes of a body that was decoded as ISO-8859-1 and
                        // reads them again as UTF-8, so non-Latin messages display correctly.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject jsonObject = new JSONObject(response);
                        String info = jsonObject.getString("infos");
                        JSONArray jsonArray = new JSONArray(info);
                        JSONObject rep = jsonArray.getJSONObject(0);
                        String state = rep.getString("login");
                        String msg = rep.getString("msg");

                        // "T" is success and fills the session; "E" stores user_name and shows a
                        // yes/no popup with msg; any other state shows msg only when it is longer
                        // than one character.
                        if (state.equals("T")) {
                            String tosal = rep.getString("tosal");
                            String account = rep.getString("stete_account");
                            String name = rep.getString("name");
                            String sal = rep.getString("sal");
                            String token = rep.getString("token");
                            String stete_msg = rep.getString("msg");
                            String stete_user = rep.getString("state_user");
                            AppConfig.userName = rep.getString("user_name");
                            String uptime = rep.getString("uptime");
                            AppConfig.userId = rep.getString("id");

                            AppConfig.token = token;
                            AppConfig.subscriptionDate = tosal;
                            AppConfig.accountState = account;
                            AppConfig.displayName = name;
                            AppConfig.subscriptionYear = sal;
                            AppConfig.userState = stete_user;
                            // loginState "T", together with the token and user fields set above,
                            // is what other screens read from AppConfig as the current session.
                            AppConfig.loginState = "T";
                            AppConfig.uptime = uptime;

                            // Only the username is written to preferences here; the username and
                            // token are also handed to AppUtils.saveCredentials.
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("username", username);
                            edit.apply();
                            AppUtils.saveCredentials(prefs, username, token);
                            activity_main.updateDrawerState("ShowProfile");
                            if (stete_msg.length() > 1) {
                                AppUtils.showMessagePopup(activity_login.this, loginButton, stete_msg);
                            }

                            // If favorites were already loaded, they are cleared and loaded again
                            // under the new session.
                            if (activity_main.favsAdded) {
                                FavoritesFragment.clearLists();
                                FavoritesFragment.loadPage(activity_login.this);
                            }
                            // Leaving through onBackPressed gives the same exit as the back
                            // button, including the reopening of the details screen.
                            onBackPressed();
                        } else {
                            if (state.equals("E")) {
                                AppConfig.userName = rep.getString("user_name");
                                PopupDialogs.showYesNoPopup(activity_login.this, loginButton, msg);
                            } else {
                                if (msg.length() > 1) {
                                    AppUtils.showMessagePopup(activity_login.this, loginButton, msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed after the try block, so a response that fails to
                    // parse still closes it.
                    progressDialog.dismiss();
                    return;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(activity_login.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Besides the credentials, the device ANDROID_ID and the app version string
                    // read in onCreate are sent with every login.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", username);
                    params.put("pass", password);
                    params.put("android_id", androidId);
                    params.put("app_verion", appVersion);
                    return params;
                }
            };
            // Caching is turned off so each login attempt reaches the server and never reuses an
            // earlier response.
            stringRequest.setShouldCache(false);
            rq.add(stringRequest);
        } else {
            progressDialog.dismiss();
        }
    }

    private void setFieldFocus(TextView textView, boolean hasFocus){
    }

    @Override
    public void onBackPressed() {
        // The details screen is started again only when this screen was opened from it, and it
        // receives the extras that were kept; this screen finishes in every case.
        super.onBackPressed();
        if (referrer != null && referrer.equals("ActDetialsVideo")) {
            Intent intent = new Intent(this, activity_detials_video.class);
            intent.putExtra("videoid", videoId);
            intent.putExtra("title", titleExtra);
            intent.putExtra("poster", posterExtra);
            intent.putExtra("commentText", commentTextExtra);
            intent.putExtra("what", whatExtra);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = getSharedPreferences("MyPrefers", Context.MODE_PRIVATE);

        ImageView userIcon = findViewById(R.id.imguser_ActLogin);
        ImageView passIcon = findViewById(R.id.imgpass_ActLogin);

        userField = findViewById(R.id.EditTxtUser_ActLogin);
        passField = findViewById(R.id.EditTxtPass_ActLogin);

        loginButton = findViewById(R.id.BtnLogin_ActLogin);

        signupText = findViewById(R.id.TxtSignup_ActLogin);
        RelativeLayout backButton = findViewById(R.id.RelBackActLogin);

        RelativeLayout clearIconRel = findViewById(R.id.RelClear_ALogin);
        ImageView clearIcon = findViewById(R.id.ImgRelClear_ALogin);

        telephoneText = findViewById(R.id.TxtTele_FrLoginFrg1);
        forgetPassText = findViewById(R.id.TxtForgetPass_FrLoginFrg1);

        AppUtils.setFocusColor(this, backButton, 0);
        AppUtils.setFocusColor(this, signupText, 0);
        AppUtils.setFocusColor(this, forgetPassText, 0);
        AppUtils.setFocusColor(this, telephoneText, 0);
        AppUtils.setFocusColor(this, loginButton, getResources().getColor(R.color.TxtLogin));


        // The extra key is "refrens"; the video extras are read only for the "ActDetialsVideo"
        // referrer.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            referrer = bundle.getString("refrens");
            if (referrer.equals("ActDetialsVideo")) {
                videoId = bundle.getString("videoid");
                titleExtra = bundle.getString("title");
                descExtra = bundle.getString("des");
                posterExtra = bundle.getString("poster");
                whatExtra = bundle.getString("what");
                commentTextExtra = bundle.getString("commentText");
            }

        }
        // ANDROID_ID and the version resource are read once here and used later by getParams in
        // login.
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        appVersion = getResources().getString(R.string.version_sp2);
        // nightMode "1" selects the night icons; any other value selects the day icons.
        if(AppConfig.nightMode.equals("1")){
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_night));
            passIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_userpass_night));
        }
        else{
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_day));
            passIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_userpass_day));
        }
        userField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFieldFocus(userField, hasFocus);
            }
        });
        passField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFieldFocus(passField, hasFocus);
            }
        });
        if(AppConfig.nightMode == null){
            AppConfig.nightMode = "0";
        }
        if(AppConfig.nightMode.equals("1")){
            clearIcon.setImageResource(R.drawable.clear_orange);
        }

        try {
            // The fields are filled, and the clear icon shown, only when both the stored username
            // and password are non-empty.
            String userName = prefs.getString("username", "");
            String password = prefs.getString("pass", "");
            if (userName == null) {
                userName = "";
            }
            if (password == null) {
                password = "";
            }
            if (!userName.equals("") && !password.equals("")) {
                userField.setText(userName);
                passField.setText(password);
                clearIconRel.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Clearing empties both fields and removes both stored keys; the keys are removed only if
        // a username was stored.
        clearIconRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearIconRel.setVisibility(View.GONE);

                userField.setText("");
                passField.setText("");
                if(prefs.contains("username")){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("username");
                    editor.remove("pass");
                    editor.apply();
                }

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Appending an empty string turns the Editable text into a String.
                String userName = userField.getText() + "";
                String pass = passField.getText() + "";

                String url = activity_main.refreshBaseUrl + "login";
                // The username must be exactly 11 characters and the password non-empty; any other
                // input shows a fixed message and sends no request.
                if (userName.length() == 11) {
                    if (pass.length() > 0) {
                        // The dialog is created before login is called because every path in login
                        // dismisses it.
                        progressDialog = new ProgressDialog(activity_login.this);
                        progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u0634\u06a9\u06cc\u0628\u0627 \u0628\u0627\u0634\u06cc\u062f!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        login(url, userName, pass);
                    } else {
                        Toast.makeText(activity_login.this, "\u0644\u0637\u0641\u0627 \u062a\u0645\u0627\u0645 \u0628\u062e\u0634 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(activity_login.this, "\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0635\u062d\u06cc\u062d \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_LONG).show();
                    return;
                }

            }
        });
        signupText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(referrer == null){
                    referrer = "";
                }
                Intent intent;
                // For the details referrer, the video extras are forwarded so signup can lead back
                // to the same video; this screen then finishes and leaves the back stack.
                if (referrer.equals("ActDetialsVideo")) {
                    intent = new Intent(activity_login.this, activity_signup.class);
                    intent.putExtra("refrens", "ActDetialsVideo");
                    intent.putExtra("videoid", videoId);
                    intent.putExtra("title", titleExtra);
                    intent.putExtra("des", descExtra);
                    intent.putExtra("poster", posterExtra);
                    intent.putExtra("commentText", commentTextExtra);
                    intent.putExtra("what", whatExtra);
                } else {
                    intent = new Intent(activity_login.this, activity_signup.class);
                }
                startActivity(intent);


                activity_login.this.finish();

            }
        });
        telephoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the ContactTel string resource in a popup anchored to the tapped view.
                AppUtils.showMessagePopup(activity_login.this, view, activity_login.this.getResources().getString(R.string.ContactTel));
            }
        });
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(referrer == null){
                    referrer = "";
                }
                Intent intent;
                // Same forwarding as signup: the details extras go to the forgot-password screen,
                // and this screen finishes.
                if (referrer.equals("ActDetialsVideo")) {
                    intent = new Intent(activity_login.this, activity_forgetpass.class);
                    intent.putExtra("refrens", "ActDetialsVideo");
                    intent.putExtra("videoid", videoId);
                    intent.putExtra("title", titleExtra);
                    intent.putExtra("des", descExtra);
                    intent.putExtra("poster", posterExtra);
                    intent.putExtra("commentText", commentTextExtra);
                    intent.putExtra("what", whatExtra);
                } else {
                    intent = new Intent(activity_login.this, activity_forgetpass.class);
                }
                startActivity(intent);


                activity_login.this.finish();

            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button uses onBackPressed so it returns to the details screen in the
                // same way as the system back action.
                onBackPressed();
            }
        });
    }
}
