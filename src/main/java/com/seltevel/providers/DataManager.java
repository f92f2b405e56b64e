/*
 * Stores and collects ad-click referrers that apps share through their content providers.
 * setAdClick writes a click for a target package into this app's own provider. getReferrers visits
 * the provider of every app that Data.getAppList returns, takes the rows addressed to this package
 * and deletes them as it reads them, so each stored click is handed out once.
 */
package com.seltevel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.seltevel.utils.Data;
import com.seltevel.utils.DataStructures.AppData;
import com.seltevel.utils.DataStructures.Referrer;
import com.seltevel.utils.Logger;

import java.util.ArrayList;

public class DataManager
{
	public static void setAdClick(Context _context, String _bundle_id, String _referrer, int _production_app_id)
  {
  	ContentValues values = new ContentValues();

    values.put(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID, _bundle_id);
    values.put(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID, _production_app_id);
    values.put(TutoProvider.TABLE_REFERRERS_ROW_REFERRER, _referrer);
    // Timestamps are epoch seconds, the unit trackAmazon compares against.
    values.put(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP, System.currentTimeMillis() / 1000);

  	Logger.d("TutoAds", "DataManager:setAdClick with bundle_id " + _bundle_id + " prod_app_id " + _production_app_id  + " referrer " + _referrer);

    try
    {
      // Any failure, such as no provider registered under the authority, is logged and the click
      // is dropped.
      _context.getContentResolver().insert(TutoProvider.CONTENT_URI_AD_CLICKS, values);
    }
    catch (Exception e)
    {
      Logger.d("TutoAds", "DataManager:setAdClick Invalid authority exception");
    }
  }

  public static ArrayList<Referrer> getReferrers(Context _context)
  {
  	ArrayList<Referrer> _referrers = new ArrayList<Referrer>();

  	ArrayList<AppData> list = Data.getAppList(_context);

  	for(AppData _app : list)
    {
    	try
    	{
    		String bundle_id            = "";
			  int production_app_id       = 0;
			  String referrer             = "";
			  Long timestamp              = 0L;

			  // The authority is each listed app's bundle id plus .tutoprovider; an app without
			  // such a provider gives no cursor or throws into the catch below, and adds no rows.
			  Uri uri = Uri.parse("content://" + _app.getBundleID() + ".tutoprovider/referrers");

    		String selection = TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID + " LIKE '" + _context.getPackageName() + "'";
    		Cursor cursor = _context.getContentResolver().query(uri, null, selection, null, null, null);

    		if (cursor != null && cursor.moveToFirst())
    		{				
		      do
		      {
		      	int index_bundle_id   = cursor.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID);
		      	int indexProductionID = cursor.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID);
		      	int index_referrer    = cursor.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_REFERRER);
		      	int index_timestamp   = cursor.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP);

		        bundle_id             = cursor.getString(index_bundle_id);
		        production_app_id     = cursor.getInt(indexProductionID);
		        referrer              = cursor.getString(index_referrer);
		        timestamp             = cursor.getLong(index_timestamp);

          	// LIKE in the selection is case-insensitive and treats _ and % as wildcards, so this
          	// exact comparison keeps only rows for this package.
          	if(bundle_id.equals(_context.getPackageName()))
		      	{
		      		_referrers.add(new Referrer(bundle_id, production_app_id, referrer, timestamp));

		      		try
				      {
				        // Deletes the row just read, matched on bundle id, referrer and timestamp,
				        // so the same click is not returned again; a failed delete is ignored and
				        // the row still counts.
				        selection = TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID + " LIKE ? AND " + TutoProvider.TABLE_REFERRERS_ROW_REFERRER + " LIKE ? AND " + TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP + " = " + timestamp;
				        _context.getContentResolver().delete(uri, selection, new String[] { bundle_id, referrer });
				      }
				      catch (SQLiteException _exception)
				      {}
		      	}
		      }
		      while (cursor.moveToNext());
				}

    		if (cursor != null) cursor.close();
      }
    	catch (Exception e)
      {}
    }

  	return _referrers;
  }
}
