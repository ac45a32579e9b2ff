/*
 * Exercises BucketsDataSource against the local database. It covers inserts, counts, maximum ids,
 * the column arrays, deletion, search by part of a name and exact lookup by name. The steps run in
 * order on one open source, so each assertion depends on the rows that the earlier steps left.
 */
package com.cysavio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class BucketsDataSourceTest extends AppTest {

    @Test
    public void keepsListsCountsAndMatchesOfTheStoredGoals() {
        BucketsDataSource ds = new BucketsDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // The arguments are the goal name, its external id and its user id, in the order that the
        // column arrays below return them.
        BucketInDatabase surf = ds.createBucket("Learn to surf", "18", "2");
        ds.createBucket("Go skydiving", "8", "5");
        BucketInDatabase sail = ds.createBucket("Learn to sail", "41", "5");
        assertEquals("Learn to surf", surf.getBucket());
        assertEquals(3, ds.getCount());
        // getMaxID is the local row id of the last insert, which differs from the external id
        // compared on the next line.
        assertEquals(sail.getId(), ds.getMaxID());
        // The largest external id is compared as a number: 41 beats 18 and 8.
        assertEquals(41, ds.getMaxExternalBucketID());
        // The arrays keep insertion order, not numeric order.
        assertArrayEquals(new String[] {"18", "8", "41"}, ds.getAllBucketsExternalIDInStringArray());
        assertArrayEquals(new String[] {"2", "5", "5"}, ds.getAllBucketsUserIDInStringArray());

        ds.deleteBucket(surf);
        List<BucketInDatabase> all = ds.getAllBuckets();
        // After the delete, two rows remain, in the order they were inserted.
        assertEquals(2, all.size());
        assertEquals("Learn to sail", all.get(1).getBucket());
        assertArrayEquals(new String[] {"Go skydiving", "Learn to sail"}, ds.getAllBucketsInStringArrayForAdapter());
        ds.createBucket("Learn to juggle", "33", "6");
        // Matching is case-insensitive on part of the name: "learn" finds both remaining names
        // that contain it, in insertion order.
        assertArrayEquals(new String[] {"Learn to sail", "Learn to juggle"}, ds.getAllMatchingBuckets("learn"));
        // The cursor comes back already on its first row, so it can be read without moving it.
        Cursor c = ds.getMatchingBuckets("JUGGLE");
        assertEquals("Learn to juggle", c.getString(c.getColumnIndex("bucket")));
        c.close();
        // The exact lookup ignores case: the lower-case name still finds the sail goal's external
        // id 41.
        assertEquals("41", ds.getMatchingBucketExternalId("learn to sail"));
        assertEquals("6", ds.getMatchingBucketUserId("Learn to juggle"));

        assertEquals(0, ds.getAllMatchingBuckets("piano").length);
        // "learn" is part of two stored names but is the whole of neither, and it gets the "NO
        // HIT" answer.
        assertTrue(ds.getMatchingBucketExternalId("learn").startsWith("NO HIT"));
        assertTrue(ds.getMatchingBucketUserId("piano").startsWith("NO HIT"));
        ds.close();
    }
}
