/*
 * Tracks app launches in private shared preferences: the total launch count, the count since the
 * current version code, the time of the latest launch, and a persistent random identifier.
 * Subclasses supply the version code. init must run before onApplicationLaunch at each process
 * start, so that a version change zeroes the per-version counter before that launch is counted.
 */
package com.jalnodex.gpstracker.runningtracker.AppManagerUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public abstract class AppActivityManager
{
	public static final String KEY_USER_SUPPORT_ID = "User Support ID";

	/**
	 * A stored code of -1 means nothing was saved yet, so the first run also counts as a version
	 * change. For example, stored 12 and current 13 reset the per-version launches to 0 and store
	 * 13.
	 */
	public void init(Context context)
	{
		Log.i("AppActivityManager",
				"initialized");
		
		int storedVersionCode = getSharedPref(context)
				.getInt(PREF_KEY_CURRENT_VERSION,
						-1);

		int currentVersionCode = getAppVersionCode();
		
		if(storedVersionCode != currentVersionCode)
		{
			getSharedPref(context)
			.edit()
			.putInt(PREF_KEY_NUMBER_OF_LAUNCHES_THIS_VERSION,
					0)
			.apply();
			
			getSharedPref(context)
			.edit()
			.putInt(PREF_KEY_CURRENT_VERSION,
					getAppVersionCode())
			.apply();
		}
	}

	/**
	 * Each launch overwrites the saved time in milliseconds and adds one to both counters, so
	 * after a version change the per-version count reads 1 on the first launch.
	 */
	public void onApplicationLaunch(Context context)
	{
		getSharedPref(context)
		.edit()
		.putLong(PREF_KEY_LAUNCH_DATE,
				System.currentTimeMillis())
		.apply();

		increaseNumberOfLaunchesCount(context);
		increaseNumberOfLaunchesCountThisVersion(context);
	}
	
	private SharedPreferences getSharedPref(Context context)
	{
		return context.getSharedPreferences("AppActivityManagerPref", Context.MODE_PRIVATE);
	}
	
	private int getNumberOfLaunchesCount(Context context)
	{
		return getSharedPref(context)
		.getInt(PREF_KEY_NUMBER_OF_LAUNCHES, 
				0);
	}
	
	private void increaseNumberOfLaunchesCount(Context context)
	{
		getSharedPref(context)
		.edit()
		.putInt(PREF_KEY_NUMBER_OF_LAUNCHES, 
				getNumberOfLaunchesCount(context) + 1)
		.apply();
	}
	
	private int getNumberOfLaunchesCountThisVersion(Context context)
	{
		return getSharedPref(context)
		.getInt(PREF_KEY_NUMBER_OF_LAUNCHES_THIS_VERSION, 
				0);
	}
	
	private void increaseNumberOfLaunchesCountThisVersion(Context context)
	{
		getSharedPref(context)
		.edit()
		.putInt(PREF_KEY_NUMBER_OF_LAUNCHES_THIS_VERSION, 
				getNumberOfLaunchesCountThisVersion(context) + 1)
		.apply();
	}

	public abstract int getAppVersionCode();

	private static final String PREF_KEY_CURRENT_VERSION = "pref_key_currentVersion";
	private static final String PREF_KEY_LAUNCH_DATE = "pref_key_launchDate";
	private static final String PREF_KEY_NUMBER_OF_LAUNCHES = "pref_key_numberOfLaunches";

	private static final String PREF_KEY_NUMBER_OF_LAUNCHES_THIS_VERSION = "pref_key_numberOfLaunchesThisVersion";
	
	private static final String PREF_KEY_USER_SUPPORT_ID = "pref_user_support_id";

	/**
	 * A new UUID is created only when none is stored or the stored one is empty. commit writes it
	 * synchronously, so later calls read the same value.
	 */
	public String getUserUniqueAnalyticsIdentifier(Context context)
	{
		SharedPreferences sp = getSharedPref(context);

		String id = sp.getString(PREF_KEY_USER_SUPPORT_ID, null);

		if (id != null && !id.isEmpty())
		{

		}
		else
		{
			id = UUID.randomUUID().toString();

			sp.edit().putString(PREF_KEY_USER_SUPPORT_ID, id).commit();
		}

		return id;
	}
}
