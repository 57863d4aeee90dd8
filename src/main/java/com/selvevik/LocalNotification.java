/*
 * Schedules and cancels alarm broadcasts to AlarmReceiver through AlarmManager, with the
 * notification text and a sound flag carried as intent extras. A lazily created singleton looks up
 * Unity's static currentActivity field by reflection once. Each call then resolves the activity
 * through that field, or falls back to the public _activity field when the lookup failed. Alarms
 * are keyed by an integer request code: scheduling with an existing code replaces that alarm, and
 * cancelling by code removes it.
 */
package com.selvevik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalNotification {

	/**
	 * Stays null when the UnityPlayer class or its field cannot be found, which makes getActivity
	 * return _activity instead.
	 */
	private static Field _unityPlayerActivityField;
	private static Class<?> _unityPlayerClass;
	/**
	 * Read only when the reflected field is null or reading it throws, so callers without Unity
	 * must set it before scheduling.
	 */
	public static Activity _activity = null;

	private static LocalNotification _instance = null;

	/**
	 * The reflective lookup runs only on the first call; failures are only logged and the instance
	 * is still created.
	 */
	public static LocalNotification instance() {
		if (_instance == null) {
			try{
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			}
			catch(ClassNotFoundException e){
				Log.i("Selvevik", "could not find UnityPlayer class: " + e.getMessage());
			}
			catch(NoSuchFieldException e){
				Log.i("Selvevik", "could not find currentActivity field: " + e.getMessage());
			}
			catch(Exception e){
				Log.i("Selvevik", "unkown exception occurred locating getActivity(): " + e.getMessage());
			}
			_instance = new LocalNotification();
		}

		return _instance;
	}

	private static Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				// The field is static, so the object passed to get is ignored.
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch(Exception e) {
				Log.i("Selvevik", "error getting currentActivity: " + e.getMessage());
			}
		}

		return _activity;
	}

	/**
	 * Returns true only when an alarm was actually set. title fills both tickerText and
	 * contentText, and ticker fills contentTitle.
	 */
	public boolean registNotification(String title, String ticker, String when, boolean useSound, int code) {
	
		Activity activity = getActivity();

		// in Android -> broadcast
		Context context = activity.getApplicationContext();

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("tickerText", title);
		intent.putExtra("contentTitle", ticker);
		intent.putExtra("contentText", title);
		intent.putExtra("sound", useSound);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT reuses any PendingIntent with the same code and replaces its extras,
		// so rescheduling a code overwrites the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		boolean result = false;


		// convert when(MM/dd/yyyy HH:mm:ss) to Date
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date date = null;
		try{
			// Parsed in the device's default time zone; a string missing the seconds part throws
			// ParseException and returns false with nothing scheduled.
			date = format.parse(when);
		}
		catch( ParseException e ){
			return result;
		}

		// if time already passed
		long timeLeft = date.getTime() - System.currentTimeMillis();
		// A time already in the past returns false without calling AlarmManager.
		if( timeLeft < 0 )
			result = false;
		else{
			am.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);
			result = true;
		}

		return result;
	}

	/**
	 * delay counts seconds from now. Request code 0 is hard-wired, so each call replaces the
	 * previous one and any alarm registered with code 0.
	 */
	public void registNotification (String title, String ticker, String message, int delay, boolean useSound) {       

		Activity activity = getActivity();

		// in Android -> broadcast
		Context context = activity.getApplicationContext();   

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("tickerText", title);
		intent.putExtra("contentTitle", ticker);
		intent.putExtra("contentText", message );
		intent.putExtra("sound", useSound );
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, delay );
		PendingIntent pIntent = PendingIntent.getBroadcast(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
	}

	/**
	 * Returns false when nothing is registered under code. Extras are ignored when PendingIntents
	 * are matched, so a bare intent to AlarmReceiver finds the scheduled one.
	 */
	public boolean unregistNotification(int code) { 
		Activity activity = getActivity();

		Context context = activity.getApplicationContext(); 
		AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

		boolean result = false;

		Intent checkIntent = new Intent (context, AlarmReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, code, checkIntent, PendingIntent.FLAG_NO_CREATE); 

		if(pIntent == null) { //Alarm was not registered
			result = false;
		}
		else {
			Intent intent = new Intent(context, AlarmReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Both the alarm and the PendingIntent are cancelled, so a later FLAG_NO_CREATE lookup
			// for this code returns null and reports it as unregistered.
			am.cancel(sender);
			sender.cancel(); 

			result = true; //unregist alarm was succeeded.
		} 

		return result;
	}

	/**
	 * "3,7" cancels code 3 then code 7. An entry with spaces, such as " 7", or an empty list makes
	 * parseInt throw NumberFormatException.
	 */
	public void unregistAllNotification(String codeList) {
		String[] code = codeList.split(","); 

		for(int i=0; i<code.length; i++ ) {			
			unregistNotification(Integer.parseInt(code[i]));
		}
	}
}
