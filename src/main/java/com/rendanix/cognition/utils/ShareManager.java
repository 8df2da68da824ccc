/*
 * Wraps one named SharedPreferences file with typed getters and setters. Every method returns a
 * fallback when the context is null. Exceptions are caught, printed and turned into false or the
 * fallback instead of being thrown. Ints and the setLongValue/getLongValue pair store numbers as
 * decimal strings. setLong/getLong use the native long type instead, so a key must be read with
 * its matching pair. For example, getLong on a string-stored key throws ClassCastException inside
 * and returns 0.
 */
package com.rendanix.cognition.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareManager {
	private static String encryptKey="YOUR_ENCRYPT_KEY";
	
	//fetch application  shared preferences
	private static SharedPreferences getAppSharedPreferences(Context context){
	   if(context==null)
		   return null;
	   // All methods here read and write this single file name.
	   SharedPreferences settings =  context.getSharedPreferences("qzyd.speed.nethelper",Context.MODE_MULTI_PROCESS);
	   return settings;
	}
	public static boolean setValue(Context context, String key, String value){	
		if(context==null)
			return false;
	    try {
			SharedPreferences settings = getAppSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit() writes synchronously on the calling thread before true is returned.
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static boolean setBooleanValue(Context context,String key,boolean value){
		if(context==null)
			return false;
	    try {
				SharedPreferences settings = getAppSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(key, value);
				editor.commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
	    
	}
	public static boolean setLongValue(Context context, String key, long value){		
		if(context==null)
			return false;
	    try {
			SharedPreferences settings = getAppSharedPreferences(context);
			// Stored as text, so 42L is saved as "42" and only getLongValue can read it back.
			String valueStr=String.valueOf(value);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, valueStr);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static long getLongValue(Context context, String key, long defValue){		
		if(context==null)
			return defValue;
		try{
			SharedPreferences settings = getAppSharedPreferences(context);
			String  res=settings.getString(key, "");
			// An empty stored string counts as absent and gives defValue. Non-numeric text makes
			// parseLong throw, which is caught and also gives defValue.
			if(!res.equals("")){
				return Long.parseLong(res);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return defValue;
	}
	public static boolean getBooleanValue(Context context, String key, boolean defValue){
		if(context==null)
			return defValue;
		try{
			SharedPreferences settings = getAppSharedPreferences(context);
			return settings.getBoolean(key, defValue);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defValue;
	}
	public static String getValue(Context context, String key){		
		if(context==null)
			return "";
		try{
			SharedPreferences settings = getAppSharedPreferences(context);
			String  res=settings.getString(key, "");
			// Missing keys, stored empty strings and a null context all yield "", so callers
			// cannot tell them apart.
			if(!res.equals(""))
				return res;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	public static String getValueWithDefValue(Context context, String key, String defValue){
		// A null default is replaced by "" before any return.
		if(defValue==null)
			defValue="";
		if(context==null)
			return defValue;
		try{
			SharedPreferences settings = getAppSharedPreferences(context);
			String  res=settings.getString(key, "");
			if(!res.equals(""))
				return res;
		}catch(Exception e){
			e.printStackTrace();
		}
		return defValue;
	}
	public static boolean setInt(Context context,String key,int value){
		if(context==null)
			return false;
	    try {
				SharedPreferences settings = getAppSharedPreferences(context);
				String valStr=String.valueOf(value);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(key, valStr);
				editor.commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
	}
	/**
	 * Unlike the other getters, a null context or unparsable text gives 0 rather than defValue.
	 * Only a missing or empty key gives defValue. For example, stored "abc" returns 0, while no
	 * entry with defValue 5 returns 5.
	 */
	public static int getInt(Context context,String key,int defValue){
		if(context==null)
				return 0;
			try{
				SharedPreferences settings = getAppSharedPreferences(context);
				String  res=settings.getString(key, "");

				if(!res.equals("")){
					return  Integer.parseInt(res);
				}
				return defValue;
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
	}
	public static boolean setLong(Context context,String key,Long value){
		if(context==null)
			return false;
		try {
			SharedPreferences settings = getAppSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			// Unboxing a null Long throws NullPointerException, which the catch turns into false.
			editor.putLong(key, value);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static long getLong(Context  context,String key){
		if(context==null)
			return 0;
		try{
			SharedPreferences settings = getAppSharedPreferences(context);
			// A key written with putString makes getLong throw ClassCastException, which is caught
			// and gives 0.
			long  res=settings.getLong(key,0);
			return res;
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	public static boolean clearAllLoclXml(Context context)
	{
		if(context==null)
			return false;
		try {
			SharedPreferences settings =getAppSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			// Removes every key in the file, including those written through every setter here.
			editor.clear();
			editor.commit();
			return true;

		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
