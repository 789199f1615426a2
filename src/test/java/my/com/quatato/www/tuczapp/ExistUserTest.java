/*
 * Tests the existing-member login. fill types the IC, email and phone, then presses save. Details
 * that match log in directly; a partial match opens a dialog for an emailed code, which answer
 * fills in. A login must finish the screen, set MainActivity.sCmember, hide the menu item and
 * fetch the member's vouchers into app_vche. It must also survive a restart, which shows the
 * member was saved to the preferences.
 */
package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.answer;
import static my.com.quatato.www.tuczapp.StandIn.localRows;
import static my.com.quatato.www.tuczapp.StandIn.memberPrefs;
import static my.com.quatato.www.tuczapp.StandIn.openFromMenu;
import static my.com.quatato.www.tuczapp.StandIn.scan;
import static my.com.quatato.www.tuczapp.StandIn.serverRow;
import static my.com.quatato.www.tuczapp.StandIn.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExistUserTest {
    @Rule
    public StandIn server = new StandIn();

    /**
     * Returns the screen so a test can open and fill it in one call.
     */
    private static existuser fill(existuser screen, String ic, String email, String tel) {
        ((TextView) screen.findViewById(R.id.Cic)).setText(ic);
        ((TextView) screen.findViewById(R.id.Cemail)).setText(email);
        ((TextView) screen.findViewById(R.id.Ctel)).setText(tel);
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    private static existuser open() {
        return openFromMenu(R.id.menu_exist, existuser.class);
    }

    private static void assertLoggedInAsAlice(existuser screen) {
        assertTrue(screen.isFinishing());
        assertEquals("6000000000011", MainActivity.sCmember);
        assertFalse(MainActivity.sMmain.findItem(R.id.menu_exist).isVisible());
        // The member's vouchers, ordered by Cimage and joined with ";".
        assertEquals("V001;V002;", localRows("SELECT Cimage FROM app_vche ORDER BY Cimage"));
        // startApp reruns getSetting, so sCmember still being set shows the member was stored in
        // the preferences, not only in the static.
        startApp();
        assertEquals("6000000000011", MainActivity.sCmember);
    }

    @Test
    public void aMemberMatchingTheDetailsLogsInAndGetsTheVouchers() {
        existuser screen = fill(open(), "900101-14-5678", "", "");
        assertLoggedInAsAlice(screen);
        // The server's profile values are copied into the member preferences.
        assertEquals("ALICE TAN|300|19900101", memberPrefs().getString("Cname", "") + "|"
                + memberPrefs().getString("Cpoint", "") + "|" + memberPrefs().getString("Cdob", ""));
    }

    @Test
    public void aMismatchedIcNeedsTheEmailedCodeThenTheSavedProfileGoesToTheServer() throws Exception {
        // The locally saved profile set here must reach the server row after login, together with
        // the newly typed IC.
        memberPrefs().edit().putString("Cname", "ALICE TAN").putString("Cdob", "19900102").putString("Csex", "2")
                .putString("Cmarital", "1").putString("Cadr", "1 JALAN BARU").commit();
        existuser screen = fill(open(), "A1234567", "alice@example.com", "012-3456789");
        assertEquals("Existing Member, Check your E-mail.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer("478883");
        assertLoggedInAsAlice(screen);
        assertEquals("A1234567|19900102|2|1|1 JALAN BARU",
                serverRow("SELECT Cic, Cdob, Nsex, Nmarital, Cadr FROM member WHERE Cmember = '6000000000011'"));
    }

    @Test
    public void emptyUnknownOrUnverifiedDetailsLogNoOneIn() {
        // All fields empty, an unknown email and a wrong code each end in a toast; none finishes
        // the screen or saves a member.
        existuser screen = fill(open(), "", "", "");
        assertEquals("Please keyin the information", ShadowToast.getTextOfLatestToast());
        fill(screen, "", "nobody@example.com", "");
        assertEquals("Member does not exist", ShadowToast.getTextOfLatestToast());
        fill(screen, "A1234567", "alice@example.com", "");
        answer("000000");
        assertEquals("Incorrect Verification Code", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", memberPrefs().getString("Cmember", ""));
    }

    @Test
    public void aScannedCardLogsInOnceTheIcMatches() {
        existuser screen = open();
        scan(screen, R.id.btn_Card, "6000000000011");
        assertEquals("Verify Member data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // An IC one digit short is refused; the later answer without dashes is accepted, so the
        // comparison ignores the recorded IC's dashes.
        answer("900101-14-567");
        assertEquals("Incorrect IC #", ShadowToast.getTextOfLatestToast());
        scan(screen, R.id.btn_Card, "6000000000011");
        answer("900101145678");
        assertLoggedInAsAlice(screen);
    }
}
