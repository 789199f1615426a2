/*
 * Screen for viewing, creating and updating a loyalty member profile that is kept in shared
 * preferences and on a remote SQL database. onCreate reads the stored profile into the m-prefixed
 * string fields and refreshes the point balance. It fills the form views, loads the country/state
 * list and wires the scan, skip and save buttons. Save writes the form back to preferences and
 * then takes one of three paths: update a known member through memb_kadria3; for an unknown one,
 * look the member up by email and phone and ask for a verification code (via sendMail, or SMS for
 * the HARI merchant) before uptMember; or create a new member. CaptureKadria fills the form from a
 * scanned or typed member ID once the IC number is confirmed. getVoucher runs after a successful
 * save to refresh local vouchers, the shared sCmembpass value, the main menu and the news page, so
 * it writes state owned by other screens.
 */
package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.MainActivity.sCapp;
import static my.com.quatato.www.tuczapp.MainActivity.sCbutton;
import static my.com.quatato.www.tuczapp.MainActivity.sCcheckbox;
import static my.com.quatato.www.tuczapp.MainActivity.sCdatabase;
import static my.com.quatato.www.tuczapp.MainActivity.sCedittext;
import static my.com.quatato.www.tuczapp.MainActivity.sCip;
import static my.com.quatato.www.tuczapp.MainActivity.sCkadria;
import static my.com.quatato.www.tuczapp.MainActivity.sCmember;
import static my.com.quatato.www.tuczapp.MainActivity.sCmembpass;
import static my.com.quatato.www.tuczapp.MainActivity.sCmerchant;
import static my.com.quatato.www.tuczapp.MainActivity.sCpass;
import static my.com.quatato.www.tuczapp.MainActivity.sCprefer;
import static my.com.quatato.www.tuczapp.MainActivity.sCradiobutton;
import static my.com.quatato.www.tuczapp.MainActivity.sCtextview;
import static my.com.quatato.www.tuczapp.MainActivity.sCtitle;
import static my.com.quatato.www.tuczapp.MainActivity.sCuser;
import static my.com.quatato.www.tuczapp.MainActivity.sCwebsite;
import static my.com.quatato.www.tuczapp.MainActivity.sLdropshp;
import static my.com.quatato.www.tuczapp.MainActivity.sLdshp;
import static my.com.quatato.www.tuczapp.MainActivity.sMmain;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the profile twice: as m-prefixed strings, which are the values written to preferences and
 * sent to the database, and as p-prefixed views, which hold what the user edits. Save copies views
 * into strings, and CaptureKadria copies strings into views.
 */
public class user extends FragmentActivity {
    Context				mContext;
    SharedPreferences	appPrefs;
    /**
     * Set to true once an SMS code request completes without an exception. Later Save taps on the
     * same screen then skip sending a new code, and mCverify keeps the code that was already sent.
     */
    boolean             Lacc_dt;
    String	            mCmember;
    String	            mCname;
    String	            mCic;
    String	            mCemail;
    /**
     * Kept as yyyyMMdd, the pattern parsed in onCreate and CaptureKadria and rebuilt by Save from
     * the dd/MM/yyyy field.
     */
    String	            mCdob;
    String	            mCtel1;
    /**
     * "1" and "2" map to the first and second radio button of each group, and "0" means none was
     * chosen; the same codes are used for mCmarital.
     */
    String	            mCsex;
    String	            mCmarital;
    /**
     * Point balance kept as text; it is shown next to the member ID and saved back to preferences.
     */
    String	            mCpoint;
    /**
     * Code the user must type into a verification dialog. It stays empty until the encrypt lookup
     * or the SMS step fills it, and sendMail does nothing while it is empty.
     */
    String              mCverify;
    String              mCadr;
    String              mCpostcd;
    String              mCstate;
    String              mCcountry;
    String              mCadr2;
    String              mCpostcd2;
    String              mCstate2;
    String              mCcountry2;
    private EditText             pCmember;
    private EditText             pCname;
    private EditText             pCic;
    private EditText             pCemail;
    private EditText             pDdob;
    private EditText             pCtel1;
    private RadioGroup           pNradioGender;
    private RadioButton          pNradioMale, pNradioFemale;
    private RadioGroup           pNradioMarital;
    private RadioButton          pNradioSingle, pNradioMarried;
    private EditText             pCadr;
    private EditText             pCpostcd;
    private Spinner              pCstate;
    /**
     * Parallel to mAstate: entry i of both lists describes spinner entry i+1 of mAdesc, because
     * mAdesc starts with a blank entry.
     */
    private static  ArrayList<String>	mAcountry;
    private static  ArrayList<String>	mAstate;
    private static  ArrayList<String>	mAdesc;
    /**
     * Colours are full ARGB values because the bitmap built from them uses ARGB_8888.
     */
    private static final int WHITE = 0xFFFFFFFF; // barcode background colour
    private static final int BLACK = 0xFF000000; // barcode bar colour
    /**
     * Registered in onCreate because an activity result launcher has to be registered before the
     * activity is started.
     */
    private ActivityResultLauncher<ScanOptions> BcodLauncher;

