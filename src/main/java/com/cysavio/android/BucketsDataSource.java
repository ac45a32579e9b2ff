/*
 * Wraps the SQLite "buckets" table, which is reached through BucketDatabaseHelper, and maps its
 * rows to BucketInDatabase objects, string arrays or raw cursors. open() stores a writable
 * database in a field that every other method except getCount reads, so it must be called first,
 * and close() releases the helper. Writes go through createBucket and deleteBucket. The remaining
 * methods are read-only queries by row id, external id, user id or a LIKE match on the bucket
 * name.
 */
package com.cysavio.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BucketsDataSource {

	  // Database fields
	  private SQLiteDatabase database;
	  private BucketDatabaseHelper dbHelper;
	  /**
	   * The order of this array matters: cursorToBucket reads index 0 as _id and index 1 as the
	   * bucket name.
	   */
	  private String[] allColumns = {"_id", "bucket", "bucket_ext_id",
			  "bucket_user_id"};

	  public BucketsDataSource(Context context) {
	    dbHelper = new BucketDatabaseHelper(context);
	  }

	  /**
	   * Until this runs, the database field is null, and every method that uses it fails.
	   */
	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  /**
	   * ext_id is parsed with Long.valueOf, so text that is not a number throws
	   * NumberFormatException before anything is inserted. The new row is then read back by the
	   * row id that insert returns, so the caller gets the values as they were stored.
	   */
	  public BucketInDatabase createBucket(String bucket,String ext_id, String user_id) {
	    ContentValues values = new ContentValues();
	    values.put("bucket", bucket);
	    values.put("bucket_ext_id", Long.valueOf(ext_id));
	    values.put("bucket_user_id", user_id);
	    long insertId = database.insert("buckets", null,
	        values);
	    Cursor cursor = database.query("buckets",
	        allColumns, "_id = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    BucketInDatabase newBucket = cursorToBucket(cursor);
	    cursor.close();
	    return newBucket;
	  }

	  /**
	   * Only the id of the given object is used, so any row with that _id is removed, whatever its
	   * other fields hold.
	   */
	  public void deleteBucket(BucketInDatabase bucket) {
	    long id = bucket.getId();
	    System.out.println("BUCKET deleted with id: " + id);
	    database.delete("buckets", "_id"
	        + " = " + id, null);
	  }

	  /**
	   * moveToFirst on an empty result leaves the cursor after the last row, so the loop is
	   * skipped and an empty list is returned.
	   */
	  public List<BucketInDatabase> getAllBuckets() {
	    List<BucketInDatabase> buckets = new ArrayList<BucketInDatabase>();

	    Cursor cursor = database.query("buckets",
	        allColumns, null, null, null, null, null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	BucketInDatabase bucket = cursorToBucket(cursor);
	    	buckets.add(bucket);
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
	    return buckets;
	  }

	  /**
	   * Only the id and the bucket name are copied. The external id and user id columns are
	   * selected but never set on the object.
	   */
	  private BucketInDatabase cursorToBucket(Cursor cursor) {
		BucketInDatabase bucket = new BucketInDatabase();
	    bucket.setId(cursor.getLong(0));
	    bucket.setBucket(cursor.getString(1));
	    return bucket;
	  }
	  
	  /**
	   * MAX returns a single row even for an empty table, where the value is NULL. The value is
	   * read as an int and widened to the long return type.
	   */
	  public long getMaxID() {
			int id = 0;
			Cursor mCursor = database.rawQuery("SELECT MAX(_id) AS _id FROM buckets", null);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				id = mCursor.getInt(mCursor.getColumnIndex("_id"));
			}
			mCursor.close();

			System.out.println("Max bucket id: " + id);

			return id;
		}
	  
	  /**
	   * Counts by fetching every row. It uses the helper's readable database rather than the
	   * field, so it does not rely on open() having been called.
	   */
	  public int getCount() {
	        String countQuery = "SELECT  * FROM buckets";
	        SQLiteDatabase db = dbHelper.getReadableDatabase();
	        Cursor cursor = db.rawQuery(countQuery, null);
	        int cnt = cursor.getCount();
	        cursor.close();
	        return cnt;
	    }
	  
	  public long getMaxExternalBucketID() {
			int id = 0;
			Cursor mCursor = database.rawQuery("SELECT MAX(bucket_ext_id) AS bucket_max_ext_id FROM buckets", null);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				id = mCursor.getInt(mCursor.getColumnIndex("bucket_max_ext_id"));
			}
			mCursor.close();

			System.out.println("Max bucket id: " + id);

			return id;
		}
	  
	  /**
	   * A fresh cursor sits before the first row, so the moveToNext loop fills the array from
	   * index 0 with one bucket name per row.
	   */
	  public String [] getAllBucketsInStringArrayForAdapter() {
			
			String [] bucketArray;
			Cursor cursor = database.query("buckets", allColumns, null, null, null, null, null);
			
			int count = cursor.getCount();
			
			if (count > 0) {
				bucketArray = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					bucketArray [i] = cursor.getString(cursor.getColumnIndex("bucket"));
					i++;
				}
			} else {
				bucketArray = new String [0];
			}
			return bucketArray;
		}
		
		/**
		 * bucket_ext_id is stored as a number but read with getString, so a stored 42 comes back
		 * as "42".
		 */
		public String [] getAllBucketsExternalIDInStringArray() {
			
			String [] bucketArray;
			Cursor cursor = database.query("buckets", allColumns, null, null, null, null, null);
			
			int count = cursor.getCount();
			
			if (count > 0) {
				bucketArray = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					bucketArray [i] = cursor.getString(cursor.getColumnIndex("bucket_ext_id"));
					i++;
				}
			} else {
				bucketArray = new String [0];
			}
			return bucketArray;
		}
		
		public String [] getAllBucketsUserIDInStringArray() {
			
			String [] bucketArray;
			Cursor cursor = database.query("buckets", allColumns, null, null, null, null, null);
			
			int count = cursor.getCount();
			
			if (count > 0) {
				bucketArray = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					bucketArray [i] = cursor.getString(cursor.getColumnIndex("bucket_user_id"));
					i++;
				}
			} else {
				bucketArray = new String [0];
			}
			return bucketArray;
		}
		
		public String [] getAllMatchingBuckets(String search) {
			
			 // The search text is wrapped in % and bound as an argument, so "ab" matches "cabin".
			 // Quotes in it are not parsed as SQL, but % and _ in it still act as wildcards. A
			 // null column list selects all columns.
			 Cursor cursor = database.query("buckets",
				        null, "bucket LIKE ?", new String[] {"%" + search + "%"}, null, null, null);
			 
			 String [] bucketArray;
			 int count = cursor.getCount();
				
				if (count > 0) {
					bucketArray = new String[cursor.getCount()];
					int i = 0;
					while (cursor.moveToNext()) {
						bucketArray [i] = cursor.getString(cursor.getColumnIndex("bucket"));
						i++;
					}
				} else {
					bucketArray = new String [0];
				}
				return bucketArray;
			 
		}
		
		/**
		 * The returned cursor is left open and positioned on its first row, so the caller must
		 * close it.
		 */
		public Cursor getMatchingBuckets(String search) {
 
			 Cursor cursor = database.query("buckets",
				        null, "bucket LIKE ?", new String[] {"%" + search + "%"}, null, null, null);
			 
			
			 cursor.moveToFirst();
			 return cursor;
			 
		}
		
		
		/**
		 * The search text is bound without wildcards, so LIKE compares against the whole name, and
		 * only the first matching row is used. When nothing matches, a fixed text is returned
		 * instead of null, and callers must compare against that exact string.
		 */
		public String getMatchingBucketExternalId(String search) {
			
			String query = "SELECT _id as _id,bucket_ext_id from buckets where bucket LIKE ?;";
			Cursor mCursor = database.rawQuery(query, new String[] {String.valueOf(search)});
			String ext_id;
			
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				ext_id = mCursor.getString(mCursor.getColumnIndex("bucket_ext_id"));
			} else {
				ext_id = "NO HIT AND YOU CAN GO FUCK YOURSELF";
			}
			return ext_id;
			 
		}
		
		/**
		 * Works the same way as getMatchingBucketExternalId, but returns bucket_user_id, with the
		 * same fixed text when nothing matches.
		 */
		public String getMatchingBucketUserId(String search) {
			
			String query = "SELECT _id as _id,bucket_user_id from buckets where bucket LIKE ?;";
			Cursor mCursor = database.rawQuery(query, new String[] {String.valueOf(search)});
			String user_id;
			
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				user_id = mCursor.getString(mCursor.getColumnIndex("bucket_user_id"));
			} else {
				user_id = "NO HIT AND YOU CAN GO FUCK YOURSELF";
			}
			return user_id;
			 
		}
}
