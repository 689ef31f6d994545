// Replacement server, REST part (not part of the app): the calls of cz.eldelor.rest.CuckooRestIface
// plus POST /watching (position saving). Every answer is computed from the
// in-memory state seeded from stubs/data/*.json: sessions by device serial, login, contracts and
// devices with their OTT licences, box state under remote commands, channel order, an EPG built
// from each channel's repeating daily schedule, recordings within a quota, purchases, favourites
// and the watch history. Statuses: 403 unknown session / device not attached, 406 + {"detail"}
// business refusal, 404 unknown id, 401 + {"detail"} bad login.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class StubApi {

    //region seed and state types (filled by Gson from the data files; the rest is state)

    static final class Data {
        List<Account> accounts;
        JsonObject registration;
        RecordingCfg recordings;
        boolean free_mode;
    }

    static final class RecordingCfg {
        int total_mins;
        int npvr_persist_days;
    }

    static final class Account {
        String username;
        String password;
        String parental_password;
        String purchase_password;
        /** A free account (free registration): its devices register as OK_FREE. */
        boolean free;
        List<Contract> contracts = new ArrayList<>();
        Set<Integer> purchases = new LinkedHashSet<>();
        Set<Integer> favorites = new LinkedHashSet<>();
        List<Watch> watching = new ArrayList<>();
        List<Integer> channelOrder = new ArrayList<>();
        Set<Integer> hidden = new LinkedHashSet<>();
        /** Recorded EPG programme ids. */
        Set<Integer> recordings = new LinkedHashSet<>();
        /** Series id to the last selected episode id. */
        Map<Integer, Integer> selectedEpisodes = new HashMap<>();
    }

    static final class Contract {
        String contract_code;
        String label;
        JsonObject instalation_address;
        int ott_licences;
        List<Device> devices = new ArrayList<>();
    }

    static final class Device {
        long id;
        String alias;
        String device_type;
        String sn;
        boolean ott_license;
        // box state (fix and smarttv)
        boolean power;
        int volume = 30;
        boolean mute;
        String playing;
        String playSubtype;
        long position;
        long positionAt;
        boolean paused;
        long channelId;
        long vodId;
        String audio;
        String subtitles;
    }

    static final class Watch {
        String playing;
        long id;
        /** ms: an epoch time for ts and npvr, an offset for vod and episode. */
        long position;
        int seq;
        long last;
    }

    static final class Channel {
        int id;
        String name;
        String source;
        String epg_logo;
        String timeshift_ident;
        int agerestriction;
        int npvr_overlap_before;
        int npvr_overlap_after;
        String[] audio;
        String[] subtitles;
        List<Slot> schedule;
    }

    static final class Slot {
        String at;
        String title;
        String short_desc;
        String long_desc;
        String cover;
        Integer series;
        int season;
        boolean hole;

        int minutes() {
            return Integer.parseInt(at.substring(0, 2)) * 60 + Integer.parseInt(at.substring(3, 5));
        }
    }

    static final class Vod {
        int id;
        String title;
        String cover;
        String desc;
        String source;
        int year;
        String[] genres;
        long len;
        boolean recomended;
        int rating_perc;
        int agerestriction;
        boolean owning_offer;
        String price;
        boolean can_buy;
        String movie_format_image;
        String vodprovider_image;
        String[] audio;
        String[] subtitles;

        boolean free() {
            if (owning_offer || price == null || price.trim().isEmpty()) {
                return true;
            }
            try {
                return Float.parseFloat(price) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    static final class Serie {
        int id;
        String title;
        String main_cover;
        String default_episode_cover;
        String desc;
    }

    static final class ChannelsFile {
        int tz_offset_min;
        List<Channel> channels;
    }

    /** One airing generated from a channel's schedule; times in epoch seconds. */
    static final class Prog {
        Channel channel;
        Slot slot;
        long start;
        long end;
        long day;
        int id;

        @Override
        public boolean equals(Object other) {
            return other instanceof Prog && ((Prog) other).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    private static final class Session {
        String sn;
        String model;
    }

    //endregion

    private static final long ID_MOD = 10_000_000L;
    private static final long DAY = 86400;

    private final Data data;
    private final List<Channel> channels;
    private final long tzOffsetSecs;
    private final List<Vod> vods;
    private final List<Serie> series;
    private final JsonObject seeds = new JsonObject();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> loggedIn = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextDeviceId = 1;
    private int nextWatchSeq = 1;

    StubApi(File dir) {
        data = StubServer.GSON.fromJson(StubServer.readJson(dir, "account.json"), Data.class);
        ChannelsFile cf = StubServer.GSON.fromJson(StubServer.readJson(dir, "channels.json"), ChannelsFile.class);
        channels = cf.channels;
        tzOffsetSecs = cf.tz_offset_min * 60L;
        for (Channel c : channels) {
            c.schedule.sort((a, b) -> a.minutes() - b.minutes());
        }
        vods = Arrays.asList(StubServer.GSON.fromJson(StubServer.readJson(dir, "vod.json").get("vod"), Vod[].class));
        series = Arrays.asList(StubServer.GSON.fromJson(StubServer.readJson(dir, "series.json").get("series"), Serie[].class));
        for (String name : new String[]{"genres", "news", "carousels", "location", "namedays"}) {
            seeds.add(name, StubServer.readJson(dir, name + ".json"));
        }
        long now = StubServer.now();
        for (Account a : data.accounts) {
            for (Contract c : a.contracts) {
                for (Device d : c.devices) {
                    nextDeviceId = Math.max(nextDeviceId, d.id + 1);
                }
            }
            for (Watch w : a.watching) {
                w.seq = nextWatchSeq++;
                w.last = now - w.seq * 60000L;
            }
        }
    }

    //region lookups

    Channel channelByIdent(String ident) {
        return first(channels, c -> c.timeshift_ident.equals(ident));
    }

    Vod vodBySource(String source) {
        return first(vods, v -> v.source.equals(source));
    }

    private Channel channel(long id) {
        return first(channels, c -> c.id == id);
    }

    private Vod vod(long id) {
        return first(vods, v -> v.id == id);
    }

    private Serie serie(long id) {
        return first(series, s -> s.id == id);
    }

    private static <T> T first(List<T> list, Predicate<T> match) {
        for (T t : list) {
            if (match.test(t)) {
                return t;
            }
        }
        return null;
    }

    private Contract contractOf(Device device) {
        for (Account a : data.accounts) {
            for (Contract c : a.contracts) {
                if (c.devices.contains(device)) {
                    return c;
                }
            }
        }
        return null;
    }

    private Account accountOf(Contract contract) {
        for (Account a : data.accounts) {
            if (a.contracts.contains(contract)) {
                return a;
            }
        }
        return null;
    }

    private Device deviceBySn(String sn) {
        for (Account a : data.accounts) {
            for (Contract c : a.contracts) {
                for (Device d : c.devices) {
                    if (d.sn != null && d.sn.equals(sn)) {
                        return d;
                    }
                }
            }
        }
        return null;
    }

    private Device device(Account a, long id) {
        for (Contract c : a.contracts) {
            for (Device d : c.devices) {
                if (d.id == id) {
                    return d;
                }
            }
        }
        return null;
    }

    private static long nowSecs() {
        return Math.floorDiv(StubServer.now(), 1000);
    }

    //endregion

    //region routing

    /** Matches method and path; '*' takes a number. Returns the numbers, or null when it does not match. */
    private static long[] match(StubServer.Req req, String method, String pattern) {
        String[] want = pattern.substring(1).split("/");
        String path = req.path.replaceAll("/+$", "");
        String[] got = path.isEmpty() ? new String[0] : path.substring(1).split("/");
        if (!req.method.equals(method) || want.length != got.length) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) {
                try {
                    ids.add(Long.parseLong(got[i]));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (!want[i].equals(got[i])) {
                return null;
            }
        }
        long[] out = new long[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        return out;
    }

    synchronized void handle(StubServer.Req req) throws IOException {
        if (match(req, "POST", "/register") != null) {
            register(req);
            return;
        }
        Session session = sessions.get(req.header("X-SessionKey"));
        if (session == null) {
            req.error(403, "Unknown session key");
            return;
        }
        Device me = deviceBySn(session.sn);
        Account account = me != null ? accountOf(contractOf(me)) : loggedIn.get(session.sn);
        long[] id;
        if (match(req, "POST", "/login") != null) {
            login(req, session);
        } else if (match(req, "GET", "/vod/genres") != null) {
            req.json(200, seeds.getAsJsonObject("genres").get("genres"));
        } else if (account == null) {
            req.error(403, "Not logged in");
        } else if (match(req, "GET", "/contracts") != null) {
            contracts(req, account);
        } else if (match(req, "POST", "/devices") != null) {
            addDevice(req, session, account, me);
        } else if (me == null) {
            // every other call needs this device attached to a contract
            req.error(403, "This device is not registered");
        } else if (match(req, "GET", "/devices") != null) {
            JsonArray out = new JsonArray();
            for (Device d : contractOf(me).devices) {
                out.add(deviceJson(d));
            }
            req.json(200, out);
        } else if ((id = match(req, "POST", "/devices/*")) != null) {
            updateDevice(req, account, id[0]);
        } else if ((id = match(req, "DELETE", "/devices/*")) != null) {
            deleteDevice(req, account, id[0]);
        } else if ((id = match(req, "GET", "/devices/*/state")) != null) {
            Device box = box(req, account, id[0]);
            if (box != null) {
                req.json(200, boxState(box));
            }
        } else if ((id = match(req, "POST", "/devices/*/remote")) != null) {
            Device box = box(req, account, id[0]);
            if (box != null) {
                remote(req, account, box, req.json());
            }
        } else if (match(req, "GET", "/channels") != null) {
            JsonArray out = new JsonArray();
            for (Channel c : orderedChannels(account)) {
                out.add(channelJson(c, account));
            }
            req.json(200, out);
        } else if (match(req, "POST", "/channels/order") != null) {
            channelOrder(req, account);
        } else if (match(req, "GET", "/epg") != null) {
            epg(req, account);
        } else if ((id = match(req, "GET", "/epg/*")) != null) {
            Prog p = programme(id[0]);
            if (p == null) {
                req.error(404, "Unknown programme");
            } else {
                req.json(200, epgJson(p, account));
            }
        } else if (match(req, "GET", "/carousel/tv") != null) {
            carousel(req, "tv");
        } else if (match(req, "GET", "/carousel/kino") != null) {
            carousel(req, "kino");
        } else if (match(req, "GET", "/recordings") != null) {
            JsonArray out = new JsonArray();
            for (Prog p : recordings(account)) {
                out.add(recordingJson(p, account));
            }
            req.json(200, out);
        } else if (match(req, "GET", "/recordings/stats") != null) {
            JsonObject o = new JsonObject();
            o.addProperty("total_mins", data.recordings.total_mins);
            o.addProperty("npvr_persist_days", data.recordings.npvr_persist_days);
            o.addProperty("used_mins", usedMinutes(account));
            req.json(200, o);
        } else if ((id = match(req, "POST", "/recordings/*")) != null) {
            record(req, account, id[0]);
        } else if ((id = match(req, "DELETE", "/recordings/*")) != null) {
            recordings(account); // drops the expired ones first
            if (account.recordings.remove((int) id[0])) {
                req.json(200, new JsonPrimitive("OK"));
            } else {
                req.error(404, "No such recording");
            }
        } else if (match(req, "POST", "/playtoken") != null) {
            playToken(req, account, me);
        } else if (match(req, "POST", "/password/check") != null) {
            String password = str(req.json(), "password");
            if (account.parental_password.equals(password)) {
                req.empty(200);
            } else {
                req.error(406, "Wrong password");
            }
        } else if (match(req, "GET", "/vod") != null) {
            vodList(req, account);
        } else if (match(req, "GET", "/vod/recommended") != null) {
            JsonArray out = new JsonArray();
            for (Vod v : vods) {
                if (v.recomended) {
                    out.add(vodJson(v, account));
                }
            }
            req.json(200, out);
        } else if ((id = match(req, "POST", "/vod/*/buy")) != null) {
            buy(req, account, id[0]);
        } else if (match(req, "GET", "/series") != null) {
            JsonArray out = new JsonArray();
            for (Serie s : series) {
                out.add(serieJson(s, account));
            }
            req.json(200, out);
        } else if ((id = match(req, "GET", "/series/*")) != null) {
            Serie s = serie(id[0]);
            if (s == null) {
                req.error(404, "Unknown series");
            } else {
                req.json(200, serieJson(s, account));
            }
        } else if ((id = match(req, "GET", "/series/*/episodes")) != null) {
            episodes(req, account, id[0]);
        } else if (match(req, "POST", "/series/favorite") != null || match(req, "DELETE", "/series/favorite") != null) {
            favorite(req, account);
        } else if (match(req, "POST", "/series/last-selected-episode") != null) {
            lastSelectedEpisode(req, account);
        } else if (match(req, "GET", "/watching") != null) {
            watching(req, account);
        } else if (match(req, "POST", "/watching") != null) {
            savePosition(req, account);
        } else if (match(req, "GET", "/news") != null) {
            news(req);
        } else if (match(req, "GET", "/location/current") != null) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : seeds.getAsJsonObject("location").entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    o.add(e.getKey(), e.getValue());
                }
            }
            o.addProperty("weather_update", localTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            req.json(200, o);
        } else if (match(req, "GET", "/location/current/dayname") != null) {
            JsonElement name = seeds.getAsJsonObject("namedays").get(localTime().format(DateTimeFormatter.ofPattern("MM-dd")));
            req.json(200, name == null ? new JsonPrimitive("") : name);
        } else {
            req.error(404, "No such call");
        }
    }

    private java.time.OffsetDateTime localTime() {
        return Instant.ofEpochMilli(StubServer.now()).atOffset(ZoneOffset.ofTotalSeconds((int) tzOffsetSecs));
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    //endregion

    //region session, login, contracts, devices

    private void register(StubServer.Req req) throws IOException {
        Session session = new Session();
        session.sn = req.param("sn") == null ? "" : req.param("sn");
        session.model = req.param("model");
        byte[] key = new byte[16];
        random.nextBytes(key);
        String sessionKey = StubHls.hex(key);
        sessions.put(sessionKey, session);
        Device d = deviceBySn(session.sn);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.registration.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("session_key", sessionKey);
        o.addProperty("state", d != null ? (accountOf(contractOf(d)).free ? "OK_FREE" : "OK") : data.free_mode ? "OK_FREE" : "NOT_REGISTERED");
        o.addProperty("ott_play_license", d != null && d.ott_license);
        o.addProperty("public_ip", req.ex.getRemoteAddress().getAddress().getHostAddress());
        req.json(200, o);
    }

    private void login(StubServer.Req req, Session session) throws IOException {
        JsonObject body = req.json();
        String username = str(body, "username");
        String password = str(body, "password");
        for (Account a : data.accounts) {
            if (a.username.equalsIgnoreCase(username) && a.password.equals(password)) {
                loggedIn.put(session.sn, a);
                req.json(200, new JsonObject());
                return;
            }
        }
        req.error(401, "Wrong e-mail or password");
    }

    private void contracts(StubServer.Req req, Account account) throws IOException {
        JsonArray out = new JsonArray();
        for (Contract c : account.contracts) {
            JsonObject o = new JsonObject();
            o.addProperty("contract_code", c.contract_code);
            o.addProperty("label", c.label);
            o.add("instalation_address", c.instalation_address);
            out.add(o);
        }
        req.json(200, out);
    }

    /** Attaches the calling device (by its serial) to one of the account's contracts. */
    private void addDevice(StubServer.Req req, Session session, Account account, Device me) throws IOException {
        String code = str(req.json(), "contract_code");
        Contract target = null;
        for (Contract c : account.contracts) {
            if (c.contract_code.equals(code)) {
                target = c;
            }
        }
        JsonObject o = new JsonObject();
        if (target == null) {
            o.addProperty("state", "FAILED");
            o.addProperty("message", "Unknown contract " + code);
            o.addProperty("detail", "This account has no contract " + code);
            req.json(406, o);
            return;
        }
        if (me == null) {
            me = new Device();
            me.id = nextDeviceId++;
            me.alias = session.model == null || session.model.trim().isEmpty() ? "Phone" : session.model;
            me.device_type = "mobile";
            me.sn = session.sn;
        } else {
            contractOf(me).devices.remove(me);
        }
        target.devices.add(me);
        o.addProperty("state", "OK");
        o.addProperty("message", "Device added to " + target.label);
        req.json(200, o);
    }

    private static JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("alias", d.alias);
        o.addProperty("device_type", d.device_type);
        o.addProperty("ott_license", d.ott_license);
        o.addProperty("sn", d.sn);
        return o;
    }

    /** Rename (to a name no other device of the contract has) and/or switch the OTT licence, within the contract's number of licences. */
    private void updateDevice(StubServer.Req req, Account account, long id) throws IOException {
        Device d = device(account, id);
        if (d == null) {
            req.error(404, "Unknown device");
            return;
        }
        JsonObject body = req.json();
        String alias = str(body, "alias");
        if (body.has("alias") && (alias == null || alias.trim().isEmpty() || alias.startsWith(" "))) {
            req.error(406, "The name must not be empty or start with a space");
            return;
        }
        for (Device other : contractOf(d).devices) {
            if (alias != null && other != d && alias.trim().equalsIgnoreCase(other.alias.trim())) {
                req.error(406, "Another device of contract " + contractOf(d).label + " is called " + other.alias);
                return;
            }
        }
        boolean licence = body.has("ott_license") && body.get("ott_license").getAsBoolean();
        if (licence && !d.ott_license) {
            Contract c = contractOf(d);
            int used = 0;
            for (Device other : c.devices) {
                used += other.ott_license ? 1 : 0;
            }
            if (used >= c.ott_licences) {
                req.error(406, "All " + c.ott_licences + " OTT licences of contract " + c.label + " are in use");
                return;
            }
        }
        if (alias != null) {
            d.alias = alias;
        }
        if (body.has("ott_license")) {
            d.ott_license = licence;
        }
        req.json(200, new JsonObject());
    }

    private void deleteDevice(StubServer.Req req, Account account, long id) throws IOException {
        Device d = device(account, id);
        if (d == null) {
            req.error(404, "Unknown device");
            return;
        }
        contractOf(d).devices.remove(d);
        loggedIn.remove(d.sn);
        req.json(200, new JsonPrimitive("OK"));
    }

    //endregion

    //region set-top boxes: state and remote control

    private Device box(StubServer.Req req, Account account, long id) throws IOException {
        Device d = device(account, id);
        if (d == null) {
            req.error(404, "Unknown device");
            return null;
        }
        if (!"fix".equals(d.device_type) && !"smarttv".equals(d.device_type)) {
            req.error(406, "This device has no remote control");
            return null;
        }
        return d;
    }

    private static long boxPosition(Device d) {
        return d.paused ? d.position : d.position + StubServer.now() - d.positionAt;
    }

    private void setPosition(Device d, long position) {
        d.position = position;
        d.positionAt = StubServer.now();
    }

    private String[] tracks(Device d, boolean audio) {
        if ("vod".equals(d.playing)) {
            Vod v = vod(d.vodId);
            return audio ? v.audio : v.subtitles;
        }
        Channel c = channel(d.channelId);
        return audio ? c.audio : c.subtitles;
    }

    private JsonObject boxState(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("power", d.power);
        JsonObject audio = new JsonObject();
        audio.addProperty("mute", d.mute);
        audio.addProperty("volume", d.volume);
        o.add("audio", audio);
        if (d.power && d.playing != null) {
            JsonObject player = new JsonObject();
            player.addProperty("playing", d.playing);
            player.addProperty("playSubtype", d.playSubtype);
            player.addProperty("position", boxPosition(d));
            player.addProperty("paused", d.paused);
            JsonObject nowPlaying = new JsonObject();
            nowPlaying.addProperty("vodId", d.vodId);
            nowPlaying.addProperty("channelId", d.channelId);
            player.add("nowplaying", nowPlaying);
            player.add("subtitles", trackJson(tracks(d, false), d.subtitles));
            player.add("audio", trackJson(tracks(d, true), d.audio));
            o.add("player", player);
        }
        return o;
    }

    private static JsonObject trackJson(String[] available, String selected) {
        JsonObject o = new JsonObject();
        o.add("available", StubServer.GSON.toJsonTree(available == null ? new String[0] : available));
        o.addProperty("selected", selected);
        return o;
    }

    private void play(Device d, String playing, String subtype, long channelId, long vodId, long position) {
        d.power = true;
        d.playing = playing;
        d.playSubtype = subtype;
        d.channelId = channelId;
        d.vodId = vodId;
        d.paused = false;
        setPosition(d, position);
        String[] audio = tracks(d, true);
        d.audio = audio != null && audio.length > 0 ? audio[0] : null;
        d.subtitles = null;
    }

    /** Applies one remote command to the box; answers 200 with an empty body, 406 when refused. */
    private void remote(StubServer.Req req, Account account, Device d, JsonObject cmd) throws IOException {
        String action = str(cmd, "action");
        action = action == null ? "" : action;
        boolean playingNow = d.power && d.playing != null;
        String refusal = null;
        switch (action) {
            case "poweron":
                if (!d.power) {
                    List<Channel> visible = visibleChannels(account);
                    long channelId = d.channelId != 0 ? d.channelId : visible.isEmpty() ? channels.get(0).id : visible.get(0).id;
                    play(d, "live", null, channelId, 0, StubServer.now());
                }
                break;
            case "poweroff":
                d.power = false;
                d.playing = null;
                break;
            case "playLive":
            case "playTimeshift":
                if (channel(num(cmd, "channel_id")) == null) {
                    refusal = "Unknown channel";
                } else {
                    play(d, action.equals("playLive") ? "live" : "timeshift", action.equals("playLive") ? null : "timeshift", num(cmd, "channel_id"), 0,
                            action.equals("playLive") ? StubServer.now() : num(cmd, "position"));
                }
                break;
            case "playNPVR":
                Prog p = programme(num(cmd, "epg_entity_id"));
                if (p == null || !recordings(account).contains(p)) {
                    refusal = "This programme is not recorded";
                } else {
                    play(d, "timeshift", "npvr", p.channel.id, 0, num(cmd, "position"));
                }
                break;
            case "playVOD":
                Vod v = vod(num(cmd, "vod_id"));
                if (v == null || !v.free() && !account.purchases.contains(v.id)) {
                    refusal = "This title is not bought";
                } else {
                    play(d, "vod", null, 0, v.id, num(cmd, "position"));
                }
                break;
            case "pause":
            case "unpause":
            case "seek":
                if (!playingNow) {
                    refusal = "Nothing is playing";
                } else {
                    setPosition(d, action.equals("seek") ? num(cmd, "position") : boxPosition(d));
                    d.paused = action.equals("pause") || action.equals("seek") && d.paused;
                }
                break;
            case "volset":
                if (!d.power) {
                    refusal = "The device is off";
                } else {
                    d.volume = (int) Math.max(0, Math.min(100, num(cmd, "volume")));
                }
                break;
            case "setAudio":
            case "setSubtitles":
                String lang = str(cmd, "lang");
                boolean audio = action.equals("setAudio");
                if (!playingNow || (audio || lang != null) && !Arrays.asList(tracks(d, audio)).contains(lang)) {
                    refusal = "No such track";
                } else if (audio) {
                    d.audio = lang;
                } else {
                    d.subtitles = lang;
                }
                break;
            case "chup":
            case "chdown":
                List<Channel> visible = visibleChannels(account);
                if (!playingNow || "vod".equals(d.playing) || visible.isEmpty()) {
                    refusal = "No channel to switch from";
                } else {
                    int at = visible.indexOf(channel(d.channelId));
                    int next = Math.floorMod(at + (action.equals("chup") ? 1 : -1), visible.size());
                    play(d, "live", null, visible.get(at < 0 ? 0 : next).id, 0, StubServer.now());
                }
                break;
            default:
                refusal = "Unknown action " + action;
        }
        if (refusal != null) {
            req.error(406, refusal);
        } else {
            req.empty(200);
        }
    }

    //endregion

    //region channels and EPG

    private List<Channel> orderedChannels(Account account) {
        List<Channel> out = new ArrayList<>();
        for (int id : account.channelOrder) {
            out.add(channel(id));
        }
        for (Channel c : channels) {
            if (!out.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    private List<Channel> visibleChannels(Account account) {
        List<Channel> out = orderedChannels(account);
        for (int id : account.hidden) {
            out.remove(channel(id));
        }
        return out;
    }

    private static JsonObject channelJson(Channel c, Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("source", c.source);
        o.addProperty("epg_logo", c.epg_logo);
        o.addProperty("timeshift_ident", c.timeshift_ident);
        o.addProperty("agerestriction", c.agerestriction);
        o.addProperty("npvr_overlap_before", c.npvr_overlap_before);
        o.addProperty("npvr_overlap_after", c.npvr_overlap_after);
        o.addProperty("hidden", account.hidden.contains(c.id));
        return o;
    }

    private void channelOrder(StubServer.Req req, Account account) throws IOException {
        JsonObject body = req.json();
        Integer[] order = StubServer.GSON.fromJson(body.get("channel_order"), Integer[].class);
        Integer[] hidden = StubServer.GSON.fromJson(body.get("channel_hidden"), Integer[].class);
        order = order == null ? new Integer[0] : order;
        hidden = hidden == null ? new Integer[0] : hidden;
        Set<Integer> orderSet = new LinkedHashSet<>(Arrays.asList(order));
        for (Integer id : orderSet) {
            if (id == null || channel(id) == null) {
                req.error(406, "Unknown channel " + id);
                return;
            }
        }
        if (orderSet.size() != order.length || !orderSet.containsAll(Arrays.asList(hidden))) {
            req.error(406, "Each channel may be listed once, and hidden channels must be in the order");
            return;
        }
        account.channelOrder = new ArrayList<>(orderSet);
        account.hidden = new LinkedHashSet<>(Arrays.asList(hidden));
        JsonObject o = new JsonObject();
        o.add("channel_order", StubServer.GSON.toJsonTree(account.channelOrder));
        o.add("channel_hidden", StubServer.GSON.toJsonTree(account.hidden));
        req.json(200, o);
    }

    /** The airings of a channel overlapping [from, to), from its daily schedule (seconds). */
    List<Prog> programmes(Channel c, long from, long to) {
        List<Prog> out = new ArrayList<>();
        List<Slot> slots = c.schedule;
        if (slots.isEmpty()) {
            return out;
        }
        for (long day = Math.floorDiv(from + tzOffsetSecs, DAY) - 1; ; day++) {
            for (int i = 0; i < slots.size(); i++) {
                long start = day * DAY + slots.get(i).minutes() * 60L - tzOffsetSecs;
                long end = i + 1 < slots.size() ? day * DAY + slots.get(i + 1).minutes() * 60L - tzOffsetSecs
                        : (day + 1) * DAY + slots.get(0).minutes() * 60L - tzOffsetSecs;
                if (start >= to) {
                    return out;
                }
                if (end > from) {
                    Prog p = new Prog();
                    p.channel = c;
                    p.slot = slots.get(i);
                    p.start = start;
                    p.end = end;
                    p.day = day;
                    p.id = (int) (Math.floorMod(Math.floorDiv(start, 60), ID_MOD) * 100 + c.id);
                    out.add(p);
                }
            }
        }
    }

    /** The programme with this id: channel from the low digits, start (minutes) taken nearest to now. */
    Prog programme(long id) {
        Channel c = id < 0 ? null : channel(id % 100);
        if (c == null) {
            return null;
        }
        long nowMin = Math.floorDiv(nowSecs(), 60);
        long start = nowMin - Math.floorMod(nowMin, ID_MOD) + id / 100;
        if (start - nowMin > ID_MOD / 2) {
            start -= ID_MOD;
        } else if (nowMin - start > ID_MOD / 2) {
            start += ID_MOD;
        }
        for (Prog p : programmes(c, start * 60, start * 60 + 1)) {
            if (p.start == start * 60) {
                return p;
            }
        }
        return null;
    }

    private void epg(StubServer.Req req, Account account) throws IOException {
        JsonArray out = new JsonArray();
        long start;
        long end;
        try {
            start = Long.parseLong(req.query.get("start"));
            end = Math.min(Long.parseLong(req.query.get("end")), start + 8 * DAY);
        } catch (NumberFormatException e) {
            req.error(406, "start and end are needed");
            return;
        }
        String ids = req.query.get("channels");
        for (String text : ids == null ? new String[0] : ids.split(",")) {
            Channel c;
            try {
                c = channel(Long.parseLong(text.trim()));
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c != null && end > start) {
                for (Prog p : programmes(c, start, end)) {
                    out.add(epgJson(p, account));
                }
            }
        }
        req.json(200, out);
    }

    private String programmeTitle(Prog p) {
        return p.slot.series == null ? p.slot.title : p.slot.title + " " + episodeCode(p);
    }

    private static long episodeNumber(Prog p) {
        return Math.floorMod(p.day, 100) + 1;
    }

    private static String episodeCode(Prog p) {
        return String.format("S%02dE%02d", p.slot.season, episodeNumber(p));
    }

    private JsonObject epgJson(Prog p, Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", programmeTitle(p));
        o.addProperty("start", p.start);
        o.addProperty("end", p.end);
        o.addProperty("channel_pk", p.channel.id);
        o.addProperty("short_desc", p.slot.short_desc);
        o.addProperty("long_desc", p.slot.long_desc);
        o.addProperty("recording", account.recordings.contains(p.id));
        o.addProperty("notify", false);
        o.addProperty("cover", p.slot.cover);
        o.addProperty("series", p.slot.series != null);
        Watch w = watch(account, p.id, "ts", "npvr");
        o.addProperty("watched_secs", w == null ? null : w.position / 1000);
        o.addProperty("hole", p.slot.hole);
        return o;
    }

    private void carousel(StubServer.Req req, String kind) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : seeds.getAsJsonObject("carousels").getAsJsonArray(kind)) {
            JsonObject slide = e.getAsJsonObject();
            String action = str(slide, "action");
            if ("play-channel".equals(action) ? channel(num(slide, "action_param_channel")) != null
                    : "vod-detail".equals(action) && vod(num(slide, "action_param_vod")) != null) {
                out.add(slide);
            }
        }
        req.json(200, out);
    }

    //endregion

    //region recordings

    /** The account's recordings, after dropping those past the keeping time. */
    private List<Prog> recordings(Account account) {
        List<Prog> out = new ArrayList<>();
        long keepUntil = nowSecs() - data.recordings.npvr_persist_days * DAY;
        for (Integer id : new ArrayList<>(account.recordings)) {
            Prog p = programme(id);
            if (p == null || p.end < keepUntil) {
                account.recordings.remove(id);
            } else {
                out.add(p);
            }
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    private static int recordingMinutes(Prog p) {
        return (int) Math.ceil((p.end - p.start) / 60.0) + p.channel.npvr_overlap_before + p.channel.npvr_overlap_after;
    }

    private int usedMinutes(Account account) {
        int used = 0;
        for (Prog p : recordings(account)) {
            used += recordingMinutes(p);
        }
        return used;
    }

    private JsonObject recordingJson(Prog p, Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        long daysLeft = (long) Math.ceil((p.end + data.recordings.npvr_persist_days * DAY - nowSecs()) / (double) DAY);
        o.addProperty("sticker", daysLeft >= 1 && daysLeft <= 7 && p.end <= nowSecs() ? "npvrdel-" + daysLeft : null);
        o.add("epg_entity", epgJson(p, account));
        o.add("channel", channelJson(p.channel, account));
        Watch w = watch(account, p.id, "npvr", "ts");
        o.addProperty("watched_secs", w == null ? null : w.position / 1000);
        return o;
    }

    private void record(StubServer.Req req, Account account, long id) throws IOException {
        Prog p = programme(id);
        long now = nowSecs();
        String refusal = null;
        if (p == null) {
            refusal = "Unknown programme";
        } else if (p.slot.hole) {
            refusal = "Nothing is broadcast at this time";
        } else if (p.end <= now - data.recordings.npvr_persist_days * DAY) {
            refusal = "This programme is no longer in the archive";
        } else if (p.start > now + 7 * DAY) {
            refusal = "This programme is too far ahead";
        } else if (recordings(account).contains(p) || account.recordings.contains(p.id)) {
            refusal = "This programme is already recorded";
        } else if (usedMinutes(account) + recordingMinutes(p) > data.recordings.total_mins) {
            refusal = "Not enough recording space: " + (data.recordings.total_mins - usedMinutes(account))
                    + " of " + data.recordings.total_mins + " minutes left, " + recordingMinutes(p) + " needed";
        }
        if (refusal != null) {
            req.error(406, refusal);
        } else {
            account.recordings.add(p.id);
            req.json(200, new JsonPrimitive("OK"));
        }
    }

    //endregion

    //region playback

    private void playToken(StubServer.Req req, Account account, Device me) throws IOException {
        JsonObject body = req.json();
        String type = str(body, "type");
        String ident = str(body, "ident");
        String refusal = null;
        if (!me.ott_license) {
            refusal = "This device has no OTT licence";
        } else if ("live".equals(type) || "ts".equals(type)) {
            refusal = channelByIdent(ident) == null ? "Unknown channel" : null;
        } else if ("vod".equals(type)) {
            Vod v = vodBySource(ident);
            refusal = v == null ? "Unknown title" : !v.free() && !account.purchases.contains(v.id) ? "unpaid" : null;
        } else {
            refusal = "Unknown stream type " + type;
        }
        if (refusal != null) {
            req.error(406, refusal);
            return;
        }
        long expires = nowSecs() + StubServer.hls.tokenTtlSecs;
        JsonObject o = new JsonObject();
        o.addProperty("sign", StubServer.hls.sign(type, ident, expires));
        o.addProperty("expires", expires);
        req.json(200, o);
    }

    //endregion

    //region cinema

    private JsonObject vodJson(Vod v, Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("cover", v.cover);
        o.addProperty("desc", v.desc);
        o.addProperty("source", v.source);
        o.addProperty("year", v.year);
        o.add("genres", StubServer.GSON.toJsonTree(v.genres));
        o.addProperty("len", v.len);
        o.addProperty("recomended", v.recomended);
        o.addProperty("rating_perc", v.rating_perc);
        o.addProperty("agerestriction", v.agerestriction);
        o.addProperty("owning_bought", account.purchases.contains(v.id));
        o.addProperty("owning_offer", v.owning_offer);
        o.addProperty("price", v.price);
        Watch w = watch(account, v.id, "vod");
        o.addProperty("watched_secs", w == null ? null : w.position / 1000);
        o.addProperty("can_buy", v.can_buy);
        o.addProperty("movie_format_image", v.movie_format_image);
        o.addProperty("vodprovider_image", v.vodprovider_image);
        return o;
    }

    /** category = genre sysname, subcategory = text in the title, adult=true = the titles this account owns. */
    private void vodList(StubServer.Req req, Account account) throws IOException {
        String category = req.query.get("category");
        String text = req.query.get("subcategory");
        boolean owned = "true".equals(req.query.get("adult"));
        JsonArray out = new JsonArray();
        for (Vod v : vods) {
            if ((category == null || category.isEmpty() || Arrays.asList(v.genres).contains(category))
                    && (text == null || v.title.toLowerCase().contains(text.toLowerCase()))
                    && (!owned || account.purchases.contains(v.id))) {
                out.add(vodJson(v, account));
            }
        }
        req.json(200, out);
    }

    private void buy(StubServer.Req req, Account account, long id) throws IOException {
        Vod v = vod(id);
        JsonObject o = new JsonObject();
        if (v == null) {
            req.error(406, "Unknown title");
            return;
        }
        if (account.purchases.contains(v.id)) {
            o.addProperty("state", "ALREADY_OWN");
        } else if (v.free()) {
            account.purchases.add(v.id);
            o.addProperty("state", "BOUGHT");
        } else if (!StubServer.acceptPayments()) {
            req.error(406, "unpaid");
            return;
        } else if (!v.can_buy) {
            req.error(406, "This title can no longer be rented");
            return;
        } else if (!account.purchase_password.equals(req.param("ticket"))) {
            req.error(406, "Wrong purchase password");
            return;
        } else {
            account.purchases.add(v.id);
            o.addProperty("state", "BOUGHT");
        }
        req.json(200, o);
    }

    //endregion

    //region series and episodes

    /** The airings of a series: those still in the archive, and the coming day's. */
    private List<Prog> airings(Serie s) {
        List<Prog> out = new ArrayList<>();
        long now = nowSecs();
        for (Channel c : channels) {
            for (Prog p : programmes(c, now - StubServer.hls.archiveSecs(), now + DAY)) {
                if (p.slot.series != null && p.slot.series == s.id) {
                    out.add(p);
                }
            }
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    private JsonObject serieJson(Serie s, Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("title", s.title);
        o.addProperty("main_cover", s.main_cover);
        Integer selected = account.selectedEpisodes.get(s.id);
        o.addProperty("selected_episode_pk", selected == null ? 0 : selected);
        o.addProperty("default_episode_cover", s.default_episode_cover);
        o.addProperty("favorite", account.favorites.contains(s.id));
        boolean newEpisode = false;
        for (Prog p : airings(s)) {
            newEpisode |= p.end <= nowSecs() && p.end > nowSecs() - DAY;
        }
        o.addProperty("sticker", newEpisode ? "newep" : null);
        o.addProperty("desc", s.desc);
        return o;
    }

    private JsonObject episodeJson(Prog p, Serie s, Account account) {
        long now = nowSecs();
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.slot.title + " " + episodeCode(p));
        o.add("channel", channelJson(p.channel, account));
        o.addProperty("season_no", p.slot.season);
        o.addProperty("episode_no", episodeNumber(p));
        o.addProperty("episode_no_aired", episodeCode(p));
        o.add("epg_entity", epgJson(p, account));
        o.addProperty("series_title", s.title);
        o.addProperty("cover", p.slot.cover);
        Watch w = watch(account, p.id, "episode");
        long watched = w == null ? 0 : w.position / 1000;
        o.addProperty("watched_secs", watched);
        o.addProperty("watched_finished", w != null && watched >= p.end - p.start - 60);
        boolean playable = p.end <= now && p.end > now - StubServer.hls.archiveSecs();
        o.addProperty("playable", playable);
        o.addProperty("not_playable_reason", playable ? null : p.end > now ? "Not aired yet" : "No longer available");
        o.addProperty("ingested", true);
        o.addProperty("series_pk", s.id);
        o.addProperty("series_main_cover", s.main_cover);
        return o;
    }

    private void episodes(StubServer.Req req, Account account, long id) throws IOException {
        Serie s = serie(id);
        if (s == null) {
            req.error(404, "Unknown series");
            return;
        }
        JsonArray out = new JsonArray();
        for (Prog p : airings(s)) {
            out.add(episodeJson(p, s, account));
        }
        req.json(200, out);
    }

    private void favorite(StubServer.Req req, Account account) throws IOException {
        int id = (int) num(req.json(), "series_pk");
        JsonObject o = new JsonObject();
        o.addProperty("series_pk", id);
        if (serie(id) == null) {
            req.json(406, o);
            return;
        }
        if (req.method.equals("POST")) {
            account.favorites.add(id);
        } else {
            account.favorites.remove(id);
        }
        req.json(200, o);
    }

    /** The body's series_pk holds the episode id (an EPG programme id); it is kept per series. */
    private void lastSelectedEpisode(StubServer.Req req, Account account) throws IOException {
        int episodeId = (int) num(req.json(), "series_pk");
        JsonObject o = new JsonObject();
        o.addProperty("series_pk", episodeId);
        Prog p = programme(episodeId);
        if (p == null || p.slot.series == null) {
            req.json(406, o);
            return;
        }
        account.selectedEpisodes.put(p.slot.series, episodeId);
        req.json(200, o);
    }

    //endregion

    //region watch history, news

    private static Watch watch(Account account, long id, String... kinds) {
        Watch found = null;
        for (Watch w : account.watching) {
            if (w.id == id && Arrays.asList(kinds).contains(w.playing) && (found == null || w.last > found.last)) {
                found = w;
            }
        }
        return found;
    }

    private void watching(StubServer.Req req, Account account) throws IOException {
        List<Watch> list = new ArrayList<>(account.watching);
        list.sort((a, b) -> Long.compare(b.last, a.last));
        List<Prog> recorded = recordings(account);
        JsonArray out = new JsonArray();
        for (Watch w : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", w.seq);
            Prog p = "vod".equals(w.playing) ? null : programme(w.id);
            if ("vod".equals(w.playing) && vod(w.id) != null) {
                o.add("vod", vodJson(vod(w.id), account));
            } else if ("ts".equals(w.playing) && p != null) {
                JsonObject epg = epgJson(p, account);
                epg.add("channel", channelJson(p.channel, account));
                o.add("epgentity", epg);
            } else if ("npvr".equals(w.playing) && p != null && recorded.contains(p)) {
                o.add("contractrecording", recordingJson(p, account));
            } else if ("episode".equals(w.playing) && p != null && p.slot.series != null) {
                o.add("episode", episodeJson(p, serie(p.slot.series), account));
            } else {
                continue;
            }
            o.addProperty("last_watched", DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(w.last)));
            o.addProperty("watched_secs", w.position / 1000);
            out.add(o);
        }
        req.json(200, out);
    }

    /** POST /watching (form: playing, id, position in ms[, insert_if_not_found]). */
    private void savePosition(StubServer.Req req, Account account) throws IOException {
        String playing = req.param("playing");
        long id;
        long position;
        try {
            id = Long.parseLong(req.param("id"));
            position = Long.parseLong(req.param("position"));
        } catch (NumberFormatException e) {
            req.error(406, "id and position are needed");
            return;
        }
        Prog p = programme(id);
        JsonObject o = new JsonObject();
        if ("vod".equals(playing) && vod(id) == null) {
            o.addProperty("state", "vod not found");
        } else if ("npvr".equals(playing) && (p == null || !recordings(account).contains(p))) {
            o.addProperty("state", "contractrecording not found");
        } else if (!"vod".equals(playing) && !"npvr".equals(playing)
                && (p == null || !"ts".equals(playing) && !("episode".equals(playing) && p.slot.series != null))) {
            req.error(406, "Unknown programme");
            return;
        } else {
            Watch w = watch(account, id, playing);
            if (w == null && !("ts".equals(playing) && !"true".equals(req.param("insert_if_not_found")))) {
                w = new Watch();
                w.playing = playing;
                w.id = id;
                w.seq = nextWatchSeq++;
                account.watching.add(w);
            }
            if (w != null) {
                w.position = position;
                w.last = StubServer.now();
            }
            o.addProperty("state", "ok");
        }
        req.json(200, o);
    }

    private void news(StubServer.Req req) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seeds.getAsJsonObject("news").getAsJsonArray("news")) {
            items.add(e.getAsJsonObject());
        }
        items.sort((a, b) -> str(b, "pubdate").compareTo(str(a, "pubdate")));
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(item);
        }
        req.json(200, out);
    }

    //endregion
}
