/*
 * Walks a user through a password reset in three server round-trips, all posted to "change_pass"
 * with a "step" field. The integer step is the state: 1 asks for an 11-character mobile number, 2
 * for the received code, and 3 for a new password of at least six characters. submitButton
 * collects the inputs, checks the one the current step needs, and calls requestStep. requestStep's
 * listener advances step and swaps the visible layout each time the reply is exactly "T". After
 * step 3 succeeds the screen opens activity_login and finishes, while the back action can reopen
 * login with the video details the caller passed in.
 */
package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.raldetia.aryamovies.R;

import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.PersianDigits;

/**
 * Form state is held in step and in the last submitted requestUrl, userName, code and newPass.
 * noSmsButton reuses those fields to repeat step 1 without reading the inputs again.
 */
public class activity_forgetpass extends BaseStateActivity {

    EditText userEdit, codeEdit, passEdit;
    LinearLayout userLayout, codeLayout, passLayout;
    Button submitButton, noSmsButton;
    TextView titleCodeText, noSmsText, loginLinkText;
    ProgressDialog progressDialog;

    /**
     * referrer and the video fields are only read from the intent and handed back to
     * activity_login by onBackPressed.
     */
    String referrer;
    String videoId;
    String videoTitle;
    String videoDes;
    String poster;
    String what;
    String commentText;

    /**
     * Stays at 1, 2 or 3 while the form is active. It reaches 4 only briefly on the final success
     * and returns to 1 before leaving.
     */
    int step = 1;

    String requestUrl;
    String userName;
    String code;
    String newPass;

