/*
 * Lists the files already stored in the ApkBackup folder on external storage, each with its name,
 * size in bytes and last-modified time. The list is sorted and shown through a ShareApkAdapter,
 * with the same banner and interstitial handling as the main screen. onCreate creates the folder
 * when it is absent and fills the list; an empty result shows a dialog whose Ok closes the
 * activity.
 */
package com.raltario.shareapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltario.shareapps.adapter.ShareApkAdapter;
import com.raltario.shareapps.util.Item;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SharePackage extends Activity {

	private ListView lvBackupFiles;
	private InterstitialAd interstitial;

	/**
	 * One Item per file in the folder, built once by fill.
	 */
	List<Item> ApkList;

	private ShareApkAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backupfiles);
		loadAd();
		bindView();

		// init
		ApkList = new ArrayList<Item>();

		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/ApkBackup");
		if (!file.exists())
			file.mkdir();

		fill(file);
		if (ApkList.size() == 0) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SharePackage.this);
			alertDialog.setTitle("No Backup Available");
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

	private void loadAd() {
		// Google Banner Add
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		// Google Interstital Add
		interstitial = new InterstitialAd(SharePackage.this);
		interstitial.setAdUnitId(getString(R.string.admobid_inter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			};
		});

	}

	private void bindView() {
		lvBackupFiles = (ListView) findViewById(R.id.lvBackupFiles);
	}

	/**
	 * Subfolders are skipped. Each name loses its last four characters, so Foo2.1.apk is shown as
	 * Foo2.1. The size is the raw length, as in "12345Byte", passed in the second Item slot, where
	 * MainActivity passes the version. If listFiles returns null, reading its length throws and
	 * the catch leaves the list empty, which leads to the "No Backup Available" dialog.
	 */
	private void fill(File f) {
		File[] dirs = f.listFiles();
		try {
			int lenght = dirs.length;
			for (int i = 0; i < lenght; i++) {
				File ff = dirs[i];
				if (!ff.isDirectory()) {
					final Date lastModDate = new Date(ff.lastModified());
					// getDateTimeInstance uses the default locale and style, so the shown
					// timestamp follows the device settings.
					DateFormat formater = DateFormat.getDateTimeInstance();
					final String date_modify = formater.format(lastModDate);
					ApkList.add(new Item(ff.getName().substring(0,
							ff.getName().length() - 4), ff.length() + "Byte",
							date_modify, ff.getAbsolutePath()));
				}
			}
		} catch (Exception e) {
		}
		// Sorting runs after all files are read, and a new adapter is built from this list each
		// time fill runs.
		Collections.sort(ApkList);
		adapter = new ShareApkAdapter(SharePackage.this, R.layout.share_apk,
				ApkList);
		lvBackupFiles.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// As on the main screen, nulling the field stops an interstitial that loads after pause
		// from being shown.
		interstitial = null;
		super.onPause();
	}

}
