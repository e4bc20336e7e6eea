/*
 * Binds a list of APK file entries to list rows, each showing the archive's icon and name with
 * delete, install and share buttons. getView reuses or inflates a row, then loads the icon from
 * the archive file through the package manager. It keeps that icon in an LRU memory cache keyed by
 * the path's hash, so later scrolls draw from the cache. The button listeners keep the row's item
 * and position. Delete asks for confirmation, removes the file and its entry from the shared list,
 * then refreshes; install and share hand the file Uri to other apps through intents.
 */
package com.raltario.shareapps.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltario.shareapps.R;
import com.raltario.shareapps.util.Item;

import java.io.File;
import java.util.List;

public class ShareApkAdapter extends ArrayAdapter<Item>
{
	/**
	 * Used to inflate rows, reach the package manager, show dialogs and toasts and start intents.
	 */
	private Context mContext;
	/**
	 * Layout resource inflated for each new row; it must contain the name, icon and three button
	 * views looked up in getView.
	 */
	private int id;
	/**
	 * Same list handed to the superclass, so removing from it here changes what the adapter
	 * reports.
	 */
	private List<Item> items;
	/**
	 * One flag per item, sized to the list when an adapter is built; being static, it is replaced
	 * by each new adapter.
	 */
	public static boolean[] checkBoxState;
	private LruCache<Integer, Bitmap> mMemoryCache;

	public ShareApkAdapter(Context context, int textViewResourceId, List<Item> listItem)
	{
		super(context, textViewResourceId, listItem);
		mContext = context;
		id = textViewResourceId;
		items = listItem;
		checkBoxState = new boolean[listItem.size()];
		// The cache limit is the VM's maximum heap in kilobytes, matching the kilobyte unit that
		// sizeOf returns.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<Integer, Bitmap>(maxMemory)
		{
			@Override
			protected int sizeOf(Integer key, Bitmap bitmap)
			{
				// Counts each bitmap in whole kilobytes: a 48x48 ARGB_8888 icon has 192-byte rows,
				// 192*48 = 9216 bytes, 9 KB; integer division rounds down, so icons under 1024
				// bytes count as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

	}

	@Override
	public Item getItem(int i)
	{
		// Reads straight from the held list rather than through the superclass.
		return items.get(i);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as is; only when none is offered is the layout inflated, with
		// no parent attached.
		View mConvertView = convertView;
		if (mConvertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mConvertView = vi.inflate(id, null);
		}

		final Item ApkItem = items.get(position);
		if (ApkItem != null)
		{
			TextView tvApkName = (TextView) mConvertView.findViewById(R.id.tvApkName);
			Button btnDelete = (Button) mConvertView.findViewById(R.id.btnDelete);
			Button btnInstall = (Button) mConvertView.findViewById(R.id.btnInstall);
			Button btnShare = (Button) mConvertView.findViewById(R.id.btnShare);
			ImageView ivApkIcon = (ImageView) mConvertView.findViewById(R.id.ivApkIcon);

			// Icons are cached under the hash of the file path, so an archive is parsed again only
			// if its icon was never cached or has been evicted.
			Bitmap bitmap = getBitmapFromMemCache(ApkItem.getPath().hashCode());
			if(bitmap == null)
			{
				String filePath = ApkItem.getPath();
				// Parses the APK file itself; null comes back for a file the package manager
				// cannot read, leaving bitmap null.
				PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null)
				{
					final ApplicationInfo info = packageInfo.applicationInfo;
					// loadIcon reads resources through these directories, so pointing them at the
					// archive lets it load the icon from a file that is not installed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					{
						info.sourceDir = filePath;
						info.publicSourceDir = filePath;
					}
					Drawable icon = info.loadIcon(mContext.getPackageManager());
					// A bitmap icon is used as it is; any other drawable, such as an adaptive
					// icon, is drawn into a bitmap of its own size.
					if (icon instanceof BitmapDrawable)
						bitmap = ((BitmapDrawable) icon).getBitmap();
					else
					{
						bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						icon.draw(canvas);
					}
					addBitmapToMemoryCache(ApkItem.getPath().hashCode(), bitmap);
				}
			}
			// A null bitmap clears any icon a recycled row may still show.
			ivApkIcon.setImageBitmap(bitmap);
			
			if (tvApkName != null)
			{
				tvApkName.setText(ApkItem.getName());
			}
			
			/**
			 * Delete the File
			 */
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{	
					// The listener keeps this row's item and position, so the dialog acts on the
					// entry shown when the button was bound.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					 
			        // Setting Dialog Title
			        alertDialog.setTitle(ApkItem.getName());
			 
			        // Setting Dialog Message
			        alertDialog.setMessage("Are you want to Delete File?");
			 
			        // Setting Positive "Yes" Button
			        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int which)
			            {
			            	boolean isDelete = DeleteFile(ApkItem.getPath());
			            	// Only a successful delete removes the entry; notifyDataSetChanged
			            	// then redraws the rows from the shortened list.
			            	if(isDelete)
							{
								Toast.makeText(mContext, ApkItem.getName()+" Deleted", Toast.LENGTH_LONG).show();
								items.remove(position);
								notifyDataSetChanged();							
							}
							else
							{
								Toast.makeText(mContext, ApkItem.getName()+" Not Delete", Toast.LENGTH_LONG).show();
							}
			            }
			        });
			 
