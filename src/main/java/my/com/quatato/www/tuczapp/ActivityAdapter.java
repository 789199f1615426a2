/*
 * Backs a grid of activity thumbnails: each cell looks in the public Documents folder under
 * MainActivity.sCpath for the PNG belonging to one ActivityViewList entry and shows it, or shows
 * nothing when the file is absent.
 */
package my.com.quatato.www.tuczapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {
    Context context;
    ArrayList<ActivityViewList> ActivityList;
    /**
     * Static, so every adapter shares one inflater and each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater=null;

    public ActivityAdapter(Context context, ArrayList<ActivityViewList> ActivityList) {
        this.context = context;
        this.ActivityList = ActivityList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ActivityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ActivityViewList entry, so callers index
        // ActivityList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;

        // A recycled row is reused as is; only a missing one is inflated, with no parent, so the
        // parent's layout params are not applied.
        if (view == null)
            vi = inflater.inflate(R.layout.activity_grid, null);

        ActivityViewList activity = ActivityList.get(position);

        ImageView imageView = vi.findViewById(R.id.Cimage);

        // Point to the directory where the images will be stored
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath;
        // concat the date and merchant as image name
        String fname = activity.Cdate + activity.Cmerchant + ".png";

        // adjust for birthday
        if (activity.Cmerchant.equals("BDAY"))
            fname = "bday" + MainActivity.sCmerchant + ".png";

        // adjust for birthday gift
        if (activity.Cmerchant.equals("GIFT"))
            fname = "bdaygift.png";

        // Merchant names are compared exactly and GIFT is tested last; e.g. merchant SHOP gives
        // Cdate followed by SHOP.png, while BDAY and GIFT ignore the date.
        File directory = new File(path);
        File myFile = new File(directory, fname);

        // Display thumbs if image exist, otherwise assume file not downloaded (yet) and show none
        if (myFile.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath(), options);
            imageView.setImageBitmap(bitmap);
        } else {
            // Clearing is needed because a recycled view could still hold the bitmap of the row it
            // showed before.
            imageView.setImageDrawable(null);
        }

        return vi;
    }
}
