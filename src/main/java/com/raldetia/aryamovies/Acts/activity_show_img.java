/*
 * Shows one image, taken by URL from the "picurl" extra, in a zoomable view filled by Picasso,
 * with a back button that closes the screen; all setup after the layout runs only when the intent
 * carries extras.
 */
package com.raldetia.aryamovies.Acts;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.BaseStateActivity;

import com.squareup.picasso.Picasso;

import com.raldetia.aryamovies.Other.TouchImageView;
import com.raldetia.aryamovies.R;

public class activity_show_img extends BaseStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                TouchImageView touchImageView = findViewById(R.id.touchImageView);
                // Passes 4 as the view's maximum zoom.
                touchImageView.setMaxZoom(4f);
                String PicUrl = extras.getString("picurl");
                // Picasso loads in the background, so the catch below only sees errors raised
                // while building the request, such as a missing view, not a failed download.
                Picasso.with(getApplicationContext())
                        .load(PicUrl)
                        .into(touchImageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
            RelativeLayout RelBack_ShowPic =findViewById(R.id.BtnBack_ShowPic);
            RelBack_ShowPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            LinearLayout ToolbarContainer=findViewById(R.id.LinTop_ShowPic);
            // Consumes clicks on the toolbar so they do not reach the image below
            ToolbarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
    /**
     * Both the back button and the system back key end up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
