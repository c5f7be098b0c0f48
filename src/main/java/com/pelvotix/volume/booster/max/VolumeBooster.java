/*
 * Main screen of a volume booster: on creation it records the current and maximum volume of seven
 * audio streams, and BoostTask later toggles between raising all of them to their maxima and
 * writing the recorded levels back. The saved levels are captured in onCreate and are what
 * restoreVolumes uses, so they must be read before any boost; onBackPressed, onDestroy and every
 * second BoostTask run restore from them. BoostTask shows a timed progress dialog, flips boosterOn
 * when it ends and then opens the rating dialog, whose buttons lead to a store link or an
 * interstitial ad. Back press restores the volumes and asks through an exit dialog whether to
 * leave, open the developer's store page or go to the home screen.
 */
package com.pelvotix.volume.booster.max;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import unnamed.BassBoosterClickListener;
import unnamed.PowerButtonClickListener;
import unnamed.RateButtonClickListener;
import unnamed.ShareButtonClickListener;

public class VolumeBooster extends Activity {

    /**
     * Ad object built in the constructor; showInterstitialAd falls back to it when the static show
     * call throws, and asks it to load the next ad after showing one.
     */
    public StartAppAd startAppAd;

    public Context activityContext;

    /**
     * AudioManager stream constants kept in fields so the save, boost and restore steps all
     * address the same seven streams in the same order.
     */
    public int alarmStreamType;
    public int dtmfStreamType;
    public int musicStreamType;
    public int notificationStreamType;
    public int ringStreamType;
    public int systemStreamType;
    public int voiceCallStreamType;

    /**
     * Levels read in onCreate before any boost; restoreVolumes writes exactly these back, so
     * changing them after a boost would lose the user's levels from before it.
     */
    public int savedAlarmVolume;
    public int savedDtmfVolume;
    public int savedMusicVolume;
    public int savedNotificationVolume;
    public int savedRingVolume;
    public int savedSystemVolume;
    public int savedVoiceCallVolume;

    /**
     * Per-stream maxima from getStreamMaxVolume; each stream has its own range, so BoostTask sets
     * every stream to its own maximum rather than to one shared value.
     */
    public int maxAlarmVolume;
    public int maxDtmfVolume;
    public int maxMusicVolume;
    public int maxNotificationVolume;
    public int maxRingVolume;
    public int maxSystemVolume;
    public int maxVoiceCallVolume;

    public AudioManager audioManager;
    /**
     * Created in BoostTask.onPreExecute and dismissed in onPostExecute; it is null until the first
     * task runs, which is why onPostExecute checks it before dismissing.
     */
    public ProgressDialog progressDialog;

    public int redColor, blueColor, orangeColor;
    public String bassBoosterAppName;

    /**
     * True while the streams are at their maxima. BoostTask.onPostExecute reads it to choose boost
     * or restore and then inverts it, onBackPressed sets it back to false after restoring, and
     * showRatingDialog reads it after the flip.
     */
    public boolean boosterOn;

    public String startAppId = "YOUR_STARTAPP_APP_ID";

    /**
     * Runs before onCreate, so only values that need no window or system service are set here; the
     * AudioManager is fetched later in onCreate.
     */
    public VolumeBooster() {
        this.startAppAd = new StartAppAd(this);

        this.alarmStreamType = AudioManager.STREAM_ALARM;
        this.dtmfStreamType = AudioManager.STREAM_DTMF;
        this.musicStreamType = AudioManager.STREAM_MUSIC;
        this.notificationStreamType = AudioManager.STREAM_NOTIFICATION;
        this.ringStreamType = AudioManager.STREAM_RING;
        this.systemStreamType = AudioManager.STREAM_SYSTEM;
        this.voiceCallStreamType = AudioManager.STREAM_VOICE_CALL;
        // Dialog button colours: red marks the exit button, blue the rate and home buttons, orange
        // the free apps button.
        this.redColor = Color.rgb(235, 54, 54);
        this.blueColor = Color.rgb(27, 148, 251);
        this.orangeColor = Color.rgb(251, 169, 27);
        this.activityContext = this;
    }

    /**
     * Open from an URL the given application listed in Market
     */
    public final void openRateLink() {

        String storeLink = this.getResources().getString(R.string.market_link);
        Intent intentRate = new Intent(Intent.ACTION_VIEW);
        intentRate.setData(Uri.parse(storeLink));
        // resolveActivity returns null when no installed app can open the link; starting the
        // intent then would throw ActivityNotFoundException, so the link is skipped instead.
        if (intentRate.resolveActivity(this.getPackageManager()) != null) {
            //start of the application link through this intent
            startActivity(intentRate);
        }
    }

