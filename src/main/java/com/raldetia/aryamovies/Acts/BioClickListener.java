/*
 * Shows a cast member's biography in a web-message popup anchored to the activity's RelBtnMore,
 * using the context held by the CastListResponseListener that created this listener.
 */
package com.raldetia.aryamovies.Acts;

import android.view.View;

import app.core.AppUtils;

class BioClickListener implements View.OnClickListener {

    final CastListResponseListener listener; final String bio;
    BioClickListener(CastListResponseListener listener, String bio){this.listener = listener;this.bio = bio;}
    @Override public void onClick(View v) {
        AppUtils.showWebMessagePopup(
                this.listener.context,
                this.listener.activity.RelBtnMore,
                this.bio);
    }
}
