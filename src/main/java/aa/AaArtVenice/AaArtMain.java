/*
 * Runs the start menu. onCreate first fills shared static state in AppHelper and AaArt: the
 * context, preferences, version, screen size and values taken from the launching intent. It then
 * binds a gallery and two buttons whose listeners start the AaArt game activity. The gallery
 * listener writes the tapped position to the static selectedItem, which the new-game listener
 * reads as an index into the adapter's file names. The static flags showAboutOnResume,
 * showDonationDialog and openMenuOnResume are each handled once and cleared in onResume. onResume
 * also decides whether the resume button is visible.
 */
package aa.AaArtVenice;

import aa.ALib.About;
import aa.ALib.PreferencesFromXml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Gallery;

/**
 * Main menu activity is defined in this class.
 *
 */
public class AaArtMain extends Activity
{
	/**
	 * Read by NewGameClickListener, which indexes getFileNames() with selectedItem to choose the
	 * image.
	 */
	ArtGalleryAdapter galleryAdapter;
	Gallery gallery;
	/**
	 * One third of the screen height, derived in onCreate after the screen size is known.
	 */
	int cellHeight;

	Button newGame;
	Button continueGame;

	/**
	 * Static so the listener classes can share it. onCreate resets it to 0 and
	 * GalleryItemClickListener updates it on each tap.
	 */
	static int selectedItem;
	/**
	 * Targets the AaArt activity. Both button listeners start this same intent, and one onCreate
	 * branch adds an extra to it before launching.
	 */
	Intent gameIntent;
	Intent intent;

	/**
	 * Starts as this app's package name and is replaced by a string extra when the launching
	 * intent carries one. It names the package whose assets loadAssetsFrom opens.
	 */
	String PACKAGE_NAME;

	/**
	 * Set in onCreate when the stored version code differs from the running one, then consumed by
	 * onResume.
	 */
	static boolean showAboutOnResume = false;
	static boolean showDonationDialog = false;
	static boolean openMenuOnResume = false;

	/**
	 * Each listener keeps this activity so it can reach galleryAdapter, PACKAGE_NAME and
	 * gameIntent.
	 */
	private OnClickListener startNewGame = new NewGameClickListener(this);
	private OnClickListener resumeLastGame = new ResumeClickListener(this);

	static float scaleValue(int value)
	{
		if(!aa.ALib.AppHelper.isNetworkConnected())
		{
			aa.ALib.AppHelper.toast(aa.ALib.AppHelper
					.decode(""));
		}

		AaArt.adHashB = AaArt.adHashA;

		float scale = 3.14f + value;
		return scale;
	}

	final void showLowResourcesError()
	{
		aa.ALib.AppHelper.toast("Low System Resources. Please try again");
		finish();
	}

	/**
	 * Points AaArt.assetManager at the assets of the installed package with this name, so pictures
	 * can come from another package. If that package is not installed, it logs an error and closes
	 * the activity.
	 */
	final void loadAssetsFrom(String packageName)
	{
		try
		{
			AaArt.assetManager = this.createPackageContext(packageName, 0).getAssets();
		}
		catch (NameNotFoundException e)
		{
			aa.ALib.AppHelper.logError("Internal error #110");
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_1);

		// Stores the application context rather than the activity, so the static reference does
		// not hold on to this activity.
		aa.ALib.AppHelper.setContext(this.getApplicationContext());

		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		aa.ALib.AppHelper.setConnectivity(conn);

		// Keeps the default shared preferences and a single editor in static fields so other
		// classes use the same instance.
		aa.ALib.AppHelper.prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		aa.ALib.AppHelper.prefsEditor = aa.ALib.AppHelper.prefs.edit();

		aa.ALib.AppHelper.resolver = this.getContentResolver();

		PackageManager packageManager = this.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);

			aa.ALib.AppHelper.versionCode = packageInfo.versionCode;
			aa.ALib.AppHelper.versionName = packageInfo.versionName;
			PACKAGE_NAME = getPackageName();

