/*
 * Keeps a local SQLite database with one buckets table, reached through a single lazily created
 * helper bound to the application context. The table is built on first open, and any version
 * change drops it and builds it again, so all stored rows are lost on upgrade.
 */
package com.cysavio.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BucketDatabaseHelper extends SQLiteOpenHelper {

  public static final String TABLE_BUCKETS = "buckets";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_BUCKET = "bucket";
  public static final String COLUMN_BUCKET_EXTERNAL_ID = "bucket_ext_id";
  public static final String COLUMN_BUCKET_USER_ID = "bucket_user_id";

  private static final String DATABASE_NAME = "buckets.db";
  /**
   * Raising this number makes the next open run onUpgrade, which wipes the table.
   */
  private static final int DATABASE_VERSION = 5;
  private static BucketDatabaseHelper mInstance = null;


  /**
   * The first call fixes the instance, and contexts passed to later calls are ignored.
   */
  public static BucketDatabaseHelper getInstance(Context ctx) {

      // Use the application context, which will ensure that you
      // don't accidentally leak an Activity's context.
      if (mInstance == null) {
          mInstance = new BucketDatabaseHelper(ctx.getApplicationContext());
      }
      return mInstance;
  }

  BucketDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  // Database creation sql statement
  private static final String DATABASE_CREATE = "create table "
		  + TABLE_BUCKETS + "(" + COLUMN_ID + " integer primary key autoincrement" + ", "+COLUMN_BUCKET+","+COLUMN_BUCKET_EXTERNAL_ID+","+COLUMN_BUCKET_USER_ID+" text not null);";

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(BucketDatabaseHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    // Dropping first lets onCreate run its plain create table statement without clashing with the
    // old table.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUCKETS);
    onCreate(db);
  }

}
