/*
 * Shows a receipt for one points transaction described by the launching Intent. onCreate reads the
 * place id, points, push type, price and date extras, reformats the date, looks up the business
 * name and location in the local database, and fills the views according to whether points were
 * redeemed, awarded or rewarded. more() leads back to the business page, either by finishing the
 * scanner screen or by starting the business screen with the stored place id, and then closes this
 * screen. Screen views are sent to the application's shared tracker.
 */
package com.fendabex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Business;
import com.fendabex.notification.NotificationHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Award_Redeem extends AppCompatActivity {

    /**
     * points gets a "+" or "-" prefix in onCreate before it is displayed, placeId is kept for
     * more(), and formattedDate stays null when the date cannot be parsed.
     */
    private String points, pushType, formattedDate, placeId, price;
    private LinearLayout priceLayout;
    private DatabaseHelper database;
    private Tracker tracker;

    private TextView businessNameText, dateText, infoPointsText, pointsText, spentText, locationText, amountText;

    private void bindViews() {
        priceLayout = findViewById(R.id.layoutPrice);

        spentText = findViewById(R.id.spent);
        dateText = findViewById(R.id.textViewDate);
        businessNameText = findViewById(R.id.textViewBusiness);
        locationText = findViewById(R.id.textViewLocation);
        amountText = findViewById(R.id.textViewAmount);
        infoPointsText = findViewById(R.id.textViewInfoPoints);
        pointsText = findViewById(R.id.textViewPoints);

    }

    /**
     * The input pattern uses single-letter hour, minute and second fields, so one or two digits
     * are accepted for each. The output is the full month name, a two-digit day and a four-digit
     * year. Both formats use the default locale and time zone, so the calendar day does not shift.
     * Text that does not fit the input pattern throws ParseException, which onCreate catches.
     */
    public String formatDate(String create_dated) throws ParseException {

        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        DateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy");
        Date date = originalFormat.parse(create_dated);

        return targetFormat.format(date);
    }

    // Handle single business page coming to transaction screen from Scanner
    public boolean isAppInForeground(Context context) {
        // Integer.MAX_VALUE asks for as many running tasks as the system will return.
        List<ActivityManager.RunningTaskInfo> task =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningTasks(Integer.MAX_VALUE);
        // Check the base Activity of each running task against this app's package
        for (ActivityManager.RunningTaskInfo currentTask : task) {
            // Package names are compared without regard to case, and the loop returns on the first
            // match. An empty task list gives false.
            if (context.getPackageName().equalsIgnoreCase(currentTask.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void more(View view) {
        // Handle single business page coming to transaction screen from Scanner
        if (SingleBusiness.instance != null) { // Incase Single Business was Opened from QRScan -> Transaction

            // When the business screen exists and the app's task is running, no new screen is
            // started. Only the scanner screen, if it is still open, is finished.
            if (isAppInForeground(SingleBusiness.instance)) {
                if (QRCode.current != null) {
                    QRCode.current.finish();
                }

            } else {
                // This branch and the one below build the same Intent, so the business screen
                // always receives the place id taken from this screen's extras.
                Intent intent = new Intent(view.getContext(), SingleBusiness.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("place_id", placeId);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(view.getContext(), SingleBusiness.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("place_id", placeId);
            startActivity(intent);
        }

        // Runs on every branch, so this receipt never stays on the back stack after more().
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        bindViews();

        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Award/Redeem Points Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        database = new DatabaseHelper(getApplicationContext());

        // Pending notifications are cleared each time the receipt is created.
        NotificationHelper.clearNotifications();

        Intent intent = getIntent();

        if (intent != null) {


            placeId = intent.getStringExtra("place_id");
            points = intent.getStringExtra("points");
            pushType = intent.getStringExtra("push_type");
            price = intent.getStringExtra("price");
            String create_dated = intent.getStringExtra("date");

            // If parsing fails, the stack trace is printed, formattedDate stays null and the date
            // view is left empty.
            try {
                formattedDate = formatDate(create_dated);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {

            intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }


        dateText.setText(formattedDate);

        List<Business> business_db = database.loadBusinessById(placeId);

        // Every row overwrites the same two views, so the last row wins. An empty result leaves
        // the views as the layout defines them.
        for (Business business : business_db) {
            businessNameText.setText(business.getBusinessName());
            locationText.setText(business.getLocation());
        }

        // matches() must cover the whole string, and these patterns have no special characters, so
        // it acts like equals: "redeem" matches but "redeemed" does not. Any other type leaves the
        // info text unset and the points unsigned.
        if (pushType.matches("redeem")) {
            infoPointsText.setText("You have redeemed " + points + " points at");
            priceLayout.setVisibility(View.GONE);
            spentText.setVisibility(View.GONE);


            // The sign is added after the sentence is built, so the sentence shows the bare number
            // while pointsText shows, for example, "-50" for points "50".
            points = "-" + points;

        } else if (pushType.matches("award")) {
            infoPointsText.setText("You have earned " + points + " points at ");
            // Only awards keep the price row visible; the other two types hide it along with the
            // spent label.
            amountText.setText(price);

            points = "+" + points;


        } else if (pushType.matches("reward")) {
            infoPointsText.setText("You have been rewarded " + points + " points at");
            priceLayout.setVisibility(View.GONE);
            spentText.setVisibility(View.GONE);

            points = "+" + points;
        }

        pointsText.setText(points);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up starts MainActivity in a new task through the base context. This screen is not
        // finished, and the item still goes on to super.
        if (item.getItemId() == android.R.id.home) {

            Intent tr = new Intent(Award_Redeem.this, MainActivity.class);
            tr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(tr);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display sends two screen-view
        // hits.
        tracker.setScreenName("Award/Redeem Points Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
