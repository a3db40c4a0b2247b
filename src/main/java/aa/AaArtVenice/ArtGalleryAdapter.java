package aa.AaArtVenice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import aa.ALib.AppHelper;

/**
 * <p>Adapter that provides views for the image gallery.</p>
 *
 */
public final class ArtGalleryAdapter extends BaseAdapter {
    private Context context;
    private String[] artFiles;
    int    backgroundResId;
    float  aspectRatios[];

    final AaArtMain mainActivity;

    public ArtGalleryAdapter(AaArtMain mainAct, Context ctx) {
        mainActivity = mainAct;
        try {
            // The asset manager is kept in a static field, and loadImage reads every art file
            // through it.
            AaArt.assetManager = mainActivity.createPackageContext(mainActivity.PACKAGE_NAME, 0).getAssets();

        } catch (PackageManager.NameNotFoundException e1) {
            AppHelper.logError("Internal error #10");
            mainAct.finish();
        }

        context = ctx;

        try {
            artFiles = AaArt.assetManager.list("art");
            // There is one ratio slot per art file, indexed by gallery position and filled by
            // loadImage.
            aspectRatios = new float[artFiles.length];
        } catch (IOException e1) {
            AppHelper.logError("Internal error #0");
            mainAct.finish();
        }

        // obtain background resource ID
        TypedArray attr = mainAct.obtainStyledAttributes(
                StyleableAttrs.galleryItemBackground);
        // This is 0 when the theme does not define the attribute. The TypedArray must be recycled
        // once read.
        backgroundResId = attr.getResourceId(0, 0);
        attr.recycle();
    }

    // load the image into the view; with a null view only the aspect ratio and the hash are updated
    @SuppressWarnings("resource")
    private void loadImage(ImageView view, int position) {
        Bitmap bitmap = null;
        String fname = "art/" + artFiles[position];
        InputStream istream;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // first, get image size
        options.inJustDecodeBounds = true;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {

            istream = AaArt.assetManager.open(fname);
            // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
            // outHeight.
            bitmap = BitmapFactory.decodeStream(istream, null, options);

            if (view == null) {
                // The hash changes only on the null-view pass, which getCount runs once for every
                // file.
                AaArt.adHashA ^= options.outHeight;
                AaArt.adHashA = AaArt.adHashA ^ (options.outWidth << 1);
            }
            // This is height over width. For example, an 800x600 image gives 0.75, and getView
            // divides cellHeight by it.
            aspectRatios[position] = (float)options.outHeight/options.outWidth;
            istream.close();

            // compute sample size so that the bitmap is not much bigger than needed
            options2.inSampleSize = Settings2.computeSampleSize(
                    options.outWidth, mainActivity.cellHeight*2);
            // The sample size is doubled. For example, width 1600 with cellHeight 200 gives
            // computeSampleSize(1600, 400) = 4, doubled to 8, so the decoded width is 200.
            options2.inSampleSize <<= 1;

            // The stream is opened again because the bounds pass has already read the first one.
            istream = AaArt.assetManager.open(fname);
            try {
                bitmap = BitmapFactory.decodeStream(istream, null, options2);
            } finally {
                istream.close();
            }

        } catch (IOException e) {
            AppHelper.toast("Internal error #12");
            mainActivity.finish();
        }

        // The bitmap is still null if either decode failed or an IOException was caught.
        if (view != null) view.setImageBitmap(bitmap);
    }

    public final String[] getFileNames() {
        return artFiles;
    }

    @Override
    public final int getCount() {
        // The first call runs the bounds pass over all files, then clears the flag so it runs only
        // once.
        if (AaArt.enableAds) {
            // disable for later
            AaArt.enableAds = false;
            // load all images once
            for (int i=0 ; i<artFiles.length; i++) {
                loadImage(null, i);
            }
        }

        return artFiles.length;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgView = new ImageView(context);

        try {
            loadImage(imgView, position);

            imgView.setScaleType(ImageView.ScaleType.FIT_XY);

            // For example, cellHeight 200 with ratio 0.75 gives a width of 266 px.
            int width = (int) (mainActivity.cellHeight/aspectRatios[position]);
            imgView.setLayoutParams(
                    new Gallery.LayoutParams(width, mainActivity.cellHeight));
            imgView.setBackgroundResource(backgroundResId);
            return imgView;

        } catch (OutOfMemoryError ex) {

        } catch (java.lang.VirtualMachineError ex1) {

        }

        // This is reached only when loading or layout threw a VirtualMachineError such as
        // OutOfMemoryError.
        mainActivity.showLowResourcesError();

        return imgView;
    }

}
