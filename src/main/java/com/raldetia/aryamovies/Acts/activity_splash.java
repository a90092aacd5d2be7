/*
 * Start-up gate: applies the saved night mode, restores saved credentials into AppConfig, then
 * posts them to the server's config endpoint and copies the reply into AppConfig before opening
 * the next screen. The config address is the saved server address or, when that is too short, a
 * default concatenated from static fields of several classes and a string resource, passed through
 * UrlBuilder.connectionUrl(). A network error shows an error text and a retry button that repeats
 * the same request; any reply, even one that fails to parse, moves on.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.Other.TouchImageView;
import com.raldetia.aryamovies.R;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;
import app.core.PersianDigits;
import app.core.PopupDialogs;
import app.core.TokenUtil;
import app.core.UrlBuilder;

/// صفحه شروع: تنظیمات ذخیره شده و کانفیگ سرور را میخواند و سپس صفحه اصلی را باز میکند
public class activity_splash extends BaseStateActivity {

    TextView errorText;
    Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is applied before super.onCreate so AppCompat builds this activity in the
        // chosen mode; only the stored value 1 selects night, and the default 0 or any other value
        // selects day.
        SharedPreferences prefs = getSharedPreferences("MyPrefers", MODE_PRIVATE);
        AppConfig.nightMode = prefs.getString("NightMode", "0");
        AppCompatDelegate.setDefaultNightMode(AppConfig.nightMode.equals("1")
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        errorText = findViewById(R.id.TxtError_ActSplash);
        retryButton = findViewById(R.id.BtnRetry_ActSplash);

        // Both keys must exist; otherwise AppConfig keeps whatever user name and token it already
        // holds, and those are what loadConfig posts.
        if (prefs.contains("username") && prefs.contains("t")) {
            AppConfig.userName = prefs.getString("username", "");
            AppConfig.token = prefs.getString("t", "");
        }
        // Same address rule as activity_main: a stored address longer than 10 characters wins.
        String savedUrl = AppUtils.getSavedServerUrl(prefs);
        String defaultUrl = PopupDialogs.schemePartA + TouchImageView.urlPart + PersianDigits.schemeSeparator
                + AppUtils.urlTokenFilter + TokenUtil.saltKey + getString(R.string.Txt804) + AppUtils.urlTokenSalt
                + CircleCropTransform.configKeyB + AppUtils.defaultGenre + PopupDialogs.schemePartB;
        // A saved value of exactly 10 characters still falls back to the default; 11 or more is
        // used as the address.
        final String configUrl = new UrlBuilder(savedUrl.length() > 10 ? savedUrl : defaultUrl).connectionUrl() + "config";

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConfig(configUrl);
            }
        });
        loadConfig(configUrl);
    }

    private void loadConfig(String configUrl) {
        // Hidden at the start of every attempt so a retry clears the previous error until its own
        // result arrives.
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, configUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject cfg = new JSONObject(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                    // CircleCropTransform.loadConfig gets the whole object first; the fields after
                    // it are copied in order, so a missing key throws and leaves every later
                    // AppConfig field unchanged.
                    CircleCropTransform.loadConfig(cfg);
                    AppConfig.serverUrl = cfg.getString("server_url");
                    AppConfig.moviesUrl = cfg.getString("movies_url");
                    AppConfig.checkVpn = cfg.getString("check_vpn").equals("T");
                    AppConfig.newsMessageId = cfg.getString("news_msg_id");
                    AppConfig.newsMessage = cfg.getString("news_msg");
                    AppConfig.firstRunMessage = cfg.getString("first_run_msg");
                    // "EN" after the title language was changed in the drawer, else ""
                    AppConfig.language = cfg.getString("langueg_title_movies");
                    // The saved credentials are still valid: the account comes with the config.
                    if (cfg.getString("login").equals("T")) {
                        AppConfig.loginState = "T";
                        AppConfig.userId = cfg.getString("id");
                        AppConfig.displayName = cfg.getString("name");
                        AppConfig.subscriptionDate = cfg.getString("tosal");
                        AppConfig.accountState = cfg.getString("stete_account");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after the catch too, so a malformed config still opens a screen; the VPN
                // screen is chosen only when the server asks for the check and a VPN is up.
                Class<?> next = AppConfig.checkVpn && AppUtils.isVpnActive()
                        ? activity_off_filtershekan.class : activity_main.class;
                startActivity(new Intent(activity_splash.this, next));
                // finish drops the splash from the back stack.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorText.setText(getResources().getString(R.string.ErrorMsg));
                errorText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", AppConfig.userName);
                params.put("token", AppConfig.token);
                return params;
            }
        };
        request.setShouldCache(false);
        AppUtils.requestQueue(this).add(request);
    }
}
