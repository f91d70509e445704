// Stand-in for the ad service's interstitial: it loads at once, with no network, shows a dialog
// with the word "Ad", and reports its close when that dialog is dismissed.
package adservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
    public interface Listener {
        void onAdClosed();

        void onAdFailedToLoad();
    }

    private Listener listener;
    private boolean loaded;

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean show(final Activity activity) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextSize(48);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(0xFFFFE082);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
        return true;
    }
}
