/*
 * Handles a pick in one of activity_filters's dropdown lists. The activity's activeDropDown code
 * says which list is open. The listener then closes that popup, shows the picked row's text on its
 * button and stores the row's tag as the matching filter value. It reads and writes the activity's
 * fields directly, so the activity must set activeDropDown before it shows a list.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldetia.aryamovies.Acts.activity_filters;

public class FilterItemClickListener implements AdapterView.OnItemClickListener {


    /**
     * Returns a + b + c; for example, 1, 2, 3 gives 6. Int overflow wraps around.
     */
    public static int sumWithOffset(int a, int b, int c) {

        return a + b + c;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's context is cast to activity_filters, so this listener only works for lists
        // inflated in that activity. Any other context throws ClassCastException.
        final activity_filters filters = (activity_filters) view.getContext();
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in);
        // A 10 ms fade-in gives a brief tap flash without holding up the dismissal below.
        animation.setDuration(10);
        view.startAnimation(animation);

        // Codes 1 to 6 and 8 select the dub, genre, country, imdb, type, sort and series-state
        // controls. Any other code, 7 included, leaves every popup and label untouched.
        if (filters.activeDropDown == 1){
            filters.dubPopup.dismiss();
            filters.dubButton.setText(((TextView) view).getText().toString());
        } else
        if (filters.activeDropDown == 2){
            filters.genrePopup.dismiss();
            filters.genreButton.setText(((TextView) view).getText().toString());
        } else
        if (filters.activeDropDown == 3){
            filters.countryPopup.dismiss();
            filters.countryButton.setText(((TextView) view).getText().toString());
        } else
        if (filters.activeDropDown == 4){
            filters.imdbPopup.dismiss();
            filters.imdbButton.setText(((TextView) view).getText().toString());
        } else
        if (filters.activeDropDown == 5){
            filters.typePopup.dismiss();
            filters.typeButton.setText(((TextView) view).getText().toString());
        } else
        if (filters.activeDropDown == 6){
            filters.sortPopup.dismiss();
            filters.sortButton.setText(((TextView) view).getText().toString());
        } else
        if (filters.activeDropDown == 8){
            filters.stateSeriePopup.dismiss();
            filters.stateSerieButton.setText(((TextView) view).getText().toString());
        }

        // Every row must be a TextView with a non-null tag, or the cast or toString throws. The
        // tag is what gets stored as the filter; the text is only the label.
        String tag = ((TextView) view).getTag().toString();
        // This uses the same code mapping as the chain above, so for a handled code the label and
        // the filter value always change together.
        if (filters.activeDropDown == 1)
        {
            filters.dubFilter = tag;
        } else
        if (filters.activeDropDown == 2) {
            filters.genreFilter = tag;
        } else
        if (filters.activeDropDown == 3) {
            filters.countryFilter = tag;
        } else
        if (filters.activeDropDown == 4) {
            filters.imdbFilter = tag;
        } else
        if (filters.activeDropDown == 5) {
            filters.typeFilter = tag;
        } else
        if (filters.activeDropDown == 6) {
            filters.sortFilter = tag;
        } else if (filters.activeDropDown==8){
            filters.stateSerieFilter = tag;
        }
    }
}
