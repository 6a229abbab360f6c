/*
 * Starts five loading services without waiting for them, then hands over to ActivitySlider and
 * closes itself.
 */
package com.fendabex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.fendabex.notification.ConfigLoader;
import com.fendabex.notification.Logger;
import com.fendabex.service.LoadBranch;
import com.fendabex.service.LoadBusiness;
import com.fendabex.service.LoadEvents;
import com.fendabex.service.LoadOffers;
import com.fendabex.service.LoadRewards;
import com.fendabex.slides.ActivitySlider;

public class SplashScreen extends AppCompatActivity {
    private String tag  = SplashScreen.class.getSimpleName();

    // onCreate activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Start the data loading services
        this.startService(new Intent(this, LoadRewards.class));
        this.startService(new Intent(this, LoadOffers.class));
        this.startService(new Intent(this, LoadBusiness.class));
        this.startService(new Intent(this, LoadBranch.class));
        this.startService(new Intent(this, LoadEvents.class));
        /*
        * Move on from the splash screen after a (zero) delay.
        */

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start the slider activity
                Intent i = new Intent(SplashScreen.this, ActivitySlider.class);
                // finish removes the splash from the back stack, so Back from the slider doesn't
                // return here.
                startActivity(i);
                // close this activity
                finish();
            }
        }, 0);
        // This runs before the posted Runnable: even a zero delay waits on the main looper until
        // onCreate returns, so the config is loaded and logged first.
        Logger.debug(tag,""+new ConfigLoader(this).load());

    }
}