    /**
     * Open from an URL the given application listed in Market
     */
    public final void openCrossPromoLink() {

        // Same flow as openRateLink, but with the cross_link string.
        String storeLink = this.getResources().getString(R.string.cross_link);
        Intent intentCross = new Intent(Intent.ACTION_VIEW);
        intentCross.setData(Uri.parse(storeLink));
        if (intentCross.resolveActivity(this.getPackageManager()) != null) {
            //start of the application link through this intent
            startActivity(intentCross);
        }
    }

    /**
     * Restore the volume levels to the ones initially saved
     */
    public final void restoreVolumes() {

        // restore each stream type to its initial volume level

        this.audioManager.setStreamVolume(this.alarmStreamType, this.savedAlarmVolume, 0);
        // Flag 0 changes each level without showing the system volume panel or playing a feedback
        // sound.
        this.audioManager.setStreamVolume(this.dtmfStreamType, this.savedDtmfVolume, 0);
        this.audioManager.setStreamVolume(this.musicStreamType, this.savedMusicVolume, 0);
        this.audioManager.setStreamVolume(this.notificationStreamType, this.savedNotificationVolume, 0);
        this.audioManager.setStreamVolume(this.ringStreamType, this.savedRingVolume, 0);
        this.audioManager.setStreamVolume(this.systemStreamType, this.savedSystemVolume, 0);
        this.audioManager.setStreamVolume(this.voiceCallStreamType, this.savedVoiceCallVolume, 0);

    }

    /**
     * Show the dialog used to rate this app
     */
    public final void showRatingDialog() {

        // One listener serves all three buttons and tells them apart by the which argument.
        RatingDialogListener ratingListener = new RatingDialogListener();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        // BoostTask has already inverted boosterOn when this runs, so true picks the boosted text
        // and false the restored text; the rating request is appended to either one.
        String message = (this.boosterOn ? this.getString(R.string.boost_dialog_boosted) : this.getString(R.string.boost_dialog_restored)) + this.getString(R.string.ask_for_rating);

        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(this.getString(R.string.boost_dialog_title))
                .setMessage(message)
                .setPositiveButton(R.string.rate, ratingListener)
                .setNeutralButton(R.string.do_not_rate, ratingListener)
                .setNegativeButton(R.string.free_apps, ratingListener)
                .setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();

        dialog.show();

        // The buttons exist only once the dialog has been shown, so the colouring has to follow
        // show(); called earlier, getButton would return null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(this.blueColor);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setBackgroundColor(Color.LTGRAY);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(this.orangeColor);
    }

    /**
     * Share this app through all supported apps
     */
    public final void shareApp() {

        // The text joins check_this_app, a colon and http_market_link; createChooser shows a
        // picker titled with the share string instead of going straight to a default handler.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String title = getString(R.string.app_name);
        String checkThisApp = getString(R.string.check_this_app);
        String shareText = checkThisApp + ": " + getString(R.string.http_market_link);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    /**
     * Show and load an ad from StartApp
     */
    public final void showInterstitialAd() {
        // Tries the static showAd first; if that throws, it waits 15 ms and shows through the
        // instance ad instead. loadAd follows each show so that an ad can be ready for the next
        // call, and a failure in the fallback is only logged.
        try {
            StartAppAd.showAd(this);
            this.startAppAd.loadAd();
        } catch (Exception e1) {
            try {
                Thread.sleep(15);
                this.startAppAd.showAd();
                this.startAppAd.loadAd();
            } catch (Exception e2) {
                Log.e(this.toString(), e2.getMessage());
            }
        }
    }

    /**
     * Super is not called here; the activity is left only through the exit dialog's positive or
     * neutral button. The volumes are restored first, so even choosing Home leaves the streams at
     * their saved levels.
     */
    @Override
    public void onBackPressed() {
        // before exiting, restore the volumes to the ones initially saved
        this.restoreVolumes();
        // the booster is off again, so the state and the button match the restored volumes
        this.boosterOn = false;
        ((ImageButton) this.findViewById(R.id.imgPowerButton)).setImageResource(R.drawable.booster_off);

        // Like the rating dialog, one listener handles all three buttons.
        ExitDialogListener exitListener = new ExitDialogListener();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));


