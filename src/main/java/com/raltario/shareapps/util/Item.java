/*
 * Holds the name, version, size and path strings of one APK entry, ordered by name ignoring case.
 */
package com.raltario.shareapps.util;

public class Item implements Comparable<Item>
{
	private String name;
	private String version;
	private String file_size;
	private String File_path;

	public Item(String mName, String mVersion, String mFileSize, String mFilePath)
	{
		name = mName;
		version = mVersion;
		file_size = mFileSize;
		File_path = mFilePath;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	public String getFileSize()
	{
		return file_size;
	}

	public String getPath()
	{
		return File_path;
	}

	@Override
	public int compareTo(Item mItem)
	{
		// Lower-casing makes "camera" sort before "Zip", which plain comparison would reverse
		// since 'Z' precedes 'c'; a null name here throws.
		if (name != null)
			return name.toLowerCase().compareTo(mItem.getName().toLowerCase());
		else
			throw new IllegalArgumentException();
	}
}
