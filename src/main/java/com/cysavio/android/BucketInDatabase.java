/*
 * Plain holder for a database row id and its goal text.
 */
package com.cysavio.android;

/** A goal row of the local SQLite database, as BucketsDataSource reads it. */
public class BucketInDatabase {
	private long id;
	private String bucket;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}
}
