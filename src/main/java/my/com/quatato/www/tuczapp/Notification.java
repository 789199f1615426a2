/*
 * Activity opened from a notification: it dismisses that notification, reads the date, merchant
 * and title extras, and pages through images saved under the documents folder. onCreate fills
 * static fields that the pager adapter and its fragments read, so it must run before the pager is
 * attached. The page count is the number of files in the folder whose names begin with a tag, and
 * page n shows the file tag + n + ".png". pLbuy records whether the local database holds a product
 * for the date and merchant.
 */
package my.com.quatato.www.tuczapp;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;

public class Notification extends FragmentActivity {

    ViewPager2 mViewPager;
    Context mContext;
    static String mCdate;
    static String mCmerchant;
    static String mCdateMerchant;
    static String mCtitle;
    static boolean pLbuy;
    /**
     * Page count, recomputed in onCreate from the files found; 10 only until then.
     */
    static int mNitems = 10;
    NotifyCollectionPagerAdapter mNotifyCollectionPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.notification);
	// requireNonNull makes a launch without extras fail here rather than later.
	int notificationId = Objects.requireNonNull(getIntent().getExtras()).getInt("notificationID");
	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	notificationManager.cancel(notificationId);

	mCdate = getIntent().getExtras().getString("Cdate");
	mCmerchant = getIntent().getExtras().getString("Cmerchant");
	mCdateMerchant = getIntent().getExtras().getString("DateMerchant");
	mCtitle = getIntent().getExtras().getString("Ctitle");
	mContext = this;
	mNotifyCollectionPagerAdapter = new NotifyCollectionPagerAdapter(this);

	pLbuy = false;
	DBadapter db = new DBadapter(mContext);
	db.open();
	db.createDet();
	Cursor cursor = db.getProd(Notification.mCdate, Notification.mCmerchant);
	// pLbuy becomes true only when the cursor has at least one row.
	if (cursor != null && cursor.moveToFirst()){
	    pLbuy=true;
	}
	cursor.close();
	db.close();

	String tag;
	// Names with BDAY at offset 8 (any eight characters, then BDAY) share one image set keyed by
	// the merchant; a string too short for that offset gives false and the full name is the tag.
	if (mCdateMerchant.startsWith("BDAY",8)) {
	    tag= "BDAY" + MainActivity.sCmerchant;
	} else {
	    tag= mCdateMerchant;
	}
	final int length = tag.length();
	final String prefix = tag;
		// count the image files whose name starts with the tag
		FilenameFilter tagFilter = (dir, name) -> {
			if (name.length() <= length + 4) {
				return false;
			}
			String start = name.substring(0, length);
			return start.toUpperCase().equals(prefix);
		};

		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + MainActivity.sCpath;
	File f = new File(root);
	File[] files = f.listFiles(tagFilter);
	// listFiles returns null when the folder is missing or unreadable, which gives zero pages.
	mNitems = files == null ? 0 : files.length;
	getActionBar().setDisplayHomeAsUpEnabled(true);
	mViewPager = findViewById(R.id.pager);
	mViewPager.setAdapter(mNotifyCollectionPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	        return true;
	}
	return super.onOptionsItemSelected(item);
    }

    /**
     * A fragment that displays one notification image.
     */
    public static class NotifyObjectFragment extends Fragment {
	public static final String ARG_OBJECT = "object";
	/**
	 * Bundle key for the date-merchant string that picks the image names.
	 */
	public static final String DATEMERCHANT = "mCdateMerchantt";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    // Inflate the layout for this fragment
	    View rootView = inflater.inflate( R.layout.fragment_notification, container, false);
	    Bundle args = getArguments();
	    ImageView image = rootView.findViewById(R.id.ImageView1);
		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + MainActivity.sCpath;
	    String fname;
	    // Same BDAY rule as onCreate, so the names built here match the files that were counted.
	    if (Objects.requireNonNull(args.getString(DATEMERCHANT)).startsWith("BDAY",8)) {
		fname = "BDAY" + MainActivity.sCmerchant + args.getInt(ARG_OBJECT) + ".png";
	    } else {
		fname = args.getString(DATEMERCHANT) + args.getInt(ARG_OBJECT) + ".png";
	    }

	    File f = new File(root);
	    File file = new File(f,  fname);

	    // A missing file leaves the ImageView empty instead of failing.
	    if (file.exists()) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		image.setImageBitmap(bmp);
	    }
	    return rootView;
	    
	}
    }

    public static class NotifyCollectionPagerAdapter extends FragmentStateAdapter {
		public NotifyCollectionPagerAdapter(@NonNull Fragment fragment) {
			super(fragment);
		}

		public NotifyCollectionPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			Fragment fragment = new NotifyObjectFragment();
			Bundle args = new Bundle();
			// Our object is just an integer :-P
			args.putInt(NotifyObjectFragment.ARG_OBJECT, position + 1);
			args.putString(NotifyObjectFragment.DATEMERCHANT, mCdateMerchant);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getItemCount() {
			// Read when the pager is attached, after onCreate has counted the files.
			return mNitems;
		}
	}

}
