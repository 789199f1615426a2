/*
 * Holds one merchant's SQL Server settings and opens a JDBC connection to it through the jTDS
 * driver. The constructor only stores the five values in public fields. CONN() chooses between
 * those fields and the static server settings on MainActivity, builds a jdbc:jtds URL and returns
 * the open connection, or null when loading the driver or connecting throws. Callers own the
 * returned connection and must check it for null.
 */
package my.com.quatato.www.tuczapp;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

public class QuatatoConnection {
	
	//SQL Stuffs
	public String Cmerchant,Cdatabase,Cuser,Cpass,Cip;
	
	public QuatatoConnection(String pMerchant, String pDatabase, String pUser, String pPass, String pIp) {
		Cmerchant = pMerchant;
		Cdatabase = pDatabase;
		Cuser = pUser;
		Cpass = pPass;
		Cip = pIp;
	}
	 
	// Opens a jTDS connection to SQL Server; returns null on failure
	public Connection CONN() {

		String ip_m = MainActivity.sCip_m;
		String user_m = MainActivity.sCuser_m;
		String pass_m = MainActivity.sCpass_m;
		String db_m;

		Connection conn = null;
		
		// Default merchant without its own password uses the app-wide server settings
		if(Cmerchant.equals("KADRIA") && Cpass.matches("")) {
			// Only the database name is fixed here; ip, user and password keep the MainActivity
			// values read above.
			db_m = "pcfair";
			
		}else{
			ip_m = Cip;
			user_m = Cuser; 
			pass_m = Cpass;
			db_m = Cdatabase;
		}

		// permitAll lifts the thread policy so the blocking connect below does not throw
		// NetworkOnMainThreadException when CONN() runs on the UI thread; the policy stays changed
		// for this thread afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try { 
			// Loading the class registers the jTDS driver with DriverManager, so getConnection can
			// resolve the jdbc:jtds URL.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			
			String ConString = "jdbc:jtds:sqlserver://"+ ip_m + ";databaseName=" + db_m + ";user=" + user_m + ";password=" + pass_m + ";";
			
			conn = DriverManager.getConnection(ConString);
		}catch(Exception e) {
			Log.d("Error", e.toString());
		}
		return conn;
	}

}
