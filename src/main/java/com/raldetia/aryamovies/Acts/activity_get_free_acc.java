/*
 * Screen that, as soon as it is created, asks the server to register a free-account request for
 * the logged-in user and shows the text of the reply. onCreate wires the back row and then calls
 * requestFreeAccount, which posts user_name and token from AppConfig to the free_acc endpoint
 * under activity_main.refreshBaseUrl. A modal progress dialog covers the request and is dismissed
 * on success, on a parse failure and on a network error. When AppUtils.isVpnActive() is true
 * nothing is sent and the message view keeps its layout text.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class activity_get_free_acc extends BaseStateActivity {

    TextView messageText;
    ProgressDialog progressDialog;

    public void requestFreeAccount() {
        if (AppUtils.isVpnActive() == false) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا شکیبا باشید!");
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = activity_main.refreshBaseUrl + "free_acc";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseUTF) {
                    try {
                        // Volley decodes a body that has no charset as ISO-8859-1; turning the
                        // string back into those same bytes and decoding them as UTF-8 restores
                        // the Persian text.
                        String response = new String(responseUTF.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject jsonObj = new JSONObject(response);
                        String msg = jsonObj.getString("msg");
                        // Only the msg field is read; a missing field throws into the catch, which
                        // leaves the old text in place but still lets the dialog below be
                        // dismissed.
                        messageText.setText(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(activity_get_free_acc.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    return params;
                }
            };
            // Caching is off so every visit asks the server again.
            strReq.setShouldCache(false);
            AppUtils.requestQueue(this).add(strReq);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_acc);
        messageText = (TextView) findViewById(R.id.TxtMsg_ActGetFreeAcc);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBackActGetFreeAcc);

        AppUtils.setFocusColor(this, backLayout, 0);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestFreeAccount();
    }
}
