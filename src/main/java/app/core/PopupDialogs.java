/*
 * Shows a full-screen confirmation popup whose yes button opens activity_encode with resend set.
 * It also holds a small integer helper that delegates to AppUtils.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldetia.aryamovies.Acts.activity_encode;
import com.raldetia.aryamovies.R;

public class PopupDialogs {

    /// نمایش پیام تایید یا رد
    public static void showYesNoPopup( Context context, View view, String msg){
        // The layout is inflated without a parent because the PopupWindow supplies its own
        // container.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.popup_yes_no,null);
        final PopupWindow popup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives touches and the back key, which lets back dismiss it.
        popup.setFocusable(true);
        popup.update();

        Button BtnYes = popUpView.findViewById(R.id.PopupBuyAcc_BtnOk);
        Button BtnNo = popUpView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView TxtMsg = popUpView.findViewById(R.id.PopupBuyAcc_TxtMsg);
        TxtMsg.setText(msg);

        BtnNo.setOnClickListener((v) -> {popup.dismiss();});
        // The yes label is set in code, replacing whatever text the layout gives it.
        BtnYes.setText("فعال سازی");
        BtnYes.setOnClickListener((v)->{
            // context must be able to start activities. A non-activity context would need
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(context, activity_encode.class);
            intent.putExtra("resend", "T");
            context.startActivity(intent);
            popup.dismiss();
        });
        // view only supplies the window token, so it must already be attached to a window or
        // showing fails.
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public static String schemePartA = "ht";
    public static String schemePartB = "yz";

    public static int combine(int a, int b, int c) {

        // For example, a=1, b=2, c=3 calls addToBaseOffset(3, -2) and adds 1 to its result.
        return AppUtils.addToBaseOffset(b + a, a - c) + a;
    }
}
