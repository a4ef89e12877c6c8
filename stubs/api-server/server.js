// Stand-in for the TVmaze REST API (the public show-data API no test can reach): serves Api.java's paths from a data file.
/*
 * Usage: node stubs/api-server/server.js <port> <data.json>
 *   Binds 127.0.0.1:<port> (0 = any free port) and prints one line "READY <port>" on stdout once
 *   listening. Exits when stdin closes (keep it open, e.g. the parent's pipe) and on SIGTERM/SIGINT.
 *
 * Data file (JSON; every top-level key optional). It is read again on every request, so a test may
 * rewrite it between requests (write it whole, e.g. to a temp file then rename):
 * {
 *   "shows": [ { "id": 1, "name": "...", "type": "Scripted", "status": "Running",
 *                "genres": ["Drama"], "premiered": "2025-01-05",
 *                "schedule": {"time": "21:00", "days": ["Sunday"]},
 *                "rating": {"average": 7.9}, "weight": 88,
 *                "network": {"name": "...", "country": {"name": "...", "code": "US", "timezone": "America/New_York"}},
 *                "webChannel": null, "officialSite": "...", "externals": {"imdb": "tt0000001"},
 *                "image": {"medium": "...", "original": "..."}, "summary": "<p>...</p>" } ],
 *               (show objects as TVmaze gives them, without _links/_embedded: the server adds those)
 *   "episodes": { "<showId>": [ { "id": 101, "name": "...", "season": 1,
 *                "number": 1,            (null for a special)
 *                "airdate": "2025-01-05", "airtime": "21:00",
 *                "airstamp": "2025-01-05T21:00:00-05:00",   (any ISO-8601 with offset; null = unaired/TBA)
 *                "runtime": 60, "image": {...} or null, "summary": "<p>...</p>" } ] },
 *               (any order; episode ids unique across all shows)
 *   "people":   [ { "id": 1, "name": "...", "image": {"medium": "...", "original": "..."} } ],
 *   "cast":     { "<showId>": [ { "person": <person id (looked up in "people") or a person object>,
 *                                 "character": { "id": 1, "name": "...", "image": {...} or null } } ] }
 * }
 *
 * Routes (GET; anything else, an unknown id or path gives 404 with a small JSON body):
 *   /shows?page=N                 shows with ids 250*N .. 250*N+249 (404 when N > max id / 250)
 *   /shows/{id}                   one show; with embed[]=nextepisode / embed[]=previousepisode
 *                                 (brackets raw or %5B%5D) an "_embedded" object with those episodes
 *   /episodes/{id}                one episode
 *   /shows/{id}/episodes?specials=N   regular episodes by (season, number); N != 0 puts the specials
 *                                 (number null) first, by airstamp
 *   /shows/{id}/cast              [{"person": {...}, "character": {...}}]
 *   /people/{id}/castcredits?embed=show   one credit per show whose cast lists the person
 * "Next" episode: first regular episode with airstamp after the request's current time;
 * "previous": last regular episode with airstamp before it.
 */
'use strict';

const http = require('http');
const fs = require('fs');

const PAGE_SIZE = 250;

const port = parseInt(process.argv[2], 10);
const dataPath = process.argv[3];
if (isNaN(port) || !dataPath) {
    process.stderr.write('usage: node server.js <port> <data.json>\n');
    process.exit(2);
}

function loadData() {
    const data = JSON.parse(fs.readFileSync(dataPath, 'utf8'));
    return {
        shows: data.shows || [],
        episodes: data.episodes || {},
        people: data.people || [],
        cast: data.cast || {}
    };
}

function stampTime(episode) {
    if (!episode.airstamp) {
        return NaN;
    }
    return Date.parse(episode.airstamp);
}

function isSpecial(episode) {
    return episode.number === null || episode.number === undefined;
}

function findShow(data, id) {
    return data.shows.find(s => s.id === id) || null;
}

function showEpisodes(data, showId) {
    return data.episodes[String(showId)] || [];
}

function regularEpisodes(data, showId) {
    return showEpisodes(data, showId).filter(e => !isSpecial(e))
        .sort((a, b) => (a.season - b.season) || (a.number - b.number) || (a.id - b.id));
}