        // Not cancelable, so the user has to pick a button; the positive and neutral handlers
        // cancel it themselves before leaving.
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(this.getString(R.string.exit_application))
                .setMessage(this.getString(R.string.exit_message))
                .setPositiveButton(R.string.exit_dialog_positive, exitListener)
                .setNeutralButton(R.string.exit_dialog_neutral, exitListener)
                .setNegativeButton(R.string.exit_dialog_negative, exitListener)
                .setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(this.redColor);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setBackgroundColor(Color.LTGRAY);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(this.blueColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before any other StartAppAd call in this method.
        StartAppSDK.init(this, startAppId, true);

        // Set automatic interstitial OFF
        StartAppAd.disableAutoInterstitial();

        // The splash gets savedInstanceState, which lets the SDK take the activity's restored
        // state into account.
        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
                .setTheme(SplashConfig.Theme.BLAZE)
                .setAppName(getString(R.string.app_name))
                .setOrientation(SplashConfig.Orientation.PORTRAIT)
                .setLogo(R.drawable.ic_launcher)
        );

        setContentView(R.layout.volume_booster);
        // audioManager must be set before the reads below; restoreVolumes and BoostTask use it
        // without a null check.
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // initialise each stream type volume
        this.savedAlarmVolume = this.audioManager.getStreamVolume(this.alarmStreamType);
        // These readings are taken while boosterOn has its default value of false, so the state
        // matches unboosted levels.
        this.savedDtmfVolume = this.audioManager.getStreamVolume(this.dtmfStreamType);
        this.savedMusicVolume = this.audioManager.getStreamVolume(this.musicStreamType);
        this.savedNotificationVolume = this.audioManager.getStreamVolume(this.notificationStreamType);
        this.savedRingVolume = this.audioManager.getStreamVolume(this.ringStreamType);
        this.savedSystemVolume = this.audioManager.getStreamVolume(this.systemStreamType);
        this.savedVoiceCallVolume = this.audioManager.getStreamVolume(this.voiceCallStreamType);

        // initialise the max value of each stream type volume
        this.maxAlarmVolume = this.audioManager.getStreamMaxVolume(this.alarmStreamType);
        this.maxDtmfVolume = this.audioManager.getStreamMaxVolume(this.dtmfStreamType);
        this.maxMusicVolume = this.audioManager.getStreamMaxVolume(this.musicStreamType);
        this.maxNotificationVolume = this.audioManager.getStreamMaxVolume(this.notificationStreamType);
        this.maxRingVolume = this.audioManager.getStreamMaxVolume(this.ringStreamType);
        this.maxSystemVolume = this.audioManager.getStreamMaxVolume(this.systemStreamType);
        this.maxVoiceCallVolume = this.audioManager.getStreamMaxVolume(this.voiceCallStreamType);

        // initialise the buttons pressed listeners
        this.findViewById(R.id.btnRate).setOnClickListener(new RateButtonClickListener(this));
        // Each listener receives this activity so that its click handler can call back into it.
        this.findViewById(R.id.btnShare).setOnClickListener(new ShareButtonClickListener(this));
        this.findViewById(R.id.imgPowerButton).setOnClickListener(new PowerButtonClickListener(this));

