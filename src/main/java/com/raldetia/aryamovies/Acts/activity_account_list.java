/*
 * Shows four subscription plans with prices fetched from the server, and opens a purchase link
 * when a plan is chosen. loadPrices posts the user id to the accountprice endpoint, reads the
 * first object of the returned array into the price, description and URL fields, and fills the
 * labels. It runs in onCreate and on each swipe refresh. A plan's click handler needs a signed-in
 * user, meaning an id that is neither empty nor "0", and a loaded price; it then builds the link
 * from purchaseUrl. Leaving by system back or by the back button asks the main activity to refresh
 * the account before finishing.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.PersianDigits;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

public class activity_account_list extends BaseStateActivity {

    RelativeLayout Rel1,Rel2,Rel3,Rel4;
    TextView Txt1,Txt2,Txt3,Txt4,TxtDes;
    SwipeRefreshLayout Swipe;
    /**
     * Set by loadPrices. They stay empty strings until a reply parses, and the plan handlers use
     * that emptiness to tell whether prices have arrived.
     */
    String responseText,price1,price3,price6,price12,description,purchaseUrl;


    public void loadPrices(final Context context){
        // With a VPN active, no request is sent and none of the fields change.
        boolean vpnActive = AppUtils.isVpnActive();
        if (!vpnActive) {
            try {
                String url = activity_main.updateBaseUrl + "accountprice";
                StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                    try {
                        // Reinterprets the Latin-1-decoded reply bytes as UTF-8 before parsing.
                        responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray arr = new JSONArray(responseText);
                        // Only the first element is read. An empty array throws here; the
                        // exception is logged and every field keeps its previous value, since the
                        // assignments come after this line.
                        JSONObject obj = arr.getJSONObject(0);

                        price1 = obj.getString("price1");
                        price3 = obj.getString("price3");
                        price6 = obj.getString("price6");
                        price12 = obj.getString("price12");
                        description = obj.getString("des");
                        purchaseUrl = obj.getString("url");

                        activity_account_list.this.runOnUiThread(() -> {
                            // Each price goes through PersianDigits.formatThousands and then
                            // toPersianDigits before being wrapped in its fixed label text.
                            Txt1.setText("خرید اشتراک یک ماه (" + PersianDigits.toPersianDigits(PersianDigits.formatThousands(price1)) + ") تومان");
                            Txt2.setText("خرید اشتراک سه ماه (" + PersianDigits.toPersianDigits(PersianDigits.formatThousands(price3)) + ") تومان");
                            Txt3.setText("خرید اشتراک شش ماه (" + PersianDigits.toPersianDigits(PersianDigits.formatThousands(price6)) + ") تومان");
                            Txt4.setText("خرید اشتراک یک سال (" + PersianDigits.toPersianDigits(PersianDigits.formatThousands(price12)) + ") تومان");
                            TxtDes.setText(PersianDigits.toPersianDigits(description));
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing succeeded, so a malformed reply still stops the
                    // refresh spinner.
                    Swipe.setRefreshing(false);
                }, error -> {
                    // A network or server error stops the spinner and shows the generic error
                    // toast. Prices and labels keep whatever they held before.
                    Swipe.setRefreshing(false);
                        Toast.makeText(getApplicationContext(),getString(R.string.ErrorMsg),Toast.LENGTH_LONG).show();
                    }){

                    @Override
                    protected Map<String, String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", AppConfig.userId);
                        return params;
                    }
                };
                // The request is only queued here. loadPrices returns at once, and the reply
                // arrives later through the listeners above.
                AppUtils.requestQueue(context).add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed(){
        returnToMain();
    }
    private void returnToMain(){
        // Uses the application context, which stays valid after finish closes this activity.
        activity_main.refreshAccount(getApplicationContext());
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // An enabled callback that sends system back through the overridden onBackPressed, so
        // returnToMain runs instead of the default behaviour.
        OnBackPressedCallback back = new OnBackPressedCallback(true){

            @Override
            public void handleOnBackPressed() {
                activity_account_list.this.onBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, back);

        purchaseUrl="";
        // prices stay empty until the server answers, so a plan tapped early does nothing
        price1="";price3="";price6="";price12="";
        Swipe=(SwipeRefreshLayout)findViewById(R.id.Swipe);
        // The spinner shows from the start until the first reply or error stops it.
        Swipe.setRefreshing(true);
        Rel1=(RelativeLayout)findViewById(R.id.Rel1_ActAccountList);
        Rel2=(RelativeLayout)findViewById(R.id.Rel2_ActAccountList);
        Rel3=(RelativeLayout)findViewById(R.id.Rel3_ActAccountList);
        Rel4=(RelativeLayout)findViewById(R.id.Rel4_ActAccountList);
        Txt1=(TextView)findViewById(R.id.Txt1_ActAccountList);
        Txt2=(TextView)findViewById(R.id.Txt2_ActAccountList);
        Txt3=(TextView)findViewById(R.id.Txt3_ActAccountList);
        Txt4=(TextView)findViewById(R.id.Txt4_ActAccountList);
        TxtDes=(TextView)findViewById(R.id.TxtDes_ActAccountList);
        RelativeLayout BackBtn = (RelativeLayout)findViewById(R.id.RelBack_ActAccountList);

        AppUtils.setFocusColor(this, BackBtn, 0);
        // The back button gets 0 while the four plan rows get the BgDrMenu colour.
        AppUtils.setFocusColor(this, Rel1, getResources().getColor(R.color.BgDrMenu));
        AppUtils.setFocusColor(this, Rel2, getResources().getColor(R.color.BgDrMenu));
        AppUtils.setFocusColor(this, Rel3, getResources().getColor(R.color.BgDrMenu));
        AppUtils.setFocusColor(this, Rel4, getResources().getColor(R.color.BgDrMenu));

        try {
            loadPrices(this);
            if (!AppConfig.userId.equals("")){
                if (!AppConfig.userId.equals("0")){
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A refresh posts again. Fields and labels are replaced only if the new reply parses.
        Swipe.setOnRefreshListener(() -> loadPrices(activity_account_list.this));
        // The four plan rows follow one pattern with their own price and post number: row 1 checks
        // price1 and sends post=1, through row 4 with price12 and post=4. For user 57, row 3
        // appends request.php?id=57&post=3 to purchaseUrl.
        Rel1.setOnClickListener(v -> {
            // An empty id and "0" both count as signed out and get the toast. A signed-in user
            // whose price has not loaded yet gets no response.
            if (!AppConfig.userId.equals("") && !AppConfig.userId.equals("0")){
                if (!price1.equals("")){
                    String url =purchaseUrl + "request.php?id="+AppConfig.userId+"&post=1";
                    // ACTION_VIEW hands the built link to whichever installed app handles its
                    // scheme.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }else{
                Toast.makeText(this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
            }
        });
        Rel2.setOnClickListener(v -> {
            if (!AppConfig.userId.equals("") && !AppConfig.userId.equals("0")){
                if (!price3.equals("")){
                    String url =purchaseUrl + "request.php?id="+AppConfig.userId+"&post=2";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }else{
                Toast.makeText(this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
            }
        });
        Rel3.setOnClickListener(v -> {
            if (!AppConfig.userId.equals("") && !AppConfig.userId.equals("0")){
                if (!price6.equals("")){
                    String url =purchaseUrl + "request.php?id="+AppConfig.userId+"&post=3";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }else{
                Toast.makeText(this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
            }
        });
        Rel4.setOnClickListener(v -> {
            if (!AppConfig.userId.equals("") && !AppConfig.userId.equals("0")){
                if (!price12.equals("")){
                    String url =purchaseUrl + "request.php?id="+AppConfig.userId+"&post=4";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }else{
                Toast.makeText(this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
            }
        });
        // Same exit path as system back.
        BackBtn.setOnClickListener(v -> returnToMain());

    }
}
