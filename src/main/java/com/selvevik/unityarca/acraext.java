/*
 * Sets up ACRA crash reporting for a Unity Android app and gives Unity code static hooks into it.
 * On startup, onCreate initializes ACRA from the class annotation, sends reports to a database
 * named after the last package segment, and tags every report with a store type, a saved GUID and
 * the package name. setGUID and errorReport later overwrite the GUID in the shared error reporter.
 * anr and crash post work to Unity's current activity that freezes or crashes it, to exercise
 * reporting.
 */
package com.selvevik.unityarca;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Fixes which fields each report carries and sends them as JSON by HTTP PUT with basic auth;
 * onCreate replaces this form URI.
 */
@ReportsCrashes(
		customReportContent = {
				ReportField.APP_VERSION_CODE,
				ReportField.APP_VERSION_NAME,
				ReportField.PACKAGE_NAME,
				ReportField.REPORT_ID,
				ReportField.BUILD,
				ReportField.ANDROID_VERSION,
				ReportField.PHONE_MODEL,
				ReportField.CUSTOM_DATA,
				ReportField.STACK_TRACE,
				ReportField.LOGCAT,
				ReportField.BRAND,
				ReportField.USER_APP_START_DATE,
				ReportField.USER_CRASH_DATE,
				ReportField.IS_SILENT,
				ReportField.DUMPSYS_MEMINFO,
				ReportField.TOTAL_MEM_SIZE,
				ReportField.AVAILABLE_MEM_SIZE,
				ReportField.AVAILABLE_MEM_SIZE,
				ReportField.INITIAL_CONFIGURATION,
				ReportField.CRASH_CONFIGURATION,
				ReportField.SETTINGS_SYSTEM,
				ReportField.SETTINGS_SECURE,
				ReportField.ENVIRONMENT,
				ReportField.DEVICE_FEATURES,
				ReportField.DISPLAY,
				ReportField.DEVICE_ID,
				ReportField.INSTALLATION_ID,
				ReportField.PRODUCT,
				ReportField.RADIOLOG,
				ReportField.EVENTSLOG,
				},
		formUri = "https://crashlog.example:5984/acra-crashlog/_design/acra-storage/_update/report",
		formUriBasicAuthLogin = "CRASH_REPORT_LOGIN",
		formUriBasicAuthPassword="CRASH_REPORT_PASSWORD",
		httpMethod = HttpSender.Method.PUT,
		reportType = HttpSender.Type.JSON
		)

public class acraext extends Application {
	@Override
	public void onCreate() {
		// ACRA.init reads the annotation on this class, so getConfig and getErrorReporter below
		// depend on it running first.
		super.onCreate();
		
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		
		/* acralog db name is last name of package name
		* ex) package : com.selvevik.crm -> db name : crm
		*/
		ACRAConfiguration config = ACRA.getConfig();
		// Kept only when getPackageName returns null.
		String db_name = "crashlog";
		String packageName = getPackageName();
		if (packageName != null) {
			// The dot sits in a character class because split takes a regex; com.selvevik.gcmbind
			// gives gcmbind.
			String[] arr = packageName.split("[.]");
			db_name = arr[arr.length - 1];
		}

		String url = "https://crashlog.example:5984/acra-"+db_name+"/_design/acra-storage/_update/report";
		config.setFormUri(url);

		ACRA.getErrorReporter().putCustomData("STORE_TYPE", "android");
		// Without a stored ACRAGUID key an empty GUID is sent until setGUID supplies one.
		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		String acraguid = "";
		if (pref.contains("ACRAGUID") == true) 	acraguid = pref.getString("ACRAGUID", "");
		ACRA.getErrorReporter().putCustomData("GUID", acraguid); // guid
		ACRA.getErrorReporter().putCustomData("APP_ID", getPackageName()); // package name
	}
	

	// Overrides the GUID loaded in onCreate for every later report.
	public static void setGUID(String guid)
	{
		ACRA.getErrorReporter().putCustomData("GUID", guid);
	}
		
	public static void errorReport(String guid) {
	
		// Add custom data to the report
		ACRA.getErrorReporter().putCustomData("GUID", guid);
		
		// Passing false sends a report with the current custom data without ending the app.
		ACRA.getErrorReporter().handleException(new Throwable("CRMLog"), false);
	}
	
	// The background thread only posts the Runnable, so the endless loop blocks the UI thread and
	// the app stops responding.
	public static void anr()
	{
        Thread thread = new Thread() 
        {
        	public void run() 
        	{
        		try 
        		{
        			UnityPlayer.currentActivity.runOnUiThread( new Runnable() 
        			{
        				@Override
						public void run() 
						{
        					int i = 0;
        					while(true)
        					{
        						i++;
        					}
						}
        			});
        		}
        		catch( Exception e ) 
        		{
	         
        		}			
        	}
        };
        thread.start();		
	}
	
	
	public static void crash()
	{
        Thread thread = new Thread() 
        {
        	public void run() 
        	{
        		// Catches only failures while posting, such as a null currentActivity, and ignores
        		// them.
        		try 
        		{
        			UnityPlayer.currentActivity.runOnUiThread( new Runnable() 
        			{
        				@Override
						public void run() 
						{
        					int[] arr = new int[]{1,2,3};
        					int sum  = 0;
        					// reads one past the end on purpose to raise a test crash
        					for(int i = 0; i <= arr.length; i++)
        					{
        						// Index 3 throws ArrayIndexOutOfBoundsException on the UI thread,
        						// which ACRA reports as a crash.
        						sum += arr[i];
        					}
        					// Never reached, since the loop always throws first.
        					Log.v("acra test", "sum : " + sum);
						}
        			});
        		}
        		catch( Exception e ) 
        		{
	         
        		}			
        	}
        };
        thread.start();		
	}

}
