/*
 * Activity that shows one image in two ArtView instances, a picture and a puzzle, with a banner ad
 * and optional looping music. onCreate fills AppHelper's shared state, loads settings and sizes
 * grid cells to about 7 mm from the display density. It then decodes the image once for its bounds
 * and again with a growing sample size until a decode succeeds. Only a successful decode sets the
 * layout and ad, and the rest of onCreate needs that layout to find the two views. onResume starts
 * music and posts a ScrollRunnable; onPause and the menu key release the music and save the puzzle
 * state.
 */
package aa.AaArtVenice;

import aa.ALib.AppHelper;
import aa.ALib.LoopingMusicPlayer;
import aa.ALib.PreferencesFromXml;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

public class AaArt extends Activity {

    /**
     * Set in loadBitmap from the decode's reported width divided by its height.
     */
    static float aspectRatio; // Width / height of the image.

    public static int screenWidth, screenHeight;

    /**
     * Dots per metre from the display's dpi; for example 320 dpi gives about 12598 pixels per
     * metre.
     */
    private float xScale, yScale; // Pixels per metre.
    static Bitmap bitmap;

    static ArtView   pictureView;
    static ArtView   puzzleView;
    public static boolean restoreGame;
    static ScrollView scrollView;

    static AssetManager assetManager;

    /**
     * When null, loadBitmap falls back to a URI decoded from the launch intent.
     */
    static String imagePath;

    static boolean enableAds = true;

    static int adHashA = 2311522;
    static int adHashB = 20195478;

    final String basePath = "";

    boolean loaded = false;

    AdView   adView; // Layout container of the banner.
    AdView   bannerAd;

    LoopingMusicPlayer music;

    Intent launchIntent;

    int     versionCode;
    String  versionName;
    boolean      isEmulator;

    public static int bitmapWidth;
    public static int bitmapHeight;

    /**
     * Decodes the image into {@link #bitmap} and, unless only the bounds are requested,
     * sets up the layout and the banner ad.
     *
     * @return true if the image was decoded and the layout was set up.
     */
    private boolean loadBitmap(BitmapFactory.Options options) {

        // Returns false both for a bounds-only decode and for any failure. Callers tell an error
        // apart through isFinishing, and an out-of-memory failure through the missing layout.
        InputStream istr = null;

        // True while the stream may still need closing.
        boolean streamNeedsClosing = true;

        boolean showError = false;

        try {
            // Opening is tried as an asset first, then as a content URI. An IOException thrown
            // from inside either catch block reaches the outer handler.
            try {
                // Open the asset from assets folder.
                istr = assetManager.open(imagePath);

            } catch (IOException openFailed) {
                // Not an asset: try it as a content URI.
                Uri uri = Uri.parse(imagePath);
                istr = getContentResolver().openInputStream( uri );

            } catch (NullPointerException noPath) {
                // No image path: use the encoded URI passed with the launch intent.
                Uri uri = Uri.parse(
                        AppHelper.decode( launchIntent.getStringExtra( "" ))
                );
                istr = getContentResolver().openInputStream( uri );
            }
        } catch (IOException e) {
            // Nothing was opened, so there is no stream to close.
            streamNeedsClosing = false;
            showError = true;
        } catch (VirtualMachineError e) {
            // Includes OutOfMemoryError.
            return false;
        }

        if (!showError) {
            try {
                bitmap = BitmapFactory.decodeStream(istr, null, options);
                istr.close();
                streamNeedsClosing = false;

                // A bounds-only decode yields no bitmap but fills outWidth and outHeight, which is
                // all the first caller needs.
                if (options.inJustDecodeBounds) {
                    return false;
                }

                if (bitmap == null) {
                    // The data is not an image.
                    throw new IOException();
                }

                aspectRatio = (float) (options.outWidth) / (options.outHeight);

                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // The layout is set only after a successful decode; onCreate detects failure by
                // not finding R.id.av.
                setContentView(R.layout.main);

                adView = findViewById(R.id.adView);

                // Loading Ad.

                AdRequest adRequest = new AdRequest();
                adRequest.a(AdRequest.a);

                AdSize bannerAdSize = AdSize.d;

                if (bannerAdSize.a() > screenWidth)
                    bannerAdSize = AdSize.b;

                // This check runs after the width check, so when it passes AdSize.c replaces
                // whichever size was chosen first.
                if (AdSize.c.b() <= screenHeight)
                    bannerAdSize = AdSize.c;

                bannerAd = new AdView(this, bannerAdSize, AppHelper.decode(""));

                adView. addView(bannerAd );

                bannerAd.loadAd(adRequest);

                return true;

            } catch (IOException e) {
                // Covers both a failed close and non-image data, and leads to an error toast and
                // finish.
                showError = true;
            } catch (VirtualMachineError e) {
                // Includes OutOfMemoryError; the stream is closed below.
            }
        }

        // finish makes isFinishing true, which stops onCreate's retry loop.
        if (showError) {
            try {
                AppHelper.toast("Internal error #2");
                finish();
                return false;
            } catch (VirtualMachineError e) {
                // The stream is closed below.
            }
        }

        // Reached after an out-of-memory error. The stream is closed and false is returned, so the
        // caller retries with a doubled sample size.
        if (streamNeedsClosing) {
            try {
                istr.close();
            } catch (IOException ex2) {
            }
        }

        return false;
    }