function specialEpisodes(data, showId) {
    return showEpisodes(data, showId).filter(isSpecial).sort((a, b) => {
        const ta = stampTime(a);
        const tb = stampTime(b);
        if (isNaN(ta) !== isNaN(tb)) {
            return isNaN(ta) ? 1 : -1;
        }
        return (isNaN(ta) ? 0 : ta - tb) || (a.id - b.id);
    });
}

// Next and previous regular episodes relative to now (by airstamp).
function nextAndPrevious(data, showId, now) {
    let next = null;
    let previous = null;
    for (const e of regularEpisodes(data, showId)) {
        const t = stampTime(e);
        if (isNaN(t)) {
            continue;
        }
        if (t > now && (next === null || t < stampTime(next))) {
            next = e;
        }
        if (t < now && (previous === null || t >= stampTime(previous))) {
            previous = e;
        }
    }
    return {next: next, previous: previous};
}

function findEpisode(data, id) {
    for (const showId of Object.keys(data.episodes)) {
        const e = data.episodes[showId].find(ep => ep.id === id);
        if (e) {
            return {showId: parseInt(showId, 10), episode: e};
        }
    }
    return null;
}

function episodeOut(base, showId, episode) {
    const out = Object.assign({}, episode);
    out._links = {
        self: {href: base + '/episodes/' + episode.id},
        show: {href: base + '/shows/' + showId}
    };
    return out;
}

function showOut(data, base, show, now, embeds) {
    const out = Object.assign({}, show);
    delete out._links;
    delete out._embedded;
    const np = nextAndPrevious(data, show.id, now);
    out._links = {self: {href: base + '/shows/' + show.id}};
    if (np.previous) {
        out._links.previousepisode = {href: base + '/episodes/' + np.previous.id};
    }
    if (np.next) {
        out._links.nextepisode = {href: base + '/episodes/' + np.next.id};
    }
    if (embeds && embeds.length > 0) {
        const embedded = {};
        if (embeds.indexOf('nextepisode') >= 0 && np.next) {
            embedded.nextepisode = episodeOut(base, show.id, np.next);
        }
        if (embeds.indexOf('previousepisode') >= 0 && np.previous) {
            embedded.previousepisode = episodeOut(base, show.id, np.previous);
        }
        out._embedded = embedded;
    }
    return out;
}

function findPerson(data, id) {
    const p = data.people.find(person => person.id === id);
    if (p) {
        return p;
    }
    for (const showId of Object.keys(data.cast)) {
        for (const member of data.cast[showId]) {
            if (member.person && typeof member.person === 'object' && member.person.id === id) {
                return member.person;
            }
        }
    }
    return null;
}

function resolvePerson(data, ref) {
    if (ref !== null && typeof ref === 'object') {
        return ref;
    }
    return findPerson(data, ref);
}

function personId(ref) {
    return (ref !== null && typeof ref === 'object') ? ref.id : ref;
}

function castOut(data, base, showId) {
    return (data.cast[String(showId)] || []).map(member => {
        const person = Object.assign({}, resolvePerson(data, member.person) || {id: personId(member.person)});
        person._links = {self: {href: base + '/people/' + person.id}};
        const character = Object.assign({}, member.character || {});
        if (character.id !== undefined) {
            character._links = {self: {href: base + '/characters/' + character.id}};
        }
        return {person: person, character: character, self: false, voice: false};
    });
}

function castCreditsOut(data, base, id, now, embedShow) {
    const credits = [];
    for (const show of data.shows.slice().sort((a, b) => a.id - b.id)) {
        const member = (data.cast[String(show.id)] || []).find(m => personId(m.person) === id);
        if (!member) {
            continue;
        }
        const credit = {
            self: false,
            voice: false,
            _links: {show: {href: base + '/shows/' + show.id}}
        };
        if (member.character && member.character.id !== undefined) {
            credit._links.character = {href: base + '/characters/' + member.character.id};
        }
        if (embedShow) {
            credit._embedded = {show: showOut(data, base, show, now, null)};
        }
        credits.push(credit);
    }
    return credits;
}

