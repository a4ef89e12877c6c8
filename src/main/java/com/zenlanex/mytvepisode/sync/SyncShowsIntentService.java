/*
 * Downloads the whole show catalogue from the REST API, stores it locally, and records the sync
 * time that BootReceiver later reads. Each of the three writers pages through getShowByPage from
 * page 0, gathering pages until one comes back with a null or empty body. They differ in where the
 * gathered list goes: a JSON file in app storage, a timestamped JSON file in external storage, or
 * AAShow rows. With isTest false, onHandleIntent runs the database writer, which swaps old rows
 * for new ones inside one transaction, so a failed sync keeps the previous rows.
 */
package com.zenlanex.mytvepisode.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.model.AAShow;
import com.zenlanex.mytvepisode.model.CachedShow;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SyncShowsIntentService extends IntentService {
    public static final String TAG = SyncShowsIntentService.class.getSimpleName();

    // Set this always to False in deployment. Use True in test only
    private static boolean isTest;

    /**
     * IntentService uses this name for its worker thread, where intents are handled one at a time.
     */
    public SyncShowsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");

        if (!isTest) {
            Log.d(TAG, "Time Start : " + Calendar.getInstance().getTimeInMillis());
            writeCachedShowsToDb();
            Log.d(TAG, "Time End : " + Calendar.getInstance().getTimeInMillis());

        }
    }

    /**
     * A request that throws IOException skips both the write and the stored sync time. An HTTP
     * error page just ends paging, and the pages gathered so far are written.
     */
    private void writeCachedShowsToInternal() {
        Log.d(TAG, "writeCachedShowsToInternal");
        Api service = RestClient.get().create(Api.class);
        List<CachedShow> cachedShowList = new ArrayList<>();
        int pageCount = 0;
        Call<List<CachedShow>> requestCall = service.getShowByPage(pageCount);
        File cachedShowDataFile = new File(this.getFilesDir(), "shows.json");
        try {
            Response<List<CachedShow>> responseCall = requestCall.execute();
            List<CachedShow> showList = responseCall.body();
            // Retrofit gives a null body for a non-2xx response, so an error status ends the loop
            // the same way an empty page does.
            while (showList != null && showList.size() > 0) {
                cachedShowList.addAll(showList);
                pageCount++;
                showList = service.getShowByPage(pageCount).execute().body();
            }

            ObjectMapper mapperObj = new ObjectMapper();
            try {
                String jsonDataStr = mapperObj.writeValueAsString(cachedShowList);
                CommonUtils.writeFile(cachedShowDataFile, jsonDataStr);

                // Keep last sync date to checking later
                putLastSyncDateStrToSharedPrefs();

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the internal writer, it appends to a new file on each run and does not update the
     * stored sync time.
     */
    private void writeCachedShowsToExternal() {
        Log.d(TAG, "writeCachedShowsToExternal");
        Api service = RestClient.get().create(Api.class);
        List<CachedShow> cachedShowList = new ArrayList<>();
        int pageCount = 0;
        Call<List<CachedShow>> requestCall = service.getShowByPage(pageCount);
        // Write sd card root directory with unique name. Example : 1470154176771_Shows.json
        File cachedShowDataFile = new File(Environment.getExternalStorageDirectory(), Calendar.getInstance().getTimeInMillis() + "_Shows.json");
        try {
            Response<List<CachedShow>> responseCall = requestCall.execute();
            List<CachedShow> showList = responseCall.body();
            while (showList != null && showList.size() > 0) {
                cachedShowList.addAll(showList);
                pageCount++;
                showList = service.getShowByPage(pageCount).execute().body();
            }

            ObjectMapper mapperObj = new ObjectMapper();
            try {
                String jsonDataStr = mapperObj.writeValueAsString(cachedShowList);
                CommonUtils.appendFile(cachedShowDataFile, jsonDataStr);

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: pages 0 and 1 return 250 shows each and page 2 answers 404, so the loop stops with
     * 500 shows and the check passes. If page 1 answers 500 instead, the loop stops with 250 shows
     * and the check throws, leaving the table untouched. A page that returns 200 with an empty
     * list also ends paging without error.
     */
    private void writeCachedShowsToDb() {
        Log.d(TAG, "writeCachedShowsToDb");
        Api service = RestClient.get().create(Api.class);
        List<CachedShow> cachedShowList = new ArrayList<>();
        int pageCount = 0;
        Call<List<CachedShow>> requestCall = service.getShowByPage(pageCount);
        try {
            Response<List<CachedShow>> responseCall = requestCall.execute();
            List<CachedShow> showList = responseCall.body();
            // The paging ends at the 404 past the last page. Any other error, or no show at all,
            // fails the sync and keeps the rows from before.
            while (showList != null && showList.size() > 0) {
                cachedShowList.addAll(showList);
                pageCount++;
                responseCall = service.getShowByPage(pageCount).execute();
                showList = responseCall.body();
            }
            // Because && binds tighter than ||, this throws when no show was gathered, or when the
            // last response was neither a success nor a 404.
            if (cachedShowList.isEmpty() || !responseCall.isSuccessful() && responseCall.code() != 404) {
                throw new IOException("Show paging failed at page " + pageCount + " with status " + responseCall.code());
            }

            /* Write data to db */
            ActiveAndroid.beginTransaction();
            Log.d(TAG, "DB Time Start : " + Calendar.getInstance().getTimeInMillis());

            // The highest existing id is read before any insert and marks the boundary between old
            // rows and this sync's rows. An empty table gives null, and the delete step is
            // skipped.
            AAShow maxIdAAShow = new Select().from(AAShow.class).orderBy("Id DESC").limit(1).executeSingle();
            Long maxRowId = null;
            if (maxIdAAShow != null) {
                maxRowId = maxIdAAShow.getId();
            }
            try {
                for (int i = 0; i < cachedShowList.size(); i++) {
                    CachedShow cachedShow = cachedShowList.get(i);
                    new AAShow(cachedShow).save();
                }
                // Remove obsolete data whose id is not greater than the max id saved before this sync
                if (maxRowId != null) {
                    // Relies on the rows just saved having ids above maxRowId.
                    new Delete().from(AAShow.class).where("Id <= " + maxRowId).execute();
                    Log.d(TAG, "Deleted rows where id is smaller than " + maxRowId);
                }

                // This must run before endTransaction in the finally block. If an insert or the
                // delete throws first, endTransaction rolls back and the old rows stay.
                ActiveAndroid.setTransactionSuccessful();
                Log.d(TAG, "DB Time End : " + Calendar.getInstance().getTimeInMillis());

                // Keep last sync date to checking later
                putLastSyncDateStrToSharedPrefs();

                if (Constants.IS_TEST) {
                    CommonUtils.appendFile(new File(Environment.getExternalStorageDirectory(), "Log_Sync.txt"), (new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_3).format(Calendar.getInstance().getTime()) + " - Sync Success" + "\n"));
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error saving service data to Db, Cause : " + ex.toString());
            } finally {
                ActiveAndroid.endTransaction();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (Constants.IS_TEST) {
                CommonUtils.appendFile(new File(Environment.getExternalStorageDirectory(), "Log_Sync.txt"), (new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_3).format(Calendar.getInstance().getTime()) + " - Sync Failure : " + e.toString() + "\n"));
            }
        }
    }

    /**
     * Minutes are the finest unit kept, in the default time zone. BootReceiver parses the value
     * with the same LAST_SYNC_DATE_FORMAT, so the two must change together.
     */
    private void putLastSyncDateStrToSharedPrefs() {
        Date nowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.LAST_SYNC_DATE_FORMAT);
        String lastSyncDateStr = formatter.format(nowDate); // Get the date and save it to Shared Pref for later checking time comparison

        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(this);
        sharedPrefsHelper.putString(Constants.LAST_SYNC_DATE_STR, lastSyncDateStr);
    }
}
