/*
 * Tests the referral screen opened from the menu. It shows the saved member's referrer, and a
 * scanned code or register link sets a new referrer on the server. shown joins the two TextViews
 * with "|", so "|" alone means both are empty. Under merchant HARI, referrals are also kept as
 * memblink rows.
 */
package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.memberPrefs;
import static my.com.quatato.www.tuczapp.StandIn.openFromMenu;
import static my.com.quatato.www.tuczapp.StandIn.scan;
import static my.com.quatato.www.tuczapp.StandIn.serverRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class DshpScnTest {
    @Rule
    public StandIn server = new StandIn();

    private static Dshp_scn open(String member) {
        // commit writes synchronously, so the screen reads the new member when it opens.
        memberPrefs().edit().putString("Cmember", member).commit();
        return openFromMenu(R.id.menu_scan, Dshp_scn.class);
    }

    private static String shown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.Cmember)).getText() + "|" + ((TextView) screen.findViewById(R.id.Cname)).getText();
    }

    @Test
    public void theReferrerIsShownAndAScannedReferralLinkReplacesIt() throws Exception {
        Dshp_scn screen = open("6000000000035");
        assertEquals("6000000000011|ALICE TAN", shown(screen));
        // The link's Creferal parameter is used as the code, the same as scanning the bare number.
        scan(screen, R.id.scan_button, "https://www.members.example/register.aspx?Creferal=6000000000028");
        assertEquals("6000000000028|BADRUL HISHAM", shown(screen));
        assertEquals("6000000000028", serverRow("SELECT Creferral FROM member WHERE Cmember = '6000000000035'"));
    }

    @Test
    public void ownOrUnknownCodesAreRefusedAndLeaveTheReferralUnset() throws Exception {
        Dshp_scn screen = open("6000000000028");
        // A member with no referrer shows both fields empty.
        assertEquals("|", shown(screen));
        scan(screen, R.id.scan_button, "6000000000028");
        assertEquals("|Member ID & Referral ID cant same", shown(screen));
        scan(screen, R.id.scan_button, "https://www.members.example/register.aspx?Creferal=6000000000099");
        assertEquals("|Member No found", shown(screen));
        // serverRow gives "null" for an SQL NULL, so neither refused scan wrote a referral.
        assertEquals("null", serverRow("SELECT Creferral FROM member WHERE Cmember = '6000000000028'"));
    }

    @Test
    public void theHariMerchantKeepsReferralsAsLinkRows() throws Exception {
        // getSetting reads Cmerchant from the default preferences.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("Cmerchant", "HARI").commit();
        Dshp_scn screen = open("6000000000035");
        assertEquals("6000000000028|BADRUL HISHAM", shown(screen));
        scan(screen, R.id.scan_button, "6000000000011");
        assertEquals("6000000000011|ALICE TAN", shown(screen));
        // Two memblink rows now exist, one of them for the new referrer, and member.Creferral is
        // updated as well.
        assertEquals("2|1", serverRow("SELECT COUNT(*), SUM(CASE WHEN Creferral = '6000000000011' THEN 1 ELSE 0 END)"
                + " FROM memblink WHERE Cmember = '6000000000035'"));
        assertEquals("6000000000011", serverRow("SELECT Creferral FROM member WHERE Cmember = '6000000000035'"));
        // reopened, it shows the latest link
        assertEquals("6000000000011|ALICE TAN", shown(open("6000000000035")));
    }

    @Test
    public void aReferralTheServerDidNotStoreIsNotShownAsSet() throws Exception {
        Dshp_scn screen = open("6000000000035");
        try (java.sql.Connection con = StandIn.serverConnection()) {
            // Without the column the server update fails, and the screen must report that rather
            // than show the scanned code as set.
            con.createStatement().execute("ALTER TABLE member DROP COLUMN Creferral");
        }
        scan(screen, R.id.scan_button, "6000000000028");
        assertEquals("6000000000011|Referral not saved", shown(screen));
    }
}
