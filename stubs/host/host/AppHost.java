/*
 * The start command's host: runs the app under Robolectric (a stand-in for an Android device)
 * from its launcher, SplashScreen, against the merchant stand-in, as Android would: it runs the
 * services the app starts, follows the activities it opens to MainActivity, hands it a token as
 * FCM would, and prints what each screen shows, with a PNG of it under target/screens.
 * Run it with: mvn test -Dtest=AppHost
 */
package host;

import android.app.Activity;
import android.content.Intent;

import com.fendabex.MainActivity;
import com.fendabex.SplashScreen;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    private static void show(Activity activity, String name) {
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") -> "
                + Host.screenshot(activity, name).getPath());
        System.out.println(Host.screenText(activity));
    }

    @Test
    public void start() {
        Host.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        Activity screen = Host.open(launcher);
        show(screen, "1-" + screen.getClass().getSimpleName());
        int step = 2;
        while (!(screen instanceof MainActivity)) {
            Host.settle(500);
            Activity next = Host.follow();
            if (next != null) {
                screen = next;
            } else if (screen.findViewById(com.fendabex.R.id.btn_next) != null) {
                // The intro waits for its reader: tap Next, as a person would.
                screen.findViewById(com.fendabex.R.id.btn_next).performClick();
                Host.settle(1000); // the pager slides to the next page
                if (screen.isFinishing()) {
                    continue; // the last slide's button opened the app
                }
            } else {
                break;
            }
            show(screen, step++ + "-" + screen.getClass().getSimpleName());
        }
        if (!(screen instanceof MainActivity)) {
            return;
        }
        Host.newToken("host-token-" + System.currentTimeMillis());
        Host.settle(3000);
        // Pages are changed with setCurrentItem rather than by a swipe, so no touch events reach
        // the pager as they would from a person.
        ViewPager pages = screen.findViewById(com.fendabex.R.id.viewpager);
        String[] tabs = {"offers", "businesses", "events"};
        for (int i = 0; i < tabs.length; i++) {
            pages.setCurrentItem(i);
            Host.settle(4000);
            show(screen, step++ + "-main-" + tabs[i]);
        }
    }
}
