/*
 * Content provider that keeps this app's ad-click referrers in a single SQLite table and exposes
 * it under the authority <bundle id>.tutoprovider. onCreate derives that authority and the static
 * URI fields, opens the database, and on its first success in the process starts trackAmazon. This
 * app adds rows through DataManager.setAdClick, and target apps read and delete them through
 * DataManager.getReferrers. Only the referrers path is served; any other URI is ignored or
 * rejected.
 */
package com.seltevel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.seltevel.events.InstallTracker;
import com.seltevel.utils.Data;

public class TutoProvider extends ContentProvider
{
  private static String PROVIDER_NAME;
  private static String URL_BASE;

  public static final String TABLE_NAME_REFERRERS = "referrers";
  public static final String TABLE_REFERRERS_ROW_BUNDLE_ID = "bundle_id";
  public static final String TABLE_REFERRERS_ROW_PRODUCTION_APP_ID = "production_app_id";
  public static final String TABLE_REFERRERS_ROW_REFERRER = "referrer";
  public static final String TABLE_REFERRERS_ROW_TIMESTAMP = "timestamp";

  /**
   * Set in onCreate, so it is null until the provider has been created; DataManager.setAdClick
   * inserts through it.
   */
  public static Uri CONTENT_URI_AD_CLICKS;
  private static final String CREATE_DB_TABLE_AD_CLICKS = "CREATE TABLE referrers (bundle_id TEXT (256)  NOT NULL, production_app_id INT (10)  NOT NULL, referrer  TEXT (512)  NOT NULL, timestamp BIGINT (15) NOT NULL);";
 
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "seltevel";

  private static final int INDEX_REFERRER = 1;

  static private UriMatcher uri_matcher = null;

  private SQLiteDatabase database;

  /**
   * Static, so install tracking starts at most once per process even if onCreate runs again.
   */
  private static boolean install_tracked = false;

  private static class databaseManager extends SQLiteOpenHelper 
  {
    databaseManager(Context _context)
    {
      super(_context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
      db.execSQL(CREATE_DB_TABLE_AD_CLICKS);
    }
         
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
      // Dropping and recreating the table discards every stored click on a version change.
      db.execSQL("DROP TABLE IF EXISTS " +  TABLE_NAME_REFERRERS);
      onCreate(db);
    }
  }

  @Override
  public boolean onCreate()
  {
    PROVIDER_NAME = getProcessedBundleId(getContext()) + ".tutoprovider";
    URL_BASE = "content://" + PROVIDER_NAME + "/";

    uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
    uri_matcher.addURI(PROVIDER_NAME, TABLE_NAME_REFERRERS, INDEX_REFERRER);

    CONTENT_URI_AD_CLICKS = Uri.parse(URL_BASE + TABLE_NAME_REFERRERS);
 
    try
    {
      Context _context  = getContext();
      databaseManager dbManager = new databaseManager(_context);
      database = dbManager.getWritableDatabase();
    }
    catch (SQLiteException _exception)
    {}

    // A null database means opening failed; returning false reports the provider as unavailable
    // and skips tracking.
    if (database == null)
    {
      return false;
    }
    else
    {
      // track install
      if (install_tracked == false)
      {
        install_tracked = true;

        // Shared preferences are set up before trackAmazon runs, ahead of the Data lookups it
        // makes.
        Data.initSharedPreferences(this.getContext());
        
        InstallTracker.trackAmazon(this.getContext());
      }

      return true;
    }
  }
 
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    Uri _uri = null;

    if (uri_matcher.match(uri) == INDEX_REFERRER)
    {
      long row = database.insert(TABLE_NAME_REFERRERS, null, values);

      // SQLite row ids start at 1 and insert returns -1 on failure, so only a real row yields a
      // content URI. Otherwise null is returned and no observer is notified.
      if (row > 0)
      {
        _uri = ContentUris.withAppendedId(CONTENT_URI_AD_CLICKS, row);
        getContext().getContentResolver().notifyChange(_uri, null);
      }
    }

    return _uri;
  }
 
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
  {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
 
    if (uri_matcher.match(uri) != INDEX_REFERRER)
    {
      return null;
    }

    queryBuilder.setTables(TABLE_NAME_REFERRERS);
 
    Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    // Ties the cursor to the URI, so the notifyChange calls made by insert and delete mark its
    // data as changed.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);

    return cursor;
  }
 
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    int rows_modified = 0;

    return rows_modified;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selection_args)
  {
    int rows_deleted = 0;

    if (uri_matcher.match(uri) == INDEX_REFERRER)
    {
      rows_deleted = database.delete(TABLE_NAME_REFERRERS, selection, selection_args);
    }

    // Observers are notified even when the URI did not match and nothing was deleted.
    getContext().getContentResolver().notifyChange(uri, null);

    return rows_deleted;
  }

  @Override
  public String getType(Uri uri)
  {   
    // No case is listed, so every URI, including the referrers one, throws.
    switch (uri_matcher.match(uri))
    {
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
  }

  private String getProcessedBundleId(Context _context)
  {
      String bundleID = Data.getBundleID(_context);

      // remove the "air." prefix from the bundle id
      if(bundleID.indexOf("air.") == 0)
      {
        bundleID = bundleID.substring(4);
      }

      return bundleID;
  }
}
