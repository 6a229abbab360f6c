/*
 * Decides at start-up between the intro and MainActivity using the first-launch flag in
 * PreferenceStore. On a first launch it shows one page per string in the intro_slides array. Next
 * moves forward, and on the last page, or on Skip, the flag is cleared and MainActivity starts.
 * Once the flag is cleared, every later launch forwards before any layout is set.
 */
package com.fendabex.slides;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.MainActivity;
import com.fendabex.R;
import com.fendabex.prefs.PreferenceStore;

/**
 * The intro slides, shown on the first launch only; every later launch goes straight on to
 * MainActivity.
 */
public class ActivitySlider extends AppCompatActivity {

    /**
     * These fields are set in onCreate and read by the adapter and click listeners.
     */
    private PreferenceStore preferences;
    private ViewPager viewPager;
    private String[] slides;

    /**
     * The flag is cleared before leaving, so even a Skip counts as having seen the intro. finish
     * removes this screen, so Back from MainActivity does not return to it.
     */
    private void launchHome() {
        preferences.setFirstTimeLaunch(false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
        // This check comes before setContentView, so returning users never inflate the slider
        // layout.
        if (!preferences.isFirstTimeLaunch()) {
            launchHome();
            return;
        }
        setContentView(R.layout.activity_slider);

        slides = getResources().getStringArray(R.array.intro_slides);
        viewPager = findViewById(R.id.view_pager);
        final Button nextButton = findViewById(R.id.btn_next);
        // Pages are inflated on demand and removed in destroyItem. instantiateItem returns the
        // view itself, which is why isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View slide = LayoutInflater.from(container.getContext()).inflate(R.layout.slide, container, false);
                ((TextView) slide.findViewById(R.id.textViewSlide)).setText(slides[position]);
                container.addView(slide);
                return slide;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three slides, selecting index 2 shows the got_it label, and moving back to
                // index 1 restores next.
                nextButton.setText(position == slides.length - 1 ? R.string.got_it : R.string.next);
            }
        });

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHome();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three slides, on index 2 the next index is 3. That is not less than 3, so
                // the intro ends instead of paging.
                int next = viewPager.getCurrentItem() + 1;
                if (next < slides.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    launchHome();
                }
            }
        });
    }
}
