/*
 * Shows the signed-in user's name, email and phone, plus a switch that turns notifications on or
 * off and keeps the choice in the preference store. onCreate restores the switch and its On/Off
 * label from the stored value, and onCheckedChanged writes each later change back. The back arrow
 * opens the main screen. Each creation and each resume sends a screen view to analytics.
 */
package com.fendabex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.app.MyApplication;
import com.fendabex.prefs.PreferenceStore;

public class Profile extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView nameView, emailView, phoneView, notificationView;
    private PreferenceStore sessionManager;
    private Tracker tracker;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the notification switch is handled, since this activity registers itself as the
        // listener of that one switch alone.
        switch (compoundButton.getId()) {
            case R.id.switchNotification:

                // Both branches save the new state and update the label. Only switching off also
                // shows a toast.
                if (isChecked) {
                    Log.i("switch_compat", isChecked + " pref set true");
                    notificationView.setText("On");
                    sessionManager.setNotificationStatus(true);
                } else {
                    Log.i("switch_compat", isChecked + " pref set false");
                    Toast.makeText(this, "Notification are turned Off", Toast.LENGTH_LONG).show();
                    notificationView.setText("Off");
                    sessionManager.setNotificationStatus(false);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        tracker = ((MyApplication) getApplication()).getTracker();
        tracker.setScreenName("Profile");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        SwitchCompat switchCompat = findViewById(R.id.switchNotification);
        // The listener is attached before setChecked below. Restoring the stored value therefore
        // fires onCheckedChanged whenever it differs from the switch's layout state, and that call
        // writes the same value back and sets the label.
        switchCompat.setOnCheckedChangeListener(this);

        // The store and the label view must exist before setChecked runs, because the listener
        // that call may fire uses both.
        sessionManager = new PreferenceStore(this);

        notificationView = findViewById(R.id.textViewNotification);
        switchCompat.setChecked(sessionManager.isNotificationEnabled());
        // The label is also set directly, because setChecked fires no callback when the state does
        // not change.
        notificationView.setText(sessionManager.isNotificationEnabled() ? "On" : "Off");

        // Add toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameView = findViewById(R.id.textViewName);
        // Each of the three fields reads the user object afresh from the application's preferences
        // in a separate call.
        nameView.setText(MyApplication.getInstance().getPreferences().getUser().getName());
        emailView = findViewById(R.id.textViewEmail);
        emailView.setText(MyApplication.getInstance().getPreferences().getUser().getEmail());
        phoneView = findViewById(R.id.textViewPhone);
        phoneView.setText(MyApplication.getInstance().getPreferences().getUser().getPhone());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // back arrow
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK is needed because the start goes through the base context rather than
                // this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reporting screen views
        tracker.setScreenName("Profile");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
