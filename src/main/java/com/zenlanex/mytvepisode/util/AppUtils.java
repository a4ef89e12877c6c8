/*
 * Provides episode formatting helpers and finds the special episodes (number 0) nearest the
 * current time. getShowWithEmbeddedEpisode copies a show and attaches the next and previous
 * specials found by the two scanners. The scanners walk the list from the start and stop at the
 * first regular episode. Each air stamp is passed through getFormattedAirStampStr, parsed with the
 * caller's format and compared with now. compactDB compacts the Couchbase Lite database.
 */
package com.zenlanex.mytvepisode.util;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.zenlanex.mytvepisode.model.EmbeddedEpisode;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.Show;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppUtils {
    public static boolean isEpisodeSpecial(Episode episode) {
        // A null episode counts as not special, which also ends the scans below.
        if (episode != null && episode.number == 0) {
            return true;
        }
        return false;
    }

    /**
     * Pads to at least two digits: 5 gives "05", 12 stays "12", 123 stays "123".
     */
    public static String getFormattedSeason(int season) {
        return String.format("%02d", season);
    }

    public static String getFormattedEpisodeNumber(int episodeNumber) {
        return episodeNumber == 0 ? "S" : String.format("%02d", episodeNumber);
    }

    /**
     * Example: if special A aired yesterday and special B airs tomorrow, followed by a regular
     * episode, next is B and previous is A.
     */
    public static Show getShowWithEmbeddedEpisode(Show show, List<Episode> episodeList, SimpleDateFormat filterSimpleDateFormat) {
        Show newShow = new Show(show);
        EmbeddedEpisode embeddedEpisode = new EmbeddedEpisode();
        embeddedEpisode.nextEpisode = getNextSpecialEpisode(episodeList, filterSimpleDateFormat);
        embeddedEpisode.previousEpisode = getPreviousSpecialEpisode(episodeList, filterSimpleDateFormat);

        newShow.embeddedEpisode = embeddedEpisode;
        return newShow;
    }

    /**
     * Returns the first special airing strictly after now, or null for a null list or when none is
     * found. A stamp that fails to parse is skipped.
     */
    public static Episode getNextSpecialEpisode (List<Episode> episodeList, SimpleDateFormat filterSimpleDateFormat) {
        if (episodeList != null) {
            Date nowDate = new Date();
            for (int i = 0; i < episodeList.size(); i++) {
                Episode episode = episodeList.get(i);
                if (!isEpisodeSpecial(episode)) {
                    break;
                }
                try {
                    Date episodeDate = filterSimpleDateFormat.parse(getFormattedAirStampStr(episode.airStamp));
                    if (episodeDate.getTime() > nowDate.getTime()) {
                        return episode;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Tracks the latest special that aired before now. It returns that special when it reaches a
     * special at or after now, or when the specials run out. A special airing exactly now is
     * neither next (which needs strictly later) nor previous.
     */
    public static Episode getPreviousSpecialEpisode (List<Episode> episodeList, SimpleDateFormat filterSimpleDateFormat) {
        if (episodeList != null) {
            Date nowDate = new Date();
            Episode previousEpisode = null;

            for (int i = 0; i < episodeList.size(); i++) {
                Episode episode = episodeList.get(i);
                if (!isEpisodeSpecial(episode)) {
                    break;
                }
                try {
                    Date episodeDate = filterSimpleDateFormat.parse(getFormattedAirStampStr(episode.airStamp));
                    if (episodeDate.getTime() >= nowDate.getTime()) {
                        return previousEpisode;
                    } else {
                        previousEpisode = episode;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return previousEpisode;
        }
        return null;
    }

    /**
     * Null, empty or colon-free input gives an empty string rather than the input.
     */
    public static String getFormattedAirStampStr(String airStampStr) {
        if (airStampStr != null && !airStampStr.isEmpty()) {
            int colonIndex = airStampStr.lastIndexOf(":");
            if (colonIndex != -1) {
                StringBuilder builder = new StringBuilder(airStampStr);
                builder.deleteCharAt(colonIndex); // For example, convert 2018-01-01T00:00:00+08:00 to 2018-01-01T00:00:00+0800
                return builder.toString();
            }
        }
        return "";
    }

    /**
     * Failures are only printed.
     */
    public static void compactDB(Context context) {
        try {
            CouchBaseLiteHelper.getDatabaseInstance(context).compact();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