			        // Setting Negative "NO" Button
			        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which)
			            {
			            }
			        });
			 
			        // Showing Alert Message
			        alertDialog.show();
				}

			});

			/**
			 * Install the File
			 */
			btnInstall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					InstallApk(ApkItem.getPath());
				}

			});
			
			/**
			 * Share the File
			 */
			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					ShareFile(ApkItem.getPath());
				}

			});
			
		}
		return mConvertView;
	}

	private void addBitmapToMemoryCache(int key, Bitmap bitmap) 
	{
	    // Keeps the first bitmap stored for a key; a later one for the same key is dropped.
	    if (getBitmapFromMemCache(key) == null) 
	    {
	        mMemoryCache.put(key, bitmap);
	    }
	}
	
	private Bitmap getBitmapFromMemCache(int key) 
	{
	    return mMemoryCache.get(key);
	}

	/**
	 * delete the File
	 * 
	 * @param path (path of file).
	 * 
	 * @return boolean value.
	 */
	boolean DeleteFile(String path)
	{
		File f = new File(path);
		// Returns false, not an exception, when the file is not removed, for instance because it
		// no longer exists.
		return f.delete();
	}

	/**
	 * Share the File
	 * 
	 * @param path (path of file).
	 * 
	 */
	void ShareFile(String path)
	{
		// Any exception while building or starting the intent, such as no app handling it, is
		// caught and dropped without telling the user.
		try
		{
			// Sends the APK as a stream attachment typed as a zip archive, with a subject and text
			// line for the receiving app.
			Intent intentShareApk = new Intent(android.content.Intent.ACTION_SEND);
			intentShareApk.setType("application/zip");
			intentShareApk.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			intentShareApk.putExtra(android.content.Intent.EXTRA_SUBJECT, "APK Backup & Share");
			intentShareApk
					.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"I am share this APK using 'APK Backup & Share ' Android Application.\nIf you Are want to Download 'APK Backup & Share ' Application then Click on this link .\nhttps://play.google.com/store/apps/details?id=com.example.backupandshare ");
			// Needed because mContext may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			intentShareApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentShareApk);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Install the File
	 * 
	 * @param path (path of file).
	 * 
	 */
	void InstallApk(String path)
	{
		// Failures are dropped silently, as in ShareFile.
		try
		{
			Intent intentInstall = new Intent(Intent.ACTION_VIEW);
			// This MIME type on a file Uri asks the system package installer to open the archive.
			intentInstall.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive"); 
			intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentInstall);
		}
		catch (Exception e)
		{
		}
	}

}
