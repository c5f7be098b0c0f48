/*
 * Hands each click to a fresh BoostTask, an inner task of the activity, which runs with no
 * arguments.
 */
package unnamed;

import android.view.View;

import com.pelvotix.volume.booster.max.VolumeBooster;

/**
 * Boosts or restores the volumes when the power button is pressed.
 */
public class PowerButtonClickListener implements View.OnClickListener {

    public final VolumeBooster volumeBooster;

    public PowerButtonClickListener(VolumeBooster volumeBooster) {
        this.volumeBooster = volumeBooster;
    }

    @Override
    public void onClick(View view) {
        // Each click needs a new task object, because an AsyncTask instance can execute only once.
        this.volumeBooster.new BoostTask().execute();
    }
}