    /**
     * Steps run in order: window styling, reading preferences, refreshing points, then building
     * views that depend on those fields. The save handler reads the lists and views set up here,
     * so it has to be wired last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);

        // Setting Context
        mContext = this;
        // Setting systemBar color
        Window wd = getWindow();
        // Lets the window paint the status bar itself, which setStatusBarColor needs in order to
        // take effect.
        wd.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        wd.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        wd.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        //Setting Font
        if (!sCtitle.matches("")) {
            ViewGroup vg = (ViewGroup) getWindow().getDecorView();
            ChgFont(vg);
            // The action bar title view is looked up by the platform's resource name, because its
            // id is not exposed in the public resource class.
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView title = findViewById(titleId);
            title.setTypeface(Typeface.createFromAsset(getAssets(), sCtitle), Typeface.BOLD);
        }
        //Setting Actionbar
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        //Read Prefereence
        appPrefs = getApplicationContext().getSharedPreferences(sCprefer, Context.MODE_PRIVATE);
        mCmember=appPrefs.getString("Cmember","");
        mCname=appPrefs.getString("Cname","");
        mCic=appPrefs.getString("Cic","");
        mCemail=appPrefs.getString("Cemail","");
        mCtel1=appPrefs.getString("Ctel1","");
        mCdob=appPrefs.getString("Cdob","");
        mCsex=appPrefs.getString("Csex","");
        mCmarital=appPrefs.getString("Cmarital","");
        // Defaults to "0" so the label shows a number even before the server balance is read.
        mCpoint=appPrefs.getString("Cpoint","0");
        mCadr=appPrefs.getString("Cadr","");
        mCpostcd=appPrefs.getString("Cpostcd","");
        mCstate=appPrefs.getString("Cstate","");
        mCcountry=appPrefs.getString("Ccountry","");
        mCadr2=appPrefs.getString("Cadr2","");
        mCpostcd2=appPrefs.getString("Cpostcd2","");
        mCstate2=appPrefs.getString("Cstate2","");
        mCcountry2=appPrefs.getString("Ccountry2","");
        // A new screen starts with no pending verification code and no SMS sent.
        mCverify="";
        Lacc_dt=false;

        // ActivityResultLauncher 초기화
        BcodLauncher = registerForActivityResult(new ScanContract(), result -> {
            if (result.getContents() != null) {
                try {
                    CaptureKadria(result.getContents());
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                }
            }
        });
        // Trying to get Point
        QuatatoConnection vConn;
        // The "KADRIA" mode opens a connection described only by that name; otherwise the
        // merchant's own database credentials are used. The same choice is repeated before every
        // member query in this class.
        if (sCkadria.matches("KADRIA"))
            vConn = new QuatatoConnection("KADRIA","","","","");
        else
            vConn = new QuatatoConnection(sCmerchant, sCdatabase , sCuser, sCpass, sCip);
        try {
            Connection conn = vConn.CONN();
            if (conn != null) {
                // Balance = opening points + earned points − redeemed points, with a null redeemed
                // value counted as 0. For example, 100 + 50 − NULL gives 150. When no row comes
                // back, mCpoint keeps the value read from preferences.
                String SQL = "SELECT Nopenpoint +Npoint -ISNULL(Nredeempt,0) AS Npoint FROM member WHERE Cmember ='" + mCmember +"'";
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(SQL);
                if (rs.next()) {
                    mCpoint = rs.getString("Npoint") ;
                }
                stmt.close();
                rs.close();
                conn.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        // Hide the drop shipper section unless drop shipping applies
        if (!sLdropshp || sLdshp) {
            LinearLayout mlayout = findViewById(R.id.layout10);
            mlayout.setVisibility(View.GONE);
        }

        // Setting kadria scan
        Button btnKadria = findViewById(R.id.btn_kadria);
        // Each tap opens the QR scanner, and the result goes to the callback registered above.
        btnKadria.setOnClickListener(view -> {
            ScanOptions options = new ScanOptions();
            options.setPrompt("QRCode");
            BcodLauncher.launch(options);
        });

        // Setting Member
        pCmember = findViewById(R.id.Cmember);
        // Without a stored member the ID field is editable and scanning is offered. With a member
        // the field shows a read-only label of ID and points, so Save never reads the member ID
        // back from this view.
        if (mCmember.matches("")) {
            pCmember.setEnabled(true);
            btnKadria.setVisibility(View.VISIBLE);
        } else {
            pCmember.setText("ID # "+mCmember+ " (Point : "+mCpoint+")");
            pCmember.setEnabled(false);
            btnKadria.setVisibility(View.GONE);
        }
        // Pressing Enter looks up the typed ID. The key is consumed only when CaptureKadria finds
        // a record; otherwise it falls through to normal handling.
        pCmember.setOnKeyListener((view, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return CaptureKadria(pCmember.getText().toString());
                }

            }
            return false;
        });
        // Setting Member name
        pCname = findViewById(R.id.Cname);
        pCname.setText(mCname);
        // Setting Member IC
        pCic = findViewById(R.id.Cic);
        pCic.setText(mCic);
        // Setting Member Email
        pCemail = findViewById(R.id.Cemail);
        pCemail.setText(mCemail);
        // Setting Member Address
        pCadr = findViewById(R.id.Cadr);
        pCadr.setText(mCadr);
        //Setting Postcode
        pCpostcd = findViewById(R.id.Cpostcd);
        pCpostcd.setText(mCpostcd);
        // Setting Member Tel#
        pCtel1 = findViewById(R.id.Ctel);
        pCtel1.setText(mCtel1);
        // Setting Barcode Image
        if(!mCmember.matches("")) {
            ImageView imgbcod = findViewById(R.id.Cbarcode);
            try {
                // A 13-character ID is drawn as EAN-13 and any other length as Code 128. Content
                // that a format rejects makes encodeAsBitmap return null, which leaves the image
                // empty.
                if (mCmember.length()==13)
                    imgbcod.setImageBitmap(encodeAsBitmap(mCmember, BarcodeFormat.EAN_13));
                else
                    imgbcod.setImageBitmap(encodeAsBitmap(mCmember, BarcodeFormat.CODE_128));
            } catch (WriterException e) {
                Log.d("Error", e.toString());
            }
        }
        // Setting Gender
        pNradioGender = findViewById(R.id.radioGender);
        pNradioMale = findViewById(R.id.radioMale);
        // When the code is "0" or empty, neither button ends up checked, and Save then stores "0".
        pNradioMale.setChecked(mCsex.equals("1"));
        pNradioFemale = findViewById(R.id.radioFemale);
        pNradioFemale.setChecked(mCsex.equals("2"));
        // Setting Marital
        pNradioMarital = findViewById(R.id.radioMarital);
        pNradioSingle = findViewById(R.id.radioSingle);
        pNradioSingle.setChecked(mCmarital.equals("1"));
        pNradioMarried = findViewById(R.id.radioMarried);
        pNradioMarried.setChecked(mCmarital.equals("2"));
        // Setting Date of Birth
        pDdob = findViewById(R.id.Ddob);
        // A stored yyyyMMdd date is shown as dd/MM/yyyy; for example, "19850307" becomes
        // "07/03/1985". An empty or unparsable value shows today's date instead, so the field
        // always holds that fixed layout.
        if (!mCdob.matches("")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date date = format.parse(mCdob);
                SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                pDdob.setText(sdfNow.format(date));
            } catch (ParseException e) {
                Date date = new Date();
                SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                pDdob.setText(sdfNow.format(date));
            }
        } else {
            Date date = new Date();
            SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            pDdob.setText(sdfNow.format(date));
        }

        // Shared with the listener below, so each pick updates the same calendar.
        final Calendar myCalendar = Calendar.getInstance();
        // DatePickerDialog and Calendar both count months from zero, so the month is passed
        // through without adjustment.
        final DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            pDdob.setText(sdf.format(myCalendar.getTime()));
        };
        // Reads the field by fixed positions: day from 0–2, month from 3–5, year from 6–10. For
        // example, "07/03/1985" gives day 7, month 3 and year 1985, and the month is lowered by
        // one for the zero-based picker.
        pDdob.setOnClickListener(view -> {
            int Ddobyear = Integer.parseInt(pDdob.getText().toString().substring(6, 10));
            int Ddobmonth = Integer.parseInt(pDdob.getText().toString().substring(3, 5));
            int Ddobday = Integer.parseInt(pDdob.getText().toString().substring(0, 2));
            DatePickerDialog dialog = new DatePickerDialog(view.getContext(), date, Ddobyear, Ddobmonth - 1, Ddobday);
            dialog.show();
        });
        // Setting Country/State
        int Ishp = 0;
        // The country/state list and drop ship data always come from the merchant database,
        // whichever member mode is set.
        QuatatoConnection mvConn = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            // Rebuilt on every onCreate. The leading blank entry in mAdesc makes spinner position
            // 0 mean "none" and shifts every real row by one.
            mAstate=new ArrayList<String>();
            mAcountry=new ArrayList<String>();
            mAdesc=new ArrayList<String>();
            mAdesc.add("");
            Connection ordConn = mvConn.CONN();
            if (ordConn != null) {
                String SQL = "SELECT courfl.Ccountry, ISNULL(Cstate,'') AS Cstate FROM courfl ORDER BY Ccountry, Cstate";
                Statement stmt = ordConn.createStatement();
                ResultSet rs = stmt.executeQuery(SQL);
                if (rs.next()) {
                    do {
                        mAstate.add(rs.getString("Cstate"));
                        mAcountry.add(rs.getString("Ccountry"));
                        // The label joins country and state with a comma, or shows the country
                        // alone when the state is blank. For example, country X with state Y gives
                        // "X,Y", and country X with no state gives "X".
                        String cDesc = rs.getString("Ccountry");
                        if (!rs.getString("Cstate").matches(""))
                            cDesc += "," + rs.getString("Cstate");
                        mAdesc.add(cDesc);
                        // Records the position of the row matching the stored country and state.
                        // If several rows match, the last one is selected.
                        if ((mAcountry.get(mAcountry.size()-1).equals(mCcountry)) &&
                                (mAstate.get(mAstate.size()-1).equals(mCstate))) Ishp = mAdesc.size()-1;
                    } while (rs.next());
                }
                stmt.close();
                rs.close();
                // Drop ship links are read from the merchant's _topup database for the globally
                // shared sCmember. Each row overwrites the same views, so the last row is the one
                // shown.
                if(sLdropshp) {
                    String SQL2 = "SELECT ISNULL(Curl1,'') AS Curl1, ISNULL(Curl2,'') AS Curl2, ISNULL(Curl3,'') AS Curl3, ISNULL(Creject,'') AS Creject FROM " + sCmerchant +
                            "_topup.dbo.membrefr WHERE Cmember ='" + sCmember +"'";
                    Statement ord1 = ordConn.createStatement();
                    ResultSet rs1 = ord1.executeQuery(SQL2);
                    if (rs1.next()) {
                        do {
                            final TextView mCreject = findViewById(R.id.Creject);
                            mCreject.setText(rs1.getString("Creject"));
                            final EditText mCurl1 = findViewById(R.id.Curl1);
                            mCurl1.setText(rs1.getString("Curl1"));
                            final EditText mCurl2 = findViewById(R.id.Curl2);
                            mCurl2.setText(rs1.getString("Curl2"));
                            final EditText mCurl3 = findViewById(R.id.Curl3);
                            mCurl3.setText(rs1.getString("Curl3"));
                        } while (rs1.next());
                    }
                    ord1.close();
                    rs1.close();
                }
                ordConn.close();
            }
        } catch (Exception e) {
            // Any failure here is shown and logged. The lists keep whatever rows were added before
            // the failure, and the spinner is built from them.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        pCstate = findViewById(R.id.Cstate);
        // The adapter is built over mAdesc itself, so spinner positions match its indexes.
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mAdesc);
        pCstate.setAdapter(spinnerAdapter);
        pCstate.setSelection(Ishp);
        // Skip Button
        Button btnSkip = findViewById(R.id.btn_skip);
        // Leaves without writing anything to preferences or the database.
        btnSkip.setOnClickListener(view -> finish());
        // Save Button
        Button btnSave = findViewById(R.id.btn_save);
        // Collects the form into the m fields, checks the required ones, saves them locally, then
        // takes the new member or existing member path. The drop ship links are saved last.
        btnSave.setOnClickListener(view -> {
            // Setting Context
            mContext = view.getContext();
            mCname = pCname.getText().toString();
            mCic = pCic.getText().toString();
            mCemail = pCemail.getText().toString();
            mCadr = pCadr.getText().toString();
            mCpostcd = pCpostcd.getText().toString();
            // Position 0 is the blank entry and clears country and state, which then fails the
            // required-field check. Any other position is lowered by one to index the parallel
            // lists; for example, position 3 reads entry 2 of mAcountry and mAstate.
            if (mAdesc.get(pCstate.getSelectedItemPosition()).matches("")) {
                mCcountry = "";
                mCstate = "";
            } else {
                mCcountry = mAcountry.get(pCstate.getSelectedItemPosition() - 1);
                mCstate = mAstate.get(pCstate.getSelectedItemPosition() - 1);
            }
            mCtel1 = pCtel1.getText().toString();

            // 0 when none is picked, as the procedure takes a number
            int selectedId = pNradioGender.getCheckedRadioButtonId();
            mCsex = "0";
            if (selectedId == pNradioMale.getId()) mCsex = "1";
            if (selectedId == pNradioFemale.getId()) mCsex = "2";

            selectedId = pNradioMarital.getCheckedRadioButtonId();
            mCmarital = "0";
            if (selectedId == pNradioSingle.getId()) mCmarital = "1";
            if (selectedId == pNradioMarried.getId()) mCmarital = "2";

            // Converts dd/MM/yyyy into the stored yyyyMMdd form; for example, "07/03/1985" becomes
            // "19850307". mCdobx keeps the dd/MM/yyyy form that is passed to the stored procedure.
            mCdob = pDdob.getText().toString().substring(6, 10) + pDdob.getText().toString().substring(3, 5)
                    + pDdob.getText().toString().substring(0, 2);
            String mCdobx = pDdob.getText().toString().substring(0, 2) + "/" + pDdob.getText().toString().substring(3, 5)
                    + "/" + pDdob.getText().toString().substring(6, 10);

            // Name, email, phone, postcode, country and state are required, while IC and address
            // may be blank. If any required field is empty, nothing is saved.
            if (!mCname.matches("") && !mCemail.matches("") && !mCtel1.matches("") && !mCpostcd.matches("") &&
            !mCcountry.matches("") && !mCstate.matches("")) {
                // Preferences are written before any database call, so the edited profile is kept
                // locally even when the server step fails. The stored member ID may still be empty
                // at this point.
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("Cmember", mCmember);
                editor.putString("Cname", mCname);
                editor.putString("Cic", mCic);
                editor.putString("Cemail", mCemail);
                editor.putString("Ctel1", mCtel1);
                editor.putString("Cdob", mCdob);
                editor.putString("Csex", mCsex);
                editor.putString("Cmarital", mCmarital);
                editor.putString("Cadr", mCadr);
                editor.putString("Cpostcd",mCpostcd);
                editor.putString("Cstate",mCstate);
                editor.putString("Ccountry", mCcountry);
                editor.putString("Cadr2", mCadr2);
                editor.putString("Cpostcd2",mCpostcd2);
                editor.putString("Cstate2",mCstate2);
                editor.putString("Ccountry2", mCcountry2);
                editor.putString("Cpoint", mCpoint);
                editor.apply();
                // Shared with other screens through MainActivity, so they see the member chosen
                // here.
                sCmember = mCmember;
                // New Membership saving to database
                if (mCmember.matches("")) {
                    QuatatoConnection mConn;
                    if (sCkadria.matches("KADRIA"))
                        mConn = new QuatatoConnection("KADRIA","","","","");
                    else
                        mConn = new QuatatoConnection(sCmerchant, sCdatabase , sCuser, sCpass, sCip);
                    try {
                        Connection mMemb = mConn.CONN();
                        if (mMemb != null) {
                            // The table function takes the email in its second argument and the
                            // phone in its seventh. The first column of the first row is taken as
                            // the member ID, and its Npoint as the balance.
                            String mSql = "SELECT * FROM [dbo].[kadria_member] ('',?,'','','','',?)";
                            PreparedStatement mMemb1 = mMemb.prepareStatement(mSql);
                            mMemb1.setString(1, mCemail);
                            mMemb1.setString(2, mCtel1);
                            ResultSet rsMemb1 = mMemb1.executeQuery();
                            if (rsMemb1.next()) {
                                mCmember = rsMemb1.getString(1);
                                mCpoint = String.valueOf(rsMemb1.getInt("Npoint"));
                            }
                            // A match means an existing member. Its verification value from
                            // kadria_encrypt becomes the code that sendMail asks for.
                            if (!mCmember.matches("")) {
                                mSql = "SELECT * FROM [dbo].[kadria_encrypt] ('" + mCmember + "')";
                                Statement mMemb2 = mMemb.createStatement();
                                ResultSet rsMemb2 = mMemb2.executeQuery(mSql);
                                if (rsMemb2.next()) {
                                    mCverify = rsMemb2.getString(1);
                                }
                                mMemb2.close();
                                rsMemb2.close();
                                sendMail();
                            }
                            else if (sCmerchant.matches("HARI")){
                                if (!Lacc_dt) {
                                    // six digit one-time code
                                    mCverify = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                                    // Dashes and spaces are stripped from the number; for example,
                                    // "012-345 6789" becomes "0123456789".
                                    String sMobile = mCtel1.replace("-","").replace(" ","");
                                    try {
                                        // build jsonObject
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("AppToken", "YOUR_APP_TOKEN");
                                        jsonObject.put("Message", sCapp + " Verify Code: " + mCverify);
                                        jsonObject.put("MobileNo", sMobile);
                                        // makeRequest writes the JSON body before returning the
                                        // open connection.
                                        URLConnection myConnection = makeRequest("POST", "https://sms-gateway.example/api/SendSMS", null, "application/json",
                                                buildPostParameters(jsonObject));
                                        if (myConnection != null) {
                                            // the request goes out when its response is read
                                            ((HttpURLConnection) myConnection).getResponseCode();
                                            ((HttpURLConnection) myConnection).disconnect();
                                        }
                                        // Set only after the request finishes without an
                                        // exception, so a failed send is tried again on the next
                                        // Save.
                                        Lacc_dt = true;
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // The "YES" button compares the typed code with mCverify and calls
                                // uptMember on a match. The "No" button only closes the dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("Enter Verification Code");
                                builder.setTitle("Checking Phone #");
                                final EditText m_input = new EditText(mContext);
                                m_input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                builder.setView(m_input);
                                builder.setPositiveButton("No", (dialog, which) -> {});
                                builder.setNegativeButton("YES", (dialog, which) -> {
                                    if (mCverify.equals(m_input.getText().toString())) uptMember();
                                    else Toast.makeText(getApplicationContext(), "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else {
                                // Any other merchant creates the member at once. An empty tCmember
                                // makes the procedure return the new ID in the first column, which
                                // is stored in preferences and in both member fields.
                                try {
                                    String bSql = "{call dbo.memb_kadria3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                                    CallableStatement calclsMemb = mMemb.prepareCall(bSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                    calclsMemb.setString("tCmember", "");
                                    calclsMemb.setString("tCname", mCname.toUpperCase());
                                    calclsMemb.setString("tCic", mCic.toUpperCase());
                                    calclsMemb.setString("tCemail", mCemail.toUpperCase());
                                    calclsMemb.setString("tCdob", mCdobx);
                                    calclsMemb.setString("tCtel1", mCtel1);
                                    // mCsex and mCmarital are always "0", "1" or "2" here, so the
                                    // parse yields the number the procedure expects.
                                    calclsMemb.setInt("tNsex", Integer.parseInt(mCsex));
                                    calclsMemb.setInt("tNmarital", Integer.parseInt(mCmarital));
                                    calclsMemb.setString("tCadr", mCadr.toUpperCase());
                                    calclsMemb.setString("tCpostcd", mCpostcd);
                                    calclsMemb.setString("tCstate", mCstate);
                                    calclsMemb.setString("tCcountry", mCcountry);

                                    calclsMemb.setString("tCadr2", mCadr2.toUpperCase());
                                    calclsMemb.setString("tCpostcd2", mCpostcd2);
                                    calclsMemb.setString("tCstate2", mCstate2);
                                    calclsMemb.setString("tCcountry2", mCcountry2);
                                    ResultSet calclsRset = calclsMemb.executeQuery();
                                    if (calclsRset.next()) {
                                        SharedPreferences.Editor edit0 = appPrefs.edit();
                                        edit0.putString("Cmember", calclsRset.getString(1));
                                        edit0.apply();
                                        sCmember = mCmember = calclsRset.getString(1);
                                    }
                                    calclsMemb.close();
                                    calclsRset.close();
                                    mMemb.close();
                                    // Runs only after the procedure call has finished, so vouchers
                                    // are fetched for the ID just assigned.
                                    getVoucher();
                                    finish();
                                } catch (Exception e22) {
                                    Log.d("Error", e22.toString());
                                }
                            }
                            mMemb.close();
                        }
                    } catch (Exception e1) {
                        Log.d("Error", e1.toString());
                    }

                } else {
                    // A member ID is already known, so the profile is sent as an update keyed by
                    // that ID.
                    QuatatoConnection mConn;
                    if (sCkadria.matches("KADRIA"))
                        mConn = new QuatatoConnection("KADRIA","","","","");
                    else
                        mConn = new QuatatoConnection(sCmerchant, sCdatabase , sCuser, sCpass, sCip);
                    try {
                        Connection mMemb = mConn.CONN();
                        if (mMemb != null) {
                            String bSql = "{call dbo.memb_kadria3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                            CallableStatement calclsMemb = mMemb.prepareCall(bSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                            calclsMemb.setString("tCmember", mCmember);
                            calclsMemb.setString("tCname", mCname.toUpperCase());
                            calclsMemb.setString("tCic", mCic.toUpperCase());
                            calclsMemb.setString("tCemail", mCemail.toUpperCase());
                            calclsMemb.setString("tCdob", mCdobx);
                            calclsMemb.setString("tCtel1", mCtel1);
                            calclsMemb.setInt("tNsex", Integer.parseInt(mCsex));
                            calclsMemb.setInt("tNmarital", Integer.parseInt(mCmarital));
                            calclsMemb.setString("tCadr", mCadr.toUpperCase());
                            calclsMemb.setString("tCpostcd", mCpostcd);
                            calclsMemb.setString("tCstate", mCstate);
                            calclsMemb.setString("tCcountry", mCcountry);
                            calclsMemb.setString("tCadr2", mCadr2.toUpperCase());
                            calclsMemb.setString("tCpostcd2", mCpostcd2);
                            calclsMemb.setString("tCstate2", mCstate2);
                            calclsMemb.setString("tCcountry2", mCcountry2);
                            calclsMemb.execute();
                            calclsMemb.close();
                            mMemb.close();
                            // Vouchers and the member pass are refreshed before the screen closes.
                            getVoucher();
                            finish();
                        }
                    } catch (Exception e1) {
                        Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("Error", e1.toString());
                    }
                }
                // Drop shp
                CheckBox cdropship = findViewById(R.id.Ldropship);
                if (cdropship.isChecked()) {
                    try {
                        QuatatoConnection mvConn2 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                        Connection ordConn2 = mvConn2.CONN();
                        if (ordConn2 != null) {
                            // The procedure lives in the merchant's _topup database, whose name is
                            // built from sCmerchant.
                            String SQL = "{call " + sCmerchant + "_topup.dbo.memb_refr(?,?,?,?)}";
                            CallableStatement calclsRefr = ordConn2.prepareCall(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                            calclsRefr.setString("tCmember", mCmember);
                            EditText mCurl1 = findViewById(R.id.Curl1);
                            calclsRefr.setString("tCurl1", mCurl1.getText().toString());
                            EditText mCurl2 = findViewById(R.id.Curl2);
                            calclsRefr.setString("tCurl2", mCurl2.getText().toString());
                            EditText mCurl3 = findViewById(R.id.Curl3);
                            calclsRefr.setString("tCurl3", mCurl3.getText().toString());
                            calclsRefr.execute();
                            calclsRefr.close();
                            ordConn2.close();
                        }
                    } catch (Exception e1) {
                        Log.d("Error", e1.toString());
                    }
                }

            } else
                Toast.makeText(getApplicationContext(),"Please keyin the information", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen, just as the skip button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after a verification code matches. It stores the member ID locally and globally, then
     * sends the profile to memb_kadria3. Most values are read back from preferences, so it relies
     * on Save having written them first.
     */
    protected void uptMember() {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("Cmember", mCmember);
        editor.apply();
        sCmember = mCmember;
        // Check Update Membership related information to database
        QuatatoConnection mConn;
        if (sCkadria.matches("KADRIA"))
            mConn = new QuatatoConnection("KADRIA","","","","");
        else
            mConn = new QuatatoConnection(sCmerchant, sCdatabase , sCuser, sCpass, sCip);
        try {
            Connection mMemb = mConn.CONN();
            if (mMemb != null) {
                String bSql = "{call dbo.memb_kadria3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                CallableStatement calclsMemb = mMemb.prepareCall(bSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String mCdob = appPrefs.getString("Cdob","");
                // Turns stored yyyyMMdd into dd/MM/yyyy; for example, "19850307" becomes
                // "07/03/1985". A stored value shorter than 8 characters throws, and the handler
                // below only logs it.
                String mCdobx = mCdob.substring(6,8)+"/"+mCdob.substring(4,6)+"/"+mCdob.substring(0,4);
                calclsMemb.setString("tCmember", mCmember);
                calclsMemb.setString("tCname", appPrefs.getString("Cname",""));
                calclsMemb.setString("tCic", mCic.toUpperCase());
                calclsMemb.setString("tCemail", appPrefs.getString("Cemail",""));
                calclsMemb.setString("tCdob", mCdobx);
                calclsMemb.setString("tCtel1", appPrefs.getString("Ctel1",""));
                // Save always stores "0", "1" or "2" before this runs, so the parse gets a number.
                calclsMemb.setInt("tNsex", Integer.parseInt(appPrefs.getString("Csex","")));
                calclsMemb.setInt("tNmarital", Integer.parseInt(appPrefs.getString("Cmarital","")));
                calclsMemb.setString("tCadr", appPrefs.getString("Cadr",""));
                calclsMemb.setString("tCpostcd", mCpostcd);
                calclsMemb.setString("tCstate", mCstate);
                calclsMemb.setString("tCcountry", mCcountry);
                calclsMemb.setString("tCadr2", mCadr2.toUpperCase());
                calclsMemb.setString("tCpostcd2", mCpostcd2);
                calclsMemb.setString("tCstate2", mCstate2);
                calclsMemb.setString("tCcountry2", mCcountry2);
                calclsMemb.execute();
                calclsMemb.close();
                mMemb.close();
                getVoucher();
                finish();
            }
        } catch (Exception e22) {
            Log.d("Error", e22.toString());
        }
        // Closes the screen whether or not the update succeeded.
        finish();
    }

