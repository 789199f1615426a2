/*
 * Shows a splash screen with a progress bar while UpdtSql.UpdtSql2 runs on a background thread. It
 * then waits two more seconds and finishes with result code 1.
 */
package my.com.quatato.www.tuczapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class logo_page extends Activity {
    Context mContext;
    TextView mCtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_page);

        mContext = this;
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

        // The action bar title is found by its framework resource name and is used below without a
        // null check.
        mCtitle = findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Without a configured title font, the title keeps its default typeface but is still
        // widened.
        if (!MainActivity.sCtitle.matches("")) {
            Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCtitle);
            mCtitle.setTypeface(plane, Typeface.BOLD);
        }
        // Widened to the full display width taken from the window's display metrics.
        mCtitle.setWidth(metrics.widthPixels);

        ProgressBar progress = findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);

        // the sync and the pause run off the main thread, so the splash shows meanwhile
        new Thread(() -> {
            UpdtSql.UpdtSql2(mContext);

            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Log.d("Error", ex.toString());
            }

            // setResult and finish run on the UI thread, and the result is set before finishing so
            // that the caller receives it.
            runOnUiThread(() -> {
                setResult(1);
                finish();
            });
        }).start();
    }
}
