/*
 * Polls four server endpoints for the signed-in user's social events and turns each non-empty
 * answer into a system notification. onHandleIntent loads the session user id and the default
 * shared preferences, then, when the network is up and push notifications are on, it may post a
 * five-day reminder and queues four Volley POST requests. Each response listener parses a nested
 * JSON array and builds one message from the first entry. It then calls a matching send method
 * that posts under its own fixed notification id (0 to 4). The send methods read the session and
 * shared preferences set in onHandleIntent, so that method must run before any response arrives.
 */
package com.cysavio.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an IntentService, so onHandleIntent runs on the service's worker thread; its only
 * network work is putting requests on a Volley queue, and the results are handled later in the
 * listener callbacks.
 */
public class BackgroundDataService extends IntentService {
    /**
     * Replaced at the start of every onHandleIntent; the send methods call isLoggedIn on it to
     * choose where a notification leads, so they depend on that assignment having happened.
     */
    SessionManager session;
    /**
     * Default shared preferences, read for the last-launch time and the push setting and rewritten
     * by resetFiveDays.
     */
    SharedPreferences sharedPreferences;

    private String progress = "http://backend.example/BucketList/progress.php";
    /**
     * Each endpoint receives a POST whose only form field is session_userid, built in the
     * request's getParams.
     */
    private static String getPeopleWhoCompletedOwnBucket = "https://backend.example/BucketList/noti_anyone_completes_own_bucket.php";
    private static String getNewFollowers = "https://backend.example/BucketList/noti_follow.php";
    private static String getFollowerCompletedMyBucket = "https://backend.example/BucketList/noti_follower_completes_mybucket.php";
    private static String getAddedCrews = "https://backend.example/BucketList/noti_invited_to_crew.php";
    /**
     * Static handle on the same default preferences; it stays null until onHandleIntent assigns
     * it, and the follower send method writes the follower counter through it.
     */
    private static SharedPreferences uSharedPreferences;

    /**
     * Parallel lists: the same index in the id, first-name and last-name lists describes one
     * follower, and all three are recreated each time the followers request is built.
     */
    ArrayList<String> arr_new_followers_id;
    ArrayList<String> arr_new_followers_firstname;
    ArrayList<String> arr_new_followers_lastname;
    /**
     * Shared by all four response listeners; each parse overwrites it, and the value is only read
     * right after it is assigned in that same callback.
     */
    JSONArray jArray;
    List<NameValuePair> array_user;
    /**
     * Reassigned by each send method, while posting goes through a separately fetched
     * NotificationManager.
     */
    NotificationManager NM;

    int num = 4;
    int received_numberOf_known_followers=0;
    String responseNewFollowers ="";
    InputStream is = null;
    /**
     * Preference key for the running follower total that sendNotificationAboutNewFollowers
     * increases.
     */
    private String SHAREDPREF_NUM_FOLLOWERS= "num_followers";
    /**
     * Posted as the only parameter of every request, so it must be filled in before the requests
     * are queued; it starts as an empty string.
     */
    String session_userid ="";

