/*
 * Lists installed application packages with a checkbox each and copies the checked APK files into
 * an ApkBackup folder on external storage, while showing a banner and an interstitial ad. onCreate
 * fills ApkList from the package manager, sorts it and hands it to a FileArrayAdapter.
 * CreateBackup reads the adapter's static checkBoxState array against that same list by index, so
 * both must keep the same order. The Backup button checks for a selection and for mounted storage,
 * then runs CreateBackUps, whose background step copies the files and clears each flag it handles.
 * The other button opens SharePackage.
 */
package com.raltario.shareapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltario.shareapps.adapter.FileArrayAdapter;
import com.raltario.shareapps.util.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds one Item per listed package; it is filled once in onCreate and then shared by index
	 * with the adapter's checkbox flags and with CreateBackup.
	 */
	List<Item> ApkList;

	private ListView lvBackup;
	private Button btnBackup, btnBackupList;

	private InterstitialAd interstitial;
	private FileArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bindView();
		init();
		addListner();
		getApkList();
		loadAd();
		// Sorting must happen before the adapter is built, so that row i on screen,
		// checkBoxState[i] and ApkList.get(i) all refer to the same package.
		Collections.sort(ApkList);
		if (ApkList.size() == 0)
			Toast.makeText(getApplicationContext(), "No one Item is Install", Toast.LENGTH_LONG)
					.show();
		adapter = new FileArrayAdapter(MainActivity.this, R.layout.file_view,
				ApkList);
		lvBackup.setAdapter(adapter);

	}

	/**
	 * Requests a banner and an interstitial; the interstitial is shown from its listener as soon
	 * as it loads, unless onPause has already cleared the field.
	 */
	private void loadAd() {
		// Google Banner Add
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		// Google Interstital Add
		interstitial = new InterstitialAd(MainActivity.this);
		interstitial.setAdUnitId(getString(R.string.admobid_inter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				// The null check lets a late-loading ad be dropped once onPause has set the field
				// to null.
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			};
		});

	}

	private void addListner() {
		btnBackup.setOnClickListener(this);
		btnBackupList.setOnClickListener(this);
	}

	private void init() {
		ApkList = new ArrayList<Item>();
	}

	private void bindView() {
		lvBackup = (ListView) findViewById(R.id.lvBackup);
		btnBackup = (Button) findViewById(R.id.btnBackup);
		btnBackupList = (Button) findViewById(R.id.btnBackupList);
	}

	/**
	 * Reads every installed package and keeps those whose sourceDir starts with /data/app/ or
	 * /mnt/asec/, recording the label, versionName, the readable size of the APK at
	 * publicSourceDir and its absolute path. Any exception for one package is swallowed, so that
	 * package is just left out.
	 */
	private void getApkList() {
		PackageManager packagemanager = getPackageManager();
		List<PackageInfo> InstalledPackagelist = packagemanager
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : InstalledPackagelist) {
			try {
				ApplicationInfo applicationInfo = packagemanager
						.getApplicationInfo(packageInfo.packageName, 0);
				final String version = packageInfo.versionName;
				if ((applicationInfo.sourceDir.startsWith("/data/app/") || applicationInfo.sourceDir
						.startsWith("/mnt/asec/"))) {
					final String file_name = applicationInfo
							.loadLabel(getPackageManager()).toString();
					final File ApkFile = new File(applicationInfo.publicSourceDir);
					final String FileSize = humanReadableByteCount(
							ApkFile.length(), true);
					ApkList.add(new Item(
							file_name, version, FileSize, ApkFile
									.getAbsolutePath()));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Formats a byte count with one decimal and a unit prefix; si picks powers of 1000 with kB, MB
	 * and so on, otherwise powers of 1024 with KiB, MiB and so on. Example: 1500 with si gives exp
	 * 1, prefix k, "1.5 kB"; 2048 without si gives "2.0 KiB". Values below the unit come back as
	 * plain bytes, such as "999 B".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		// exp is the largest power of the unit not above bytes, and the prefix string is indexed
		// from one with it.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBackupList:
			 Intent i = new Intent(MainActivity.this, SharePackage.class);
             startActivity(i);
			break;
		case R.id.btnBackup:
			createBackup();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread and only decides whether to start the copy task or show a dialog. With
	 * no checked row it asks for a selection. With external storage not mounted it shows a dialog
	 * whose Ok closes the activity.
	 */
	void createBackup() {
		boolean isSelected = false;
		for (boolean select : FileArrayAdapter.checkBoxState) {
			if (select)
				isSelected = true;
		}

		CreateBackUps task = new CreateBackUps();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (isSelected)
				task.execute();
			else {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MainActivity.this);
				alertDialog.setTitle("Select One or More Item");
				alertDialog.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {}
						});
				alertDialog.show();
			}
		} else {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					MainActivity.this);

			alertDialog.setTitle("Insert SDCard");
			alertDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.show();
		}

	}

	/**
	 * Runs on the background thread and returns how many files were written. For each checked
	 * index it writes the APK as ApkBackup/<name>.apk when no readable copy exists there. When the
	 * stored copy has another versionName, it writes ApkBackup/<name><version>.apk instead. A copy
	 * with the same version is skipped and not counted.
	 */
	int CreateBackup() {
		int length = FileArrayAdapter.checkBoxState.length;
		int Count = 0;
		for (int i = 0; i < length; i++) {
			if (FileArrayAdapter.checkBoxState[i]) {
				// Clearing the flag first means a checked row ends up unchecked after a run even
				// when its copy fails or is skipped.
				FileArrayAdapter.checkBoxState[i]  = false;
				
				final File ApkFile = new File(ApkList.get(i).getPath());
				final File BackupDirApk = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/ApkBackup");
				if (!BackupDirApk.exists()) {
					// The result of mkdirs is not checked; if the folder still cannot be made,
					// opening the output stream throws FileNotFoundException, which is only
					// logged.
					BackupDirApk.mkdirs();
				}
				final File BackupDirApk1 = new File(BackupDirApk.getPath()
						+ "/" + ApkList.get(i).getName() + ".apk");
				// Reads the version of any copy already backed up under this name; it is null when no
				// file exists yet or the file is no archive, and such a file is written anew.
				final PackageInfo packageInfo = getPackageManager()
						.getPackageArchiveInfo(BackupDirApk1.getPath(),
								PackageManager.GET_ACTIVITIES);
				if (!BackupDirApk1.exists() || packageInfo == null) {
					try (InputStream in = new FileInputStream(ApkFile);
							OutputStream out = new FileOutputStream(BackupDirApk1)) {
					
						byte[] buf = new byte[1024];
						int len;
						// Copies in 1 KB blocks until read returns -1 at end of file; Count rises
						// only after the whole file is written.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						Count++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed write deletes the partial copy so no truncated APK stays in the
						// folder.
						BackupDirApk1.delete();
					}
				} else if (BackupDirApk1.exists()
						&& !packageInfo.versionName.equals(ApkList.get(i)
								.getVersion())) {

					// Drops the four-character ".apk" suffix and appends the version, so
					// ApkBackup/Foo.apk with version 2.1 becomes ApkBackup/Foo2.1.apk.
					final String ApkPath = BackupDirApk1.getPath().substring(0,
							BackupDirApk1.getPath().length() - 4)
							+ ApkList.get(i).getVersion() + ".apk";

					final File outputApkFile = new File(ApkPath);
					// This version was kept beside the first copy already.
					if (outputApkFile.exists())
						continue;
					try (InputStream in = new FileInputStream(ApkFile);
							OutputStream out = new FileOutputStream(outputApkFile)) {
					
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						Count++;
					} catch (Exception e) {
						e.printStackTrace();
						outputApkFile.delete();
					}
				}
			}
		}
		return Count;
	}

	/**
	 * The count returned from the background step drives the final toast: zero means every checked
	 * package was already backed up under its current version.
	 */
	class CreateBackUps extends AsyncTask<Void, Void, Integer> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MainActivity.this);
			mProgressDialog.setMessage("Wait while Backup complate");
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return CreateBackup();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Redraws the list after CreateBackup cleared the selection flags.
			adapter.notifyDataSetChanged();
			if (result == 0)
				Toast.makeText(getApplicationContext(),
						" All File Already Backup at SDCard/ApkBackup", Toast.LENGTH_LONG)
						.show();
			else
				Toast.makeText(getApplicationContext(),
						result + " : File Store at SDCard/ApkBackup", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		// Clearing the field makes the ad listener skip an interstitial that finishes loading
		// while the activity is paused; loadAd runs only in onCreate, so no new one is requested
		// on resume.
		interstitial = null;
		super.onPause();
	}

}