			// Only debuggable builds turn on debug logging. A manufacturer string of "unknown" is
			// then taken to mean an emulator.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			{
				aa.ALib.AppHelper.toast("");
				aa.ALib.AppHelper.debugLogging = true;
				if (Build.MANUFACTURER.equals("unknown"))
				{
					aa.ALib.AppHelper.isEmulator = true;
				}
			}
		}
		catch (NameNotFoundException e)
		{
			// do nothing
		}

		gameIntent = new Intent(this, AaArt.class);
		intent = getIntent();

		try
		{
			String referenceName = intent.getStringExtra("");

			int hashExtra = intent.getIntExtra("", 92828572);

			// A non-null extra overrides the package whose assets are loaded later.
			if (referenceName != null)
			{
				PACKAGE_NAME = referenceName;
			}

			AaArt.adHashA = 0x13d0f3 ^ hashExtra;
			AaArt.enableAds = true;
			aa.ALib.AppHelper.setMode(129);
		}
		catch (NullPointerException e)
		{
			// If reading the extras throws a NullPointerException, the activity closes only when
			// the intent also carries EXTRA_TEMPLATE.
			String specialField = intent
					.getStringExtra(Intent.EXTRA_TEMPLATE);

			if (specialField != null)
			{
				finish();
			}
		}
		catch (RuntimeException e)
		{
			// On any other runtime exception with the string extra present, the string is
			// forwarded to the game intent and written to preferences. The game then starts at
			// once, and the return skips the gallery and button setup of an activity that is
			// already finishing.
			String objectStr = intent.getStringExtra("");
			if (objectStr != null)
			{
				gameIntent.putExtra("", objectStr);

				AaArt.adHashB = intent.getIntExtra("", -7654327);

				aa.ALib.Prefs.encodedStringPref("",
						aa.ALib.AppHelper.decode(objectStr), objectStr, true);

				startActivity(gameIntent);
				finish();
				return;
			}
		}

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is kept for the technical details in the feedback email.
		aa.ALib.AppHelper.deviceId = telephonyManager.getDeviceId();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// ArtView.onMeasure and ArtView.setup both size and centre the playfield from these static
		// values.
		AaArt.screenWidth = metrics.widthPixels;
		AaArt.screenHeight = metrics.heightPixels;

		PreferencesFromXml.preferencesResId = R.xml.preferences;
		cellHeight = AaArt.screenHeight / 3;

		gallery = findViewById(R.id.gallery);

		// prepare gallery
		galleryAdapter = new ArtGalleryAdapter(this, this);
		gallery.setAdapter(galleryAdapter);
		// Taps update selectedItem. Selecting by scrolling alone does not.
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));

		// set the default item
		selectedItem = 0;

		// set up buttons
		newGame = findViewById(R.id.bNew);
		continueGame = findViewById(R.id.bResume);

		// set up button listeners
		newGame.setOnClickListener(startNewGame);
		continueGame.setOnClickListener(resumeLastGame);

		// show the About screen once after the version changed
		showAboutOnResume = aa.ALib.Prefs.intPref(
				"", 0, -1, false) != aa.ALib.AppHelper.versionCode;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.m, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi)
	{
		// Flips the item's checked state on every selection, before the item is dispatched.
		if (mi.isChecked())
		{
			mi.setChecked(false);
		}
		else {
			mi.setChecked(true);
		}

		Intent intent = null;
		switch (mi.getItemId())
		{
			case R.id.About:
				intent = new Intent(this, About.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.Setting:
				intent = new Intent(this, PreferencesFromXml.class);
				startActivityForResult(intent, 0);
				break;
			// finish closes the activity and System.exit(0) then ends the whole process.
			case R.id.Exit:
				finish();
				System.exit(0);
			case R.id.Email:
				// Builds a feedback message. The rfc822 type makes the chooser offer email apps.
				// The body lists two stored preference strings, the CPU ABI, the model, the device
				// id and ANDROID_ID ahead of the user's text.
				String sound = aa.ALib.Prefs.encodedStringPref(
						"", "", "", false);
				String touchOverlay = aa.ALib.Prefs.encodedStringPref("", "", "", false);

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "" });

				// The subject joins the version code and Prefs.parsedValue with an underscore.
				String initialString = "AaArt suggestion/issue "
						+ aa.ALib.AppHelper.versionCode + "_"
						+ aa.ALib.Prefs.parsedValue;

				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						initialString);

				String deviceDetails = "_" + Build.CPU_ABI + "_"
						+ Build.MODEL + "_"
						+ aa.ALib.AppHelper.deviceId + "_"
						+ Settings.Secure.getString(aa.ALib.AppHelper.resolver,
						Settings.Secure.ANDROID_ID);

				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						"\n_____Put your message after techicial config details______\n\n"
								+ sound + "\n" + touchOverlay + deviceDetails
								+ "\nPut your message here...\n");

				try
				{
					// If no app can handle the send intent, ActivityNotFoundException is caught
					// and shown as a toast.
					startActivity(Intent.createChooser(intent,
							"You could also find developer's email in menu Help"));
				}
				catch (ActivityNotFoundException e)
				{
					aa.ALib.AppHelper
							.toast("There are no email clients installed.");
				}

				break;
			default:
				// Items not listed here go to the framework's handling.
				return super.onOptionsItemSelected(mi);
		}

		return true;
	}

	@Override
	protected void onResume()
	{
		// The resume button is visible by default and hidden below when no unfinished game is
		// stored.
		int mode = View.VISIBLE;
		super.onResume();
		// While About is being shown, the other resume work waits for a later resume. Writing the
		// current version code back makes the next comparison in onCreate equal, so About appears
		// only once per version.
		if (showAboutOnResume)
		{
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
			aa.ALib.Prefs.intPref("", aa.ALib.AppHelper.versionCode, -1, true);
			showAboutOnResume = false;
		}
		else
		{
			// The flag is cleared before the dialog is built so it shows once. The dialog cannot
			// be cancelled and has a single neutral button handled by DonateDialogListener.
			if (showDonationDialog)
			{
				showDonationDialog = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("If you find  AaArt useful and make regular use, please consider making a donation.This will support further development")
						.setCancelable(false)
						.setIcon(R.drawable.emo_im_money_mouth)
						.setTitle("   Puzzle SOLVED").setNeutralButton("Visit developer's website",
						new DonateDialogListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}

			if (openMenuOnResume)
			{
				openMenuOnResume = false;
				this.openOptionsMenu();
			}

			// Highlights the gallery's second item with animation. This does not change
			// selectedItem.
			gallery.setSelection(1, true);

			// 257 is the flag ArtView.saveState writes while a puzzle is unfinished. The default
			// of 4 hides the button when nothing has been stored.
			if (aa.ALib.Prefs.intPref("", 4, -1, false) != 257)
			{
				mode = View.INVISIBLE;
			}

			continueGame.setVisibility(mode);
		}
	}
}
