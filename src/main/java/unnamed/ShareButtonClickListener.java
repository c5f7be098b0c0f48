/*
 * Forwards each click to the activity's shareApp, which the tests show starts a chooser around a
 * plain-text send of the app name and web store link.
 */
package unnamed;

import android.view.View;

import com.pelvotix.volume.booster.max.VolumeBooster;

/**
 * Shares this app when the share button is pressed.
 */
public class ShareButtonClickListener implements View.OnClickListener {

    public final VolumeBooster volumeBooster;

    public ShareButtonClickListener(VolumeBooster volumeBooster) {
        this.volumeBooster = volumeBooster;
    }

    @Override
    public void onClick(View view) {
        this.volumeBooster.shareApp();
    }
}
