/*
 * Hosts the downloaded images and videos as two swiped tabs, with a tab strip bound to a
 * CustomViewPager fed by TabPagerAdapter. The adapter fills its fragment slots from fragments the
 * fragment manager already holds, read through reflection, and creates only the missing ones on
 * demand. onCreate stores this activity in a static field, hands a rate-dialog config to the
 * activity, and offers the rate dialog after a short delay. Back and the back button always go to
 * HomeActivity and finish, after scrolling the visible tab's list to the top.
 */
package ph.talrolor.instasave;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import media.fragments.ImageFragment;
import media.fragments.VideoFragment;

import ph.talrolor.instasave.customview.CustomViewPager;
import ph.talrolor.instasave.customview.PagerSlidingTabStrip;

import s8.RateDialogConfig;

public class MyDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    Button backButton;
    private TabPagerAdapter pagerAdapter;
    /**
     * The array order sets the page order: images at 0, videos at 1. onBackPressed's switch relies
     * on that.
     */
    private Tab[] tabs = { Tab.IMAGES, Tab.VIDEOS };
    Handler handler=new Handler();

    public enum Tab {
        /**
         * Each constant's label is its page title; getPageTitle upper-cases it, so IMAGES shows as
         * "IMAGES".
         */
        IMAGES("Images"), VIDEOS("Videos");

        private final String label;

        private Tab(final String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Set in onCreate and never cleared here, so it points to the most recently created instance.
     */
    public static MyDownloadActivity instance=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        instance=this;
        initViews();
        RateDialogConfig config=createConfig();
        // Hands the rate-dialog config to this activity through monitor.
        config.monitor(this);
        // The rate dialog check runs 1400 ms after creation and is skipped if the activity is
        // already finishing or destroyed. It builds a fresh config rather than reusing config.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing() && !isDestroyed()){
                    createConfig().showRateDialogIfNeeded(MyDownloadActivity.this);
                }
            }
        },1400);
    }

    /**
     * Builds the rate-dialog config from the primary and dark primary theme colors and the app
     * name; it is built twice, once to monitor and once to show.
     */
    private RateDialogConfig createConfig(){
        final int customPositiveCorlor=getResources().getColor(R.color.colorPrimary);
        final int customNormalCorlor=getResources().getColor(R.color.colorPrimaryDark);
        return new RateDialogConfig.Builder()
                .setNormalColor(customNormalCorlor)
                .setIndicatorNormalColor(customPositiveCorlor)
                .setIndicatorFocusColor(customNormalCorlor)
                .setTextColor(customPositiveCorlor)
                .setAppName(getResources().getString(R.string.app_name))
                .setJudgeTextColor(customNormalCorlor)
                .setFeedbackEmail("feedback@mail.example")
                .build();
    }
    void initViews(){
        viewPager =findViewById(R.id.main_vp);
        tabStrip = findViewById(R.id.tabs);
        // Loads the tab font from assets; a missing asset makes createFromAsset throw, and this
        // screen would fail to open.
        Typeface typeface=Typeface.createFromAsset(getAssets(),"font/ada.otf");
        tabStrip.setTypeface(typeface, Typeface.BOLD);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        backButton=findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The strip reads its titles from the pager's adapter, so the adapter must be set before
        // this call.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        Intent intent=null;
        // Every case goes to HomeActivity; the cases differ only in which tab's list is scrolled
        // back to the top first.
        switch (viewPager.getCurrentItem()) {
            case 0:
                intent = new Intent(this,HomeActivity.class);
                if (ImageFragment.getInstance().recyclerView != null) {
                    ImageFragment.getInstance().recyclerView.scrollToPosition(0);
                }
                break;
            case 1:
                if (VideoFragment.getInstance().recyclerView!= null) {
                    VideoFragment.getInstance().recyclerView.scrollToPosition(0);
                }
                intent = new Intent(this,HomeActivity.class);
                break;
            default:
                intent = new Intent(this,HomeActivity.class);
                break;
        }
        startActivity(intent);
        // Finishing after starting HomeActivity removes this screen from the back stack.
        finish();
    }
    @Override
    public void onClick(View view) {
        if(view==backButton){
            onBackPressed();
        }
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Resolved once per class load by the static block; it stays null if the lookup fails.
         */
        private static final Field fragmentListField;

        Fragment[] fragments;

        Tab[] tabTypes;

        public TabPagerAdapter(final FragmentManager fm, final Tab[] tabTypes) {
            super(fm);

            this.tabTypes = tabTypes;
            this.fragments = new Fragment[tabTypes.length];


            // Reuse fragments the fragment manager already holds
            try {
                // Any failure here, including a null field, lands in the empty catch, leaving
                // every slot null so getItem creates the fragments.
                final ArrayList<Fragment> fs = (ArrayList<Fragment>) fragmentListField.get(fm);
                if (fs == null) {
                    return;
                }

                // A fragment of any other type is skipped, and a second fragment of the same type
                // overwrites the first.
                for (final Fragment fragment : fs) {
                    if (fragment instanceof ImageFragment) {
                        placeFragment(Tab.IMAGES, fragment);
                    } else if (fragment instanceof VideoFragment) {
                        placeFragment(Tab.VIDEOS, fragment);
                    }
                }

            } catch (final Exception ex) {

            }
        }

        /**
         * Stores the fragment in the slot of the first tab matching the given type; if no tab
         * matches, it is dropped.
         */
        private void placeFragment(final Tab tab, final Fragment fragment) {
            for (int i = 0; i < tabTypes.length; i++) {
                if (tabTypes[i] == tab) {
                    fragments[i] = fragment;
                    break;
                }

            }
        }

        @Override
        public final int getCount() {
            return fragments.length;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return tabTypes[position].toString().toUpperCase();
        }

        @Override
        public final Fragment getItem(final int position) {
            // Slots not filled from the fragment manager are created here on first request and
            // kept for later calls.
            if (fragments[position] == null) {
                switch (tabTypes[position]) {
                    case IMAGES:
                        fragments[position] = ImageFragment.newInstance();
                        break;
                    case VIDEOS:
                        fragments[position] = VideoFragment.newInstance();
                        break;

                }
            }
            return fragments[position];
        }

        static {
            Field tempField = null;

            try {
                // The active-fragment list is a private field, so it is looked up by name and made
                // accessible; any exception leaves the field null.
                final Class<?> fragmentManagerImpl = Class.forName("android.support.v4.app.FragmentManagerImpl");

                tempField = fragmentManagerImpl.getDeclaredField("mActive");
                tempField.setAccessible(true);
            } catch (final Exception ex) {
            }

            fragmentListField = tempField;
        }
    }
}
