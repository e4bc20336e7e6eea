/*
 * Checks the screen that lists stored backups. Each test copies the build's archive into the
 * ApkBackup folder under chosen names, then opens the screen with the intent that the main
 * screen's button starts. It then presses a row's delete, install or share button and answers any
 * dialog. The started intents and the toasts show what each action did, and answering a dialog
 * idles the main looper so its handler has run before the asserts.
 */
package com.raltario.shareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SharePackageTest
{
	private SharePackage activity;
	private ListView list;

	/** Backs each name up as a copy of the build's archive, whose icon is an adaptive icon, not a bitmap. */
	private void backUp(String... names) throws Exception
	{
		// The folder and archive come from MainActivityTest, so both test classes use the same
		// ApkBackup location.
		File dir = MainActivityTest.backup("");
		dir.mkdirs();
		for (String name : names)
			Files.copy(MainActivityTest.APK.toPath(), new File(dir, name).toPath());
	}

	/** Opens the backup list as the main screen's button does. */
	private void open()
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnBackupList).performClick();
		// The screen is started from the intent the button produced, so it gets whatever that
		// intent carries, as it would in the app.
		Intent intent = shadowOf(main).getNextStartedActivity();
		activity = Robolectric.buildActivity(SharePackage.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.lvBackupFiles);
	}

	private void press(int row, int button)
	{
		list.getChildAt(row).findViewById(button).performClick();
	}

	private void answer(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the button's handler, its toast and any list refresh finish first.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsBackupsSortedWithTheirIcons() throws Exception
	{
		backUp("beta.apk", "Alpha.apk");
		open();
		// The files are copied in the order beta, Alpha but Alpha is expected first, and names are
		// shown without the .apk suffix.
		assertEquals(2, list.getChildCount());
		assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.tvApkName)).getText().toString());
		assertEquals("beta", ((TextView) list.getChildAt(1).findViewById(R.id.tvApkName)).getText().toString());
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.ivApkIcon)).getDrawable());
	}

	@Test
	public void noBackupDialogClosesTheScreen()
	{
		open();
		assertEquals("No Backup Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletesABackupOnlyOnYes() throws Exception
	{
		backUp("Alpha.apk", "Beta.apk", "Gamma.apk");
		open();
		press(0, R.id.btnDelete);
		// Answering No keeps the file on disk.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(MainActivityTest.backup("Alpha.apk").exists());

		press(0, R.id.btnDelete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(MainActivityTest.backup("Alpha.apk").exists());
		assertEquals("Alpha Deleted", ShadowToast.getTextOfLatestToast());
		// Yes deletes the file, and the adapter drops its row, three to two, so Beta moves up to
		// row 0.
		assertEquals(2, list.getAdapter().getCount());

		// Beta's file is removed outside the screen, so the next delete finds nothing and reports
		// it was not deleted.
		MainActivityTest.backup("Beta.apk").delete();
		press(0, R.id.btnDelete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Beta Not Delete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installsABackup() throws Exception
	{
		backUp("Alpha.apk");
		open();
		press(0, R.id.btnInstall);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Install is expected as a view of the file with the package archive MIME type.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(MainActivityTest.backup("Alpha.apk")), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void sharesABackup() throws Exception
	{
		backUp("Alpha.apk");
		open();
		press(0, R.id.btnShare);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Share sends the file as a stream extra, typed as zip.
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("application/zip", intent.getType());
		assertEquals(Uri.fromFile(MainActivityTest.backup("Alpha.apk")), intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
