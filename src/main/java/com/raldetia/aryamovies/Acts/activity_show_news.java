/*
 * Shows one item passed in the intent extras: its title, an HTML description in a WebView and its
 * picture in two image views, plus buttons to stream or download the item's link. Content is
 * filled only when the "Refrens" extra equals "Learn"; otherwise the views keep their layout
 * defaults. The play button opens activity_video_player with the link as the "url" extra, and the
 * download button hands the link to AppUtils.downloadFile. Back finishes the screen.
 */
package com.raldetia.aryamovies.Acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;

import com.squareup.picasso.Picasso;

import com.raldetia.aryamovies.R;

public class activity_show_news extends AppCompatActivity {
    String Refrens;
    String title;
    String des;
    String link;
    ImageView Img_ActShowNews;
    ImageView Img2_ActShowNews;
    ImageView ImgResorce_ActShowNews;
    TextView TxtTitle_ActShowNews;
    TextView TxtResource_ActShowNews;
    TextView TxtTime_ActShowNews;
    TextView TxtTitleToolbar_ActShowNews;
    WebView Wv_ActShowNews;
    ProgressBar progHorizontal_ActShowNews;
    RelativeLayout RelNewsDetials_ActShowNews;
    RelativeLayout RelPlay_off;
    RelativeLayout RelDown_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_news);
        RelPlay_off = (RelativeLayout) findViewById(R.id.Relplay_off);
        RelDown_off = (RelativeLayout) findViewById(R.id.Reldown_off);
        // populateNews takes parameters with these same names, which shadow these fields inside
        // it.
        Refrens = "";
        title = "";
        des = "";
        link = "";
        Img_ActShowNews = (ImageView) findViewById(R.id.Img_ActShowNews);
        Img2_ActShowNews = (ImageView) findViewById(R.id.Img2_ActShowNews);
        ImgResorce_ActShowNews = (ImageView) findViewById(R.id.ImgResorce_ActShowNews);
        TxtTitle_ActShowNews = (TextView) findViewById(R.id.TxtTitle_ActShowNews);
        TxtResource_ActShowNews = (TextView) findViewById(R.id.TxtResource_ActShowNews);
        TxtTime_ActShowNews = (TextView) findViewById(R.id.TxtTime_ActShowNews);
        TxtTitleToolbar_ActShowNews = (TextView) findViewById(R.id.TxtTitleToolbar_ActShowNews);
        Wv_ActShowNews = (WebView) findViewById(R.id.Wv_ActShowNews);
        progHorizontal_ActShowNews = (ProgressBar) findViewById(R.id.progHorizontal_ActShowNews);
        RelativeLayout RelBack_ActShowNews = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        RelNewsDetials_ActShowNews = (RelativeLayout) findViewById(R.id.RelNewsDetials_ActShowNews);
        // A null bundle skips filling the views, but the back button is still bound below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Refrens = bundle.getString("Refrens");
            // Only "Learn" fills the screen; any other value leaves the views as laid out.
            if (Refrens.equals("Learn")) {
                populateNews(
                        this,
                        bundle.getString("title"),
                        bundle.getString("des"),
                        bundle.getString("link"),
                        bundle.getString("pic")
                );
            }
        }
        RelBack_ActShowNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Fills the views from its arguments and binds the play and download buttons. The listeners
     * capture the link argument, so every click uses the value passed here rather than a field.
     */
    private void populateNews(
            Context context,
            String title,
            String des,
            String link,
            String pic) {
        // With View.GONE the progress bar, first image and details block are removed from the
        // layout, not just hidden.
        this.progHorizontal_ActShowNews.setVisibility(View.GONE);
        this.Img_ActShowNews.setVisibility(View.GONE);
        this.RelNewsDetials_ActShowNews.setVisibility(View.GONE);
        this.TxtTitle_ActShowNews.setText(title);
        this.Wv_ActShowNews.loadDataWithBaseURL("file:///android_asset/", AppUtils.wrapHtml(des), "text/html; charset=UTF-8", null, "about:blank");
        this.RelPlay_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video player gets the link as "url", "film" as "stream", a fixed Persian
                // caption as "title" and an empty "sub_title".
                Intent LearnIntent = new Intent(activity_show_news.this, activity_video_player.class);
                LearnIntent.putExtra("url", link);
                LearnIntent.putExtra("stream", "film");
                LearnIntent.putExtra("title","پخش آنلاین");
                LearnIntent.putExtra("sub_title","");
                activity_show_news.this.startActivity(LearnIntent);
            }
        });
        this.RelDown_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a separate download of the same link.
                AppUtils.downloadFile(activity_show_news.this,link);
            }
        });
        // The same URL goes into both image views, with the placeholder drawable shown while
        // loading and again on error; the first view was set GONE above but still receives the
        // image.
        Picasso.with(context).load(pic).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(this.Img_ActShowNews);
        Picasso.with(context).load(pic).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(this.Img2_ActShowNews);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
