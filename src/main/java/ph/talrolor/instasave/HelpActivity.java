/*
 * Shows a three-page help flow in a ViewFlipper that moves by swipe or by the state button. The
 * dots and the button's background follow the page on show. Leaving, by back or by the button on
 * the last page, stores "isHelpshowp" as true in default shared preferences and opens
 * HomeActivity.
 */
package ph.talrolor.instasave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The listener reads the context field, which onCreate sets before any touch can arrive.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());
    Context context;
    ImageView dotView1,dotView2,dotView3;
    Button stateButton;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    /**
     * Handles page indexes 0 to 2 only; the last page swaps the button to the done background.
     */
    void updateDots() {

        if (viewFlipper.getDisplayedChild() == 0) {
            dotView1.setImageResource(R.drawable.dot_active);
            dotView2.setImageResource(R.drawable.dot_dactive);
            dotView3.setImageResource(R.drawable.dot_dactive);
            stateButton.setBackgroundResource(R.drawable.helpnext_selector);
        } else if (viewFlipper.getDisplayedChild() == 1) {
            dotView1.setImageResource(R.drawable.dot_dactive);
            dotView2.setImageResource(R.drawable.dot_active);
            dotView3.setImageResource(R.drawable.dot_dactive);
            stateButton.setBackgroundResource(R.drawable.helpnext_selector);
        } else if (viewFlipper.getDisplayedChild() == 2) {
            dotView1.setImageResource(R.drawable.dot_dactive);
            dotView2.setImageResource(R.drawable.dot_dactive);
            dotView3.setImageResource(R.drawable.dot_active);
            stateButton.setBackgroundResource(R.drawable.btnhelpdone_selector);
        }

    }
    /**
     * Back always stores the flag, opens HomeActivity and finishes, whatever page is showing.
     */
    @Override
    public void onBackPressed() {
        if(!prefs.getBoolean("isHelpshowp",false)){
            prefsEditor.putBoolean("isHelpshowp", true);
            prefsEditor.commit();
        }
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
    @Override
    public void onClick(View v) {
        // On the last page the flag is stored and onBackPressed leaves; on pages 0 and 1 the
        // flipper moves forward one page.
        if (v == stateButton) {
            if(viewFlipper.getDisplayedChild()==2){
                if(!prefs.getBoolean("isHelpshowp",false)){
                    prefsEditor.putBoolean("isHelpshowp", true);
                    prefsEditor.commit();
                }
                onBackPressed();
            }else {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right));
                viewFlipper.showNext();
                updateDots();
            }
        }
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // A null first event or other failure is caught and logged, and the fling counts as
            // not handled.
            try {
                // A swipe must cover over 120 pixels horizontally at over 200 pixels per second:
                // from x 500 to x 300 is 200 to the left, so it moves forward. At either end the
                // fling is still consumed with no page change.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    if (viewFlipper.getDisplayedChild() != 2) {
                        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right));
                        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right));
                        viewFlipper.showNext();
                        updateDots();
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    if (viewFlipper.getDisplayedChild() != 0) {
                        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left));
                        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left));
                        viewFlipper.showPrevious();
                        updateDots();
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private ViewFlipper viewFlipper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        context = this;
        viewFlipper = findViewById(R.id.viewflipper);
        stateButton = findViewById(R.id.btnHelpState);
        stateButton.setOnClickListener(this);


        // Returning true makes the flipper consume every touch, so the gesture detector sees each
        // event of a swipe.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // updateDots is not called here, so the dots start as the layout defines them.
        dotView1=findViewById(R.id.dot1);
        dotView2=findViewById(R.id.dot2);
        dotView3=findViewById(R.id.dot3);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

}