        this.findViewById(R.id.btnBassBooster).setOnClickListener(new BassBoosterClickListener(this));
        this.bassBoosterAppName = getString(R.string.bass_booster_app);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Activity's default returns true, which lets the inflated menu be displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // before exiting, restore the volumes to the ones initially saved
        this.restoreVolumes();
        // The streams are returned to their saved levels before the activity is torn down.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the privacy page; returning true marks the item as handled so it goes no
            // further.
            case R.id.item_privacy:
                Intent intent = new Intent(this, PrivacyActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Nothing extra happens on pause; the volumes stay as they are while the activity is in
        // the background.
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A listener used for the exit dialog box
     */
    public class ExitDialogListener implements DialogInterface.OnClickListener {
        /**
         * Positive exits, neutral opens the developer's store page and then exits, negative goes
         * to the home screen without finishing the activity.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        dialog.cancel();
                        // VolumeBooster.super reaches Activity.onBackPressed directly; calling
                        // this.onBackPressed would show the exit dialog again instead of leaving.
                        StartAppAd.onBackPressed(VolumeBooster.this);

                        // go back
                        VolumeBooster.super.onBackPressed();
                    } catch (Exception e) {
                        Log.e(this.toString(), e.getMessage());
                    }
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    try {
                        dialog.cancel();

                        // open app's market link
                        String storeLink = getString(R.string.dev_market_link);
                        Intent devOtherApps = new Intent(Intent.ACTION_VIEW);
                        devOtherApps.setData(Uri.parse(storeLink));

                        // Skipped when no app can open the link, which would otherwise throw
                        // before the exit below is reached.
                        if (devOtherApps.resolveActivity(getPackageManager()) != null) {
                            //start of the application link through this intent
                            startActivity(devOtherApps);
                        }

                        // The store page has already been started, so it comes to the front as the
                        // activity closes.
                        StartAppAd.onBackPressed(VolumeBooster.this);

                        // go back
                        VolumeBooster.super.onBackPressed();
                    } catch (Exception e) {
                        Log.e(this.toString(), e.getMessage());
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    try {
                        // go to main screen
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task; this
                        // activity stays alive behind it with the volumes already restored by
                        // onBackPressed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(this.toString(), e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * A listener used for the rating dialog box
     */
    public class RatingDialogListener implements DialogInterface.OnClickListener {
        /**
         * The dialog is cancelled for every button, so it is gone before the store or ad screen
         * opens.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.cancel();

            // The neutral do-not-rate button has no case because the cancel above is all it needs.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: //RATE
                    // Open market link
                    try {
                        openRateLink();
                    } catch (Exception e) {
                        Log.e(this.toString(), e.getMessage());
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE: //FREE APPS
                    try {
                        showInterstitialAd();
                    } catch (Exception e) {
                        Log.e(this.toString(), e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * A class used to apply the amplification using a progress dialog box
     */
    public class BoostTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Works in three phases: onPreExecute builds the dialog on the UI thread, doInBackground
         * only paces it, and onPostExecute makes the actual volume change. The pacing loop runs
         * 101 steps of 23 ms, about 2.3 s.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // display a progress dialog
            progressDialog = new ProgressDialog(VolumeBooster.this, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setTitle(getString(R.string.please_wait));
            progressDialog.setMessage("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            // Not cancelable, so the dialog closes only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Void doInBackground(Void... arg0) {

            // iterate every 10% and publish the volume optimisation progress
            for (int iCounter = 0; iCounter <= 100; iCounter++) {
                try {
                    // Publishes 0, 10, …, 100, eleven updates; onProgressUpdate gives messages for
                    // 0 to 70 and ignores 80 to 100, so the final message stays until the end.
                    if (iCounter % 10 == 0) {
                        publishProgress(iCounter);
                    }
                    // The bar advances on each of the 101 steps, while the message changes only on
                    // the published tens.
                    progressDialog.setProgress(iCounter);
                    Thread.sleep(23);
                } catch (InterruptedException e1) {
                    // An interrupt ends the pacing early; the method still returns normally, so
                    // unless the task was cancelled the boost or restore still happens.
                    e1.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... procValue) {
            super.onProgressUpdate(procValue);

            // display the progress message for each stream type
            switch (procValue[0]) {
                // The seven messages follow the same stream order as everywhere else, alarm
                // through voice call, one per tenth of progress.
                case 0:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_alarm));
                    break;

                case 10:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_dtmf));
                    break;

                case 20:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_music));
                    break;

                case 30:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_notification));
                    break;

                case 40:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_ring));
                    break;

                case 50:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_system));
                    break;

                case 60:
                    progressDialog.setMessage(getString(R.string.processing) + " " + getString(R.string.stream_voice_call));
                    break;

                case 70:
                    // Shown from 70 on, since 80, 90 and 100 have no case.
                    progressDialog.setMessage(getString(R.string.finish_optimizations));
                    break;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A destroyed activity has already restored the volumes and has no window left for
            // the dialogs, so the task ends here.
            if (isDestroyed()) {
                return;
            }

            // dismiss the progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            ImageButton powerButton = VolumeBooster.this.findViewById(R.id.imgPowerButton);

            // restore the initial volumes or amplify the volume levels. Set the image according to the current state
            if (boosterOn) {
                // boosterOn still holds the state from before this run: true means the streams are
                // boosted, so this run restores them.
                restoreVolumes();
                powerButton.setImageResource(R.drawable.booster_off);
            } else {
                // Each stream goes to its own maximum read in onCreate; flag 0 keeps the change
                // silent.
                audioManager.setStreamVolume(alarmStreamType, maxAlarmVolume, 0);
                audioManager.setStreamVolume(dtmfStreamType, maxDtmfVolume, 0);
                audioManager.setStreamVolume(musicStreamType, maxMusicVolume, 0);
                audioManager.setStreamVolume(notificationStreamType, maxNotificationVolume, 0);
                audioManager.setStreamVolume(ringStreamType, maxRingVolume, 0);
                audioManager.setStreamVolume(systemStreamType, maxSystemVolume, 0);
                audioManager.setStreamVolume(voiceCallStreamType, maxVoiceCallVolume, 0);
                powerButton.setImageResource(R.drawable.booster_on);
            }

            // invert the state
            boosterOn = !boosterOn;

            // display the dialog for app rating
            showRatingDialog();
        }
    }
}
