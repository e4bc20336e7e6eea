/*
 * Drives the main screen under Robolectric against packages faked into the package manager and
 * checks the list rows, the files written under ApkBackup and the toasts and dialogs. Each test
 * installs packages first, then calls start so the screen reads them, ticks rows and presses
 * backup. setUp makes background tasks run inline, so idling the main looper after a press
 * completes the backup before any assert.
 */
package com.raltario.shareapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raltario.shareapps.adapter.FileArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** A real archive made by the build, version 1.0. */
	static final File APK = new File("target/resources.ap_");

	/**
	 * Registers package test. plus the lowercased name, labelled with the name as given. For
	 * example, install("Alpha", "1.0", "/mnt/asec/") gives test.alpha with sourceDir
	 * /mnt/asec/test.alpha/base.apk. Only sourceDir depends on dir, while publicSourceDir always
	 * names the real archive, so sizes and copied bytes come from it.
	 */
	static void install(String name, String version, String dir)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "test." + name.toLowerCase();
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = name;
		info.applicationInfo.sourceDir = dir + info.packageName + "/base.apk";
		info.applicationInfo.publicSourceDir = APK.getAbsolutePath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * backup("") is the ApkBackup folder itself.
	 */
	static File backup(String name)
	{
		return new File(Environment.getExternalStorageDirectory(), "ApkBackup/" + name);
	}

	private ListView list;
	private MainActivity activity;

	private void start()
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		list = (ListView) activity.findViewById(R.id.lvBackup);
	}

	private String text(int row, int id)
	{
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * A click, not setChecked, so the row's own listener records the flag.
	 */
	private void tick(int row)
	{
		list.getChildAt(row).findViewById(R.id.cbApk).performClick();
	}

	private void pressBackup()
	{
		activity.findViewById(R.id.btnBackup).performClick();
		// Runs what the press posted to the main thread, such as task results, toasts and dialogs,
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp()
	{
		// AsyncTask work runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void listsInstalledAppsSortedIgnoringCase()
	{
		install("beta", "2.0", "/data/app/");
		install("Alpha", "1.0", "/mnt/asec/");
		install("System", "1.0", "/system/app/");
		start();

		// Three packages are installed but two are expected: the one under /system/app/ is not
		// listed, and Alpha comes first though installed second.
		assertEquals(2, list.getCount());
		assertEquals("Alpha", text(0, R.id.tvApkName));
		assertEquals("1.0", text(0, R.id.tvApkVersion));
		// The size is the real archive's length in SI units, because publicSourceDir points at it.
		assertEquals(MainActivity.humanReadableByteCount(APK.length(), true), text(0, R.id.tvApkSize));
		assertEquals("beta", text(1, R.id.tvApkName));
		assertEquals("2.0", text(1, R.id.tvApkVersion));
	}

	@Test
	public void noAppToList()
	{
		start();
		assertEquals(0, list.getCount());
		assertEquals("No one Item is Install", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backsUpCheckedAppsAndClearsTheirBoxes() throws Exception
	{
		install("Alpha", "1.0", "/data/app/");
		install("Beta", "1.0", "/data/app/");
		start();
		tick(1);
		pressBackup();

		// Only ticked row 1, Beta, is copied, byte for byte, as its label plus .apk.
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(backup("Beta.apk").toPath()));
		assertFalse(backup("Alpha.apk").exists());
		assertEquals("1 : File Store at SDCard/ApkBackup", ShadowToast.getTextOfLatestToast());
		assertFalse(FileArrayAdapter.checkBoxState[1]);
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.cbApk)).isChecked());
	}

	@Test
	public void skipsTheSameVersionAndKeepsAnotherVersionBeside()
	{
		install("Alpha", "1.0", "/data/app/");
		start();
		tick(0);
		pressBackup();
		// The box was cleared by the first backup, so it is ticked again; this press finds the
		// same version already stored.
		tick(0);
		pressBackup();
		assertEquals(" All File Already Backup at SDCard/ApkBackup", ShadowToast.getTextOfLatestToast());

		// The same name gives the same package, test.alpha, now at 2.0, and start rebuilds the
		// list to show it.
		install("Alpha", "2.0", "/data/app/");
		start();
		tick(0);
		pressBackup();
		// A different version is stored beside the first, with the version after the label.
		assertTrue(backup("Alpha2.0.apk").exists());
		assertEquals("1 : File Store at SDCard/ApkBackup", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replacesABackupThatIsNoArchive() throws Exception
	{
		install("Alpha", "1.0", "/data/app/");
		backup("").mkdirs();
		// A one-byte file is not an archive, so it is expected to be overwritten rather than
		// counted as already backed up.
		Files.write(backup("Alpha.apk").toPath(), new byte[] { 1 });
		start();
		tick(0);
		pressBackup();
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(backup("Alpha.apk").toPath()));
		assertEquals("1 : File Store at SDCard/ApkBackup", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void asksForACheckedAppAndForTheSdCard()
	{
		install("Alpha", "1.0", "/data/app/");
		start();
		pressBackup();
		assertEquals("Select One or More Item", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With nothing ticked, not even the folder is created.
		assertFalse(backup("").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tick(0);
		pressBackup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Insert SDCard", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void humanReadableByteCount()
	{
		// SI divides by 1000: 999 stays in bytes and 1500000 is 1.5 MB. Binary divides by 1024, so
		// 1500000 / 1048576 ≈ 1.43 shows as 1.4 MiB.
		assertEquals("999 B", MainActivity.humanReadableByteCount(999, true));
		assertEquals("1.5 MB", MainActivity.humanReadableByteCount(1500000, true));
		assertEquals("1.4 MiB", MainActivity.humanReadableByteCount(1500000, false));
	}
}
