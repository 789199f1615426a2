/*
 * Screen where the member held in MainActivity.sCmember sees who referred them and can set a
 * referrer by scanning a code. onCreate reads the stored referral id from the merchant's database.
 * It then looks up that referrer's name, in the KADRIA database when MainActivity.sCkadria is
 * KADRIA and otherwise in the merchant's. The scan button starts the barcode scanner, and a result
 * with contents goes to getBarcode. getBarcode takes a member id from the code, checks that the
 * member exists and is not the user, and saves the link. The views and the launcher sit in static
 * fields so that the static getBarcode can write to the screen.
 */
package my.com.quatato.www.tuczapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Dshp_scn extends FragmentActivity {
    /**
     * Static and reassigned on each onCreate, so it holds the launcher and views of the latest
     * instance.
     */
    private static ActivityResultLauncher<ScanOptions> BcodLauncher;
    private static TextView tvMember;
    private static TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dshp_scn);

        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Drawing system bar backgrounds and dropping the translucent flag are both needed for
        // setStatusBarColor below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));

        // The home arrow shown here is handled in onOptionsItemSelected, which closes the screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        tvMember = findViewById(R.id.Cmember);
        tvName = findViewById(R.id.Cname);

        // registerForActivityResult must be called before the activity is started, which is why it
        // runs in onCreate.
        BcodLauncher = registerForActivityResult(new ScanContract(),
                result -> {
                    // Contents are null when the scan ends without a code, for example when it is
                    // cancelled, and then nothing happens.
                    if (result.getContents() != null) {
                        try {
                            getBarcode(result.getContents());
                        } catch (Exception e) {
                            android.util.Log.d("Error",e.toString());
                        }
                    }
                });

        // Built from the merchant settings stored in MainActivity's static fields.
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        String mCreferral = "";
        try (Connection con = quatatoConnection.CONN())
        {
            if (con == null){
                tvName.setText("Referral not loaded");
            } else {
                String query;

                // The HARI merchant keeps referral links in memblink, the latest first. Others keep
                // Creferral on member. ISNULL turns a missing referral into "" for the check below.
                if (MainActivity.sCmerchant.matches("HARI")) {
                    query = "SELECT ISNULL(Creferral,'') AS Creferral FROM hari_topup.dbo.memblink WHERE Cmember =? ORDER BY Ddate DESC";
                } else {
                    query = "SELECT ISNULL(Creferral,'') AS Creferral FROM member WHERE Cmember =?";
                }

                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, MainActivity.sCmember);
                ResultSet rs = stmt.executeQuery();

                // With no member row the referral is "", which is handled the same as having no
                // referral.
                if (rs.next()) {
                    mCreferral = rs.getString("Creferral");
                } else {
                    mCreferral = "";
                }

                rs.close();
                stmt.close();
                con.close();
            }
        }
        catch (Exception ex)
        {
            android.util.Log.d("Error",ex.toString());
            tvName.setText("Referral not loaded");
        }

        // matches is a full regex match, so only an empty string skips the name lookup. A failed
        // or null connection above also leaves it empty.
        if (!mCreferral.matches(""))
        {
            tvMember.setText(mCreferral);

            //assign the member high level
            QuatatoConnection quatatoConnection2;

            // Full match, so only the exact text KADRIA selects that connection.
            if (MainActivity.sCkadria.matches("KADRIA"))
            {
                quatatoConnection2 = new QuatatoConnection("KADRIA", "","","","");
            } else {
                quatatoConnection2 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            }

            try (Connection conn = quatatoConnection2.CONN())
            {
                // With no connection the name view keeps whatever text it already has.
                if (conn == null){
                } else {
                    String query = "SELECT Cname FROM member WHERE Cmember =?";
                    PreparedStatement stmt = conn.prepareStatement(query);
                    stmt.setString(1, mCreferral);
                    ResultSet rs = stmt.executeQuery();

                    if (rs.next())
                    {
                        tvName.setText(rs.getString("Cname"));
                    }

                    rs.close();
                    stmt.close();
                    conn.close();
                }
            }
            catch (Exception ex)
            {
                android.util.Log.d("Error",ex.toString());
            }
        }

        Button button = findViewById(R.id.scan_button);
        button.setOnClickListener(view -> {
            ScanOptions options = new ScanOptions();
            // Text shown on the scanner screen.
            options.setPrompt("QRCode");
            BcodLauncher.launch(options);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow closes this screen rather than navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the scan result. The lookup and the write each open their own connection, in that
     * order.
     */
    public static void getBarcode(String barcode)
    {
        String mCmember = "";
        String mCname = "";
        int mnCount = 0;

        // the scanned code is either a referral link or the member id itself
        if (barcode.indexOf("?Creferal=") > 0)
        {
            // 10 is the length of "?Creferal=", so everything after it is kept. Example:
            // "abc?Creferal=M123" gives "M123".
            mCmember = barcode.substring(barcode.indexOf("?Creferal=")+10);
        } else
        {
            mCmember = barcode;
        }

        QuatatoConnection quatatoConnection;

        if (MainActivity.sCkadria.matches("KADRIA"))
        {
            quatatoConnection = new QuatatoConnection("KADRIA", "","","","");
        } else {
            quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        }

        try (Connection con = quatatoConnection.CONN())
        {
            if (con == null){
            } else {
                String query = "SELECT Cname FROM member WHERE Cmember =?";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, mCmember);
                ResultSet rs = stmt.executeQuery();

                // mnCount is set only when a member row is found, so a failed connection also ends
                // in "Member No found".
                if (rs.next())
                {
                    mnCount = 1;
                    mCname = rs.getString("Cname");
                }

                rs.close();
                stmt.close();
                con.close();
            }
        }
        catch (Exception ex)
        {
            android.util.Log.d("Error",ex.toString());
        }

        if (mnCount != 0)
        {
            // Compares the extracted id with the user's own id, so a self-referral is never
            // written.
            if (MainActivity.sCmember.equals(mCmember))
            {
                tvName.setText("Member ID & Referral ID cant same");
            } else {
                // The link is always written to the merchant's database, even when the name lookup
                // used KADRIA. The screen shows the new referrer once it is stored.
                QuatatoConnection quatatoConnection2 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                try (Connection con = quatatoConnection2.CONN()) {
                    if (con == null) {
                        tvName.setText("Referral not saved");
                    } else {

                        PreparedStatement stmt;
                        // HARI adds a new memblink row each time, and onCreate reads the newest by
                        // Ddate, so the latest scan wins. VALUES has no column list, so the three
                        // values follow the table's column order.
                        if(MainActivity.sCmerchant.matches("HARI"))
                        {
                            stmt = con.prepareStatement("INSERT INTO hari_topup.dbo.memblink VALUES (?,?, GETDATE())");
                            stmt.setString(1, MainActivity.sCmember);
                            stmt.setString(2, mCmember);
                        } else {
                            // Other merchants overwrite the single Creferral on the user's member
                            // row.
                            stmt = con.prepareStatement("UPDATE member SET Creferral =? WHERE Cmember =?");
                            stmt.setString(1, mCmember);
                            stmt.setString(2, MainActivity.sCmember);
                        }
                        stmt.execute();
                        // The views change only after execute returns, since an exception jumps
                        // straight to the catch.
                        tvMember.setText(mCmember);
                        tvName.setText(mCname);
                        stmt.close();
                        con.close();
                    }
                } catch (Exception ex) {
                    android.util.Log.d("Error", ex.toString());
                    tvName.setText("Referral not saved");
                }
            }
        } else {
            tvName.setText("Member No found");
        }
    }
}
