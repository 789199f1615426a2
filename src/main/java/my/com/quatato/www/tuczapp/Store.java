/*
 * Shows stores near a position on a Google map and in a grid below it. onCreateView restores the
 * last saved position, wires the address box and the grid clicks, and starts the MapView;
 * onMapReady stores the map and draws around that position. getMap does every reload: it queries
 * DBadapter with the centre, adds one marker and one StoreViewList row per result, hands the rows
 * to UsersAdapter and moves the camera. Address searches and GPS fixes, which are registered in
 * onResume and removed in onPause, both redraw through getMap. getMap needs mMap, which is set
 * only in onMapReady.
 */
package my.com.quatato.www.tuczapp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Store extends Fragment implements OnMapReadyCallback, LocationListener {

	/**
	 * Holds the last accepted GPS fix under the keys Clati and Clongi, written by
	 * onLocationChanged and read back on the next onCreateView.
	 */
	SharedPreferences appPrefs;
	UsersAdapter adapter;

	/**
	 * Rows from the latest getMap call; the grid click listener indexes it by position, and
	 * UsersAdapter is given this same list, so positions match.
	 */
	ArrayList<StoreViewList> StorelocList;
	ExpandableHeightGridView gvstore;
	
	MapView mMapView;
	private GoogleMap mMap;
	/**
	 * Centre for the first draw, and the centre kept when onLocationChanged rejects a fix.
	 */
	LatLng myCurrent;

	Activity mActivity;
	Context mContext;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.store, container, false);

		mContext = getContext();
		mActivity = getActivity();

		// Fonts are swapped only when MainActivity.sCtitle is non-empty.
		if(!MainActivity.sCtitle.matches("")) {ChgFont(rootView);}

		// Use the last saved position, or the app-wide default when none is stored
		appPrefs = requireActivity().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
		String latitude = appPrefs.getString("Clati", "");
		String longitude = appPrefs.getString("Clongi", "");

		double lati = MainActivity.sNlatitude;
		double longi = MainActivity.sNlongitude;
		// For example, saved strings "3.1" and "101.6" give LatLng(3.1, 101.6).
		if (!(latitude.isEmpty() && longitude.isEmpty())){ lati = Double.parseDouble(latitude);
			longi = Double.parseDouble(longitude); }
		myCurrent = new LatLng(lati, longi);

		EditText tEdt = rootView.findViewById(R.id.Cadr);
		// Only Enter on key-down runs the search; returning true consumes it, and every other key
		// returns false so the EditText handles it normally.
		tEdt.setOnKeyListener((v, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				Geocoder coder = new Geocoder(mContext);
				List<Address> address;
				try {
					// The country name is appended to the typed text, and at most one match is
					// requested, so only the first result is used.
					address = coder.getFromLocationName(tEdt.getText().toString() + " MALAYSIA", 1);
					if (address.isEmpty()) {
						Toast.makeText(getContext(), "Address invalid", Toast.LENGTH_SHORT).show();
					} else {
						if (checkPermission()) {
							// setMyLocationEnabled needs the location permission, hence the check;
							// turning the layer off leaves the searched place, not the device, as
							// the visible reference.
							mMap.setMyLocationEnabled(false);
							Address location = address.get(0);
							LatLng venue = new LatLng(location.getLatitude(), location.getLongitude());
							getMap(venue);
						} else {
							// Request code 12 identifies this permission request.
							askPermission();
						}
					}

				} catch (IOException iE) {
					Toast.makeText(getContext(), iE.toString(), Toast.LENGTH_SHORT).show();
					Log.d("Error", iE.toString());
				}
				return true;
			}
			return false;
		});

		try{

			gvstore = rootView.findViewById(R.id.StoreList);
			gvstore.setOnItemClickListener((parent, view, position, id) -> {
				// view is the child that UsersAdapter passed to performItemClick, so its id
				// separates the phone button from the address text; any other view opens the map.
				if (view.getId() == R.id.btnTel) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + StorelocList.get(position).Ctel));
					startActivity(callIntent);
				}else{
					// The geo URI centres on the store and drops a pin there, e.g.
					// geo:3.1,101.6?q=3.1,101.6.
					String map = "geo:"+StorelocList.get(position).Nlati+","+StorelocList.get(position).Nlongi+"?q="+StorelocList.get(position).Nlati+","+StorelocList.get(position).Nlongi;
					Intent mI = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
					startActivity(mI);
				}
			});

			mMapView = rootView.findViewById(R.id.mapView);
			// A MapView must be handed the fragment's lifecycle calls; onCreate gets the saved
			// state and onResume lets it draw at once.
			mMapView.onCreate(savedInstanceState);
			mMapView.onResume();
			
			try {
				MapsInitializer.initialize(mContext);
			} catch (Exception e) {
				Log.d("Error", e.toString());
			}
			// The map arrives later in onMapReady; until then mMap is null.
			mMapView.getMapAsync(this);

		}catch(Exception e){
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
			Log.d("Error", e.toString());
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// position updates go to onLocationChanged while the page shows
		if (checkPermission()) {
			((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
					.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no fixes arrive while the page is paused.
		mMapView.onPause();
		((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}
	
	/**
	 * Haversine distance on a sphere of radius 6371 km, rounded to whole kilometres. Example: two
	 * points 0.1 degree of latitude apart give dLat = 0.0017453 rad, c ≈ 0.0017453, 6371 × c ≈
	 * 11.12, so the text is "11 KM".
	 */
	public String CalculationByDistance(LatLng StartP, LatLng EndP) {
		int Radius = 6371; // radius of earth in Km
		double lat1 = StartP.latitude;
		double lat2 = EndP.latitude;
		double lon1 = StartP.longitude;
		double lon2 = EndP.longitude;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// c is the central angle in radians between the two points.
		double c = 2 * Math.asin(Math.sqrt(a));
		double valueResult = Radius * c;
		// The pattern has no grouping separator, so the result parses as an int; DecimalFormat
		// rounds half-even.
		DecimalFormat newFormat = new DecimalFormat("####");
		int kmInDec = Integer.parseInt(newFormat.format(valueResult));

		return kmInDec + " KM";
	}
	
	/**
	 * Rebuilds markers, grid rows and camera around vLatLng; each marker's snippet carries the
	 * distance from this centre.
	 */
	public void getMap(LatLng vLatLng) {

		double vLat = vLatLng.latitude;
		double vLon = vLatLng.longitude;

		// getInfoWindow returns null, so the map keeps its default frame and getInfoContents
		// supplies only the inside.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker marker) {
				
				Context context = getContext();
				
				LinearLayout llInfoWindow = new LinearLayout(context);
				llInfoWindow.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
				llInfoWindow.setLayoutParams(layoutParam);
				
				// Snippet is " (distance)type": split off the type after the closing bracket
		        String data = marker.getSnippet();
		        String type = "";
		        // Example: " (5 KM)bakery" becomes data " (5 KM)" and type "bakery"; without a ')'
		        // data stays whole and type stays empty.
		        for(int i = 0; i < Objects.requireNonNull(data).length(); i++) {
		            if(data.charAt(i) == ')') {
		                type = data.substring(i + 1);
		                data = data.substring(0, i + 1);
		                break;
		            }
		        }
				
				TextView tvSname = new TextView(context);
				tvSname.setTextColor(Color.BLACK);
				tvSname.setGravity(Gravity.CENTER);
				tvSname.setTypeface(null, Typeface.BOLD);
				tvSname.setText(marker.getTitle());
				
				TextView tvInfo = new TextView(context);
				tvInfo.setTextColor(Color.GRAY);
				tvInfo.setText(data);
				
				ImageView ivType = new ImageView(context);
				// Same folder and <type>.png naming as the marker icons in the loop below; a
				// missing file leaves the ImageView empty.
				String ImageTypePath = MainActivity.sCdirpath + "/" + MainActivity.sCpath;
				String mImageTypeName = type + ".png";
				File mImageTypeFile = new File(ImageTypePath);
				File mImageTypeObj = new File(mImageTypeFile, mImageTypeName);
				if (mImageTypeObj.exists()) {
					Options options = new Options();
					Bitmap mBitmap = BitmapFactory.decodeFile(mImageTypeObj.getAbsolutePath(), options);
					ivType.setImageBitmap(mBitmap);
				}
				
				llInfoWindow.addView(ivType);
				llInfoWindow.addView(tvSname);
				llInfoWindow.addView(tvInfo);
				
				return llInfoWindow;
			}
			
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
		});

		// A fresh list on each call; the click listener reads the field, so it sees the rows of
		// the latest reload.
		StorelocList = new ArrayList<>();
		// Removes the previous markers before the new set is added.
		mMap.clear();
		DBadapter sdb = new DBadapter(getContext());
		sdb.open();
		sdb.createTable();

		// The centre is passed to getallData as two strings.
		Cursor res = sdb.getallData(String.valueOf(vLat), String.valueOf(vLon));
		if (res != null) {
			if (res.moveToFirst()){
				do{
					
					double nLati = res.getDouble(res.getColumnIndex("Nlati"));
					double nLongi = res.getDouble(res.getColumnIndex("Nlongi"));
					
					LatLng locLatLng = new LatLng(nLati, nLongi);
					String distance = CalculationByDistance(vLatLng, locLatLng);

					StoreViewList sLocList = new StoreViewList(
																		res.getString(res.getColumnIndex("Ctype")),
							                                            res.getString(res.getColumnIndex("Cs_name")),
							                                            res.getString(res.getColumnIndex("Madr")),
							                                            distance,
																		nLati,
																		nLongi,
																		res.getString(res.getColumnIndex("Coperation")),
																		res.getString(res.getColumnIndex("Ctel"))
																		);
					StorelocList.add(sLocList);

					String ImageTypePath = MainActivity.sCdirpath + "/" + MainActivity.sCpath;
					String mImageTypeName = res.getString(res.getColumnIndex("Ctype")) + ".png";
					File mImageTypeFile = new File(ImageTypePath);
					File mImageTypeObj = new File(mImageTypeFile, mImageTypeName);
					// a type with no icon file gets the default marker
					Bitmap iconBitmap = null;
					if (mImageTypeObj.exists()) {
						Options options = new Options();
						iconBitmap = BitmapFactory.decodeFile(mImageTypeObj.getAbsolutePath(), options);
					}
					MarkerOptions markerOptions;
					if (iconBitmap != null) {
						// Icons are scaled to 100 × 100 px without filtering.
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(iconBitmap, 100, 100, false);
						markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
					}else {
						markerOptions = new MarkerOptions();
					}
					mMap.addMarker(markerOptions
							.position(locLatLng)
							.title(res.getString(res.getColumnIndex("Cs_name")))
							.snippet(" (" + distance + ")" + res.getString(res.getColumnIndex("Ctype"))));

				}while(res.moveToNext());
			}
		}
		res.close();
		sdb.close();
		
		//Show in grid
		adapter = new UsersAdapter(mContext, StorelocList);
		gvstore.setAdapter(adapter);
		gvstore.setExpanded(true);
		gvstore.setFocusable(false);
		
		//ZOOM TO THE GIVEN LOCATION
		mMap.moveCamera(CameraUpdateFactory.newLatLng(vLatLng));
		CameraPosition cameraPosition = new CameraPosition.Builder()
		   											.target(vLatLng)
		   											.zoom(12)
		   											.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)); 

	}
	
	/**
	 * Walks the view tree recursively: groups recurse into their children, and a leaf TextView
	 * gets sCtextview. The later checks then overwrite it for subclasses, so the last matching
	 * setTypeface wins. A RadioButton, for instance, receives sCtextview, then sCbutton, then
	 * sCradiobutton. A font load failure is caught in that view's own call, so its siblings are
	 * still processed.
	 */
	private void ChgFont(View rootView){
		try{
          if (rootView instanceof ViewGroup) {
        	  ViewGroup viewGroup = (ViewGroup) rootView;
        	  for (int i = 0; i < viewGroup.getChildCount(); i++)
                ChgFont(viewGroup.getChildAt(i)); 

          } else if (rootView instanceof TextView ) {
        	  ((TextView) rootView).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCtextview));
          }
          
          if (rootView instanceof EditText) {
        	  ((EditText) rootView).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCedittext));
          }

          if (rootView instanceof Button ) {
        	  ((Button) rootView).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCbutton));
          }
          
          if (rootView instanceof RadioButton ) {
        	  ((RadioButton) rootView).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCradiobutton));
          }

          if(rootView instanceof CheckBox ){
        	  ((CheckBox) rootView).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCcheckbox));
          }
		}catch(Exception ex){
			Log.d("Error", ex.toString());
        }
    }

	
	private boolean checkPermission(){
		// Only fine location is checked; coarse location alone counts as not granted.
		return ContextCompat.checkSelfPermission(requireActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	private void askPermission() {
		ActivityCompat.requestPermissions(requireActivity(), new String[]{ACCESS_FINE_LOCATION}, 12);
	}

	@Override
	public void onMapReady(@NonNull GoogleMap googleMap) {
		// The inner callback stores the map it receives and draws the first set of stores around
		// myCurrent.
		mMapView.getMapAsync(mMap -> {
			this.mMap = mMap;
			getMap(myCurrent);
		});
	}

	@Override
	public void onLocationChanged(@NonNull Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Only fixes with latitude above zero are saved and become the new centre; for example 3.1
		// is kept, while 0 or -6.2 is ignored and the map is redrawn around the previous centre.
		if (latitude > 0) {
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putString("Clati", Double.toString(latitude));
			editor.putString("Clongi", Double.toString(longitude));
			editor.apply();
			myCurrent = new LatLng(latitude, longitude);
		}
		getMap(myCurrent);
	}
}
