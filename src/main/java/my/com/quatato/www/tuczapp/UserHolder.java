/*
 * Groups the phone button and the address text of one grid cell for UsersAdapter.getView.
 */
package my.com.quatato.www.tuczapp;

import android.widget.Button;
import android.widget.TextView;

class UserHolder {
	Button btnTel;
	TextView Cadr;
}
