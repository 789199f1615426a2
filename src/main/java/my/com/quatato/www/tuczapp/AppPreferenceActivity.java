/*
 * Settings screen built from header and preference XML resources; its headers open PrefFragment,
 * the only fragment it accepts, which fills in missing default values and then shows the
 * kadria_sys preferences.
 */
package my.com.quatato.www.tuczapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.List;

@SuppressWarnings("deprecation")
public class AppPreferenceActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.kadria_hdr, target);
    }

    // only allow this activity's own preference fragment
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any other fragment name, including one named by a header, is refused.
        return PrefFragment.class.getName().equals(fragmentName);
    }

    public static class PrefFragment extends PreferenceFragment{
        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Make sure default values are applied.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.kadria_sys, false);
            // Defaults are written first, and with readAgain false only on the first run, so the
            // screen shows the stored values.
            addPreferencesFromResource(R.xml.kadria_sys);
        }
    }
}
