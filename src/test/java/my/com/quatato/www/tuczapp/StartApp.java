package my.com.quatato.www.tuczapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the SQL Server stand-in and the app
 * with its settings pointing at it, prints what the main screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Rule
    public StandIn server = new StandIn();

    @Test
    public void start() throws Exception {
        MainActivity main = StandIn.startApp().get();
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // Page one of the pager holds the stores fragment; idling the looper lets it create its
        // view and fill its list.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Server: " + MainActivity.sCip_m + ", merchant " + MainActivity.sCmerchant);
        GridView grid = main.findViewById(R.id.layoutview);
        System.out.println("Today's schemes (" + grid.getAdapter().getCount() + "):");
        for (ActivityViewList sch : main.ActivityList) {
            System.out.println("  " + sch.Ctitle + " - " + sch.Cdesc + (sch.Curl.isEmpty() ? "" : " [web]")
                    + (sch.Nvoucher == 1 ? " [vouchers]" : ""));
        }
        // The stores fragment is the second fragment the activity holds.
        Store store = (Store) main.getSupportFragmentManager().getFragments().get(1);
        System.out.println("Stores near you:");
        for (int i = 0; i < store.gvstore.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so its text reflects only that
            // store.
            View row = store.gvstore.getAdapter().getView(i, null, store.gvstore);
            System.out.println("  " + ((TextView) row.findViewById(R.id.Citem)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.Cdistance)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.Coperation)).getText() + ", tel "
                    + ((TextView) row.findViewById(R.id.btnTel)).getText());
        }
        // The menu MainActivity kept from its options menu; hidden items are left out of the
        // printout.
        Menu menu = MainActivity.sMmain;
        StringBuilder items = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        System.out.println(items);

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, and drawing the view into it gives
        // the screenshot.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
