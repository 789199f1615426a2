/*
 * Fills vcher_grid cells from EcomList rows with title and description text and two images. Both
 * images come from the public Documents folder under sCpath: one named by Cimage, the other by
 * Csize. Like UsersAdapter, it reuses convertView only to avoid inflating and looks up each child
 * on every call. It clears any image whose file is missing, so a recycled cell never shows a stale
 * picture.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class VcherAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<EcomList> EcomQtyList;
	/**
	 * Static and shared by every instance; each constructor overwrites it with an inflater from
	 * its own context.
	 */
	private static LayoutInflater inflater = null;

	public VcherAdapter(Context context, ArrayList<EcomList> ecomQtyList) {
		this.context = context;
		EcomQtyList = ecomQtyList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return EcomQtyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the EcomList row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.vcher_grid, null);
		}

		EcomList qList = EcomQtyList.get(position);

		ImageView iv = convertView.findViewById(R.id.Clogo);
		TextView tvTitle = convertView.findViewById(R.id.Ctitle);
		TextView tvDesc = convertView.findViewById(R.id.Cdesc);

		// Custom fonts apply only when MainActivity.sCtextview is non-empty.
		if(!MainActivity.sCtextview.matches("")) {
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCtextview));
			tvDesc.setTypeface(Typeface.createFromAsset(context.getAssets(), MainActivity.sCtextview));
		}

		ImageView ivImage = convertView.findViewById(R.id.ImageVcher);
		// Both image files below are looked up in this one directory.
		String ImagePathLogo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath;
		String nImageNameImage = qList.Cimage + ".png";
		File pDirLogo = new File(ImagePathLogo);
		File pFileLogo = new File(pDirLogo, nImageNameImage);
		if (pFileLogo.exists()) {
			Options options = new Options();
			Bitmap bitmapImage = BitmapFactory.decodeFile(pFileLogo.getAbsolutePath(), options);
			ivImage.setImageBitmap(bitmapImage);
		} else {
			ivImage.setImageDrawable(null);
		}

		// The Clogo view shows the file named after the row's Csize value.
		String nImageName = qList.Csize + ".png";
		File pFile = new File(pDirLogo, nImageName);
		if (pFile.exists()) {
			Options options = new Options();
			Bitmap bitmap = BitmapFactory.decodeFile(pFile.getAbsolutePath(), options);
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageDrawable(null);
		}
		
		tvTitle.setText(qList.Ctitle); 
		tvDesc.setText(qList.Cdesc);

		return convertView;
	}
}
