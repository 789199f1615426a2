/*
 * Feeds StoreViewList rows into the store grid by inflating store_grid cells and filling the name,
 * address, Coperation, distance, phone text and logo. getView reuses convertView only to skip
 * inflation; it looks up every child again on each call. Clicks on the phone button and the
 * address are rerouted to the parent grid's item click listener, which lets Store decide what to
 * open. The list is the same object Store fills, so grid positions match Store's rows.
 */
package my.com.quatato.www.tuczapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class UsersAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<StoreViewList> StoreLocList;
	/**
	 * Static and shared by every instance; each constructor replaces it with an inflater from its
	 * own context.
	 */
	private static LayoutInflater inflater = null;

	public UsersAdapter(Context context, ArrayList<StoreViewList> storeLocList) {
		this.context = context;
		StoreLocList = storeLocList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return StoreLocList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on each call and is not stored on the view.
		UserHolder h = new UserHolder();
				
		if(convertView == null){
			convertView = inflater.inflate(R.layout.store_grid, null);
		}

		StoreViewList sLocList = StoreLocList.get(position);

		ImageView ivLogo = convertView.findViewById(R.id.Clogo);
		TextView tvName = convertView.findViewById(R.id.Citem);
		TextView tvDistance = convertView.findViewById(R.id.Cdistance);
		TextView tvOperation = convertView.findViewById(R.id.Coperation);
		
		// Taps on the phone button and the address go to the grid's item click listener
		h.btnTel = convertView.findViewById(R.id.btnTel);
		// Passing v lets the grid listener test v.getId(); the cast requires the parent to be an
		// ExpandableHeightGridView.
		h.btnTel.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
		
		h.Cadr = convertView.findViewById(R.id.Cadr);
		h.Cadr.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

		// The button font sCbutton is applied only under this same check on sCtextview.
		if(!MainActivity.sCtextview.matches("")) {
			tvName.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCtextview), Typeface.BOLD);
			h.Cadr.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCtextview));
			tvDistance.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCtextview));
			tvOperation.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCtextview));
			h.btnTel.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCbutton));
		}
		
		// Logos are read from the external storage root joined with sCpath, named by the row's
		// Clogo plus ".png".
		String ImagePath = Environment.getExternalStorageDirectory() + "/" + MainActivity.sCpath;
		String mImageName = sLocList.Clogo + ".png";
		File mImageFile = new File(ImagePath);
		File mImageObj = new File(mImageFile, mImageName);
		if (mImageObj.exists()) {
			Options options = new Options();
			Bitmap bitmap = BitmapFactory.decodeFile(mImageObj.getAbsolutePath(), options);
			ivLogo.setImageBitmap(bitmap);
		} else {
			// Clearing is needed because a recycled cell would otherwise keep the previous row's
			// logo.
			ivLogo.setImageDrawable(null);
		}
		
		tvName.setText(sLocList.Cname); 
		h.Cadr.setText(sLocList.Cadr);
		tvOperation.setText(sLocList.Coperation);
		h.btnTel.setText(sLocList.Ctel);
		tvDistance.setText(sLocList.Cdistance);

		return convertView;
	}
}
