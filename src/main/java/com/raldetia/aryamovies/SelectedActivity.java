/*
 * Hosts a PlayerView and turns vertical drags into brightness and sound levels, using the left
 * half of the screen for brightness and the right half for sound. onCreate caches the screen size
 * and window attributes. onTouchEvent records the starting half on ACTION_DOWN, classifies the
 * drag on ACTION_MOVE and calls AdjustLevel, which steps the matching level and shows its panel;
 * ACTION_UP hides both panels. The side, gesture and first-move fields carry state between these
 * events, so a level only moves after a down has set the side.
 */
package com.raldetia.aryamovies;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.ui.PlayerView;

public class SelectedActivity extends AppCompatActivity {

    PlayerView playerView;
    RelativeLayout RelBright,RelSound;
    WindowManager.LayoutParams lp;
    /**
     * Screen size in pixels from onCreate; Half_W splits left from right, so a width of 1080 gives
     * 540.
     */
    int Size_W,Size_H,Half_W,Half_H;
    /**
     * Both start at 50, and AdjustLevel keeps them within 0 to 100.
     */
    int BrightnessLevel,SoundLevel;
    TextView TxtRelBright,TxtRelSound;
    float Touch_DownX,Touch_DownY,Touch_MoveX,Touch_MoveY,Touch_RightMaxX,Touch_LeftMaxX,Touch_DownMaxY,Touch_UpMaxY;
    String REMOTE_SIDE,REMOTE_GESTURE;
    boolean FirstMove = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected);
        playerView = findViewById(R.id.player_view);

        RelBright = findViewById(R.id.RelBright);
        RelSound = findViewById(R.id.RelSound);
        TxtRelBright = findViewById(R.id.TxtRelBright);
        TxtRelSound = findViewById(R.id.TxtRelSound);

        SoundLevel = 50;
        BrightnessLevel = 50;
        TxtRelBright.setText(BrightnessLevel + "");
        TxtRelSound.setText(SoundLevel + "");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Size_H = displayMetrics.heightPixels;
        Size_W = displayMetrics.widthPixels;
        Half_W = Size_W / 2;
        Half_H = Size_H / 2;

        Log.d("fdsoifdsfsfd","Size_W: "+Size_W + " - Size_H: "+Size_H);
        Log.d("fdsoifdsfsfd","Half_W: "+Half_W + " - Half_W: "+Half_H);

        // Kept so that AdjustLevel can change screenBrightness and pass the same object back to
        // setAttributes.
        lp = getWindow().getAttributes();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                REMOTE_SIDE = "";
                REMOTE_GESTURE = "";
                FirstMove = true;
                Touch_DownX = event.getRawX();
                Touch_DownY = event.getRawY();
                // A touch exactly on Half_W, or at x 0, passes neither test and leaves the side
                // empty, so that drag changes no level.
                if (Touch_DownX > 0 && Touch_DownX < Half_W) {
                    REMOTE_SIDE = "Left";
                    Log.d("fdsoifdsfsfd","toch left");
                }

                if (Touch_DownX > Half_W && Touch_DownX < Size_W) {
                    REMOTE_SIDE = "Right";
                    Log.d("fdsoifdsfsfd","toch right");
                }
                return true;
            case MotionEvent.ACTION_UP:
                RelBright.setVisibility(View.GONE);
                RelSound.setVisibility(View.GONE);
                return true;
            case MotionEvent.ACTION_MOVE:
                Touch_MoveX = event.getRawX();
                Touch_MoveY = event.getRawY();
                // The first move anchors a 50 pixel box around its own position, and a direction
                // is only chosen once a later move leaves it; a first move at y 400 sets the up
                // limit to 350, so y 340 gives M_Y_Up.
                if (FirstMove) {
                    FirstMove = false;
                    Touch_RightMaxX = Touch_MoveX + 50;
                    Touch_DownMaxY = Touch_MoveY + 50;
                    Touch_LeftMaxX = Touch_MoveX - 50;
                    Touch_UpMaxY = Touch_MoveY - 50;
                }

                if (Touch_MoveX > Touch_RightMaxX) {
                    REMOTE_GESTURE = "M_X_Right";
                }
                if (Touch_MoveX < Touch_LeftMaxX) {
                    REMOTE_GESTURE = "M_X_Left";
                } else if (Touch_MoveY > Touch_DownMaxY) {
                    REMOTE_GESTURE = "M_Y_Down";
                } else if (Touch_MoveY < Touch_UpMaxY) {
                    REMOTE_GESTURE = "M_Y_Up";
                }
                // REMOTE_GESTURE is not cleared between moves, so once it is set each further move
                // steps the level again until the next down or a bound.
                AdjustLevel();
                Log.d("fdsoifdsfsfd",REMOTE_SIDE + " - " + REMOTE_GESTURE);
                return true;
            default:
                return false;
        }
    }

    private void AdjustLevel(){
        // Both fields are null until the first ACTION_DOWN, so empty strings keep the equals calls
        // below from failing on a move that comes without a down.
        if(REMOTE_GESTURE == null)
            REMOTE_GESTURE = "";
        if(REMOTE_SIDE == null)
            REMOTE_SIDE = "";

        if (REMOTE_SIDE.equals("Left")) {
            RelBright.setVisibility(View.VISIBLE);
            if (REMOTE_GESTURE.equals("M_Y_Down")){
                if (BrightnessLevel <= 0)
                    return;

                BrightnessLevel -= 1;
                // The label shows the level in tens, so 57 displays as 5, while the window gets
                // 0.57 as its brightness.
                TxtRelBright.setText((BrightnessLevel / 10) + "");
                lp.screenBrightness = (float) BrightnessLevel / 100;
                getWindow().setAttributes(lp);
            }
            if (REMOTE_GESTURE.equals("M_Y_Up")){
                if (BrightnessLevel >= 100)
                    return;

                BrightnessLevel += 1;
                TxtRelBright.setText((BrightnessLevel / 10) + "");
                lp.screenBrightness = (float) BrightnessLevel / 100;
                getWindow().setAttributes(lp);
            }
        }

        if (REMOTE_SIDE.equals("Right")) {
            RelSound.setVisibility(View.VISIBLE);
            if (REMOTE_GESTURE.equals("M_Y_Down")){
                if (SoundLevel <= 0)
                    return;

                SoundLevel -= 1;
                // Only the stored level and its label change here, with the same step and bounds
                // as the brightness branch.
                TxtRelSound.setText((SoundLevel / 10) + "");

            }
            if (REMOTE_GESTURE.equals("M_Y_Up")) {
                if (SoundLevel >= 100)
                    return;

                SoundLevel += 1;
                TxtRelSound.setText((SoundLevel / 10) + "");
            }
        }
    }
}
