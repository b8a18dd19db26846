/*
 * Builds a row of equal-width text tabs from a ViewPager's adapter and keeps their colours in step
 * with the selected page. Call setTypeface before setViewPager, because tabs take the font only
 * when they are built.
 */
package ph.talrolor.instasave.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of the pager, titled by its adapter; a tap selects the page and the current
 * page's tab is highlighted.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
    }

    public void setViewPager(final ViewPager pager) {
        // Drops the old tabs so that a repeat call doesn't stack a second set.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy of i for the click lambda to capture.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setTypeface(typeface, typefaceStyle);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Width 0 with weight 1 splits the strip's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // Highlights the page already showing, since onPageSelected fires only on later changes.
        highlight(pager.getCurrentItem());
    }

    private void highlight(int position) {
        // The selected tab gets white text on a translucent dark backing; the others get
        // translucent white text and no backing.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
            getChildAt(i).setBackgroundColor(i == position ? Color.parseColor("#33000000") : Color.TRANSPARENT);
        }
    }
}
