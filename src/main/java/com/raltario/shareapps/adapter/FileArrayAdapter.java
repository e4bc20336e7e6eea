package com.raltario.shareapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltario.shareapps.R;
import com.raltario.shareapps.util.Item;

import java.util.List;

/**
 * Adapter for the installed apps: each row shows a check box with the app's name, version and
 * size.
 */
public class FileArrayAdapter extends ArrayAdapter<Item>
{
	private Context mContext;
	private int id;
	private List<Item> items;
	/**
	 * One flag a row, set while its box is checked. Static, so the backup can read it; each new
	 * adapter replaces it with a fresh array sized to its own list.
	 */
	public static boolean[] checkBoxState;

	public FileArrayAdapter(Context context, int textViewResourceId, List<Item> listItem)
	{
		super(context, textViewResourceId, listItem);
		mContext = context;
		id = textViewResourceId;
		items = listItem;
		// Each new adapter replaces the shared array, so building one clears every check, and rows
		// start unchecked. The array has one flag for each item at construction.
		checkBoxState = new boolean[listItem.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View mConvertView = convertView;
		if (mConvertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mConvertView = vi.inflate(id, null);
		}

		final Item ApkItem = items.get(position);
		((TextView) mConvertView.findViewById(R.id.tvApkName)).setText(ApkItem.getName());
		((TextView) mConvertView.findViewById(R.id.tvApkVersion)).setText(ApkItem.getVersion());
		((TextView) mConvertView.findViewById(R.id.tvApkSize)).setText(ApkItem.getFileSize());

		// Rows are recycled, so the box is bound from its flag each time.
		CheckBox cbApk = (CheckBox) mConvertView.findViewById(R.id.cbApk);
		cbApk.setChecked(checkBoxState[position]);
		// The listener is set again on every bind, so a recycled box writes the flag of the row it
		// shows now, not the row it was inflated for.
		cbApk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				checkBoxState[position] = ((CheckBox) view).isChecked();
			}

		});
		return mConvertView;
	}
}
