/*
 * Drives the VolumeBooster activity under Robolectric and checks its effect on the seven audio
 * streams, its dialogs and the intents it starts. Every test launches through startApp, which
 * first sets the streams to fixed levels so the saved and restored volumes can be compared with
 * them. The boost task is run by hand: pressPower clicks, waits for the background step on
 * AsyncTask's serial executor, then steps the main looper one task at a time to collect progress
 * messages. A store app and the bass booster app are faked by registering activities with the
 * shadow package manager. Ad calls are observed only as the stub's "StartApp" log lines.
 */
package com.pelvotix.volume.booster.max;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterTest {

    /**
     * The test compares initial, volumes() and the activity's saved and max fields position by
     * position, so all of them must follow this stream order.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * These are the levels set before every launch, one per stream in STREAMS order; restores are
     * checked against them.
     */
    private final int[] initial = {1, 2, 3, 4, 5, 1, 2};

    /** Starts the app from the launcher intent, as resolved through its manifest. */
    private ActivityController<VolumeBooster> startApp() throws Exception {
        // The levels are set before launch, so the activity reads them at start as the volumes to
        // restore.
        for (int i = 0; i < STREAMS.length; i++) {
            audio.setStreamVolume(STREAMS[i], initial[i], 0);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the manifest declares no launcher activity for the package, info is null and the next
        // line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<VolumeBooster> activityClass = (Class<VolumeBooster>) Class.forName(info.activityInfo.name);
        // setup takes the activity from create through resume to visible, so its views and options
        // menu exist when tests query them.
        return Robolectric.buildActivity(activityClass, launcher).setup();
    }

    /** The seven streams' current levels, or their maximum levels. */
    private int[] volumes(boolean max) {
        int[] volumes = new int[STREAMS.length];
        for (int i = 0; i < STREAMS.length; i++) {
            volumes[i] = max ? audio.getStreamMaxVolume(STREAMS[i]) : audio.getStreamVolume(STREAMS[i]);
        }
        return volumes;
    }

    /** Waits until the boost task's background step has returned. */
    private void awaitBackground() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs jobs one at a time in order, so this countdown runs only after
        // the boost task queued before it has returned; the ten-second limit makes the test fail
        // instead of hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Presses the power button and runs the boost task; returns the progress messages in turn. */
    private List<String> pressPower(VolumeBooster activity) throws Exception {
        activity.findViewById(R.id.imgPowerButton).performClick();
        // The title is already set right after the click, before any background work is awaited.
        assertEquals(activity.getString(R.string.please_wait), shadowOf(activity.progressDialog).getTitle());
        awaitBackground();
        List<String> messages = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time and the message is read after each, because later updates
        // overwrite earlier ones; empty messages and repeats of the last one are dropped, so each
        // of the seven processing lines and the finish line appears once.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String message = String.valueOf(shadowOf(activity.progressDialog).getMessage());
            if (!message.isEmpty() && (messages.isEmpty() || !messages.get(messages.size() - 1).equals(message))) {
                messages.add(message);
            }
        }
        // Once the looper is idle, the task's completion must have closed the progress dialog.
        assertFalse(activity.progressDialog.isShowing());
        return messages;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's handler is posted to the main looper, so idling is what delivers the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A store app that resolves every market: link. */
    private void installStore() {
        // The component name is arbitrary; the package manager only needs an activity with a VIEW
        // filter for the market scheme to resolve the links.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packageManager.addIntentFilterForActivity(store, filter);
    }

    private void assertViewStarted(String link) {
        // getNextStartedActivity removes and returns the oldest recorded start, or gives null when
        // none is left.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
    }

    private boolean stubLogged(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartApp")) {
            // The whole message must match, so "showAd(Context)" and "showAd" are told apart.
            if (item.msg.equals(call)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        // The maximum levels are read before launch, then compared with the activity's max fields.
        int[] max = volumes(true);
        VolumeBooster activity = startApp().get();

        // The splash request is seen only through the stub's log line.
        assertTrue(stubLogged("showSplash"));
        for (int id : new int[]{R.id.btnRate, R.id.btnShare, R.id.imgPowerButton, R.id.btnBassBooster}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.item_privacy));
        // The saved fields equal what startApp set, so the activity captures the volumes at start.
        assertArrayEquals(initial, new int[]{activity.savedAlarmVolume, activity.savedDtmfVolume, activity.savedMusicVolume,
                activity.savedNotificationVolume, activity.savedRingVolume, activity.savedSystemVolume, activity.savedVoiceCallVolume});
        assertArrayEquals(max, new int[]{activity.maxAlarmVolume, activity.maxDtmfVolume, activity.maxMusicVolume,
                activity.maxNotificationVolume, activity.maxRingVolume, activity.maxSystemVolume, activity.maxVoiceCallVolume});
    }

    @Test
    public void boost() throws Exception {
        VolumeBooster activity = startApp().get();

        List<String> messages = pressPower(activity);

        List<String> expected = new ArrayList<>();
        for (int stream : new int[]{R.string.stream_alarm, R.string.stream_dtmf, R.string.stream_music, R.string.stream_notification,
                R.string.stream_ring, R.string.stream_system, R.string.stream_voice_call}) {
            // Each message is the processing string, a space and the stream's name, in the same
            // order as STREAMS.
            expected.add(activity.getString(R.string.processing) + " " + activity.getString(stream));
        }
        expected.add(activity.getString(R.string.finish_optimizations));
        assertEquals(expected, messages);
        // After a boost, every stream's current level equals its maximum.
        assertArrayEquals(volumes(true), volumes(false));
        ImageButton power = activity.findViewById(R.id.imgPowerButton);
        assertEquals(R.drawable.booster_on, shadowOf(power.getDrawable()).getCreatedFromResId());
        // The result dialog joins the two strings with no separator between them.
        assertEquals(activity.getString(R.string.boost_dialog_boosted) + activity.getString(R.string.ask_for_rating),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void restore() throws Exception {
        VolumeBooster activity = startApp().get();
        pressPower(activity);

        // A second press on the boosted state restores the volumes instead of boosting again.
        pressPower(activity);

        assertArrayEquals(initial, volumes(false));
        ImageButton power = activity.findViewById(R.id.imgPowerButton);
        assertEquals(R.drawable.booster_off, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.boost_dialog_restored) + activity.getString(R.string.ask_for_rating),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void ratingDialogButtons() throws Exception {
        VolumeBooster activity = startApp().get();
        // The store is installed first, so the positive button's market link resolves.
        installStore();

        pressPower(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertViewStarted(activity.getString(R.string.market_link));
        assertFalse(dialog.isShowing());

        pressPower(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        // The neutral button only closes the dialog and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        pressPower(activity);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button leads to both the static showAd and an instance loadAd.
        assertTrue(stubLogged("showAd(Context)"));
        assertTrue(stubLogged("loadAd"));
    }

    @Test
    public void rateButtonOpensStoreOnlyWhenResolvable() throws Exception {
        VolumeBooster activity = startApp().get();
        View rate = activity.findViewById(R.id.btnRate);

        rate.performClick();
        // With no store, the market link resolves to nothing and no activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        installStore();
        rate.performClick();
        assertViewStarted(activity.getString(R.string.market_link));
    }

    @Test
    public void share() throws Exception {
        VolumeBooster activity = startApp().get();

        activity.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is carried inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is check_this_app, then ": ", then the web market link.
        assertEquals(activity.getString(R.string.check_this_app) + ": " + activity.getString(R.string.http_market_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bassBoosterOpensTheAppElseItsStorePage() throws Exception {
        VolumeBooster activity = startApp().get();
        View bassBooster = activity.findViewById(R.id.btnBassBooster);

        bassBooster.performClick();
        // Neither the app nor a store is present, so nothing starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        installStore();
        bassBooster.performClick();
        // With only a store present, the click opens cross_link through it.
        assertViewStarted(activity.getString(R.string.cross_link));

        String bassPackage = activity.getString(R.string.bass_booster_app);
        // The class name is arbitrary; the launcher filter is what lets getLaunchIntentForPackage
        // find the package.
        ComponentName bassApp = new ComponentName(bassPackage, bassPackage + ".Main");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(bassApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(bassApp, launcher);
        bassBooster.performClick();
        assertEquals(bassApp, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void privacyPage() throws Exception {
        VolumeBooster activity = startApp().get();

        // Robolectric only records the started intent, so PrivacyActivity is then built from that
        // intent by hand.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_privacy));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        WebView webView = privacy.findViewById(R.id.simpleWebView);
        assertEquals("file:///android_asset/privacy.html", shadowOf(webView).getLastLoadedUrl());
        // read() gives -1 for an empty asset, so a result above zero shows privacy.html has
        // content.
        assertTrue(privacy.getAssets().open("privacy.html").read() > 0);
    }

    /** Boosts by hand, presses the back key, checks the restore and the dialog, then clicks the button. */
    private VolumeBooster pressBackThenClick(int button) throws Exception {
        VolumeBooster activity = startApp().get();
        // The volumes are maxed directly rather than through the boost task, so the restore on
        // back is tested apart from boosting.
        for (int i = 0; i < STREAMS.length; i++) {
            audio.setStreamVolume(STREAMS[i], audio.getStreamMaxVolume(STREAMS[i]), 0);
        }
        // A full press, down then up, is sent so the event the activity reacts to is delivered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The volumes are restored as soon as back is pressed, before the exit dialog is answered.
        assertArrayEquals(initial, volumes(false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_application), shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, button);
        return activity;
    }

    @Test
    public void backRestoresVolumesAndAsksToExit() throws Exception {
        // The positive button finishes the activity and passes the back press to the ad SDK.
        assertTrue(pressBackThenClick(DialogInterface.BUTTON_POSITIVE).isFinishing());
        assertTrue(stubLogged("onBackPressed"));

        // Each call launches afresh and resets the levels; with no store, neutral still finishes.
        assertTrue(pressBackThenClick(DialogInterface.BUTTON_NEUTRAL).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        installStore();
        // With a store present, neutral opens the developer's market page and then finishes.
        VolumeBooster activity = pressBackThenClick(DialogInterface.BUTTON_NEUTRAL);
        assertViewStarted(activity.getString(R.string.dev_market_link));
        assertTrue(activity.isFinishing());

        // Negative sends a home-category intent and leaves the activity running.
        activity = pressBackThenClick(DialogInterface.BUTTON_NEGATIVE);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void destroyRestoresVolumes() throws Exception {
        ActivityController<VolumeBooster> controller = startApp();
        // The streams are zeroed after start, so the destroy must restore the levels saved at
        // start, not the current ones.
        for (int i = 0; i < STREAMS.length; i++) {
            audio.setStreamVolume(STREAMS[i], 0, 0);
        }

        controller.pause().stop().destroy();

        assertArrayEquals(initial, volumes(false));
    }

    @Test
    public void destroyWhileBoostingKeepsVolumesRestored() throws Exception {
        ActivityController<VolumeBooster> controller = startApp();
        // The boost starts, but its background step is not awaited before the destroy.
        controller.get().findViewById(R.id.imgPowerButton).performClick();

        controller.pause().stop().destroy();
        // The task is let finish after the destroy; its late results must not leave the streams
        // boosted.
        awaitBackground();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(initial, volumes(false));
    }
}
