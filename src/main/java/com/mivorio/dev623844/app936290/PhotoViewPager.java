/*
 * A ViewPager that also records the page view in use; setCurrentPage passes straight through to
 * setCurrentItem.
 */
package com.mivorio.dev623844.app936290;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
    // The page view in use; the activity drops it when another page is selected.
    View activeView;

    public PhotoViewPager(final Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the pager can be declared in XML.
     */
    public PhotoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(final int page, final boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }
}
