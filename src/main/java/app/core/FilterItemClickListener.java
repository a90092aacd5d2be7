package app.core;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldetia.aryamovies.Acts.activity_filters;

public class FilterItemClickListener implements AdapterView.OnItemClickListener {


    public static int sumWithOffset(int a, int b, int c) {

        return a + AppUtils.defaultSort + c;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final activity_filters filters = (activity_filters) view.getContext();
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in);
        animation.setDuration(10);
        view.startAnimation(animation);

        if (filters.filterType == 1){
            filters.filter1Popup.dismiss();
            filters.filter1Text.setText(((TextView) view).getText().toString());
        } else
        if (filters.filterType == 2){
            filters.filter2Popup.dismiss();
            filters.filter2Text.setText(((TextView) view).getText().toString());
        } else
        if (filters.filterType == 3){
            filters.filter3Popup.dismiss();
            filters.filter3Text.setText(((TextView) view).getText().toString());
        } else
        if (filters.filterType == 4){
            filters.filter4Popup.dismiss();
            filters.filter4Text.setText(((TextView) view).getText().toString());
        } else
        if (filters.filterType == 5){
            filters.filter5Popup.dismiss();
            filters.filter5Text.setText(((TextView) view).getText().toString());
        } else
        if (filters.filterType == 6){
            filters.filter6Popup.dismiss();
            filters.filter6Text.setText(((TextView) view).getText().toString());
        } else
        if (filters.filterType == 8){
            filters.filter8Popup.dismiss();
            filters.filter8Text.setText(((TextView) view).getText().toString());
        }

        String tag = ((TextView) view).getTag().toString();
        if (filters.filterType == 1)
        {
            filters.filter1Value = tag;
        } else
        if (filters.filterType == 2) {
            filters.filter2Value = tag;
        } else
        if (filters.filterType == 3) {
            filters.filter3Value = tag;
        } else
        if (filters.filterType == 4) {
            filters.filter4Value = tag;
        } else
        if (filters.filterType == 5) {
            filters.filter5Value = tag;
        } else
        if (filters.filterType == 6) {
            filters.filter6Value = tag;
        } else if (filters.filterType==8){
            filters.filter8Value = tag;
        }
    }
}
