/*
 * Keeps the app's static user and server settings alive across activity re-creation for every
 * activity that extends it. On save, the AppConfig fields and activity_main's URL statics are
 * copied into the instance-state Bundle under fixed string keys. In onCreate, if a Bundle came
 * back, the same keys are read back into those statics. Because a saved Bundle also survives the
 * process being killed in the background, values fetched earlier come back even though plain
 * statics would have been reset.
 */
package app.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetia.aryamovies.Acts.activity_main;

/// اکتیویتی هایی که ارت بری میشود
/// اینجا همه مقادیر کانفیگ مربوط به آن یوزر ذخیره میشود
public abstract class BaseStateActivity extends AppCompatActivity {

    /**
     * These are the Bundle key names. They are instance fields, but onCreate sets them before any
     * save can happen and they never change afterwards, so save and restore always use the same
     * strings.
     */
    private String nameConfigKey, tosalConfigKey, salConfigKey, stateUserConfigKey, txSizeKey
            , uptimeConfigKey, userNameConfigKey, tokenConfigKey, bodyKey, langTitleMoviesKey
            , unselectedGenresConfigKey, appNightModeKey, unselectedCountriesConfigKey
            , checkVpnKey,nightModeKey, loginStateKey, telegramPageConfigKey, instagramPageConfigKey
            , videoSize1ConfigKey, videoSize2ConfigKey, q1Key, videoSize3ConfigKey, picSizeMoviesKey
            , videoSize4ConfigKey, q2Key, videoSize5ConfigKey, msgStateKey, homeBtnTitleKey
            , homeBtnUrlKey, stateDownloadConfigKey,statePlayConfigKey, stateAccConfigKey
            , enableSeenSetKey, ufKey, uf1Key, uf2Key, uf3Key
            , uf4Key, uf5Key, uf6Key, appKeyConfigKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this super call, and the activity fails to start without it; it also
        // restores the view state before the static values below.
        super.onCreate(savedInstanceState);
        // The shared application context is refreshed on every creation of any subclass, before
        // the restore step runs.
        AppUtils.appContext = getApplicationContext();

        // Save and restore both read these fields, so editing a literal keeps the two sides
        // matched. A value stored under an old name would no longer be found, though.
        nameConfigKey ="name_Config";
        tosalConfigKey ="tosal_Config";
        salConfigKey ="sal_Config";
        stateUserConfigKey ="state_user_Config";
        txSizeKey ="Tx_Size";
        uptimeConfigKey ="uptime_Config";
        userNameConfigKey ="user_name_Config";
        tokenConfigKey ="token_Config";
        bodyKey ="Body";
        langTitleMoviesKey ="Langueg_Title_Movies";
        unselectedGenresConfigKey ="UnSelected_Genres_Config";
        appNightModeKey ="AppNightMode";
        unselectedCountriesConfigKey ="UnSelected_Countrys_Config";
        checkVpnKey ="CheckVpn";
        nightModeKey ="NightMode";
        loginStateKey ="LoginState";
        telegramPageConfigKey ="Telegram_Page_Config";
        instagramPageConfigKey ="Instagram_Page_Config";
        videoSize1ConfigKey ="VideoSize1_Config";
        videoSize2ConfigKey ="VideoSize2_Config";
        q1Key ="q1";
        videoSize3ConfigKey ="VideoSize3_Config";
        picSizeMoviesKey ="PicSizeMovies";
        videoSize4ConfigKey ="VideoSize4_Config";
        q2Key ="q2";
        videoSize5ConfigKey ="VideoSize5_Config";
        msgStateKey ="MsgStateble";
        homeBtnTitleKey ="HomeBtnTitle";
        homeBtnUrlKey ="HomeBtnUrl";
        stateDownloadConfigKey ="state_download_Config";
        statePlayConfigKey ="state_play_Config";
        stateAccConfigKey ="StateAcc_Config";
        enableSeenSetKey ="EnableSeenSet";
        ufKey ="uf";
        uf1Key ="uf1";
        uf2Key ="uf2";
        uf3Key ="uf3";
        uf4Key ="uf4";
        uf5Key ="uf5";
        uf6Key ="uf6";
        appKeyConfigKey ="AppKey";


