/*
 * Robolectric tests for the member screen (user), opened from the main menu. The helpers fill the
 * form, press save and read the last URL loaded into News.wv. The tests cover several paths:
 * showing an existing member's points, barcode, states and links; saving to the server;
 * registering a new member; confirming a known email and phone with an emailed code; rejecting an
 * incomplete form or a wrong code; and filling the form from a scanned card once the IC number
 * matches. Results are checked in the server rows, the local app_vche table, the member
 * preferences, toasts and dialog titles.
 */
package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.answer;
import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.localRows;
import static my.com.quatato.www.tuczapp.StandIn.memberPrefs;
import static my.com.quatato.www.tuczapp.StandIn.openFromMenu;
import static my.com.quatato.www.tuczapp.StandIn.scan;
import static my.com.quatato.www.tuczapp.StandIn.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class UserTest {
    @Rule
    public StandIn server = new StandIn();

    /**
     * Reads the current text of a TextView on the screen, for comparing against expected strings.
     */
    private static String text(user screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills the form; state is the position in the country/state list (0 = none). */
    private static void fill(user screen, String name, String email, String tel, int state) {
        ((TextView) screen.findViewById(R.id.Cname)).setText(name);
        ((TextView) screen.findViewById(R.id.Cemail)).setText(email);
        ((TextView) screen.findViewById(R.id.Ctel)).setText(tel);
        ((TextView) screen.findViewById(R.id.Cpostcd)).setText("50450");
        ((TextView) screen.findViewById(R.id.Ddob)).setText("02/01/1990");
        ((Spinner) screen.findViewById(R.id.Cstate)).setSelection(state);
        ((RadioButton) screen.findViewById(R.id.radioFemale)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.radioSingle)).setChecked(true);
    }

    /**
     * Presses the save button as a user tap would, so the screen runs its own validation and save
     * path.
     */
    private static void save(user screen) {
        screen.findViewById(R.id.btn_save).performClick();
    }

    /**
     * Uses Robolectric's shadow to read the URL most recently loaded into the News web view, which
     * the tests use as the member portal link.
     */
    private static String portalUrl() {
        return shadowOf(News.wv).getLastLoadedUrl();
    }

    @Test
    public void aMemberSeesPointsBarcodeAndLinksAndSavesTheFormToTheServer() throws Exception {
        // Turns on the drop-ship setting in the default preferences, which the screen reads when
        // it is built. It is set before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("Ldropshp", true).commit();
        memberPrefs().edit().putString("Cmember", "6000000000011").putString("Ccountry", "MALAYSIA")
                .putString("Cstate", "SELANGOR").commit();
        user screen = openFromMenu(R.id.menu_user, user.class);
        // Points (300) shown here come from the seeded data for this member number, not from the
        // preferences.
        assertEquals("ID # 6000000000011 (Point : 300)", text(screen, R.id.Cmember));
        assertNotNull(((ImageView) screen.findViewById(R.id.Cbarcode)).getDrawable());
        Spinner states = screen.findViewById(R.id.Cstate);
        // Item 0 is the blank entry that the fill helper calls "none". Each later item is
        // "COUNTRY,STATE", except the SINGAPORE entry, which has no state.
        assertEquals("[, MALAYSIA,JOHOR, MALAYSIA,KUALA LUMPUR, MALAYSIA,PENANG, MALAYSIA,SELANGOR, SINGAPORE]",
                java.util.stream.IntStream.range(0, states.getCount()).mapToObj(states::getItemAtPosition).toList().toString());
        // The saved preferences Ccountry MALAYSIA and Cstate SELANGOR are joined into one spinner
        // item to preselect it.
        assertEquals("MALAYSIA,SELANGOR", states.getSelectedItem());
        assertEquals("https://shop.example/alice2", text(screen, R.id.Curl2));

        // Position 2 is "MALAYSIA,KUALA LUMPUR", which the server row below stores split into
        // Cstate and Ccountry.
        fill(screen, "Alice Tan Mei", "alice@example.com", "012-3456789", 2);
        ((RadioGroup) screen.findViewById(R.id.radioMarital)).clearCheck();    // none picked
        // Fill set the female and single buttons, but single was cleared above. The saved row
        // therefore expects Nsex 2 and Nmarital 0.
        save(screen);
        assertTrue(screen.isFinishing());
        // The name is stored in upper case. The date typed as 02/01/1990 (day/month/year) is
        // stored as 19900102.
        assertEquals("ALICE TAN MEI|19900102|2|0|KUALA LUMPUR|MALAYSIA", serverRow(
                "SELECT Cname, Cdob, Nsex, Nmarital, Cstate, Ccountry FROM member WHERE Cmember = '6000000000011'"));
        // A save for an existing member also leaves the vouchers V001 and V002 in the local
        // app_vche table.
        assertEquals("V001;V002;", localRows("SELECT Cimage FROM app_vche ORDER BY Cimage"));
        // The portal URL appends a server-derived key directly after the member number.
        assertEquals("https://www.members.example/main.aspx?Cmember=6000000000011478883", portalUrl());
    }

    @Test
    public void aNewMemberIsRegisteredWithItsDropShipLinksAndGetsItsPortalKey() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("Ldropshp", true).commit();
        user screen = openFromMenu(R.id.menu_user, user.class);
        // With drop-ship enabled, the scan button is visible for a new member as well.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_kadria).getVisibility());
        // Position 3 is "MALAYSIA,PENANG".
        fill(screen, "Dina", "dina@example.com", "017-1112222", 3);
        ((CheckBox) screen.findViewById(R.id.Ldropship)).setChecked(true);
        ((TextView) screen.findViewById(R.id.Curl1)).setText("https://shop.example/dina");
        save(screen);
        assertTrue(screen.isFinishing());
        // The new member number 6000000000042 is the one the server hands out. It is written back
        // to the member preferences.
        assertEquals("6000000000042", memberPrefs().getString("Cmember", ""));
        // Name and email are both stored in upper case for a new registration.
        assertEquals("DINA|DINA@EXAMPLE.COM|MALAYSIA|PENANG", serverRow(
                "SELECT Cname, Cemail, Ccountry, Cstate FROM member WHERE Cmember = '6000000000042'"));
        // The drop-ship link is saved in membrefr rather than in the member row.
        assertEquals("https://shop.example/dina", serverRow("SELECT Curl1 FROM membrefr WHERE Cmember = '6000000000042'"));
        // The expected key is read from the server's kadria_encrypt function rather than being
        // hard-coded, so the test follows whatever that function returns.
        String key = serverRow("SELECT * FROM kadria_encrypt('6000000000042')");
        assertEquals("https://www.members.example/main.aspx?Cmember=6000000000042" + key, portalUrl());
    }

    @Test
    public void aKnownEmailAndPhoneNeedTheEmailedCodeBeforeTheMemberIsUpdated() throws Exception {
        // No member number is stored here. The email and phone match the seeded member, so the
        // save is expected to stop at a verification dialog instead of finishing.
        user screen = openFromMenu(R.id.menu_user, user.class);
        fill(screen, "Alice T", "alice@example.com", "012-3456789", 1);
        save(screen);
        assertEquals("Existing Member, Check your E-mail.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Answers the dialog with the code that the server derives for this member.
        answer("478883");
        assertTrue(screen.isFinishing());
        assertEquals("6000000000011", memberPrefs().getString("Cmember", ""));
        // On this path the name is stored as typed ("Alice T"), not upper-cased. The state from
        // position 1 is JOHOR.
        assertEquals("Alice T|JOHOR", serverRow("SELECT Cname, Cstate FROM member WHERE Cmember = '6000000000011'"));
        // Once the member is known, the main menu's menu_exist item is hidden.
        assertFalse(MainActivity.sMmain.findItem(R.id.menu_exist).isVisible());
    }

    @Test
    public void incompleteFormsAndWrongCodesSaveNothing() throws Exception {
        user screen = openFromMenu(R.id.menu_user, user.class);
        // The layout10 section stays hidden when the screen opens without a member.
        assertEquals(View.GONE, screen.findViewById(R.id.layout10).getVisibility());
        // State position 0 is the blank entry, so the form counts as incomplete and only a toast
        // appears.
        fill(screen, "Dina", "dina@example.com", "017-1112222", 0);
        save(screen);
        assertEquals("Please keyin the information", ShadowToast.getTextOfLatestToast());
        fill(screen, "Alice T", "alice@example.com", "012-3456789", 1);
        save(screen);
        // A wrong code gives a toast and leaves the screen open.
        answer("000000");
        assertEquals("Incorrect Verification Code", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The server still has three members, and exactly one is still named ALICE TAN. So neither
        // the wrong code nor the incomplete form changed any row.
        assertEquals("3|1", serverRow("SELECT COUNT(*), SUM(CASE WHEN Cname = 'ALICE TAN' THEN 1 ELSE 0 END) FROM member"));
    }

    @Test
    public void aScannedCardFillsTheFormOnceTheIcMatches() {
        user screen = openFromMenu(R.id.menu_user, user.class);
        // A scanned card number asks for the member's IC number before anything is copied into the
        // form.
        scan(screen, R.id.btn_kadria, "6000000000011");
        assertEquals("Verify Member data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The IC digits without dashes are rejected, and the form stays empty.
        answer("900101145678");
        assertEquals("Incorrect IC #", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.Cname));
        scan(screen, R.id.btn_kadria, "6000000000011");
        // The dashed form of the same IC number is accepted. The member's stored name, birth date
        // and marital status are then copied into the form.
        answer("900101-14-5678");
        assertEquals("6000000000011|ALICE TAN|01/01/1990", text(screen, R.id.Cmember) + "|" + text(screen, R.id.Cname)
                + "|" + text(screen, R.id.Ddob));
        assertTrue(((RadioButton) screen.findViewById(R.id.radioMarried)).isChecked());
        assertNotNull(((ImageView) screen.findViewById(R.id.Cbarcode)).getDrawable());
    }
}
