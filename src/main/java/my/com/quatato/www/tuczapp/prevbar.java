/*
 * Shows one voucher's barcode. It reads the barcode text and an image file name from the launching
 * intent, and shows the merchant image from shared Documents storage when that file exists. It
 * prints the text and draws it as an EAN-13 bitmap through encodeAsBitmap. encodeAsBitmap takes a
 * character-set hint from guessAppropriateEncoding and turns ZXing's bit matrix into opaque black
 * and white pixels. Leaving through the action bar's up arrow asks for confirmation before the
 * screen finishes.
 */
package my.com.quatato.www.tuczapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public class prevbar extends FragmentActivity {

    Context mContext;
    /**
     * Opaque ARGB colours used for the set and unset modules of the barcode matrix.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prevbar);
        mContext = this;
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));

        // requireNonNull makes a launch without extras fail here with a NullPointerException.
        String mCbarcode = Objects.requireNonNull(getIntent().getExtras()).getString("Cbarcode");
        String mCimage = getIntent().getExtras().getString("Cimage");
        // sCtitle holds an asset path to a font, and matches("") is true only for the empty
        // string, so the title is restyled only when a font is configured. The title view is found
        // through the platform's own "action_bar_title" id.
        if (!MainActivity.sCtitle.matches("")) {
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView abTitle = findViewById(titleId);
            abTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), MainActivity.sCtitle), Typeface.BOLD);
        }
        ImageView mImageview = findViewById(R.id.Cmerchant);
        // The image is looked up in the sCpath subfolder of the public Documents folder. If the
        // file is absent, the merchant ImageView keeps its layout default.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath;
        File directory = new File(path);
        File file = new File(directory, mCimage);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            mImageview.setImageBitmap(bm);
        }
        TextView textView = findViewById(R.id.txtbar);
        textView.setText(mCbarcode);
        ImageView imageView = findViewById(R.id.Cbarcode);
        Bitmap bitmap = null;
        try {
            // encodeAsBitmap returns null when the text is null or cannot be encoded as EAN-13,
            // and passing that null clears the barcode view instead of throwing.
            bitmap = encodeAsBitmap(mCbarcode);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            Log.d("Error", e.toString());
        }
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home. It is consumed here so
        // the confirmation dialog runs instead of the default navigation.
        if (item.getItemId() == android.R.id.home) {
            ExitBarPrev();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void ExitBarPrev() {
        AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
        mAlert.setMessage("Barcode will lost. Are you sure to exit ?");
        mAlert.setTitle("Exit Scan Barcode");
        mAlert.setIcon(android.R.drawable.ic_menu_delete);

        // Only YES finishes the activity. NO has no listener, so that button just closes the
        // dialog.
        mAlert.setPositiveButton("YES", (dialog, which) -> finish());
        mAlert.setNegativeButton("NO", null);
        AlertDialog alert = mAlert.create();
        alert.show();

    }

    Bitmap encodeAsBitmap(String contents) throws WriterException {
        if (contents == null)
            return null;
        // Hints stay null when all content is within Latin-1, which leaves ZXing on its default
        // character set.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Requests 600 by 150 pixels. EAN-13 accepts only digit strings of the right length,
            // and ZXing reports any other content as an IllegalArgumentException, which is mapped
            // to null.
            result = writer.encode(contents, BarcodeFormat.EAN_13, 600, 150, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The sizes are read back from the matrix instead of reusing 600 and 150, so the pixel
        // array matches what ZXing actually produced.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
            // The fill is row-major, so pixel (x, y) lands at y * width + x. For a 600-wide
            // matrix, the module at x = 5, y = 2 goes to index 1205.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
                }
            }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the rows are packed back to back in pixels.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character outside Latin-1 needs UTF-8
        for (int i = 0; i < contents.length(); i++) {
            // For example, "12345" has no char above 0xFF, so the method returns null. A single
            // char such as U+20AC makes it return "UTF-8" at once.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