        /// اگر برگشته بخود اکتیویتی مقادیر دخیره شده را برگردان
        if (savedInstanceState != null) {
            // This only runs when the system re-creates the activity. On a fresh launch the Bundle
            // is null and the statics are left alone. A key missing from the Bundle gives null
            // here and overwrites the current static value.
            AppConfig.displayName = savedInstanceState.getString(nameConfigKey);
            AppConfig.subscriptionDate = savedInstanceState.getString(tosalConfigKey);
            AppConfig.subscriptionYear = savedInstanceState.getString(salConfigKey);
            AppConfig.userState = savedInstanceState.getString(stateUserConfigKey);
            AppConfig.txSize = savedInstanceState.getString(txSizeKey);
            AppConfig.uptime = savedInstanceState.getString(uptimeConfigKey);
            AppConfig.userName = savedInstanceState.getString(userNameConfigKey);
            AppConfig.token = savedInstanceState.getString(tokenConfigKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.language = savedInstanceState.getString(langTitleMoviesKey);
            AppConfig.unselectedGenres = savedInstanceState.getString(unselectedGenresConfigKey);
            AppConfig.nightMode = savedInstanceState.getString(appNightModeKey);
            AppConfig.unselectedCountries = savedInstanceState.getString(unselectedCountriesConfigKey);
            // getBoolean returns false for a missing key, so checkVpn falls back to false.
            AppConfig.checkVpn = savedInstanceState.getBoolean(checkVpnKey);
            // appNightModeKey and nightModeKey both store AppConfig.nightMode, so this second read
            // sets the same value again.
            AppConfig.nightMode = savedInstanceState.getString(nightModeKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.telegramLink = savedInstanceState.getString(telegramPageConfigKey);
            AppConfig.instagramLink = savedInstanceState.getString(instagramPageConfigKey);
            AppConfig.videoSize1 = savedInstanceState.getString(videoSize1ConfigKey);
            AppConfig.videoSize2 = savedInstanceState.getString(videoSize2ConfigKey);
            AppConfig.q1 = savedInstanceState.getString(q1Key);
            AppConfig.videoSize3 = savedInstanceState.getString(videoSize3ConfigKey);
            AppConfig.picSizeMovies = savedInstanceState.getString(picSizeMoviesKey);
            AppConfig.videoSize4 = savedInstanceState.getString(videoSize4ConfigKey);
            AppConfig.q2 = savedInstanceState.getString(q2Key);
            AppConfig.videoSize5 = savedInstanceState.getString(videoSize5ConfigKey);
            AppConfig.stateMessage = savedInstanceState.getString(msgStateKey);
            AppConfig.homeBtnTitle = savedInstanceState.getString(homeBtnTitleKey);
            AppConfig.homeBtnUrl = savedInstanceState.getString(homeBtnUrlKey);
            AppConfig.stateDownload = savedInstanceState.getString(stateDownloadConfigKey);
            AppConfig.statePlay = savedInstanceState.getString(statePlayConfigKey);
            AppConfig.accountState = savedInstanceState.getString(stateAccConfigKey);
            AppConfig.enableSeenSet = savedInstanceState.getBoolean(enableSeenSetKey);
            // The uf keys map, in order, to primaryUrl, refreshBaseUrl, userApiUrl, siteUrl,
            // languageUrl, updateBaseUrl and mediaUrl on activity_main. They are restored even
            // when this activity is not activity_main.
            activity_main.primaryUrl = savedInstanceState.getString(ufKey);
            activity_main.refreshBaseUrl = savedInstanceState.getString(uf1Key);
            activity_main.userApiUrl = savedInstanceState.getString(uf2Key);
            activity_main.siteUrl = savedInstanceState.getString(uf3Key);
            activity_main.languageUrl = savedInstanceState.getString(uf4Key);
            activity_main.updateBaseUrl = savedInstanceState.getString(uf5Key);
            activity_main.mediaUrl = savedInstanceState.getString(uf6Key);
            AppConfig.appKey = savedInstanceState.getString(appKeyConfigKey);
        }
    }

    /// قبل از خراب شدن کل اکتیویتی مقادیر زیر را ذخیره کن بعد از بر گشت بخود اکتیویتی برگردان
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Calling super first lets the framework store the view hierarchy state in the same
        // Bundle. The extra keys are then added alongside it.
        super.onSaveInstanceState(savedInstanceState);

        // Null statics are written as null, which Bundle accepts; the restore in onCreate then
        // reads null back for them.
        savedInstanceState.putString(nameConfigKey,AppConfig.displayName);
        savedInstanceState.putString(tosalConfigKey,AppConfig.subscriptionDate);
        savedInstanceState.putString(salConfigKey,AppConfig.subscriptionYear);
        savedInstanceState.putString(stateUserConfigKey,AppConfig.userState);
        savedInstanceState.putString(txSizeKey,AppConfig.txSize);
        savedInstanceState.putString(uptimeConfigKey,AppConfig.uptime);
        savedInstanceState.putString(userNameConfigKey,AppConfig.userName);
        savedInstanceState.putString(tokenConfigKey,AppConfig.token);
        savedInstanceState.putString(bodyKey,AppConfig.body);
        savedInstanceState.putString(langTitleMoviesKey,AppConfig.language);
        savedInstanceState.putString(unselectedGenresConfigKey,AppConfig.unselectedGenres);
        savedInstanceState.putString(appNightModeKey,AppConfig.nightMode);
        savedInstanceState.putString(unselectedCountriesConfigKey,AppConfig.unselectedCountries);
        // The type must match the restore side, because getBoolean on a key stored as a string
        // returns false.
        savedInstanceState.putBoolean(checkVpnKey,AppConfig.checkVpn);
        savedInstanceState.putString(nightModeKey,AppConfig.nightMode);
        savedInstanceState.putString(loginStateKey,AppConfig.loginState);
        savedInstanceState.putString(telegramPageConfigKey,AppConfig.telegramLink);
        savedInstanceState.putString(instagramPageConfigKey,AppConfig.instagramLink);
        savedInstanceState.putString(videoSize1ConfigKey,AppConfig.videoSize1);
        savedInstanceState.putString(videoSize2ConfigKey,AppConfig.videoSize2);
        savedInstanceState.putString(q1Key,AppConfig.q1);
        savedInstanceState.putString(videoSize3ConfigKey,AppConfig.videoSize3);
        savedInstanceState.putString(picSizeMoviesKey,AppConfig.picSizeMovies);
        savedInstanceState.putString(videoSize4ConfigKey,AppConfig.videoSize4);
        savedInstanceState.putString(q2Key,AppConfig.q2);
        savedInstanceState.putString(videoSize5ConfigKey,AppConfig.videoSize5);
        savedInstanceState.putString(msgStateKey,AppConfig.stateMessage);
        savedInstanceState.putString(homeBtnTitleKey,AppConfig.homeBtnTitle);
        savedInstanceState.putString(homeBtnUrlKey,AppConfig.homeBtnUrl);
        savedInstanceState.putString(stateDownloadConfigKey,AppConfig.stateDownload);
        savedInstanceState.putString(statePlayConfigKey,AppConfig.statePlay);
        savedInstanceState.putString(stateAccConfigKey,AppConfig.accountState);
        savedInstanceState.putBoolean(enableSeenSetKey,AppConfig.enableSeenSet);
        // Saving the URL statics here is what lets them outlive process death; without these lines
        // the restore above would get null for every uf key.
        savedInstanceState.putString(ufKey,activity_main.primaryUrl);
        savedInstanceState.putString(uf1Key,activity_main.refreshBaseUrl);
        savedInstanceState.putString(uf2Key,activity_main.userApiUrl);
        savedInstanceState.putString(uf3Key,activity_main.siteUrl);
        savedInstanceState.putString(uf4Key,activity_main.languageUrl);
        savedInstanceState.putString(uf5Key,activity_main.updateBaseUrl);
        savedInstanceState.putString(uf6Key,activity_main.mediaUrl);
        savedInstanceState.putString(appKeyConfigKey,AppConfig.appKey);
    }
}
