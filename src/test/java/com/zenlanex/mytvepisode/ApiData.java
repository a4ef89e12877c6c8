/*
 * Builds one JSON tree of shows, of episodes per show and of cast per show, then hands its text to
 * TestServers.serveApiData. Callers add entries with show, episode and cast, which return the new
 * node for further edits, and then call serve. Each call to serve writes the whole tree built so
 * far, so a later call also carries everything added before it. Episode air times are worked out
 * from the moment episode is called, in UTC.
 */
package com.zenlanex.mytvepisode;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/** Builds a data file for the API stand-in (stubs/api-server), airstamps relative to now. */
public final class ApiData {
    /**
     * One shared mapper creates every node and serializes the tree in serve.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Holds "shows" as an array, and "episodes" and "cast" as objects keyed by the show id as
     * text, each holding an array. Jackson's with and withArray create a node on first use and
     * return the same node afterwards, so repeated calls append to one array.
     */
    private final ObjectNode root = MAPPER.createObjectNode();

    /** A show with the fields the app reads; callers change the returned node as they need. */
    public ObjectNode show(int id, String name, String status, double rating, int weight) {
        // Nothing checks ids here, so calling show twice with the same id adds two entries.
        ObjectNode show = root.withArray("shows").addObject();
        show.put("id", id).put("name", name).put("status", status).put("type", "Scripted")
                .put("premiered", "2024-01-07").put("weight", weight)
                .put("summary", "<p>" + name + " summary.</p>");
        show.putArray("genres").add("Drama");
        show.putObject("rating").put("average", rating);
        ObjectNode schedule = show.putObject("schedule").put("time", "21:00");
        schedule.putArray("days").add("Sunday");
        // putObject returns the new child, so the following puts fill network and then its nested
        // country.
        show.putObject("network").put("name", "Network " + id).putObject("country")
                .put("name", "United States").put("code", "US").put("timezone", "America/New_York");
        // The id is appended as text: id 1 gives "tt000001", and id 12 gives "tt0000012".
        show.putObject("externals").put("imdb", "tt00000" + id);
        // Both image URLs are built from the id, with "-m" for medium and "-o" for original.
        show.putObject("image").put("medium", "http://127.0.0.1:9/" + id + "-m.jpg")
                .put("original", "http://127.0.0.1:9/" + id + "-o.jpg");
        return show;
    }

    /** An episode airing minutesFromNow (negative: aired); number null makes a special. */
    public ObjectNode episode(int showId, int id, int season, Integer number, long minutesFromNow) {
        ObjectNode episode = ((ArrayNode) root.with("episodes").withArray(String.valueOf(showId))).addObject();
        // With minutesFromNow = -2880, the episode aired two days ago. Truncating to the minute
        // keeps airdate, airtime and airstamp consistent and their seconds at zero.
        OffsetDateTime air = OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutesFromNow).truncatedTo(ChronoUnit.MINUTES);
        // All three time fields come from one UTC instant, so airtime is a UTC wall-clock time,
        // and the "xxx" pattern writes the offset as "+00:00".
        episode.put("id", id).put("name", "Episode " + id).put("season", season)
                .put("airdate", air.toLocalDate().toString())
                .put("airtime", air.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")))
                .put("airstamp", air.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"))).put("runtime", 60)
                .put("summary", "<p>Episode " + id + " summary.</p>");
        // An explicit JSON null is written, rather than leaving the "number" key out.
        if (number == null) {
            episode.putNull("number");
        } else {
            episode.put("number", number);
        }
        return episode;
    }

    /** Adds a person (once) to a show's cast; returns the cast entry. */
    public ObjectNode cast(int showId, int personId, String personName, String character) {
        // A new person node is built on each call, so the same personId used twice appears twice.
        ObjectNode person = MAPPER.createObjectNode().put("id", personId).put("name", personName);
        person.putObject("image").put("medium", "http://127.0.0.1:9/p" + personId + ".jpg")
                .put("original", "http://127.0.0.1:9/p" + personId + "-o.jpg");
        ObjectNode member = ((ArrayNode) root.with("cast").withArray(String.valueOf(showId))).addObject();
        member.set("person", person);
        // The character id is derived from the person's: person 7 gets character 700.
        member.putObject("character").put("id", personId * 100).put("name", character);
        return member;
    }

    /** Writes the file the running stand-in serves from now on. */
    public void serve() throws IOException {
        // Serializes the whole root, including entries added after an earlier serve. The tracker
        // test relies on this when it adds an episode and serves again.
        TestServers.serveApiData(MAPPER.writeValueAsString(root));
    }
}