    /**
     * Runs from both onPause and onCreateOptionsMenu. puzzleView and music must already exist.
     */
    private void releaseResources() {
            music.release();
        puzzleView.saveState();
    }

    final void closeSolved() {
        finish();
        // The flag tells AaArtMain to show its donation dialog.
        AaArtMain.showDonationDialog = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The shared state must be set before Settings2.loadSettings and any toast or preference
        // helper runs.
        AppHelper.setContext( getApplicationContext() );
        AppHelper.setConnectivity(
                (ConnectivityManager) getSystemService( CONNECTIVITY_SERVICE )
        );
        AppHelper.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppHelper.prefsEditor = AppHelper.prefs.edit();
        AppHelper.assets = getAssets();
        AppHelper.resolver = getContentResolver();


        // Must be set before the preferences screen's onCreate reads it.
        PreferencesFromXml.preferencesResId = R.xml.preferences;


        PackageManager manager = getPackageManager();

        try {
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);

            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            int applicationFlags = packageInfo.applicationInfo.flags;
            // Debuggable builds turn on debug logging, and a manufacturer of "unknown" is treated
            // as an emulator.
            if( (applicationFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ) {

                AppHelper.toast("");

                AppHelper.debugLogging = true;

                if (Build.MANUFACTURER.equals("unknown")) {
                    isEmulator = true;
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
        }


        Settings2.loadSettings();


        launchIntent = getIntent();

        // These window changes must come before setContentView, which happens later inside
        // loadBitmap.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Dots per inch to dots per metre.
        xScale = metrics.xdpi / 0.0254F;
        yScale = metrics.ydpi / 0.0254F;

        // CONVERT SMALL PHYSICAL BASE DIMENSIONS INTO PIXELS //

        final float BASE_DIMENSIONS_IN_M = 0.007f;

        // Rounds to the nearest pixel; for example 12598 px/m × 0.007 = 88.2, plus 0.5 truncates
        // to 88.
        int gridBaseWidth = (int) (xScale * BASE_DIMENSIONS_IN_M + 0.5f);
        int gridBaseHeight = (int) (yScale * BASE_DIMENSIONS_IN_M + 0.5f);

        ArtView.gridW = gridBaseWidth;
        ArtView.gridH = gridBaseHeight;

        ArtView.WIDTH = screenWidth;
        ArtView.HEIGHT = screenHeight;

        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;    // Read the image size only.

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        // Read the image size into 'boundsOptions'.
        loadBitmap(boundsOptions);

        // Starts from Settings2.computeSampleSize of the image height against twice the screen
        // height, then adds unmask(adHashB) minus 1.
        options.inSampleSize = Settings2.computeSampleSize(boundsOptions.outHeight,
                        screenHeight << 1) + AppHelper.unmask(adHashB) - 1;

        // Increase the sample size until the image can be loaded or loading has failed.
        while(!(          options.inSampleSize >= 1 << 28                    )
                               && !isFinishing() && !loadBitmap(options)
        ) {

            options.inSampleSize <<= 1;
        }

        pictureView = findViewById(R.id.av);
        // A null view means no decode ever set the layout.
        if (pictureView == null) {
            // The image was not loaded, so the layout was never set.
            finish();
            return;
        }
        pictureView.game = this;

        puzzleView = findViewById(R.id.av2);
        puzzleView.game = this;

        // isReady is set before setup, which receives restoreGame.
        puzzleView.isReady = true;
        puzzleView.setup(restoreGame);

        scrollView = findViewById(R.id.sv);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu key does not show a menu here: it asks AaArtMain to open its menu on resume,
        // releases resources and closes this activity.
        AaArtMain.openMenuOnResume = true;

        releaseResources();

        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        releaseResources();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that settings changed while paused take effect.
        Settings2.loadSettings();// Load the settings.

        // A new player is needed because onPause released the previous one.
        music = new LoopingMusicPlayer();

        // Play the melody in Looping mode
        if (Settings2.doMusic) {

            music.playAsset( "um.mid" );
        }

        puzzleView.setKeepScreenOn(Settings2.screenLock);


        // The runnable is queued on the UI thread and runs after onResume returns.
        scrollView.post( new ScrollRunnable(this) );

    }


}
