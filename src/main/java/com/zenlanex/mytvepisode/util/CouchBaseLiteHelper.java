/*
 * Keeps the app's local data in one Couchbase Lite database: per-show watch status, cached show
 * JSON in a normal and a special-episode variant, cached episode lists, and shows with no known
 * next episode. Each kind of data lives in its own document, and that document's id is kept in
 * shared preferences under a Constants key; initDocument creates the document and stores its id
 * the first time a key is empty. Each reader or writer looks up the id through SharedPrefsHelper,
 * opens the lazily created static Database and reads the properties map, where keys are show ids
 * as strings. Writers copy that map into a new HashMap, change entries and save the copy with
 * putProperties. I/O and database exceptions are printed and turned into a default result: false,
 * -1, null or an empty list.
 */
package com.zenlanex.mytvepisode.util;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.EpisodeChildItem;
import com.zenlanex.mytvepisode.model.EpisodeWatchingStatus;
import com.zenlanex.mytvepisode.model.SeasonParentItem;
import com.zenlanex.mytvepisode.model.Show;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouchBaseLiteHelper {

    /**
     * Name of the single database file opened by getManagerInstance's Manager.
     */
    private static final String DB_NAME = "com.zenlanex.mytvepisode.db";
    /**
     * Created on the first call that supplies a Context and then reused for the life of the
     * process.
     */
    private static Manager manager;
    /**
     * Cached database handle shared by every static method, so each document lookup after the
     * first skips the Manager.
     */
    private static Database database;

    /**
     * Builds the Manager if needed, then opens or creates the database named DB_NAME. Once the
     * database exists, the context argument is ignored.
     */
    public static Database getDatabaseInstance(Context context) throws IOException, CouchbaseLiteException {
        if (database == null) {
            database = getManagerInstance(context).getDatabase(DB_NAME);
        }
        return database;
    }

    /**
     * Cannot build a Manager because it has no Context, so it returns null until the static
     * overload has run at least once.
     */
    private Database getDatabaseInstance() throws CouchbaseLiteException {
        if (database == null && manager != null) {
            database = manager.getDatabase(DB_NAME);
        }
        return database;
    }

    /**
     * Wraps the Android context in AndroidContext, which the Manager uses to locate its storage,
     * and opens it with the default options.
     */
    private static Manager getManagerInstance(Context context) throws IOException {
        if (manager == null) {
            manager = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS);
        }
        return manager;
    }

    /**
     * Runs per preference key; a non-empty stored id means the document already exists, so
     * repeated calls do nothing.
     */
    public static void initDocument(Context context, final String key) {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(context);
        if (prefs.getString(key).isEmpty()) {
            try {
                Document document = CouchBaseLiteHelper.getDatabaseInstance(context).createDocument();
                // The id is saved before the first write, so it stays in preferences even if
                // putProperties then fails.
                SharedPrefsHelper.getInstance(context).putString(key, document.getId());
                Map<String, Object> docContent = new HashMap<String, Object>();
                // Writing a placeholder property saves a first revision, so later getDocument
                // calls with this id find a stored document.
                docContent.put("Init", "Init Value");
                document.putProperties(docContent);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the show's episode map and then the episode's entry. Example: with properties {"42":
     * {"7": true}}, showId 42 and episodeId 7 give true, while episodeId 8 or showId 43 give
     * false.
     */
    public static boolean getWatchStatus(Context context, final int showId, final int episodeId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.WATCHED_SHOWS_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Object showResult = document.getProperty(String.valueOf(showId));
            if (showResult != null) {
                Map<String, Boolean> episodeResultsMap = (Map<String, Boolean>) showResult;
                Boolean episodeWatchStatus = episodeResultsMap.get(String.valueOf(episodeId));
                if (episodeWatchStatus != null) {
                    return episodeWatchStatus;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Returns -1 if no episode of the season is watched, 1 if all are watched, 0 otherwise.
    public static int getWatchStatus(Context context, final int showId, final SeasonParentItem seasonParentItem) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.WATCHED_SHOWS_DOC_ID);
        List<?> episodeItems = seasonParentItem.getChildItemList();
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            // The value under a show id is the episode map that onWatchStatusChange writes.
            Object showResult = document.getProperty(String.valueOf(showId));
            if (showResult != null) {
                Map<String, Boolean> episodeResultsMap = (Map<String, Boolean>) showResult;
                // Only entries that are present and true are counted; a missing episode counts as
                // unwatched.
                int numOfWatchedEpisodes = 0;
                for (Object episodeItem : episodeItems) {
                    EpisodeChildItem episodeChildItem = (EpisodeChildItem) episodeItem;
                    Boolean episodeWatchStatus = episodeResultsMap.get(String.valueOf(episodeChildItem.episode.id));
                    if (episodeWatchStatus != null && episodeWatchStatus == true) {
                        numOfWatchedEpisodes++;
                    }
                }
                // Zero is tested first, so a season with no child items also yields -1. Example:
                // 10 episodes with 10 watched gives 1, 3 watched gives 0, and none watched gives
                // -1.
                if (numOfWatchedEpisodes == 0) {
                    return -1;
                } else if (numOfWatchedEpisodes == episodeItems.size()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the stored map of episode id to watched flag itself, or null when the show has no
     * entry or the read fails.
     */
    public static Map<String, Boolean> getWatchStatusMapByShowId(Context context, final int showId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.WATCHED_SHOWS_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Object showResult = document.getProperty(String.valueOf(showId));
            if (showResult != null) {
                Map<String, Boolean> episodeResultsMap = (Map<String, Boolean>) showResult;
                return episodeResultsMap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges the new flags into the show's existing map, so episodes not named in the update keep
     * their stored value. Example: stored {"7": true, "8": true} plus update {"8": false} gives
     * {"7": true, "8": false}.
     */
    public static void onWatchStatusChange(Context context, EpisodeWatchingStatus episodeWatchingStatus) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.WATCHED_SHOWS_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();

            // Starts from an empty map when the show has no entry yet, so the first update creates
            // it.
            Map<String, Object> existedEpisodeStatusMap = new HashMap<>();
            if(docContent.containsKey(String.valueOf(episodeWatchingStatus.showId))) {
                existedEpisodeStatusMap = (Map<String, Object>)docContent.get(String.valueOf(episodeWatchingStatus.showId));
            }
            existedEpisodeStatusMap.putAll(episodeWatchingStatus.episodeStatusMap);

            Map<String, Object> newDocContent = new HashMap<String, Object>();
            // Copying the whole properties map keeps every other show's entry, together with _id
            // and _rev, in the rewritten document.
            newDocContent.putAll(docContent);
            newDocContent.put(String.valueOf(episodeWatchingStatus.showId), existedEpisodeStatusMap);
            document.putProperties(newDocContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every stored flag for the show. The document is saved only when the key existed, so
     * clearing an unknown show creates no new revision.
     */
    public static void clearWatchStatus(Context context, final int showId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.WATCHED_SHOWS_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();

            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);
            if (modifiedDocContent.containsKey(String.valueOf(showId))) {
                modifiedDocContent.remove(String.valueOf(showId));
                document.putProperties(modifiedDocContent);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The plain and special-episode caches use the same helpers and differ only in the preference
     * key that gives their document id.
     */
    public static List<Show> getShowsFromCache(Context context) {
        return getShowsFromCacheByDocId(context, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_DOC_ID));
    }

    public static List<Show> getShowsContainsSpecialEpisodeFromCache(Context context) {
        return getShowsFromCacheByDocId(context, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID));
    }


    /**
     * Parses every property value as Show JSON. A value that is not a string, or not valid JSON,
     * is skipped on its own, so one bad entry does not empty the list. The list follows the
     * properties map's iteration order.
     */
    private static List<Show> getShowsFromCacheByDocId(Context context, final String docId) {

        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();

            ObjectMapper mapper = new ObjectMapper();
            List<Show> showList = new ArrayList<>();
            Collection<Object> showJsonList = docContent.values();
            for (Object json : showJsonList) {
                try {
                    Show show = mapper.readValue((String) json, new TypeReference<Show>() {
                    });
                    showList.add(show);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return showList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static Show getShowFromCache(Context context, final int showId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_DOC_ID);
        return getShowFromCacheByDocId(context, showId, docId);
    }

    public static Show getShowContainsSpecialEpisodeFromCache(Context context, final int showId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID);
        return getShowFromCacheByDocId(context, showId, docId);
    }

    /**
     * Returns null when the show id has no entry, when the stored value is not a string, or when
     * reading or parsing fails.
     */
    private static Show getShowFromCacheByDocId(Context context, final int showId, final String docId) {
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();

            String showIdString = String.valueOf(showId);
            if (docContent.containsKey(showIdString)) {
                ObjectMapper mapper = new ObjectMapper();
                Show show = mapper.readValue((String) docContent.get(showIdString), new TypeReference<Show>() {
                });
                return show;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void addShowsToCache(Context context, List<Show> showList) {
        addShowsToCacheByDocId(context, showList, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_DOC_ID));
    }

    public static void addShowsContainsSpecialEpisodeToCache(Context context, List<Show> showList) {
        addShowsToCacheByDocId(context, showList, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID));
    }

    /**
     * Each show is serialized and stored under its id, replacing any earlier JSON for that id. The
     * whole list is saved in one putProperties call.
     */
    private static void addShowsToCacheByDocId(Context context, List<Show> showList, final String docId) {
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);
            ObjectMapper mapper = new ObjectMapper();
            for (Show show : showList) {
                String showJson = mapper.writeValueAsString(show);
                modifiedDocContent.put(String.valueOf(show.id), showJson);
            }
            // Saving happens only after the loop, so a serialization failure for any show leaves
            // the document unchanged.
            document.putProperties(modifiedDocContent);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    public static void addShowToCache(Context context, Show show) {
        addShowToCacheByDocId(context, show, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_DOC_ID));
    }

    public static void addShowContainsSpecialEpisodeToCache(Context context, Show show) {
        addShowToCacheByDocId(context, show, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID));
    }

    /**
     * Same write as addShowsToCacheByDocId for a single show; it creates the entry or overwrites
     * it.
     */
    private static void addShowToCacheByDocId(Context context, Show show, final String docId) {
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);
            ObjectMapper mapper = new ObjectMapper();
            String showJson = mapper.writeValueAsString(show);
            modifiedDocContent.put(String.valueOf(show.id), showJson);
            document.putProperties(modifiedDocContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    public static void removeShowFromCache(Context context, final int showId) {
        removeShowFromCacheByDocId(context, showId, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_DOC_ID));
    }

    public static void removeShowContainsSpecialEpisodeFromCache(Context context, final int showId) {
        removeShowFromCacheByDocId(context, showId, SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID));
    }

    /**
     * Saves only when the id was present, so removing an uncached show writes nothing.
     */
    private static void removeShowFromCacheByDocId(Context context, final int showId, final String docId) {
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);

            if (modifiedDocContent.containsKey(String.valueOf(showId))) {
                modifiedDocContent.remove(String.valueOf(showId));
                document.putProperties(modifiedDocContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole episode list is stored as one JSON array string under the show id, replacing any
     * earlier list for that show.
     */
    public static void addShowEpisodesToCache(Context context, final int showId, List<Episode> episodeList) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);

            ObjectMapper mapper = new ObjectMapper();
            String episodeListStr = mapper.writeValueAsString(episodeList);
            modifiedDocContent.put(String.valueOf(showId), episodeListStr);
            document.putProperties(modifiedDocContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, not null, when the show has no cached episodes or reading or parsing
     * fails. getEpisodeFromCacheById relies on this.
     */
    public static List<Episode> getShowEpisodesFromCache(Context context, final int showId) {

        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();

            String showIdString = String.valueOf(showId);
            if (docContent.containsKey(showIdString)) {
                ObjectMapper mapper = new ObjectMapper();
                List<Episode> episodeList = mapper.readValue((String) docContent.get(showIdString), new TypeReference<List<Episode>>() {
                });
                return episodeList;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Parses the show's full cached list on every call and scans it linearly for a matching
     * episode id. Returns null when the list is empty or no id matches.
     */
    public static Episode getEpisodeFromCacheById(Context context, int showId, int episodeId) {
        List<Episode> episodeList = getShowEpisodesFromCache(context, showId);
        if (episodeList != null && episodeList.size() > 0) {
            for (int i = 0; i < episodeList.size(); i++) {
                Episode episode = episodeList.get(i);
                if (episodeId == episode.id) {
                    return episode;
                }
            }
        }
        return null;
    }

    public static void removeShowEpisodesFromCache(Context context, final int showId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.CACHED_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);

            if (modifiedDocContent.containsKey(String.valueOf(showId))) {
                modifiedDocContent.remove(String.valueOf(showId));
                document.putProperties(modifiedDocContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only shows whose embedded episode or its next episode is null.
     */
    public static void addIndeterminateShowsToCache(Context context, List<Show> showList) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.INDETERMINATE_NEXT_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = new HashMap<>();
            // Only _rev is carried over from the stored properties, so the saved document holds
            // just the shows kept by this call: earlier entries are dropped, including shows not
            // in showList and shows that now have a next episode.
            docContent.put("_rev", document.getProperty("_rev"));
            ObjectMapper mapper = new ObjectMapper();
            String showStr = null;
            for (Show show : showList) {
                if (show.embeddedEpisode == null || show.embeddedEpisode.nextEpisode == null) {
                    showStr = mapper.writeValueAsString(show);
                    docContent.put(String.valueOf(show.id), showStr);
                }
            }
            document.putProperties(docContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the bulk version, this method keeps existing entries. A show that has a next episode
     * is neither added nor removed, and the document is still rewritten with its contents
     * unchanged.
     */
    public static void addIndeterminateShowToCache(Context context, Show show) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.INDETERMINATE_NEXT_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);
            ObjectMapper mapper = new ObjectMapper();
            if (show.embeddedEpisode == null || show.embeddedEpisode.nextEpisode == null) {
                String showJson = mapper.writeValueAsString(show);
                modifiedDocContent.put(String.valueOf(show.id), showJson);
            }
            document.putProperties(modifiedDocContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves only when the id was present.
     */
    public static void removeIndeterminateShowFromCache(Context context, final int showId) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.INDETERMINATE_NEXT_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);

            if (modifiedDocContent.containsKey(String.valueOf(showId))) {
                modifiedDocContent.remove(String.valueOf(showId));
                document.putProperties(modifiedDocContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * All ids are removed from one copy, which is saved once, even when none of the ids were
     * present.
     */
    public static void removeIndeterminateShowsFromCache(Context context, List<Integer> showIdList) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.INDETERMINATE_NEXT_EPISODES_DOC_ID);
        try {
            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            Map<String, Object> modifiedDocContent = new HashMap<String, Object>(docContent);

            for (Integer showId : showIdList) {
                if (modifiedDocContent.containsKey(String.valueOf(showId))) {
                    modifiedDocContent.remove(String.valueOf(showId));
                }
            }
            document.putProperties(modifiedDocContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A document with at most one property returns an empty list without parsing anything.
     */
    public static List<Show> getIndeterminateShows(Context context) {
        String docId = SharedPrefsHelper.getInstance(context).getString(Constants.INDETERMINATE_NEXT_EPISODES_DOC_ID);
        try {

            Document document = CouchBaseLiteHelper.getDatabaseInstance(context).getDocument(docId);
            Map<String, Object> docContent = document.getProperties();
            if (docContent.size() > 1) {
                List<Show> indeterminateShowList = new ArrayList<>();
                ObjectMapper mapper = new ObjectMapper();
                // Values that cannot be parsed as a show are skipped.
                for (Object json : new ArrayList<Object>(docContent.values())) {
                    try {
                        Show show = mapper.readValue((String) json, new TypeReference<Show>() {
                        });
                        indeterminateShowList.add(show);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return indeterminateShowList;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


}
