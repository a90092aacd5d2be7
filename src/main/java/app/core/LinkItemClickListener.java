/*
 * Handles a pick in a link list popup. It always copies the row's text into the target TextView.
 * For type "ActDetiles" it also passes the row's tag and the stored responseCode to
 * activity_show_links.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldetia.aryamovies.Acts.activity_show_links;

public class LinkItemClickListener implements AdapterView.OnItemClickListener {
    private Context context;
    private int responseCode;
    private TextView target;
    private PopupWindow popup;
    private String type;


    /**
     * All values are fixed for each list. responseCode is captured here when the listener is
     * built, not read at click time.
     */
    public LinkItemClickListener(Context context, int responseCode, TextView target,PopupWindow popup,String type){
        this.context = context;
        this.responseCode = responseCode;
        this.target = target;
        this.popup = popup;
        this.type = type;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in);
        animation.setDuration(10);
        view.startAnimation(animation);

        target.setText(((TextView) view).getText().toString());

        // Rows must be TextViews with a non-null tag, or the cast or toString throws.
        String tag = ((TextView) view).getTag().toString();

        // type must be non-null. "FrCinema" and "FrSerie" do nothing beyond the label update
        // above.
        if (this.type.equals("FrCinema")){

        }else  if (this.type.equals("FrSerie")){

        }else  if (this.type.equals("ActDetiles")){
            // The static session popup closes only for code 200. Other codes leave it open, but
            // the result is still passed on.
            if (responseCode == 200) activity_show_links.sessionPopup.dismiss();
            activity_show_links.onLinkSessionResult(context,responseCode,tag);

        }
    }

    public static String keyParam = "p?key=";
}
