/*
 * Runs a full-screen video playback screen around an ExoPlayer that is built with a
 * DefaultTrackSelector. onCreate binds the views and prepares the media from the "url" and
 * "sub_title" extras. It then registers a Player.Listener whose first track report fills the
 * subtitle and audio pickers and seeks to savedPosition. That position comes from the saved
 * instance state or from a prefs file named by "type_movie" and keyed by "Link_Id", and
 * saveAndFinish writes the current position back to the same place. When
 * AppConfig.playerGestureMode is 1, onTouchEvent turns horizontal drags into seeks and vertical
 * drags into brightness (left half) or volume (right half) changes, which are kept in "MyPrefers".
 * The public methods that take a View toggle play, seek, panels, subtitle size and orientation.
 */
package com.raldetia.aryamovies.Acts;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.List;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Tracks;
import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.common.collect.ImmutableList;

import app.adapters.SubtitleAdapter;

import app.adapters.LanguageAdapter;

import app.models.Language;

import app.core.BaseStateActivity;
import app.core.AppConfig;
import app.core.AppUtils;

public class activity_video_player extends BaseStateActivity {
    private ExoPlayer player;
    private PlayerView playerView;
    private RecyclerView audioList, subtitleList;
    private DefaultTrackSelector trackSelector;
    private LanguageAdapter audioAdapter;
    private ProgressBar progressBar;
    private SubtitleAdapter subtitleAdapter;
    /**
     * Row 0 is the empty-code "disabled" entry added on the first track report, so size() > 1
     * means at least one real text track; subtitle() checks this before it opens the panel.
     */
    private List<Language> subtitleItems = new ArrayList<>();
    /**
     * Holds only real audio tracks with no placeholder row, so the audio button and audio() need
     * at least two entries.
     */
    private List<Language> audioItems = new ArrayList<>();
    private TextView audioCount, subtitleCount;
    /**
     * Starts at 0 and is applied with a fixed +20 sp offset, so the first enlarge gives 21 sp.
     */
    private float subtitleTextSize;
    /**
     * Milliseconds, the scale of getCurrentPosition. It is applied once through firstRun[2] after
     * tracks are reported.
     */
    private long savedPosition = 0;
    private SharedPreferences settingsPrefs;
    private SharedPreferences moviePrefs;
    private static int hideDelay;

    /**
     * prefsEditor and prefs both point at the "RubiBox" file, which only stores the "PORTRAIT"
     * orientation choice read in onCreate and written by screenRotate.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Filled from the display metrics in onCreate and again in screenRotate. centerX splits
     * touches into left and right halves, and screenWidth picks the seek rate and bounds the
     * threshold drift.
     */
    int screenWidth, screenHeight, centerX, centerY;
    RelativeLayout brightnessLayout, soundLayout, seekLayout, speedLayout;
    TextView brightnessText, soundText, seekText, speedText;
    /**
     * Percentages from 0 to 100, changed one step at a time by applyGestureAdjust and divided by
     * 100 before use. brightnessLevel stays 0 if no "Brigh" value was stored.
     */
    int soundLevel, brightnessLevel;
    WindowManager.LayoutParams windowParams;
    /**
     * Steps through a fixed cycle of exactly representable float values, so the == comparisons in
     * the speed button always match.
     */
    float playbackSpeed;
    /**
     * Both must be non-empty for saveAndFinish to store a resume position; they stay null when the
     * "type_movie" extra is absent.
     */
    String movieType, linkId;

    /**
     * Gesture state for onTouchEvent. touchSide is "Left", "Right" or "" and is set on
     * ACTION_DOWN. The four thresholds form a 100 px dead-zone box around the first move point.
     * horizontalSeek and verticalAdjust lock a gesture to one axis until ACTION_UP, and
     * gestureStart marks that the box still has to be built.
     */
    float touchDownX, touchDownY;
    float touchX, touchY;
    float rightThreshold, downThreshold;
    float leftThreshold, upThreshold;
    String touchSide, gestureDirection;
    boolean horizontalSeek, verticalAdjust;
    boolean gestureStart = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Re-applies immersive sticky mode with the navigation bar hidden whenever system UI
        // visibility changes, so bars that the user reveals hide again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before playerView and progressBar are used below; the spinner starts visible
        // here and is hidden on READY, on non-empty tracks or on error.
        bindViews();

