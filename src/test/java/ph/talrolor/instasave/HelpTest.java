/*
 * Tests the three-page help flipper. The state button and horizontal flings move between pages,
 * and the dot row tracks the current page. Leaving, either through the last button or through
 * back, stores "isHelpshowp" as true and starts HomeActivity. Flings call the activity's
 * SwipeGestureListener directly with synthetic events instead of dispatching touches.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    HelpActivity help;
    ViewFlipper flipper;

    @Before
    public void setUp() {
        TestSupport.freshApp(true);
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        flipper = help.findViewById(R.id.viewflipper);
    }

    /**
     * Returns the index of the dot whose drawable was created from dot_active, or -1 if none was.
     */
    private int activeDot() {
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
        for (int i = 0; i < 3; i++) {
            if (shadowOf(((android.widget.ImageView) help.findViewById(dots[i])).getDrawable()).getCreatedFromResId() == R.drawable.dot_active) return i;
        }
        return -1;
    }

    @Test
    public void nextNextDoneRecordsHelpSeenAndOpensHome() {
        help.stateButton.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1, activeDot());
        help.stateButton.performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(2, activeDot());
        // On the last page the button switches to the done drawable.
        assertEquals(R.drawable.btnhelpdone_selector, shadowOf(help.stateButton.getBackground()).getCreatedFromResId());

        help.stateButton.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(help).getBoolean("isHelpshowp", false));
        assertEquals(HomeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    /**
     * The down and up events share y and are 100 ms apart, so only the x distance and the given
     * velocity decide the outcome; 500 to 350 is a 150 px swipe to the left.
     */
    private boolean fling(float fromX, float toX, float velocity) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0);
        // The listener is an inner class, so help.new binds it to this activity and its flips act
        // on the real flipper.
        return help.new SwipeGestureListener().onFling(down, up, velocity, 0);
    }

    @Test
    public void swipesFlipOnlyPastTheirThresholdsAndNeverPastEitherEnd() {
        assertFalse(fling(500, 400, 300));   // 100 px is too short
        assertFalse(fling(500, 350, 150));   // too slow
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(fling(300, 500, 300));    // back from the first page: consumed, no flip
        assertEquals(0, flipper.getDisplayedChild());

        assertTrue(fling(500, 350, 300));
        // A velocity of -300 still flips, so only the speed's size counts, not its sign.
        assertTrue(fling(500, 350, -300));
        assertEquals(2, flipper.getDisplayedChild());
        // On the last page a further left swipe is consumed but the page stays at 2.
        assertTrue(fling(500, 350, 300));
        assertEquals(2, flipper.getDisplayedChild());
        // A 150 px right swipe goes back one page, and the dots follow.
        assertTrue(fling(350, 500, 300));
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1, activeDot());
    }

    @Test
    public void backRecordsHelpSeenAndOpensHome() {
        help.onBackPressed();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(help).getBoolean("isHelpshowp", false));
        assertEquals(HomeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