    /**
     * Does nothing unless a verification code is set. Otherwise it loads the member page with the
     * email and code as query parameters, then opens a dialog that checks the code the user types.
     */
    protected void sendMail() {
        if(!mCverify.matches("")){
            WebView webView = findViewById(R.id.webview);
            // Wide viewport with overview mode fits the whole page to the view width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setDomStorageEnabled(true);
            // The email is URL-encoded so characters such as '+' or '&' survive in the query
            // string. The code is six digits or the encrypt result and is appended as is.
            webView.loadUrl("https://www.members.example/kadpass?Cemail="+Uri.encode(mCemail)+"&Cverify="+mCverify);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Enter Verification Code");
            builder.setTitle("Existing Member, Check your E-mail.");
            final EditText m_input = new EditText(mContext);
            m_input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            builder.setView(m_input);
            // Shares the entered name, IC, email and phone through the chat app given by the
            // package. It then clears the member ID and points, so the next Save treats the
            // profile as new.
            builder.setNeutralButton("Whatsapp", (dialog, which) -> {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String msg = "Name : "+mCname+"\n"+"IC :"+mCic+"\n"+"Email : "+mCemail+"\n"+"Tel : "+mCtel1;
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.putExtra("jid", "60100000000@s.whatsapp.net");
                this.startActivity(Intent.createChooser(sendIntent,"Share with"));
                mCmember = "";
                mCpoint = "0";
            });
            // Declining clears the looked-up member, so the profile is not linked to it.
            builder.setPositiveButton("No", (dialog, which) -> {
                mCmember = "";
                mCpoint = "0";
            });
            // Only an exact match with mCverify links the profile through uptMember; anything else
            // shows a toast and leaves the state unchanged.
            builder.setNegativeButton("YES", (dialog, which) -> {
                if (mCverify.equals(m_input.getText().toString())) uptMember();
                else Toast.makeText(getApplicationContext(), "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Renders the contents as a barcode bitmap.
     * @param contents 코드에 들어갈 데이터
     * @param format barcode format to generate
     * @throws WriterException
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format) throws WriterException {
        // A null input gives no bitmap, and so does content that the writer rejects for the chosen
        // format.
        if(contents == null) {
            return null;
        }
        // Hints are passed only when the text needs UTF-8; otherwise null leaves the writer on its
        // default character set.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if(encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Requests a 600×150 matrix; the writer may return other dimensions, so the size is
            // read back from the result.
            result = writer.encode(contents, format, 600, 150, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are stored row by row at index y × width + x. For example, with width 600, the
        // pixel at x = 5, y = 2 goes to index 1205.
        for(int y = 0; y < height; y++) {
            int offset = y * width;
            for(int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    // Returns UTF-8 when the text has characters beyond Latin-1
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Returns UTF-8 as soon as any character is above 0xFF; an empty string returns null.
        for(int i = 0; i < contents.length(); i++) {
            if(contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    // Capture
    private boolean CaptureKadria(String mKCmember) {
        QuatatoConnection vConn;
        if (sCkadria.matches("KADRIA"))
            vConn = new QuatatoConnection("KADRIA","","","","");
        else
            vConn = new QuatatoConnection(sCmerchant, sCdatabase , sCuser, sCpass, sCip);
        boolean Iok = false;
        // try-with-resources closes the connection. If CONN() returns null, the first call on it
        // throws, the exception is logged, and false is returned.
        try (Connection conn = vConn.CONN()) {
            String SQL;
            // In KADRIA mode the function is called with a fully qualified database name;
            // otherwise it resolves in the connected database.
            if (sCkadria.matches("KADRIA"))
                SQL = "SELECT * FROM pcfair.dbo.kadria_member (?,'','','','','','')";
            else
                SQL = "SELECT * FROM dbo.kadria_member (?,'','','','','','')";
            PreparedStatement stmt = conn.prepareStatement(SQL);
            stmt.setString(1, mKCmember);
            ResultSet rs = stmt.executeQuery();
            // Every m field is overwritten, and the last row wins, before the IC is checked. So
            // the fields hold the fetched record even when the check later fails; the dialog only
            // decides whether the views are filled.
            if (rs.next()) {
                do {
                    Iok = true;
                    mCmember = rs.getString("Cmember");
                    mCname   = rs.getString("Cname");
                    mCic     = rs.getString("Cic");
                    mCemail  = rs.getString("Cemail");
                    mCtel1   = rs.getString("Ctel1");
                    mCdob    = rs.getString("Cdob");
                    mCsex    = String.valueOf(rs.getInt("Nsex"));
                    mCmarital = String.valueOf(rs.getInt("Nmarital"));
                    mCpoint    = String.valueOf(rs.getInt("Npoint"));
                    mCadr    = rs.getString("Cadr");
                    mCpostcd = rs.getString("Cpostcd");
                    mCstate  = rs.getString("Cstate");
                    mCcountry = rs.getString("Ccountry");
                    mCadr2   = rs.getString("Cadr2");
                    mCpostcd2 = rs.getString("Cpostcd2");
                    mCstate2 = rs.getString("Cstate2");
                    mCcountry2 = rs.getString("Ccountry2");
                } while (rs.next());
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // The dialog is shown only for a found record, after the connection has been closed.
        if (Iok) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Enter I/C #");
            builder.setTitle("Verify Member data.");
            final EditText m_input = new EditText(mContext);
            m_input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            builder.setView(m_input);
            // Clears the member ID and shares the scanned ID with the IC typed so far.
            builder.setNeutralButton("Whatsapp", (dialog, which) -> {
                mCmember = "";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String msg = "Member : "+mKCmember+"\n"+" IC :"+m_input.getText().toString();
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.putExtra("jid", "60100000000@s.whatsapp.net");
                this.startActivity(Intent.createChooser(sendIntent,"Share with"));
            });
            builder.setPositiveButton("No", (dialog, which) -> {
                mCmember = "";
                mCpoint = "0";
            });
            builder.setNegativeButton("YES", (dialog, which) -> {
                // The IC must match exactly, including case and spacing, before the fetched values
                // are copied into the views.
                if (mCic.equals(m_input.getText().toString())) {
                    pCmember.setText(mCmember);
                    pCname.setText(mCname);
                    pCic.setText(mCic);
                    pCemail.setText(mCemail);
                    pCadr.setText(mCadr);
                    pCtel1.setText(mCtel1);
                    if(!mCmember.matches("")) {
                        ImageView imgbcod = findViewById(R.id.Cbarcode);
                        try {
                            // Uses the same 13-character rule as onCreate to choose between EAN-13
                            // and Code 128.
                            imgbcod.setImageBitmap(encodeAsBitmap(mCmember, mCmember.length()==13 ? BarcodeFormat.EAN_13 : BarcodeFormat.CODE_128));
                        } catch (WriterException e) {
                            Log.d("Error", e.toString());
                        }
                    }
                    pNradioMale.setChecked(mCsex.equals("1"));
                    pNradioFemale.setChecked(mCsex.equals("2"));
                    pNradioSingle.setChecked(mCmarital.equals("1"));
                    pNradioMarried.setChecked(mCmarital.equals("2"));
                    // The stored yyyyMMdd date is shown as dd/MM/yyyy; an empty date shows today's
                    // date, so the date picker can still parse the field.
                    if (!mCdob.matches("")) {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            Date date = format.parse(mCdob);
                            SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            pDdob.setText(sdfNow.format(date));
                        } catch (ParseException e) {
                            Log.d("Error", e.toString());
                        }
                   } else {
                        Date date = new Date();
                        SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        pDdob.setText(sdfNow.format(date));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect IC #", Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        // true means a record was found, so the Enter key listener consumes the key.
        return Iok;
    }
    /**
     * Fetches the member's vouchers into the local database, rebuilds the member pass, then
     * updates the main menu and news page. The last three steps run even when the database part
     * fails, and they use static objects owned by other screens.
     */
    private void getVoucher() {
        QuatatoConnection mvConn = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection ordConn = mvConn.CONN();
            if (ordConn != null) {
                String bSql = "{call dbo.kadria_voucher(?,?,?)}";
                CallableStatement calclsVcher = ordConn.prepareCall(bSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // Birthday flag 0 and an empty date are passed alongside the member ID.
                calclsVcher.setInt("tNbday", 0);
                calclsVcher.setString("tCmember", mCmember);
                calclsVcher.setString("tCdate", "");
                ResultSet rsVcher = calclsVcher.executeQuery();
                final DBadapter vcherDatabaseHelper = new DBadapter(mContext);
                vcherDatabaseHelper.open();
                // The voucher table is created before use, and the existing rows for the first
                // row's Capp are deleted before every returned row is inserted. An empty result
                // leaves the local table untouched.
                vcherDatabaseHelper.createVcher();
                if (rsVcher.next()) {
                    vcherDatabaseHelper.deleteVcher(rsVcher.getString("Capp"));
                    do {
                        // Each voucher is stored with 0 in the eighth argument, alongside the
                        // server's dates, discounts, image and barcode.
                        vcherDatabaseHelper.insertVcher(rsVcher.getString("Cdate"), rsVcher.getString("Cmerchant"),
                                rsVcher.getString("Ctitle"), rsVcher.getString("Cdesc"), rsVcher.getDouble("Ndiscrate"),
                                rsVcher.getDouble("Ndiscamt"), rsVcher.getString("Cexpire"),0, rsVcher.getString("Cimage"),
                                rsVcher.getString("Cmerchant2"),rsVcher.getString("Cbarcode"));
                    } while (rsVcher.next());
                }
                calclsVcher.close();
                rsVcher.close();
                // getEncrypt
                String SQL = "SELECT * FROM dbo.kadria_encrypt ('"+mCmember+"')";
                Statement stmt = ordConn.createStatement();
                ResultSet rs = stmt.executeQuery(SQL);
                if (rs.next()) {
                    // The member pass is the member ID followed by the first column of the encrypt
                    // result. If there is no row, the previous sCmembpass stays.
                    sCmembpass = mCmember+rs.getString(1);
                }
                stmt.close();
                rs.close();
                ordConn.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // Once a member is saved, the existing-member menu item is hidden and the user item is
        // renamed.
        sMmain.findItem(R.id.menu_exist).setVisible(false);
        sMmain.findItem(R.id.menu_user).setTitle("Register User");
        // Reloads the shared news page with the member pass as a query parameter.
        News.wv.loadUrl(sCwebsite+"/main.aspx?Cmember="+sCmembpass);
    }
    // Changing Font Family
    private void ChgFont(ViewGroup viewTree) {
        View	view;
        for(int i = 0; i < viewTree.getChildCount(); i++) {
            view = viewTree.getChildAt(i);
            // Only leaf views get a font; a ViewGroup is searched recursively.
            if(view instanceof ViewGroup) {
                ChgFont((ViewGroup)view);
            } else {
                // The checks are independent ifs, so a view matching several gets the font of the
                // last check that matches. A Button is a TextView, so it gets sCtextview and then
                // sCbutton. A CheckBox gets sCtextview, sCbutton and finally sCcheckbox.
                if(view instanceof TextView){
                    Typeface tf = Typeface.createFromAsset(getAssets(), sCtextview);
                    ((TextView) view).setTypeface(tf);
                }
                if(view instanceof EditText){
                    Typeface tf = Typeface.createFromAsset(getAssets(), sCedittext);
                    ((EditText) view).setTypeface(tf);
                }
                if(view instanceof Button){
                    Typeface tf = Typeface.createFromAsset(getAssets(), sCbutton);
                    ((Button) view).setTypeface(tf);
                }
                if(view instanceof RadioButton){
                    Typeface tf = Typeface.createFromAsset(getAssets(), sCradiobutton);
                    ((RadioButton) view).setTypeface(tf);
                }
                if(view instanceof CheckBox){
                    Typeface tf = Typeface.createFromAsset(getAssets(), sCcheckbox);
                    ((CheckBox) view).setTypeface(tf);
                }
            }
        }
    }
    /**
     * Strings and JSON values become their text. A map becomes a URL-encoded query string such as
     * "a=1&b=2". Any other type returns null.
     */
    private String buildPostParameters(Object content) {
        String output = null;
        if ((content instanceof String) ||
                (content instanceof JSONObject) ||
                (content instanceof JSONArray)) {
            output = content.toString();
        } else if (content instanceof Map) {
            Uri.Builder builder = new Uri.Builder();
            HashMap<String, String> hashMap = (HashMap<String, String>) content;
            // Each entry is removed while it is read, so the caller's map is empty afterwards.
            Iterator iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                builder.appendQueryParameter(pair.getKey().toString(), pair.getValue().toString());
                iterator.remove(); // avoids a ConcurrentModificationException
            }
            // getEncodedQuery keeps the percent-encoding added by appendQueryParameter.
            output = builder.build().getEncodedQuery();
        }
        return output;
    }
    // Helper to send a request with a bearer token and a body
    private URLConnection makeRequest(String method, String page, String token, String contentType, String postParameters) throws IOException {
        // Writes the body and returns the open connection. The caller has to read the response, as
        // the SMS step does with getResponseCode, and disconnect it.
        URLConnection connection;
        URL pageUrl = new URL(page);
        connection = pageUrl.openConnection();
        connection.setDoInput(true);
        // Output is enabled for every method except GET, because the body is written through the
        // output stream.
        connection.setDoOutput(!method.equals("GET"));
        ((HttpURLConnection)connection).setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type",contentType);
        // The body is encoded as UTF-8 no matter what content type is given.
        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(postParameters);
        writer.flush();
        // Closing the writer also closes the stream underneath it.
        writer.close();
        os.close();
        // getOutputStream has already opened the connection, so this call has no further effect.
        connection.connect();
        return connection;
    }
}