        // Routes the system back gesture to onBackPressed, which calls saveAndFinish, so back and
        // btn_back both store the resume position.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        settingsPrefs = getSharedPreferences("MyPrefers", MODE_PRIVATE);
        playbackSpeed = 1;
        hideDelay = 1200;

        // In gesture mode the built-in controller is disabled, so touches reach onTouchEvent. A
        // plain tap re-enables it in ACTION_UP.
        if (AppConfig.playerGestureMode == 1) {
            playerView.setUseController(false);
        }
        // Each time the controller hides in gesture mode, it is disabled again and the speed
        // overlay is cleared. A speed label from btn_speed therefore stays up until the controller
        // goes away.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE) {
                    if (AppConfig.playerGestureMode == 1) {
                        playerView.setUseController(false);
                        speedLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        brightnessLayout = (RelativeLayout) findViewById(R.id.RelBright);
        soundLayout = (RelativeLayout) findViewById(R.id.RelSound);
        seekLayout = (RelativeLayout) findViewById(R.id.RelSeekMy);
        speedLayout = (RelativeLayout) findViewById(R.id.RelSpeed);
        brightnessText = (TextView) findViewById(R.id.TxtRelBright);
        soundText = (TextView) findViewById(R.id.TxtRelSound);
        seekText = (TextView) findViewById(R.id.TxtRelSeekMy);
        speedText = (TextView) findViewById(R.id.TxtRelSpeed);

        // Read here but applied after the player and window params exist. An empty string means
        // nothing was saved.
        String sound_Level = AppUtils.getSetting(settingsPrefs, "Sound");
        String brightness_Level = AppUtils.getSetting(settingsPrefs, "Brigh");

        windowParams = getWindow().getAttributes();
        prefsEditor = getSharedPreferences("RubiBox", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("RubiBox", MODE_PRIVATE);

        // The same selector is passed to SubtitleAdapter and LanguageAdapter in the track
        // callback, so row choices act on this player's track selection.
        trackSelector = new DefaultTrackSelector(this);
        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();
        playerView.setPlayer(player);


        // One catch covers all the title and button setup. If getExtras() is null, this throws at
        // the title line and skips every listener and focus color below.
        try {
            TextView TxtTitleFilm = (TextView) findViewById(R.id.TxtTitleFilm);
            if (getIntent().getExtras().getString("title") != null) {
                TxtTitleFilm.setText(getIntent().getExtras().getString("title"));
            }
            //btn_full_screen
            ImageView btn_full_screen = (ImageView) findViewById(R.id.btn_full_screen);
            // A one-element array lets the anonymous listener flip the zoom/fit state it captures.
            final boolean[] full_screen = {false};
            btn_full_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!full_screen[0]) {
                        full_screen[0] = true;
                        btn_full_screen.setImageDrawable(getResources().getDrawable(R.drawable.full_screen_exit));
                        // zoom
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    } else {
                        full_screen[0] = false;
                        btn_full_screen.setImageDrawable(getResources().getDrawable(R.drawable.full_screen));
                        // fit
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    }

                }
            });
            //btn_speed
            ImageView btn_speed = (ImageView) findViewById(R.id.btn_speed);
            btn_speed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cycles 1 → 1.25 → 1.5 → 1.75 → 2.0 → 2.5 → 3.0 → 0.5 → 0.75 → 1.0 on each
                    // press. A value outside this list would be left unchanged.
                    if (playbackSpeed == 1) {
                        playbackSpeed = 1.25f;
                    } else if (playbackSpeed == 1.25f) {
                        playbackSpeed = 1.5f;
                    } else if (playbackSpeed == 1.5f) {
                        playbackSpeed = 1.75f;
                    } else if (playbackSpeed == 1.75f) {
                        playbackSpeed = 2.0f;
                    } else if (playbackSpeed == 2.0f) {
                        playbackSpeed = 2.5f;
                    } else if (playbackSpeed == 2.5f) {
                        playbackSpeed = 3.0f;
                    } else if (playbackSpeed == 3.0f) {
                        playbackSpeed = 0.5f;
                    } else if (playbackSpeed == 0.5f) {
                        playbackSpeed = 0.75f;
                    } else if (playbackSpeed == 0.75f) {
                        playbackSpeed = 1.0f;
                    }

                    // At speed 1 the fixed "normal" label is shown. Otherwise the number is
                    // appended, for example 1.25 gives the prefix followed by "1.25".
                    String speedInfo = "سرعت پخش : عادی";
                    if (playbackSpeed != 1) {
                        speedInfo = "سرعت پخش : " + playbackSpeed;
                    }
                    speedInfo = speedInfo.replace("f", "");
                    player.setPlaybackSpeed(playbackSpeed);
                    speedLayout.setVisibility(View.VISIBLE);
                    speedText.setText(speedInfo);
                }
            });
            AppUtils.setFocusColor(this, TxtTitleFilm, 0);
            ImageView btn_rewind = (ImageView) findViewById(R.id.btn_rewind);
            ImageView btn_play = (ImageView) findViewById(R.id.btn_play);
            ImageView btn_forward = (ImageView) findViewById(R.id.btn_forward);
            ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
            ImageView btn_size_reduce = (ImageView) findViewById(R.id.btn_size_reduce);
            ImageView btn_size_enlarge = (ImageView) findViewById(R.id.btn_size_enlarge);
            ImageView btn_screen_rotate = (ImageView) findViewById(R.id.btn_screen_rotate);
            ImageView btn_back_subtitles = (ImageView) findViewById(R.id.btn_back_subtitles);
            ImageView btn_back_audio = (ImageView) findViewById(R.id.btn_back_audio);
            LinearLayout btn_audio = (LinearLayout) findViewById(R.id.btn_audio);
            LinearLayout btn_subtitles = (LinearLayout) findViewById(R.id.btn_subtitles);

            AppUtils.setFocusColor(this, btn_rewind, 0);
            AppUtils.setFocusColor(this, btn_play, 0);
            AppUtils.setFocusColor(this, btn_forward, 0);
            AppUtils.setFocusColor(this, btn_back, 0);
            AppUtils.setFocusColor(this, btn_size_reduce, 0);
            AppUtils.setFocusColor(this, btn_size_enlarge, 0);
            AppUtils.setFocusColor(this, btn_screen_rotate, 0);
            AppUtils.setFocusColor(this, btn_full_screen, 0);
            AppUtils.setFocusColor(this, btn_speed, 0);
            AppUtils.setFocusColor(this, btn_audio, 0);
            AppUtils.setFocusColor(this, btn_subtitles, 0);
            // The panel back buttons get the menu background color, unlike the 0 passed for the
            // player controls.
            AppUtils.setFocusColor(this, btn_back_subtitles, getResources().getColor(R.color.BgDrMenu));
            AppUtils.setFocusColor(this, btn_back_audio, getResources().getColor(R.color.BgDrMenu));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Runs outside the try above, so missing extras would throw from onCreate here. A null
        // "url" or "sub_title" is turned into "" inside prepareMedia.
        prepareMedia(getIntent().getExtras().getString("url"), getIntent().getExtras().getString("sub_title"));

        // One-shot flags for the onTracksChanged callback, which may fire more than once. Index 0 builds the
        // subtitle list, index 1 the audio list, and index 2 applies savedPosition. Each is
        // cleared after its first run, so later calls never append duplicate rows or seek again.
        Boolean firstRun[] = new Boolean[3];
        firstRun[0] = true;
        firstRun[1] = true;
        firstRun[2] = true;

        // Listener for the rest of the activity's life. It drives the spinner, the play icon, the
        // error toast and the one-time filling of the track pickers.
        player.addListener(new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean loading) {
                Player.Listener.super.onIsLoadingChanged(loading);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                switch (state) {
                    // ready
                    case Player.STATE_READY:
                        // On READY the play layout is shown and the play button icon is made to
                        // match isPlaying at that moment.
                        playerView.findViewById(R.id.layout_play).setVisibility(View.VISIBLE);
                        if (player.isPlaying()) {
                            ((ImageView) (playerView.findViewById(R.id.btn_play))).setImageResource(R.drawable.ic_pause);
                        } else {
                            ((ImageView) (playerView.findViewById(R.id.btn_play))).setImageResource(R.drawable.ic_play);
                        }
                        progressBar.setVisibility(View.GONE);
                        break;
                    // buffering
                    case Player.STATE_BUFFERING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // The spinner is cleared and a toast is shown; no retry or fallback is attempted.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity_video_player.this, "خطا در پخش! با پخش کننده دیگری امتحان کنید", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTracksChanged(Tracks trackGroups) {
                if (!trackGroups.isEmpty()) {
                    playerView.findViewById(R.id.layout_play).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // savedPosition is passed to seekTo only on the first call where isEmpty() is false. A
                    // later call with isEmpty() false leaves the position alone.
                    if (firstRun[2]) {
                        player.seekTo(savedPosition);
                        firstRun[2] = false;
                    }
                }
                Player.Listener.super.onTracksChanged(trackGroups);

                // Runs on the first callback even when trackGroups is empty. In that case only the
                // "disabled" row is added, the button is hidden and the flag is cleared, so later
                // reports never fill the list.
                if (firstRun[0]) {
                    subtitleAdapter = new SubtitleAdapter(trackSelector);
                    subtitleList.setAdapter(subtitleAdapter);

                    // Row 0 of the subtitle list is always this "disabled" entry with an empty
                    // code. Real text tracks follow in the order of their groups, so a track's row
                    // is the list size when it is added, and the count shown below is size - 1.
                    Language item_none = new Language();
                    item_none.setCode("");
                    item_none.setName("غیرفعال");
                    subtitleItems.add(0, item_none);


                    for (Tracks.Group trackGroup : trackGroups.getGroups()) {
                        // text tracks
                        if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                            for (int i = 0; i < trackGroup.length; i++) {
                                // A format whose selectionFlags equals SELECTION_FLAG_DEFAULT becomes the selected row.
                                if (trackGroup.getTrackFormat(i).selectionFlags == C.SELECTION_FLAG_DEFAULT) subtitleAdapter.setSelectedPosition(subtitleItems.size());
                                Language item = new Language();
                                item.setCode(trackGroup.getTrackFormat(i).language);
                                item.setName(trackGroup.getTrackFormat(i).label);
                                item.setTrackGroup(trackGroup.getMediaTrackGroup());
                                subtitleItems.add(item);
                            }
                        }
                    }

                    if (subtitleItems.size() > 1) {
                        findViewById(R.id.btn_subtitles).setVisibility(View.VISIBLE);
                        // Left-to-right evaluation subtracts before concatenating, so two text
                        // tracks make size 3 and show "2" with the suffix.
                        subtitleCount.setText(subtitleItems.size() - 1 + " زیر نویس");
                    } else {
                        findViewById(R.id.btn_subtitles).setVisibility(View.GONE);
                    }
                    // The adapter receives the finished list in one call, after the selected row
                    // was set during the loop.
                    subtitleAdapter.addLanguages(subtitleItems);
                    firstRun[0] = false;
                }


                // The audio list starts at index 0 with the first audio format, so the selected
                // position is the format's own index in audioItems.
                if (firstRun[1]) {
                    audioAdapter = new LanguageAdapter(trackSelector);
                    audioList.setAdapter(audioAdapter);
                    for (Tracks.Group trackGroup : trackGroups.getGroups()) {
                        // audio tracks
                        if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {
                            for (int i = 0; i < trackGroup.length; i++) {
                                // setSelectedPosition is called again for each format whose flags
                                // equal SELECTION_FLAG_DEFAULT, so the later call of several
                                // replaces the earlier.
                                if (trackGroup.getTrackFormat(i).selectionFlags == C.SELECTION_FLAG_DEFAULT)
                                    audioAdapter.setSelectedPosition(audioItems.size());
                                Language item = new Language();
                                item.setCode(trackGroup.getTrackFormat(i).language);
                                item.setName(trackGroup.getTrackFormat(i).label);
                                item.setTrackGroup(trackGroup.getMediaTrackGroup());
                                audioItems.add(item);
                            }
                        }
                    }

                    // With one audio track there is nothing to choose, so the button appears only
                    // for two or more. The count shows the full size, for example 2 tracks show
                    // "2".
                    if (audioItems.size() > 1) {
                        findViewById(R.id.btn_audio).setVisibility(View.VISIBLE);
                        audioCount.setText(audioItems.size() + " صوت");
                    } else {
                        findViewById(R.id.btn_audio).setVisibility(View.GONE);
                    }
                    audioAdapter.addLanguages(audioItems);
                    firstRun[1] = false;
                }
            }
        });

        // The back arrows inside the audio and subtitle panels only hide their panel; playback is
        // untouched.
        findViewById(R.id.layout_audio).findViewById(R.id.btn_back_audio).setOnClickListener(view -> hideAudioPanel(view));
        findViewById(R.id.layout_subtitles).findViewById(R.id.btn_back_subtitles).setOnClickListener(view -> hideSubtitlePanel(view));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndFinish();
            }
        });

        // A position kept across recreation is applied through firstRun[2] once tracks are
        // reported.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getLong("position");
        }

        if (prefs != null) {
            // An unset "PORTRAIT" flag reads as false, so the default orientation is landscape.
            if (!prefs.getBoolean("PORTRAIT", false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // These pixel sizes drive the gesture code: centerX splits left from right, and
        // screenWidth selects DEVICE_SPEED and caps how far the right threshold drifts.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        // The stored Sound value is a percentage string. "40" passes 0.4 to setVolume. An empty value
        // means nothing was saved, so the level defaults to 100. A non-numeric value throws here,
        // outside any try.
        if (!sound_Level.equals("")) {
            soundLevel = Integer.parseInt(sound_Level);
            float s = (float) soundLevel / 100;
            player.setVolume(s);
        } else {
            soundLevel = 100;
            player.setVolume(1.0f);
        }
        playerView.setPlayer(player);

        // "70" sets the window's screenBrightness to 0.7. With nothing stored, the window keeps
        // its own brightness while brightnessLevel stays 0, so a first upward drag sets 0.01.
        if (!brightness_Level.equals("")) {
            brightnessLevel = Integer.parseInt(brightness_Level);
            float b = (float) brightnessLevel / 100;
            windowParams.screenBrightness = b;
            getWindow().setAttributes(windowParams);
        }

        try {
            if (getIntent().getExtras().getString("type_movie") != null) {
                movieType = getIntent().getExtras().getString("type_movie");
                linkId = getIntent().getExtras().getString("Link_Id");
                if (movieType == null) {
                    movieType = "";
                }
                if (linkId == null) {
                    linkId = "";
                }
                // Resume positions live in a prefs file named after type_movie, keyed by Link_Id.
                // Only a stored value above 0 becomes savedPosition, which firstRun[2] applies
                // once tracks are reported, unless a position was kept across recreation. A parse
                // failure is caught and logged.
                moviePrefs = getSharedPreferences(movieType, MODE_PRIVATE);
                String value = AppUtils.getSetting(moviePrefs, linkId);
                if (!value.equals("")) {
                    // A non-numeric stored value throws here and is caught below. savedPosition
                    // then keeps whatever it already held.
                    long position = Long.parseLong(value);
                    if (position > 0 && savedInstanceState == null)
                        savedPosition = position;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the activity leaves the foreground; onPause does not save
        // the position.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pause then release frees the player's resources. Any exception is logged instead of
        // being rethrown from onDestroy.
        try {
            if (player != null) {
                player.pause();
                player.release();
            }
        } catch (Exception ex) {
            Log.d("PlayerActivity", "onDestroy is Error: " + ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Reached from the system back callback registered in onCreate as well as from direct
        // calls.
        saveAndFinish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the millisecond position under "position", which onCreate reads into
        // savedPosition on recreation.
        outState.putLong("position", player.getCurrentPosition());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies immersive mode each time the window regains focus, for example after a dialog
        // or toast window.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Saves the current position, as a decimal string under linkId in the per-type prefs, only
     * when both identifiers are non-empty. It then finishes after a 500 ms delay posted through a
     * Handler; otherwise it finishes at once without saving.
     */
    private void saveAndFinish() {
        if(movieType==null){movieType = "";}
        if(linkId==null){ linkId = "";}
        if (!movieType.equals("") && !linkId.equals("")) {
            long position = player.getCurrentPosition();
            AppUtils.putSetting(moviePrefs, linkId, "" + position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            finish();
        }
    }

    /**
     * Turns milliseconds into "m:s" or "h:m:s" without zero padding. For example, 90,500 ms gives
     * 90 whole seconds, 1.5 minutes and "1:30", and 3,600,000 ms gives 60.0 minutes, which passes
     * the > 59 test and yields "1:0:0". Integer division drops the sub-second part first.
     */
    private String formatTime(long position) {
        double totalMinutes = position / 1000 / 60.0;
        int hour = 0;
        int minute;
        int second;
        if (totalMinutes > 59) {
            hour = ((int) totalMinutes) / 60;
            double minutes = (totalMinutes / 60.0 - hour) * 60;
            minute = (int) minutes;
            second = (int) ((minutes - minute) * 60);
        } else {
            minute = (int) totalMinutes;
            second = (int) ((totalMinutes - minute) * 60);
        }

        String hourPart;
        if (hour == 0) {
            hourPart = "";
        } else {
            hourPart = hour + ":";
        }
        return (hourPart + minute + ":" + second);
    }

    /**
     * Disabling the controller as well as hiding it keeps taps during a drag from reopening it. A
     * tap with no drag re-enables it in ACTION_UP.
     */
    private void hideController() {
        playerView.hideController();
        playerView.setUseController(false);
    }

    /**
     * Applies one step of brightness or volume per call, chosen by touchSide and gestureDirection,
     * and clamps the level to 0–100. For example, brightness 50 with "M_Y_Down" becomes 49 and
     * sets screenBrightness 0.49; with an empty side nothing happens.
     */
    private void applyGestureAdjust() {
        if (gestureDirection == null) {
            gestureDirection = "";
        }
        if (touchSide == null) {
            touchSide = "";
        }
        // The overlay made visible here stays up until ACTION_UP hides it.
        if (touchSide.equals("Left")) {
            hideController();
            brightnessLayout.setVisibility(View.VISIBLE);

            if (gestureDirection.equals("M_Y_Down")) {
                if (brightnessLevel > 0) {
                    brightnessLevel -= 1;
                    brightnessText.setText((brightnessLevel / 1) + "");
                    float b = (float) brightnessLevel / 100;
                    windowParams.screenBrightness = b;
                    getWindow().setAttributes(windowParams);
                }
            } else if (gestureDirection.equals("M_Y_Up")) {
                if (brightnessLevel < 100) {
                    brightnessLevel += 1;
                    brightnessText.setText((brightnessLevel / 1) + "");
                    float b = (float) brightnessLevel / 100;
                    windowParams.screenBrightness = b;
                    getWindow().setAttributes(windowParams);
                }
            }
        } else if (touchSide.equals("Right")) {
            hideController();
            soundLayout.setVisibility(View.VISIBLE);
            if (gestureDirection.equals("M_Y_Down")) {
                // Sound uses the same 0–100 range and step size. The level divided by 100 is
                // passed to setVolume.
                if (soundLevel > 0) {
                    soundLevel -= 1;
                    soundText.setText((soundLevel / 1) + "");
                    float s = (float) soundLevel / 100;
                    player.setVolume(s);
                    playerView.setPlayer(player);
                }
            } else if (gestureDirection.equals("M_Y_Up")) {
                if (soundLevel < 100) {
                    soundLevel += 1;
                    soundText.setText((soundLevel / 1) + "");
                    float s = (float) soundLevel / 100;
                    player.setVolume(s);
                    playerView.setPlayer(player);
                }
            }
        }
    }

    /**
     * Only gesture mode 1 interprets touches. In any other mode every event returns true without
     * acting, and in gesture mode actions other than down, up and move return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (AppConfig.playerGestureMode == 1) {
            final int action = event.getAction();
            // seek step per pixel, depending on screen width
            double DEVICE_SPEED = 0.2;
            // Seek rate per raw X pixel by screen width: 2300 and above gives 0.2, 1300–2299 gives
            // 0.5, 800–1299 gives 0.3 and below 800 gives 1.3.
            if (screenWidth < 2300) {
                DEVICE_SPEED = 0.5;
            }
            if (screenWidth < 1300) {
                DEVICE_SPEED = 0.3;
            }
            if (screenWidth < 800) {
                DEVICE_SPEED = 1.3;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Resets all per-gesture state so a new touch starts unlocked and rebuilds its
                    // dead-zone box on the first move.
                    touchSide = "";
                    gestureDirection = "";
                    gestureStart = true;
                    horizontalSeek = false;
                    verticalAdjust = false;

                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();

                    // A touch at exactly x == centerX, or at x 0, matches neither test and leaves
                    // touchSide "", so later vertical drags adjust nothing.
                    if (touchDownX > 0 && touchDownX < centerX) {
                        touchSide = "Left";
                    }
                    if (touchDownX > centerX && touchDownX < (screenWidth + 800)) {
                        touchSide = "Right";
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    brightnessLayout.setVisibility(View.GONE);
                    soundLayout.setVisibility(View.GONE);
                    seekLayout.setVisibility(View.GONE);
                    // Sound and brightness are persisted only when a vertical gesture happened,
                    // and only the one whose side was dragged.
                    if (verticalAdjust) {
                        if (touchSide.equals("Right"))
                            AppUtils.putSetting(settingsPrefs, "Sound", "" + soundLevel);
                        if (touchSide.equals("Left"))
                            AppUtils.putSetting(settingsPrefs, "Brigh", "" + brightnessLevel);
                    }
                    // A touch with no seek and no adjustment counts as a tap. It turns the
                    // controller back on and calls showController.
                    if (!horizontalSeek && !verticalAdjust) {
                        playerView.setUseController(true);
                        playerView.showController();
                    }
                    horizontalSeek = false;
                    verticalAdjust = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    long seekAfter;
                    // The 100 px box is centred on the first move point, not on the down point, so
                    // small jitter never starts a seek or adjustment.
                    if (gestureStart) {
                        gestureStart = false;
                        rightThreshold = touchX + 100;
                        downThreshold = touchY + 100;
                        leftThreshold = touchX - 100;
                        upThreshold = touchY - 100;
                    }
                    // Each move event past the threshold seeks again from the current position, so
                    // offsets add up as the drag continues. The thresholds shift 5 px per step
                    // while the right threshold is below screenWidth.
                    if (touchX > rightThreshold && !verticalAdjust) {
                        horizontalSeek = true;
                        gestureDirection = "M_X_Right";
                        // The offset is the absolute raw X times DEVICE_SPEED, not the drag
                        // distance. For example, touchX 600 on a 1080-wide screen (0.3) adds 180
                        // to the value from getCurrentPosition.
                        seekAfter = player.getCurrentPosition() + ((int) (touchX * DEVICE_SPEED));
                        seekLayout.setVisibility(View.VISIBLE);
                        player.seekTo(seekAfter);
                        // The label shows the target position formatted by formatTime, not the
                        // size of the jump.
                        seekText.setText("+ " + formatTime(seekAfter));
                        hideController();
                        if (rightThreshold < screenWidth) {
                            rightThreshold += 5;
                            leftThreshold += 5;
                        }
                    } else if (touchX < leftThreshold && !verticalAdjust) {
                        horizontalSeek = true;
                        gestureDirection = "M_X_Left";
                        // Mirrors the right-hand seek by subtracting the same X-based offset. No
                        // lower clamp is applied to seekAfter here.
                        seekAfter = player.getCurrentPosition() - ((int) (touchX * DEVICE_SPEED));
                        seekLayout.setVisibility(View.VISIBLE);
                        player.seekTo(seekAfter);
                        seekText.setText("- " + formatTime(seekAfter));
                        hideController();
                        // Both thresholds move left together to keep the box width. The shift
                        // stops once the left threshold is 5 or less.
                        if (leftThreshold > 5) {
                            leftThreshold -= 5;
                            rightThreshold -= 5;
                        }
                    }

                    // Vertical checks run after horizontal ones. A move that started a seek in
                    // this same event has already set horizontalSeek and is skipped here, so one
                    // gesture never does both.
                    if (touchY > downThreshold && !horizontalSeek) {
                        verticalAdjust = true;
                        gestureDirection = "M_Y_Down";
                        applyGestureAdjust();
                        // Shifting both vertical thresholds by 5 px per step keeps the box height.
                        // The shift stops at screenHeight for downward drags and at 5 for upward
                        // ones.
                        if (downThreshold < screenHeight) {
                            downThreshold += 5;
                            upThreshold += 5;
                        }
                    } else if (touchY < upThreshold && !horizontalSeek) {
                        verticalAdjust = true;
                        gestureDirection = "M_Y_Up";
                        applyGestureAdjust();
                        if (upThreshold > 5) {
                            upThreshold -= 5;
                            downThreshold -= 5;
                        }
                    }
                    break;
                }

                default:
                    return false;
            }
        }
        return true;
    }

    private void bindViews() {
        // Caches every view that onCreate and the track callback need before they run.
        audioList = findViewById(R.id.rv_audio_item);
        subtitleList = findViewById(R.id.rv_subtitles_item);

        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.pb);
        progressBar.setVisibility(View.VISIBLE);

        audioCount = findViewById(R.id.audio_count);
        subtitleCount = findViewById(R.id.subtitle_count);
    }

    private void hideAudioPanel(View v) {
        findViewById(R.id.layout_audio).setVisibility(View.GONE);
    }

    private void hideSubtitlePanel(View v) {
        findViewById(R.id.layout_subtitles).setVisibility(View.GONE);
    }

    private void prepareMedia(String mediaUrl, String subUrl) {
        // Null URLs become "", so parsing never receives null. An empty subtitle URL means no
        // side-loaded subtitle configuration.
        if (subUrl == null) {
            subUrl = "";
        }
        if (mediaUrl == null) {
            mediaUrl = "";
        }

        MediaItem.Builder mediaItem = new MediaItem.Builder();
        if (!subUrl.isEmpty()) {
            // The side-loaded file is set up as SubRip with language "fa" and
            // SELECTION_FLAG_DEFAULT, the flag that onTracksChanged compares against when it picks
            // the selected subtitle row.
            MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subUrl))
                    .setMimeType("application/x-subrip")
                    .setLanguage("fa")
                    .setLabel("unknown")
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build();
            ImmutableList<MediaItem.SubtitleConfiguration> subtitles = ImmutableList.of(subtitle);
            mediaItem.setSubtitleConfigurations(subtitles);
        }

        Uri url = Uri.parse(mediaUrl);
        mediaItem.setUri(url);
        // setMediaItem, prepare and setPlayWhenReady(true) start loading, and playback begins as
        // soon as the player reaches READY.
        player.setMediaItem(mediaItem.build());
        player.prepare();
        player.setPlayWhenReady(true);

        if (!player.isPlaying()) {
            player.play();
        }
    }

    public void sizeEnlarge(View v) {
        // No bound is applied. The size used is subtitleTextSize + 20 sp, so two reduces from the
        // start give 18 sp.
        subtitleTextSize++;
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize + 20);
    }

    public void sizeReduce(View v) {
        subtitleTextSize--;
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize + 20);
    }

    public void screenRotate(View v) {
        // Flips from the orientation in force and stores the new choice under "PORTRAIT", which
        // onCreate applies on the next start. Other orientation values do nothing.
        int OriginOrientation = getResources().getConfiguration().orientation;
        switch (OriginOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                prefsEditor.putBoolean("PORTRAIT", true);
                prefsEditor.apply();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                prefsEditor.putBoolean("PORTRAIT", false);
                prefsEditor.apply();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        // Re-reads the display size so centerX and the seek rate match the current metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        String DEVICE_DATA_SIZE = "Size_H: " + screenHeight + " -- " + "Size_W: " + screenWidth;
        Log.d("fdosfids", DEVICE_DATA_SIZE);
    }

    public void play(View v) {
        // Toggles playback by isPlaying and swaps the play button icon to match.
        if (player.isPlaying()) {
            player.pause();
            ((ImageView) (playerView.findViewById(R.id.btn_play))).setImageResource(R.drawable.ic_play);
        } else {
            player.play();
            ((ImageView) (playerView.findViewById(R.id.btn_play))).setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Steps are 10 × 1000 on the scale of the value from getCurrentPosition. No lower clamp is applied here.
     */
    public void rewind(View v) {
        player.seekTo(player.getCurrentPosition() - (10 * 1000));
    }

    /**
     * Mirrors rewind with +10 × 1000; no upper clamp is applied here.
     */
    public void forward(View v) {
        player.seekTo(player.getCurrentPosition() + (10 * 1000));
    }

    /**
     * The toggle works only when getPlaybackState() is STATE_READY and there is at least one real track beyond the
     * "disabled" row.
     */
    public void subtitle(View v) {
        if (player.getPlaybackState() == Player.STATE_READY && subtitleItems.size() > 1) {
            int visible = findViewById(R.id.layout_subtitles).getVisibility();
            findViewById(R.id.layout_subtitles).setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void audio(View v) {
        // Same gate as subtitle(), but audioItems has no placeholder, so at least two audio tracks
        // are needed before the panel opens.
        if (player.getPlaybackState() == Player.STATE_READY && audioItems.size() > 1) {
            int visible = findViewById(R.id.layout_audio).getVisibility();
            findViewById(R.id.layout_audio).setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
