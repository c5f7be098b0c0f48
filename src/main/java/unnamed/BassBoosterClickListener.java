/*
 * Launches the app whose package is named by volumeBooster.bassBoosterAppName when the package
 * manager finds a launcher entry for it, and otherwise falls back to the activity's
 * openCrossPromoLink.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.pelvotix.volume.booster.max.VolumeBooster;

/**
 * Opens the bass booster app when it is installed, else its store page.
 */
public class BassBoosterClickListener implements View.OnClickListener {

    public final VolumeBooster volumeBooster;

    public BassBoosterClickListener(VolumeBooster volumeBooster) {
        this.volumeBooster = volumeBooster;
    }

    @Override
    public void onClick(View view) {
        Intent launchIntent = this.volumeBooster.getPackageManager().getLaunchIntentForPackage(this.volumeBooster.bassBoosterAppName);
        // getLaunchIntentForPackage gives null when no installed package of that name has a
        // launcher activity, so null selects the fallback.
        if (launchIntent != null) {
            this.volumeBooster.startActivity(launchIntent);
        } else {
            this.volumeBooster.openCrossPromoLink();
        }
    }
}