    /**
     * Sends all four form values whatever the step; stepText tells the server which one to act on.
     * Any body other than "T" is shown verbatim as a toast and leaves step unchanged, so the same
     * input can be resubmitted. With a VPN active nothing is sent and the dialog and button are
     * restored at once, so progressDialog must exist before this is called.
     */
    public void requestStep(String requestUrl, String userName, String stepText, String code, String newPass) {
        if (AppUtils.isVpnActive() == false) {
            StringRequest strReq = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response.equals("T")) {
                        // Incrementing first means the branch that runs sets up the step just
                        // reached: a "T" to step 1 lands on 2.
                        step++;
                        if (step == 2) {
                            // The button was disabled only when step 1 was submitted, so it is
                            // re-enabled here.
                            submitButton.setEnabled(true);
                            String phoneNumber = PersianDigits.toPersianDigits(userEdit.getText().toString());
                            titleCodeText.setText("کد تایید برای شماره   " + phoneNumber + " ارسال گردید" + "\n" + "کد تایید را وارد نمایید");
                            userLayout.setVisibility(View.GONE);
                            codeLayout.setVisibility(View.VISIBLE);

                            submitButton.setText("تایید");
                            noSmsText.setVisibility(View.VISIBLE);

                            // Counts 130 seconds in one-second ticks; with 64200 ms left the text
                            // shows 64. When it ends, the no-SMS button appears, and repeating
                            // step 1 through it starts another timer once the reply arrives.
                            CountDownTimer timer = new CountDownTimer(130000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    noSmsText.setText("تا " + millisUntilFinished / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
                                }

                                public void onFinish() {
                                    noSmsText.setText("پیامک را دریافت نکردم");
                                    noSmsButton.setVisibility(View.VISIBLE);
                                }
                            };
                            timer.start();
                        }
                        if (step == 3) {
                            noSmsText.setVisibility(View.GONE);
                            noSmsButton.setVisibility(View.GONE);
                            submitButton.setText("تغییر رمز ورود");
                            codeLayout.setVisibility(View.GONE);
                            passLayout.setVisibility(View.VISIBLE);
                        }
                        if (step == 4) {
                            Toast.makeText(activity_forgetpass.this, "رمز ورود جدید با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();
                            // step returns to 1 before the screen opens login and finishes.
                            step = 1;
                            Intent intent = new Intent(activity_forgetpass.this, activity_login.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        submitButton.setEnabled(true);
                        Toast.makeText(activity_forgetpass.this, response, Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    submitButton.setEnabled(true);
                    Toast.makeText(activity_forgetpass.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    // A second toast follows the generic message with the VolleyError's own text.
                    Toast.makeText(activity_forgetpass.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", userName);
                    params.put("step", stepText);
                    params.put("code_forget", code);
                    params.put("new_pass", newPass);
                    return params;
                }
            };
            AppUtils.requestQueue(this).add(strReq);
        } else {
            progressDialog.dismiss();
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the referrer case relaunches activity_login with the
        // video extras under the same keys this screen received. The final finish covers the case
        // where nothing is launched too.
        super.onBackPressed();
        if (referrer != null) {
            if (referrer.equals("ActDetialsVideo")) {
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
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        userEdit = (EditText) findViewById(R.id.EditTxtUser_ActForgetPassword);
        codeEdit = (EditText) findViewById(R.id.EditTxtCode_ActForgetPassword);
        passEdit = (EditText) findViewById(R.id.EditTxtPass_ActForgetPassword);
        userLayout = (LinearLayout) findViewById(R.id.LinUser_ActForgetPassword);
        codeLayout = (LinearLayout) findViewById(R.id.LinCode_ActForgetPassword);
        passLayout = (LinearLayout) findViewById(R.id.LinPass_ActForgetPassword);
        submitButton = (Button) findViewById(R.id.BtnLogin_ActForgetPassword);
        noSmsButton = (Button) findViewById(R.id.BtnNoGetSms_ActForgetPassword);
        titleCodeText = (TextView) findViewById(R.id.TxtTitleCode_ActForgetPassword);
        noSmsText = (TextView) findViewById(R.id.TxtNoGetSms__ActForgetPassword);
        loginLinkText = (TextView) findViewById(R.id.TxtLogin__ActForgetPassword);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBackActForgetpass);

        AppUtils.setFocusColor(this, backLayout, 0);
        AppUtils.setFocusColor(this, loginLinkText, 0);
        AppUtils.setFocusColor(this, noSmsButton, getResources().getColor(R.color.TxtLogin));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the "ActDetialsVideo" referrer carries video extras; any other referrer leaves
            // those fields null.
            referrer = extras.getString("refrens");
            if (referrer.equals("ActDetialsVideo")) {
                videoId = extras.getString("videoid");
                videoTitle = extras.getString("title");
                videoDes = extras.getString("des");
                poster = extras.getString("poster");
                what = extras.getString("what");
                commentText = extras.getString("commentText");
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click copies all three inputs into the instance fields before validating,
                // so noSmsButton later resends the values of the most recent click.
                String userName = userEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String newPass = passEdit.getText().toString();
                int userLength = userEdit.length();
                int codeLength = codeEdit.length();
                int passLength = passEdit.length();
                String requestUrl = activity_main.refreshBaseUrl + "change_pass";
                activity_forgetpass.this.requestUrl = requestUrl;
                activity_forgetpass.this.userName = userName;
                activity_forgetpass.this.code = code;
                activity_forgetpass.this.newPass = newPass;
                if (step == 1) {
                    // EditText.length() counts characters, so exactly 11 are required. Disabling
                    // the button keeps further clicks from sending step 1 again until a reply or
                    // error re-enables it.
                    if (userLength == 11) {
                        submitButton.setEnabled(false);
                        progressDialog = new ProgressDialog(activity_forgetpass.this);
                        progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        requestStep(requestUrl, userName, step + "", code, newPass);
                    } else {
                        Toast.makeText(activity_forgetpass.this, "شماره موبایل را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                } else if (step == 2) {
                    if (codeLength != 0) {
                        progressDialog = new ProgressDialog(activity_forgetpass.this);
                        progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        requestStep(requestUrl, userName, step + "", code, newPass);
                    } else {
                        Toast.makeText(activity_forgetpass.this, "کد تایید را وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                } else if (step == 3) {
                    // The six-character minimum is checked only here. Step 3 also sends the code
                    // typed earlier, since all fields go with every request.
                    if (passLength >= 6) {
                        progressDialog = new ProgressDialog(activity_forgetpass.this);
                        progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        requestStep(requestUrl, userName, step + "", code, newPass);
                    } else {
                        Toast.makeText(activity_forgetpass.this, "رمز ورود جدید باید حداقل 6 رقم باشد", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        noSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noSmsButton.setVisibility(View.GONE);
                // Unlike the submit dialogs, this one is not cancelable, so the user waits for the
                // reply.
                progressDialog = new ProgressDialog(activity_forgetpass.this);
                progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Forcing step back to 1 makes a "T" reply advance to 2 again, which re-runs the
                // code-entry setup and its timer.
                step = 1;
                requestStep(requestUrl, userName, step + "", code, newPass);
            }
        });

        loginLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login without the referrer extras, unlike the back action.
                Intent intent = new Intent(activity_forgetpass.this, activity_login.class);
                startActivity(intent);
                finish();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen back control through onBackPressed so it also relaunches
                // login with the video extras when a referrer was given.
                onBackPressed();
            }
        });
    }
}
