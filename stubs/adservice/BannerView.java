// Stand-in for the ad service's banner: a plain placeholder that shows the word "Ad", loaded at
// once, with no network.
package adservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(final Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
        setMinHeight((int)(50 * context.getResources().getDisplayMetrics().density));
    }
}
