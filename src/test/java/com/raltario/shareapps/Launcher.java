package com.raltario.shareapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric, as a phone would:
 * mvn test -Dtest=Launcher -Dapks=FOLDER [-Dpng=FILE]
 * Each .apk file in FOLDER becomes an installed app, the SD card is mounted, the manifest's
 * launcher activity starts, each row of its list is printed and the screen is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		// Only names ending in ".apk" are taken, and case counts.
		File[] apks = new File(System.getProperty("apks", ".")).listFiles((dir, name) -> name.endsWith(".apk"));
		for (File apk : apks)
		{
			PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
			// An archive the package manager cannot read gives null and is skipped.
			if (info == null)
				continue;
			// The label is read from the archive, as the phone reads it from the installed file.
			info.applicationInfo.sourceDir = apk.getAbsolutePath();
			info.applicationInfo.nonLocalizedLabel = info.applicationInfo.loadLabel(pm);
			// sourceDir then gets an installed app's path, since the app lists apps under
			// /data/app/ and leaves /system/app/ out (see MainActivityTest).
			info.applicationInfo.sourceDir = "/data/app/" + info.packageName + "/base.apk";
			// The app sizes and copies the file named here, so a backup is the archive itself.
			info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
			shadowOf(pm).installPackage(info);
		}
		// Without a mounted card, pressing backup only asks to insert one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// The activity is taken from the manifest's launcher entry, not named here.
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvBackup);
		for (int i = 0; i < list.getCount(); i++)
		{
			StringBuilder row = new StringBuilder();
			// A null convertView makes the adapter inflate a fresh row at every position, so rows
			// below the screen are printed too.
			print(list.getAdapter().getView(i, null, list), row);
			System.out.println(row.toString().trim());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	private static void print(View view, StringBuilder row)
	{
		// CheckBox is itself a TextView, so it is tested first to print its state rather than its
		// label.
		if (view instanceof CheckBox)
			row.append(((CheckBox) view).isChecked() ? "[x]  " : "[ ]  ");
		else if (view instanceof TextView)
			row.append(((TextView) view).getText()).append("  ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), row);
	}
}
