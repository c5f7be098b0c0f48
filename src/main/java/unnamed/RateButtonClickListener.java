/*
 * Forwards each click to the activity's openRateLink, which the tests show starts a market view
 * only when some installed app resolves the link.
 */
package unnamed;

import android.view.View;

import com.pelvotix.volume.booster.max.VolumeBooster;

/**
 * Opens this app's store page when the rate button is pressed.
 */
public class RateButtonClickListener implements View.OnClickListener {

    public final VolumeBooster volumeBooster;

    public RateButtonClickListener(VolumeBooster volumeBooster) {
        this.volumeBooster = volumeBooster;
    }

    @Override
    public void onClick(View view) {
        this.volumeBooster.openRateLink();
    }
}
