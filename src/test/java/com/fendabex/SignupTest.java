/*
 * Robolectric tests that drive the sign-up screen from a launched app. home reaches MainActivity
 * with a given token, a menu item opens Signup, and fill submits the form. The tests then assert
 * on views, toasts, the stored preferences and the requests caught by posts. The code check runs
 * against the Firebase phone-auth stubs of this build, so tests read PhoneAuthProvider.lastSms for
 * the code and turn autoRetrieval off to make the member type it. posts must be hooked after home
 * and before the form is sent, because its listener only records requests that finish after it is
 * added. Toasts and the stubs' static fields are shared by all tests, hence the ShadowToast.reset
 * calls and the finally that restores autoRetrieval.
 */
package com.fendabex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fendabex.app.MyApplication;
import com.fendabex.prefs.PreferenceStore;
import com.fendabex.service.HttpService;
import com.fendabex.slides.ActivitySlider;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private static PreferenceStore prefs() {
        return Fixtures.preferences();
    }

    /** The app launched, its intro skipped, MainActivity open and FCM's token handed to it. */
    static MainActivity home(String token) {
        Fixtures.launch();
        ActivitySlider intro = Host.follow();
        // The next Host.follow is taken as MainActivity, so the intro is skipped first.
        intro.findViewById(R.id.btn_skip).performClick();
        MainActivity main = Host.follow();
        // The token goes in only once MainActivity is open; it is the value the sign-up post must
        // carry as firebase_id, and each test passes a different one.
        Host.newToken(token);
        return main;
    }

    /** Every form the app posts, as "url?body", recorded when its request finishes. */
    static List<String> posts() {
        // Iterating a copy-on-write list never throws ConcurrentModificationException, even when a
        // request finishes while a test loops over the list.
        final List<String> sent = new CopyOnWriteArrayList<>();
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) r -> {
                    try {
                        // Bodies are form-encoded, so after the ? an entry holds pieces like
                        // name=Dan+Kamau and email=dan%40example.com; getBody declares
                        // AuthFailureError, and a request with no params gives a null body that
                        // makes new String throw, and either case records the URL alone.
                        sent.add(r.getUrl() + "?" + new String(r.getBody(), "UTF-8"));
                    } catch (Exception e) {
                        sent.add(r.getUrl());
                    }
                });
        return sent;
    }

    /**
     * A plain substring test over URL and body together; an empty list gives false.
     */
    private static boolean posted(List<String> sent, String part) {
        for (String s : sent) {
            if (s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three fields are overwritten on every call, so a test can submit the same Signup again
     * and again with new values.
     */
    private static void fill(Signup s, String name, String email, String mobile) {
        ((EditText) s.findViewById(R.id.username)).setText(name);
        ((EditText) s.findViewById(R.id.email)).setText(email);
        ((EditText) s.findViewById(R.id.mobile)).setText(mobile);
        s.findViewById(R.id.btn_request_sms).performClick();
    }

    /**
     * EditText is a TextView, so this also reads typed fields such as inputOtp; a view of another
     * kind would throw ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpVerifiesTheAutoFilledCodeSavesTheMemberAndOpensHome() {
        MainActivity main = home("token-signup-1");
        List<String> sent = posts();
        // While signed out, the profile item leads to Signup; the end of this test shows the same
        // item opening Profile once signed in.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Signup signup = Host.follow();

        fill(signup, "Dan Kamau", "dan@example.com", "0744000001");
        // No code is typed: auto-retrieval is on, so the stub's onVerificationCompleted hands the
        // code back and sign-in completes without input.
        assertTrue("verified and signed in", Host.waitFor(() -> prefs().isLoggedIn(), 20000));

        assertEquals(View.VISIBLE, signup.findViewById(R.id.layout_otp).getVisibility());
        assertEquals(View.GONE, signup.findViewById(R.id.layout_sms).getVisibility());
        assertEquals("0744000001", text(signup, R.id.txt_edit_mobile));
        // The stub formats the code with %06d, so a draw of 4217 shows as 004217 and still matches
        // six digits.
        String code = text(signup, R.id.inputOtp);
        assertTrue(code, code.matches("\\d{6}"));
        // Keeps the last request_sms.php entry; if none was posted, sms stays empty and the field
        // checks fail with the whole list as their message.
        String sms = "";
        for (String s : sent) {
            sms = s.contains("request_sms.php?") ? s : sms;
        }
        // The space in the name arrives as + and the @ as %40, and the auto-filled code is posted
        // along with the details.
        for (String field : new String[]{"name=Dan+Kamau", "email=dan%40example.com", "mobile=0744000001", "otp=" + code, "firebase_id=token-signup-1"}) {
            assertTrue(sent.toString(), sms.contains(field));
        }

        assertEquals("Dan Kamau", prefs().getUser().getName());
        assertEquals("dan@example.com", prefs().getUser().getEmail());
        assertEquals("0744000001", prefs().getUser().getPhone());
        assertFalse(prefs().isWaitingForSms());
        Intent next = Host.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Opening the started MainActivity shows that the member is now treated as signed in.
        MainActivity home = Host.open(next);
        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(Profile.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteDetailsOrBadNumberSendNothing_wrongCodeLeavesMemberSignedOut() throws Exception {
        MainActivity main = home("token-signup-2");
        List<String> sent = posts();
        shadowOf(main).clickMenuItem(R.id.action_history);
        Signup signup = Host.follow();

        // A name made only of spaces is refused like an empty one.
        fill(signup, "  ", "eve@example.com", "0744000002");
        assertEquals("Please enter your details", ShadowToast.getTextOfLatestToast());
        // Cleared before each refused submission, so an assertion cannot pass on the previous
        // toast.
        ShadowToast.reset();
        fill(signup, "Eve Njeri", "", "0744000002");
        assertEquals("Please enter your details", ShadowToast.getTextOfLatestToast());
        // A nine-digit number and the +254 form are both refused; only the start of the toast text
        // is pinned.
        for (String bad : new String[]{"074400002", "+254744000002"}) {
            ShadowToast.reset();
            fill(signup, "Eve Njeri", "eve@example.com", bad);
            assertTrue(bad, ShadowToast.getTextOfLatestToast().startsWith("Please enter valid"));
        }
        // Gives any request that the refused submissions might have queued time to finish, before
        // checking that none was posted.
        Host.settle(1000);
        assertFalse(sent.toString(), posted(sent, "request_sms.php"));
        assertNull(prefs().getMobileNumber());
        assertEquals(View.GONE, signup.findViewById(R.id.layout_otp).getVisibility());

        // A code is requested; Android ends the app before its verification service runs.
        fill(signup, "Eve Njeri", "eve@example.com", "0744000002");
        // Idles the main looper, where the stub posts its callbacks, then sleeps 50 ms, up to 400
        // times or about 20 seconds, until the code field fills.
        for (int i = 0; i < 400 && text(signup, R.id.inputOtp).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String code = text(signup, R.id.inputOtp);
        // Robolectric records a started service without running it, so the code is never checked
        // here; the intent shows it was handed over in the otp extra.
        Intent verify = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HttpService.class.getName(), verify.getComponent().getClassName());
        assertEquals(code, verify.getStringExtra("otp"));

        // Reopened, Signup shows the code view again; the member types a wrong code.
        Signup again = Host.open(new Intent(main, Signup.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_otp).getVisibility());
        assertEquals("0744000002", text(again, R.id.txt_edit_mobile));
        // Only the first digit changes, to 9, or to 0 if it already is 9: 482913 becomes 982913
        // and 912345 becomes 012345, so the code always differs.
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        ((EditText) again.findViewById(R.id.inputOtp)).setText(wrong);
        again.findViewById(R.id.btn_verify_otp).performClick();
        assertTrue(Host.waitFor(() -> "Wrong verification code, please try again".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(prefs().isLoggedIn());
        // The wrong code starts no activity.
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void aCodeNotRetrievedIsTypedIn_aNumberThatFailsVerificationIsReported() {
        MainActivity main = home("token-signup-3");
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Signup signup = Host.follow();

        // Without the leading 0, the number is sent as it is, and verification refuses it.
        fill(signup, "Faith Wanjiru", "faith@example.com", "7440000030");
        // The stub reports the failure through a post to the main looper, so settle is needed
        // before the toast exists.
        Host.settle(200);
        // The stub needs a + and 10 to 15 digits, so 7440000030, sent without a +, fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // After the failure the spinner is gone and the number form is back for another try.
        assertEquals(View.GONE, signup.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, signup.findViewById(R.id.layout_sms).getVisibility());

        // The SMS comes, but the phone does not hand the code back: the member types it in.
        PhoneAuthProvider.autoRetrieval = false;
        try {
            fill(signup, "Faith Wanjiru", "faith@example.com", "0744000003");
            Host.settle(200);
            // With no code handed back, the code view still opens and the spinner hides while the
            // app waits for input.
            assertEquals(View.VISIBLE, signup.findViewById(R.id.layout_otp).getVisibility());
            assertEquals(View.GONE, signup.findViewById(R.id.layout_sms).getVisibility());
            assertEquals(View.GONE, signup.findViewById(R.id.progressBar).getVisibility());
            // The code as the SMS would show it to the member.
            String code = PhoneAuthProvider.lastSms;
            String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
            ((EditText) signup.findViewById(R.id.inputOtp)).setText(wrong);
            signup.findViewById(R.id.btn_verify_otp).performClick();
            Host.settle(200);
            // A wrong code typed in while the app runs gets this toast, not the one test 2 gets
            // after reopening Signup.
            assertEquals("Invalid code entered...", ShadowToast.getTextOfLatestToast());
            ((EditText) signup.findViewById(R.id.inputOtp)).setText(code);
            // The right code matches the one issued for this verification id, so sign-in succeeds.
            signup.findViewById(R.id.btn_verify_otp).performClick();
            assertTrue("verified and signed in", Host.waitFor(() -> prefs().isLoggedIn(), 20000));
        } finally {
            PhoneAuthProvider.autoRetrieval = true;
        }
        assertEquals("Faith Wanjiru", prefs().getUser().getName());
        // The phone is stored as typed, with its leading 0.
        assertEquals("0744000003", prefs().getUser().getPhone());
    }

    @Test
    public void signupOpenedWhenSignedInGoesStraightHome() {
        Fixtures.signIn(Fixtures.MEMBER);
        Signup signup = Host.open(Signup.class);
        // Already signed in, Signup finishes itself and starts MainActivity instead of showing the
        // form.
        assertTrue(signup.isFinishing());
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }
}