function send(res, status, body) {
    const text = JSON.stringify(body);
    res.writeHead(status, {
        'Content-Type': 'application/json; charset=UTF-8',
        'Content-Length': Buffer.byteLength(text)
    });
    res.end(text);
}

function notFound(res) {
    send(res, 404, {name: 'Not Found', message: '', code: 0, status: 404});
}

function parseId(text) {
    return /^\d+$/.test(text) ? parseInt(text, 10) : null;
}

function handle(req, res) {
    if (req.method !== 'GET') {
        notFound(res);
        return;
    }
    const base = 'http://' + (req.headers.host || ('127.0.0.1:' + server.address().port));
    const url = new URL(req.url, base);
    const query = url.searchParams;
    const parts = url.pathname.split('/').filter(p => p.length > 0);
    const now = Date.now();
    let data;
    try {
        data = loadData();
    } catch (e) {
        send(res, 500, {name: 'Internal Server Error', message: String(e.message), code: 0, status: 500});
        return;
    }

    // /shows?page=N
    if (parts.length === 1 && parts[0] === 'shows') {
        const page = parseInt(query.get('page') || '0', 10) || 0;
        const maxId = data.shows.reduce((m, s) => Math.max(m, s.id), 0);
        if (page < 0 || page > Math.floor(maxId / PAGE_SIZE)) {
            notFound(res);
            return;
        }
        const shows = data.shows
            .filter(s => s.id >= page * PAGE_SIZE && s.id < (page + 1) * PAGE_SIZE)
            .sort((a, b) => a.id - b.id)
            .map(s => showOut(data, base, s, now, null));
        send(res, 200, shows);
        return;
    }

    // /shows/{id}, /shows/{id}/episodes, /shows/{id}/cast
    if (parts[0] === 'shows' && (parts.length === 2 || parts.length === 3)) {
        const id = parseId(parts[1]);
        const show = id === null ? null : findShow(data, id);
        if (!show) {
            notFound(res);
            return;
        }
        if (parts.length === 2) {
            const embeds = query.getAll('embed[]').concat(query.getAll('embed'));
            send(res, 200, showOut(data, base, show, now, embeds));
            return;
        }
        if (parts[2] === 'episodes') {
            const specials = parseInt(query.get('specials') || '0', 10) || 0;
            let list = regularEpisodes(data, id);
            if (specials !== 0) {
                list = specialEpisodes(data, id).concat(list);
            }
            send(res, 200, list.map(e => episodeOut(base, id, e)));
            return;
        }
        if (parts[2] === 'cast') {
            send(res, 200, castOut(data, base, id));
            return;
        }
        notFound(res);
        return;
    }

    // /episodes/{id}
    if (parts.length === 2 && parts[0] === 'episodes') {
        const id = parseId(parts[1]);
        const found = id === null ? null : findEpisode(data, id);
        if (!found) {
            notFound(res);
            return;
        }
        send(res, 200, episodeOut(base, found.showId, found.episode));
        return;
    }

    // /people/{id}/castcredits?embed=show
    if (parts.length === 3 && parts[0] === 'people' && parts[2] === 'castcredits') {
        const id = parseId(parts[1]);
        if (id === null || !findPerson(data, id)) {
            notFound(res);
            return;
        }
        const embedShow = query.getAll('embed').concat(query.getAll('embed[]')).indexOf('show') >= 0;
        send(res, 200, castCreditsOut(data, base, id, now, embedShow));
        return;
    }

    notFound(res);
}

const server = http.createServer((req, res) => {
    try {
        handle(req, res);
    } catch (e) {
        send(res, 500, {name: 'Internal Server Error', message: String(e.message), code: 0, status: 500});
    }
});

function shutdown() {
    server.close();
    process.exit(0);
}

server.listen(port, '127.0.0.1', () => {
    process.stdout.write('READY ' + server.address().port + '\n');
});

process.stdin.on('end', shutdown);
process.stdin.on('close', shutdown);
process.stdin.resume();
process.on('SIGTERM', shutdown);
process.on('SIGINT', shutdown);