    /**
     * The name passed to IntentService is used to name its worker thread.
     */
    public BackgroundDataService() {
        super("BackgroundDataServiceName");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        session = new SessionManager(getApplicationContext());
        Log.i("BACKGROUNDDATASERVICE SESSION STATUS",session.isLoggedIn()+"");
        // Takes the id from the map returned by getUserDetails under the key "demo_userid"; it is
        // logged and then posted by all four requests.
        session_userid = session.getUserDetails().get("demo_userid");
        Log.i("BACKGROUNDDATASERVICE SESSION_USERID",session_userid+"");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long presentTime = System.currentTimeMillis();
        // A default of 0 means no launch has been recorded, so on a first run the elapsed time is
        // larger than five days and the reminder fires right away.
        long timeOfLastLaunch = sharedPreferences.getLong("timeOfLastLaunch", 0);
        // A default of 1 means notifications stay enabled unless another value has been stored
        // under this key.
        int status_of_pushnotifications = sharedPreferences.getInt("statusPushNotifications", 1);
        uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // If either check fails, this run does nothing: no reminder, no requests and no
        // notifications.
        if(CheckNetwork.isInternetAvailable(getApplicationContext()) && status_of_pushnotifications ==1) {
            // 432000000 ms = 5 × 24 × 60 × 60 × 1000. For example, if the last launch was six days
            // ago, the difference is about 518400000, which is more than this limit, so the
            // reminder is posted.
            if(presentTime - timeOfLastLaunch > 432000000L) { // five days
                sendNotification_weMissYou("We miss you!","You haven't checked your bucket list for a while. Click to check it now.");
                // Stores the current time after posting, so the next reminder waits another five
                // days from now.
                resetFiveDays();
            }
            // The four requests are queued one after another without waiting, so their responses
            // can arrive in any order; each one posts under its own id and does not replace
            // another kind.
            makeJsonArrayRequest_NewFollowers();
            makeJsonArrayRequest_WhenAnyoneCompletesOwnBucket();
            makeJsonArrayRequest_WhenFollowerCompletesMyBucket();
            makeJsonArrayRequest_WhenAnyoneInvitesToCrew();
        }
    }
    /**
     * Writes the current time as timeOfLastLaunch; commit writes synchronously before returning.
     */
    public void resetFiveDays(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("timeOfLastLaunch", System.currentTimeMillis());
        editor.commit();
    }
    /**
     * Builds and queues the new-followers request, and its listener turns the reply into at most
     * one notification summarising all followers returned.
     */
    private void makeJsonArrayRequest_NewFollowers() {
        arr_new_followers_id = new ArrayList<String>();
        arr_new_followers_firstname = new ArrayList<String>();
        arr_new_followers_lastname = new ArrayList<String>();
        StringRequest postReq = new StringRequest(Request.Method.POST, getNewFollowers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies of 10 characters or fewer count as having no data. For example, "[]" (2
                // characters) or "[[]]" (4 characters) are logged and skipped, and only longer
                // strings are parsed.
                if (response.length() > 10){
                    try {
                        // The reply must be an array of arrays of objects; getJSONArray throws
                        // JSONException if an outer element is not an array.
                        jArray = new JSONArray(response);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONArray innerJsonArray = jArray.getJSONArray(i);
                            for (int j = 0; j < innerJsonArray.length(); j++) {
                                JSONObject jsonObject = innerJsonArray.getJSONObject(j);
                                // getString throws JSONException when a key is missing, which
                                // drops the whole reply into the catch below without posting
                                // anything.
                                arr_new_followers_id.add(jsonObject.getString("USER_ID"));
                                arr_new_followers_firstname.add(jsonObject.getString("NAME"));
                                arr_new_followers_lastname.add(jsonObject.getString("NAME2"));
                            }
                        }
                        int number_of_new_followers = arr_new_followers_id.size();
                        if(number_of_new_followers!=0) { //there's new followers
                            // The count picks the wording. With 1 follower the text is "A B
                            // started following you." With 2 it is "A B and 1 other started
                            // following you." With 5 it is "A B and 4 others started following
                            // you."
                            if (number_of_new_followers == 1) {
                                // Only the single-follower case passes a user id, so the
                                // notification can open that follower's profile; the other cases
                                // pass an empty string.
                                sendNotificationAboutNewFollowers(arr_new_followers_firstname.get(0) + " " + arr_new_followers_lastname.get(0) + " started following you.", number_of_new_followers,arr_new_followers_id.get(0));
                                // Called right after posting; the service has already returned
                                // from onHandleIntent by the time this callback runs.
                                stopSelf();
                            } else if (number_of_new_followers == 2) {
                                sendNotificationAboutNewFollowers(arr_new_followers_firstname.get(0) + " " + arr_new_followers_lastname.get(0) + " and 1 other started following you.", number_of_new_followers,"");
                                stopSelf();
                            } else {
                                // number_of_new_followers - 1 leaves out the named first follower;
                                // with 3 followers this reads "and 2 others".
                                sendNotificationAboutNewFollowers(arr_new_followers_firstname.get(0) + " " + arr_new_followers_lastname.get(0) + " and " + (number_of_new_followers - 1) + " others started following you.", number_of_new_followers,"");
                                stopSelf();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // The log tag still mentions followers here, even though this branch only
                    // means the reply was 10 characters or fewer.
                    Log.i("VOLLEYY TEST FOLLOWERS NEM","response length<10");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the next run of the service is the
                // next chance to fetch.
                Log.i("VOLLEY_ERROR",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                return params;
            }
        };
        // Caching is turned off so each poll asks the server again instead of being answered from
        // Volley's cache.
        postReq.setShouldCache(false);
        // The request is handed to the queue obtained from AppController.getInstance(); the
        // listener runs once the reply comes back.
        AppController.getInstance().addToRequestQueue(postReq);
    }
    /**
     * Builds the request for users who completed a bucket the current user created; the lists are
     * local and belong to this one request's listener.
     */
    private void makeJsonArrayRequest_WhenAnyoneCompletesOwnBucket() {
        ArrayList<String> arr_bucket_name = new ArrayList<String>();
        ArrayList<String> arr_bucket_id = new ArrayList<String>();
        ArrayList<String> arr_otheruserid = new ArrayList<String>();
        ArrayList<String> arr_completer_firstname = new ArrayList<String>();
        ArrayList<String> arr_completer_lastname = new ArrayList<String>();


        StringRequest postReq = new StringRequest(Request.Method.POST, getPeopleWhoCompletedOwnBucket, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEYY TEST OWNBUCKETCOMP", response);
                Log.i("VOLLEYY TEST OWNBUCKETCOMP.length()", response.length()+"");
                // Uses the same 10-character threshold as the followers request, so short
                // empty-array replies are skipped.
                if (response.length() > 10){
                    try {
                        jArray = new JSONArray(response);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONArray innerJsonArray = jArray.getJSONArray(i);
                            for (int j = 0; j < innerJsonArray.length(); j++) {
                                JSONObject jsonObject = innerJsonArray.getJSONObject(j);
                                arr_bucket_id.add(jsonObject.getString("BUCKETID"));
                                arr_bucket_name.add(jsonObject.getString("BUCKET_NAME"));
                                arr_completer_firstname.add(jsonObject.getString("NAME"));
                                arr_completer_lastname.add(jsonObject.getString("NAME2"));
                                arr_otheruserid.add(jsonObject.getString("USERID_OTHER"));
                            }
                        }
                        // All five lists get one entry per object, so their sizes match; the count
                        // is taken from the first-name list.
                        int number_of_new_completers = arr_completer_firstname.size();
                        if(number_of_new_completers!=0) { //there's new completers
                            // Only entry 0 is shown. For example, "Ann Lee completed a bucket you
                            // created: Skydiving", with that user's id and bucket id passed so a
                            // tap can open the bucket.
                            sendNotificationWhenAnyoneCompletesOwnBucket(arr_completer_firstname.get(0) + " " + arr_completer_lastname.get(0) + " completed a bucket you created: " + arr_bucket_name.get(0),arr_otheruserid.get(0),arr_bucket_id.get(0));
                            stopSelf();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.i("VOLLEYY TEST FOLLOWERS NEM","response length<10");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("VOLLEY_ERROR",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                return params;
            }
        };
        postReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postReq);
    }
    /**
     * Builds the request for followers who completed a bucket the current user also added; each
     * reply object carries both a completer id and an owner id.
     */
    private void makeJsonArrayRequest_WhenFollowerCompletesMyBucket() {
        ArrayList<String> arr_bucket_name = new ArrayList<String>();
        ArrayList<String> arr_bucket_id = new ArrayList<String>();
        ArrayList<String> arr_otheruserid_completer = new ArrayList<String>();
        ArrayList<String> arr_otheruserid_owner = new ArrayList<String>();
        ArrayList<String> arr_completer_firstname = new ArrayList<String>();
        ArrayList<String> arr_completer_lastname = new ArrayList<String>();


        StringRequest postReq = new StringRequest(Request.Method.POST, getFollowerCompletedMyBucket, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEYY TEST OWNBUCKETCOMP", response);
                Log.i("VOLLEYY TEST OWNBUCKETCOMP.length()", response.length()+"");
                if (response.length() > 10){
                    try {
                        jArray = new JSONArray(response);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONArray innerJsonArray = jArray.getJSONArray(i);
                            for (int j = 0; j < innerJsonArray.length(); j++) {
                                JSONObject jsonObject = innerJsonArray.getJSONObject(j);
                                arr_bucket_id.add(jsonObject.getString("BUCKETID"));
                                arr_bucket_name.add(jsonObject.getString("BUCKET_NAME"));
                                arr_completer_firstname.add(jsonObject.getString("NAME"));
                                arr_completer_lastname.add(jsonObject.getString("NAME2"));
                                arr_otheruserid_completer.add(jsonObject.getString("USERID_COMPLETER"));
                                arr_otheruserid_owner.add(jsonObject.getString("USERID_OWNER"));
                            }
                        }
                        // The count comes from the completer-id list, which has the same length as
                        // the others because every object adds to all six.
                        int number_of_new_completers = arr_otheruserid_completer.size();
                        if(number_of_new_completers!=0) { //there's new completers
                            // Passes the completer's id, not the owner's, together with the bucket
                            // id of the first entry; any later entries are not shown.
                            sendNotificationWhenFollowerCompletesMyBucket(arr_completer_firstname.get(0) + " " + arr_completer_lastname.get(0) + " completed a bucket you also added: " + arr_bucket_name.get(0),arr_otheruserid_completer.get(0),arr_bucket_id.get(0));
                            stopSelf();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.i("VOLLEYY TEST FOLLOWERS NEM","response length<10");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("VOLLEY_ERROR",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                return params;
            }
        };
        postReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postReq);
    }
    /**
     * Builds the request for crew invitations; each reply object names the inviter, the bucket and
     * the crew.
     */
    private void makeJsonArrayRequest_WhenAnyoneInvitesToCrew() {
        ArrayList<String> arr_invitor = new ArrayList<String>();
        ArrayList<String> arr_crewid = new ArrayList<String>();
        ArrayList<String> arr_bucketid = new ArrayList<String>();
        ArrayList<String> arr_bucket_name = new ArrayList<String>();
        ArrayList<String> arr_invitor_firstname = new ArrayList<String>();
        ArrayList<String> arr_invitor_lastname = new ArrayList<String>();


        StringRequest postReq = new StringRequest(Request.Method.POST, getAddedCrews, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEYY TEST OWNBUCKETCOMP", response);
                Log.i("VOLLEYY TEST OWNBUCKETCOMP.length()", response.length()+"");
                if (response.length() > 10){
                    try {
                        jArray = new JSONArray(response);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONArray innerJsonArray = jArray.getJSONArray(i);
                            for (int j = 0; j < innerJsonArray.length(); j++) {
                                JSONObject jsonObject = innerJsonArray.getJSONObject(j);
                                arr_invitor.add(jsonObject.getString("INVITOR"));
                                arr_bucket_name.add(jsonObject.getString("BUCKET_NAME"));
                                arr_bucketid.add(jsonObject.getString("BUCKETID"));
                                arr_invitor_firstname.add(jsonObject.getString("NAME"));
                                arr_invitor_lastname.add(jsonObject.getString("NAME2"));
                                arr_crewid.add(jsonObject.getString("CREWID"));
                            }
                        }
                        // The count comes from the inviter list; any nonzero value produces a
                        // single notification about the first invitation.
                        int number_of_new_invitations = arr_invitor.size();
                        if(number_of_new_invitations!=0) { //there's new crew invitations
                            // The text uses the bucket name, while only the crew id is passed on
                            // to open the crew.
                            sendNotificationWhenAnyoneInvitesToCrew(arr_invitor_firstname.get(0) + " " + arr_invitor_lastname.get(0) + " invited you to the crew: " + arr_bucket_name.get(0),arr_crewid.get(0));
                            stopSelf();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.i("VOLLEYY TEST FOLLOWERS NEM","response length<10");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("VOLLEY_ERROR",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                return params;
            }
        };
        postReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Posts the follower notification under id 1 and adds numfollowers to the stored follower
     * total; the tap target depends on how many followers there are and whether the user is logged
     * in.
     */
    public void sendNotificationAboutNewFollowers(String s,int numfollowers, String userid) {
        NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pIntent;
        // One follower while logged in opens that follower's profile. Several followers while
        // logged in open the follower list. When logged out, the tap just opens the splash screen
        // with no extras.
        if (numfollowers==1 && session.isLoggedIn()) {
            Intent intent=new Intent(this,Activity_Splash.class);
            intent.putExtra("userid",userid);
            intent.putExtra("notification_jump","yourprofile");
            // Request code 1 matches notification id 1. FLAG_CANCEL_CURRENT cancels any earlier
            // PendingIntent with the same code, so the new extras replace the old ones.
            pIntent= PendingIntent.getActivity(this,1, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else if(numfollowers>1 && session.isLoggedIn()) {
            Intent intent=new Intent(this,Activity_Splash.class);
            intent.putExtra("notification_jump","followers");
            pIntent= PendingIntent.getActivity(this,1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            Intent intent=new Intent(this,Activity_Splash.class);
            pIntent= PendingIntent.getActivity(this,1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Reads uSharedPreferences, so this fails if onHandleIntent has not assigned it.
        SharedPreferences.Editor e = uSharedPreferences.edit();
        // The missing-key default is 1, not 0. For example, a first call with 3 followers stores 1
        // + 3 = 4, and a later call with 2 stores 6.
        e.putInt(SHAREDPREF_NUM_FOLLOWERS, uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 1)+numfollowers);
        e.commit();

        // From Jelly Bean on, BigTextStyle lets the full message show when the notification is
        // expanded; older releases take the other branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification n = new Notification.Builder(this)

                    .setContentTitle("Cysavio")
                    .setStyle(new Notification.BigTextStyle().bigText(s))
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();

            // The sound is set on the built object, and the defaults enable only vibration, so the
            // app's raw sound resource is what plays.
            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 1 is fixed, so a newer follower notification replaces an earlier one that is
            // still showing.
            notificationManager.notify(1, n);

        } else {
            // Before Jelly Bean, build() is not available, so getNotification is used and the text
            // shows only as a single line.
            Notification n = new Notification.Builder(this)
                    .setContentTitle("Cysavio")
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .getNotification();

            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, n);
        }
    }

    /**
     * Posts the own-bucket completion notification under id 0 with request code 0; when logged in,
     * a tap carries the completer's user id and the bucket id.
     */
    public void sendNotificationWhenAnyoneCompletesOwnBucket(String s, String userid, String bucketid) {
        Log.i("SendNoti",userid+"");
        Log.i("SERVICE", bucketid);
        NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pIntent;
        if (session.isLoggedIn()) {
            Intent intent=new Intent(this,Activity_Splash.class);
            Log.i("KACSASERVICE ezzel",userid+"");
            intent.putExtra("userid",userid);
            intent.putExtra("bucketid",bucketid);
            // The notification_jump value tells Activity_Splash which screen to open once it
            // starts.
            intent.putExtra("notification_jump","bucketprofile_WhenAnyoneCompletesOwnBucket");
            pIntent= PendingIntent.getActivity(this,0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            Intent intent=new Intent(this,Activity_Splash.class);
            pIntent= PendingIntent.getActivity(this,0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification n = new Notification.Builder(this)

                    .setContentTitle("Cysavio")
                    .setStyle(new Notification.BigTextStyle().bigText(s))
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();
            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 0 is only used for this kind, so a newer completion notice replaces the previous
            // one.
            notificationManager.notify(0, n);

        } else {
            Notification n = new Notification.Builder(this)
                    .setContentTitle("Cysavio")
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .getNotification();

            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, n);
        }
    }
    /**
     * Same as the own-bucket sender but uses request code and notification id 2, so both kinds can
     * be shown at the same time.
     */
    public void sendNotificationWhenFollowerCompletesMyBucket(String s, String userid, String bucketid) {
        Log.i("SendNoti",userid+"");
        Log.i("SERVICE", bucketid);
        NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pIntent;
        if (session.isLoggedIn()) {
            Intent intent=new Intent(this,Activity_Splash.class);
            intent.putExtra("userid",userid);
            intent.putExtra("bucketid",bucketid);
            // Sends the same notification_jump value as the own-bucket path, so Activity_Splash
            // gets identical routing for both kinds.
            intent.putExtra("notification_jump","bucketprofile_WhenAnyoneCompletesOwnBucket");
            pIntent= PendingIntent.getActivity(this,2, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            Intent intent=new Intent(this,Activity_Splash.class);
            pIntent= PendingIntent.getActivity(this,2, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification n = new Notification.Builder(this)

                    .setContentTitle("Cysavio")
                    .setStyle(new Notification.BigTextStyle().bigText(s))
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();
            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 2 separates this notice from the own-bucket one under id 0.
            notificationManager.notify(2, n);

        } else {
            Notification n = new Notification.Builder(this)
                    .setContentTitle("Cysavio")
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .getNotification();

            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(2, n);
        }
    }
    /**
     * Posts the crew-invitation notification under request code and id 3; when logged in, the tap
     * carries only the crew id.
     */
    public void sendNotificationWhenAnyoneInvitesToCrew(String s, String crewid) {
        NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pIntent;
        if (session.isLoggedIn()) {
            Intent intent=new Intent(this,Activity_Splash.class);
            intent.putExtra("crewid",crewid);
            // This jump value, together with the crewid extra, is what Activity_Splash receives
            // for an invitation.
            intent.putExtra("notification_jump","bucketprofile_WhenAnyoneInvitesToCrew");
            pIntent= PendingIntent.getActivity(this,3, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            Intent intent=new Intent(this,Activity_Splash.class);
            pIntent= PendingIntent.getActivity(this,3, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification n = new Notification.Builder(this)

                    .setContentTitle("Cysavio")
                    .setStyle(new Notification.BigTextStyle().bigText(s))
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();
            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 3 is used only for invitations, so a later invitation replaces an unread one.
            notificationManager.notify(3, n);

        } else {
            Notification n = new Notification.Builder(this)
                    .setContentTitle("Cysavio")
                    .setContentText(s)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .getNotification();

            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(3, n);
        }
    }


    /**
     * Posts the inactivity reminder under id 4, using the given title instead of the app name; a
     * logged-in user goes straight to MainActivity, and anyone else goes to the splash screen.
     */
    public void sendNotification_weMissYou(String title, String text) {
        Intent intent;
        if (session.isLoggedIn()){
            intent=new Intent(this,MainActivity.class);
        }
        else{
            intent=new Intent(this,Activity_Splash.class);
        }
        // Request code 4 matches the notification id, keeping this PendingIntent separate from the
        // four event notifications.
        PendingIntent pIntent = PendingIntent.getActivity(this, 4,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification n = new Notification.Builder(this)

                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();
            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 4 is reserved for the reminder, so it never replaces an event notification.
            notificationManager.notify(4, n);


        } else {
            Notification n = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .getNotification();

            n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_notification_sound);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(4, n);
        }
    }
}
