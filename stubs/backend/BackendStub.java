/*
 * Stand-in for the app's backend, for tests and the local start. It is not the real service: a small
 * HTTPS server (JDK only) on 127.0.0.1:443 that answers the app's requests to its fixed hosts
 * (backend.example, rest-*.example, messaging.example, feed.example) from state kept in memory for
 * the run. The hosts file and the trust store that point the app here are made by start.sh.
 *
 * Every answer is HTTP 200 with {"result_code", "message", "values"}; result_code 200 is success. The banner
 * images that the dashboard names (/banners/1.png, /banners/2.png) are plain one-colour placeholders.
 *
 * Control endpoints, for tests only (the app never calls them):
 *   POST https://backend.example/stub/reset    back to the initial data; all users and tokens are dropped
 *   POST https://backend.example/stub/version  {"min_version", "prompt_count", "maintenance"} sets the version info
 *
 * Usage: java BackendStub <server.p12> [<pid>]  (store password changeit; exits when process <pid> ends)
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStub {

    static final String AUTH = "rest-auth.service.example";
    static final String STORY = "rest-story.service.example";
    static final String REPORT_CHAT = "rest-chat.service.example";
    static final String CHAT = "rest-chat.chatservice.example";
    static final String COMMENT = "rest-comment.service.example";
    static final String ROOM = "messaging.example";
    static final String FEED = "feed.example";
    static final String MAIN = "backend.example";

    /** SHA-256 of the manifest's pattern, as the app sends it in SecretKey; and its check_key. */
    static final String SECRET_KEY = sha256("tell-local-pattern");
    static final String CHECK_KEY = "tell-local-check-key";

    static final ZoneOffset ZONE = ZoneOffset.ofHours(7);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int STORY_PAGE = 15, CHAT_PAGE = 15, ROOM_PAGE = 15, COMMENT_PAGE = 10, REPLY_PREVIEW = 3;
    static final String[] COLORS = {"roman", "sinbad", "golden_glow", "downy", "lavender_grey", "reef"};
    static final String[] ICONS = {"crown", "tent", "bear", "panda", "koala", "sun"};

    static final Map<String, Route> ROUTES = new HashMap<>();

    static State state = new State();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendStub::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Listening on 127.0.0.1:443");
        if (args.length > 1) {
            ProcessHandle.of(Long.parseLong(args[1])).ifPresentOrElse(
                    parent -> parent.onExit().thenRun(() -> System.exit(0)), () -> System.exit(0));
        }
    }

    static void on(String method, String host, String path, Route route) {
        ROUTES.put(method + " " + host + path, route);
    }

    static {
        on("POST", AUTH, "/v1/login", State::login);
        on("POST", AUTH, "/v1/auth/session", State::session);
        on("POST", AUTH, "/v1/auth/key", State::checkKey);
        on("POST", AUTH, "/v1/auth/logout", State::logout);
        on("POST", AUTH, "/v1/auth/fcm", State::updateFcm);

        on("GET", MAIN, "/v1/version", State::version);
        on("POST", MAIN, "/stub/version", State::setVersion);
        on("GET", MAIN, "/v1/dashboard", State::dashboard);

        on("POST", MAIN, "/v1/story/insert", State::insertStory);
        on("POST", MAIN, "/v1/story/update", State::updateStory);
        on("POST", MAIN, "/v1/story/delete", State::deleteStory);
        on("POST", MAIN, "/v1/story/mine", State::mine);
        on("POST", MAIN, "/v1/story/new", State::newest);
        on("POST", MAIN, "/v1/story/best", State::best);
        on("POST", MAIN, "/v1/story/bookmarked", State::bookmarked);
        on("POST", MAIN, "/v1/story/subscribed", State::subscribed);
        on("POST", MAIN, "/v1/story/bookmark/post", State::addBookmark);
        on("POST", MAIN, "/v1/story/bookmark/remove", State::removeBookmark);
        on("POST", MAIN, "/v1/likes", State::likeStory);
        on("POST", FEED, "/v1/story/mute", State::mute);
        on("GET", STORY, "/v1/likes", State::likesReceived);
        on("GET", STORY, "/v1/report", State::storyReasons);
        on("POST", STORY, "/v1/report", State::reportStory);

        on("POST", COMMENT, "/v1/comments", State::comments);
        on("POST", COMMENT, "/v1/comments/sub", State::replies);
        on("POST", COMMENT, "/v1/comments/insert", State::insertComment);
        on("POST", COMMENT, "/v1/comments/sub/insert", State::insertReply);
        on("POST", COMMENT, "/v1/comments/delete", State::deleteComment);
        on("POST", COMMENT, "/v1/comments/sub/delete", State::deleteReply);
        on("POST", COMMENT, "/v1/comments/like", State::likeComment);
        on("POST", COMMENT, "/v1/comments/block", State::block);
        on("POST", COMMENT, "/v1/report/comment", State::reportComment);

        on("POST", ROOM, "/v1/rooms", State::rooms);
        on("POST", ROOM, "/v1/rooms/create", State::createRoom);
        on("POST", ROOM, "/v1/rooms/seen", State::seen);
        on("POST", CHAT, "/v1/rooms/delete", State::deleteRoom);
        on("POST", CHAT, "/v1/chats", State::sendChat);
        on("POST", CHAT, "/v1/chats/get", State::chats);
        on("POST", REPORT_CHAT, "/v1/report/chats/get", State::chatReasons);
        on("POST", REPORT_CHAT, "/v1/report/chats", State::reportChat);
    }

    static void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/banners/")) {
            image(exchange);
            return;
        }
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String key = exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath();
        int code = 200;
        String message;
        Object values = "";
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object body = raw.isBlank() ? new LinkedHashMap<String, Object>() : Json.parse(raw);
            if (!(body instanceof Map)) throw new Refused(400, "The body must be a JSON object");
            @SuppressWarnings("unchecked")
            Req req = new Req(exchange.getRequestHeaders(), (Map<String, Object>) body);
            synchronized (BackendStub.class) {
                Out out;
                if (key.equals("POST " + MAIN + "/stub/reset")) {
                    state = new State();
                    out = new Out("Reset", "");
                } else {
                    Route route = ROUTES.get(key);
                    if (route == null) throw new Refused(404, "Unknown endpoint");
                    out = route.run(state, req);
                }
                message = out.message();
                values = out.values();
            }
        } catch (Refused e) {
            code = e.code;
            message = e.getMessage();
        } catch (IllegalArgumentException e) {
            code = 400;
            message = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            message = String.valueOf(e);
        }
        byte[] bytes = Json.write(obj("result_code", code, "message", message, "values", values))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(key + " -> " + code + " " + message);
    }

    /** Banner n's image, /banners/n.png: a plain placeholder of one solid colour a banner. */
    static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/banners/".length());
        int[] colors = {0x2E6DB4, 0xE08A1E};
        int index = name.matches("[12]\\.png") ? name.charAt(0) - '1' : -1;
        byte[] bytes = new byte[0];
        if (index >= 0) {
            BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(colors[index]));
            graphics.fillRect(0, 0, 320, 160);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            bytes = png.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(index >= 0 ? 200 : 404, index >= 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + name + " -> " + (index >= 0 ? 200 : 404));
    }

    interface Route {
        Out run(State state, Req req);
    }

    /** A successful answer: the envelope's message and values. */
    record Out(String message, Object values) {
    }

    /** A refused request: the envelope's result_code and message. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    record Req(Headers headers, Map<String, Object> body) {

        String header(String name) {
            return headers.getFirst(name);
        }

        String str(String key) {
            Object value = body.get(key);
            if (value == null) throw new Refused(400, "Missing field " + key);
            return String.valueOf(value);
        }

        String opt(String key, String fallback) {
            Object value = body.get(key);
            return value == null ? fallback : String.valueOf(value);
        }

        /** A text field that must not be blank. */
        String text(String key) {
            String value = str(key);
            if (value.isBlank()) throw new Refused(400, "The " + key + " is empty");
            return value;
        }

        /** A flag sent as true/false or 1/0. */
        boolean flag(String key) {
            Object value = body.get(key);
            return value instanceof Boolean ? (Boolean) value
                    : value != null && (String.valueOf(value).equals("1") || String.valueOf(value).equals("true"));
        }

        int num(String key) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                throw new Refused(400, "The " + key + " is not a number");
            }
        }

        /** The paging cursor: items at or older than it are listed; "0" (or none) means the first page. */
        long start() {
            String start = opt("start", "0");
            if (start.isEmpty() || start.equals("0")) return Long.MAX_VALUE;
            try {
                return LocalDateTime.parse(start, DATE).toInstant(ZONE).toEpochMilli();
            } catch (DateTimeParseException e) {
                throw new Refused(400, "Bad start date");
            }
        }
    }

    static final class User {
        String id, googleId, name, email, fcmId, deviceId;
    }

    static final class Story {
        String id, author, text, district, town, country, lat, lng;
        boolean isPrivate, official;
        long time;
        final Set<String> likes = new HashSet<>();
    }

    static final class Comment {
        String id, storyId, parentId, author, text;
        long time;
        final Set<String> likes = new HashSet<>();
    }

    static final class Room {
        String id, storyId, owner, receiver, name, post, lastMessage = "";
        long time;
        final Map<String, Integer> unread = new HashMap<>();

        boolean has(String userId) {
            return owner.equals(userId) || receiver.equals(userId);
        }

        String other(String userId) {
            return owner.equals(userId) ? receiver : owner;
        }
    }

    static final class Chat {
        String id, roomId, sender, receiver, text;
        long time;
    }

    /** Everything the stand-in knows; /stub/reset replaces it with a new one. */
    static final class State {
        int lastId;
        long clock;
        int minVersion = 1, promptCount = 0, maintenance = 0;
        final String title = "Stories told near you";
        final String description = "Read what the people around you tell, and tell your own story.";
        final List<Map<String, Object>> banners = new ArrayList<>();
        final List<Map<String, Object>> storyReasons = reasons("Spam", "Hate speech", "Harassment", "Sexual content", "Other");
        final List<Map<String, Object>> chatReasons = reasons("Spam", "Harassment", "Sexual content", "Other");

        final Map<String, User> users = new LinkedHashMap<>();
        final Map<String, String> userByGoogleId = new HashMap<>();
        final Map<String, String> userByToken = new HashMap<>();
        final Map<String, Story> stories = new LinkedHashMap<>();
        final Map<String, Comment> comments = new LinkedHashMap<>();
        final Map<String, Room> rooms = new LinkedHashMap<>();
        final Map<String, Chat> chats = new LinkedHashMap<>();
        /** Pairs "user/story" and, for blocks, "blocker/blocked". */
        final Set<String> bookmarks = new HashSet<>(), subscriptions = new HashSet<>(), mutes = new HashSet<>(),
                blocks = new HashSet<>();
        final List<Map<String, Object>> reports = new ArrayList<>();

        State() {
            String now = date(tick());
            banners.add(obj("id", "1", "announcement_title", "Welcome", "announcement_message",
                    "Tell a story to the people around you.", "url_image", "https://backend.example/banners/1.png",
                    "url_click", "https://backend.example/about", "date_time", now));
            banners.add(obj("id", "2", "announcement_title", "Be kind", "announcement_message",
                    "Report what hurts, mute what bores you.", "url_image", "https://backend.example/banners/2.png",
                    "url_click", "https://backend.example/rules", "date_time", now));
        }

        String newId() {
            return String.valueOf(++lastId);
        }

        /** Now, in whole seconds, and always later than the previous item, so that date cursors never skip one. */
        long tick() {
            clock = Math.max(System.currentTimeMillis() / 1000 * 1000, clock + 1000);
            return clock;
        }

        User me(Req req) {
            String token = req.header("Authorization");
            User user = token == null ? null : users.get(userByToken.get(token));
            if (user == null) throw new Refused(401, "Your session has ended, please log in again");
            return user;
        }

        Story story(String id) {
            Story story = stories.get(id);
            if (story == null) throw new Refused(404, "Story not found");
            return story;
        }

        Comment comment(String id, boolean reply) {
            Comment comment = comments.get(id);
            if (comment == null || (comment.parentId != null) != reply) throw new Refused(404, "Comment not found");
            return comment;
        }

        Room room(User me, String id) {
            Room room = rooms.get(id);
            if (room == null) throw new Refused(404, "Room not found");
            if (!room.has(me.id)) throw new Refused(403, "Not your room");
            return room;
        }

        // ---- auth ----

        Out login(Req req) {
            if (!SECRET_KEY.equals(req.header("SecretKey"))) throw new Refused(401, "Invalid secret key");
            String googleId = req.text("google_id");
            User user = users.get(userByGoogleId.get(googleId));
            if (user == null) {
                user = new User();
                user.id = newId();
                user.googleId = googleId;
                users.put(user.id, user);
                userByGoogleId.put(googleId, user.id);
            }
            user.name = req.opt("name", "");
            user.email = req.opt("email", "");
            user.fcmId = req.opt("fcm_id", "");
            user.deviceId = req.opt("device_id", "");
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            String token = HexFormat.of().formatHex(random);
            userByToken.put(token, user.id);
            return new Out("Login success", obj("token", token, "id", user.id));
        }

        Out session(Req req) {
            me(req);
            return new Out("Session active", "");
        }

        Out checkKey(Req req) {
            if (!SECRET_KEY.equals(req.header("SecretKey")) || !CHECK_KEY.equals(req.opt("check_key", "")))
                throw new Refused(401, "Invalid key");
            return new Out("Key valid", "");
        }

        /** Drops the caller's token; an unknown token is already gone, so that answers 200 too. */
        Out logout(Req req) {
            String token = req.header("Authorization");
            if (token != null) userByToken.remove(token);
            return new Out("Logged out", "");
        }

        Out updateFcm(Req req) {
            me(req).fcmId = req.str("fcm_id");
            return new Out("FCM id updated", "");
        }

        // ---- version and dashboard ----

        Out version(Req req) {
            return new Out("Success", obj("min_version", minVersion, "prompt_count", promptCount, "maintenance", maintenance));
        }

        Out setVersion(Req req) {
            if (req.body().containsKey("min_version")) minVersion = req.num("min_version");
            if (req.body().containsKey("prompt_count")) promptCount = req.num("prompt_count");
            if (req.body().containsKey("maintenance")) maintenance = req.num("maintenance");
            return version(req);
        }

        Out dashboard(Req req) {
            return new Out("Success", obj("title", title, "description", description, "banner", banners));
        }

        // ---- stories ----

        Map<String, Object> storyJson(User me, Story story) {
            long comments = this.comments.values().stream()
                    .filter(c -> c.storyId.equals(story.id) && c.parentId == null).count();
            return obj("id", story.id, "post", story.text, "user_id", story.author,
                    "district", story.district, "town", story.town, "country", story.country,
                    "lat", story.lat, "long", story.lng,
                    "is_like", bit(story.likes.contains(me.id)), "likes", story.likes.size(), "comments", comments,
                    "is_private", bit(story.isPrivate), "is_subscribe", bit(subscriptions.contains(pair(me.id, story.id))),
                    "is_bookmark", bit(bookmarks.contains(pair(me.id, story.id))),
                    "is_blocked", bit(blocks.contains(pair(me.id, story.author))),
                    "is_official", bit(story.official), "date_time", date(story.time));
        }

        Out insertStory(Req req) {
            User me = me(req);
            Story story = new Story();
            story.id = newId();
            story.author = me.id;
            story.text = req.text("post");
            story.district = req.opt("district", "");
            story.town = req.opt("town", "");
            story.country = req.opt("country", "");
            story.lat = req.opt("lat", "");
            story.lng = req.opt("long", "");
            story.isPrivate = req.flag("is_private");
            story.official = req.flag("is_official");
            story.time = tick();
            stories.put(story.id, story);
            subscriptions.add(pair(me.id, story.id));
            return new Out("Your story is posted", storyJson(me, story));
        }

        Story ownStory(User me, Req req) {
            Story story = story(req.str("post_id"));
            if (!story.author.equals(me.id)) throw new Refused(403, "Not your story");
            return story;
        }

        Out updateStory(Req req) {
            Story story = ownStory(me(req), req);
            story.text = req.text("post");
            story.isPrivate = req.flag("is_private");
            return new Out("Your story is updated", "");
        }

        Out deleteStory(Req req) {
            Story story = ownStory(me(req), req);
            stories.remove(story.id);
            comments.values().removeIf(c -> c.storyId.equals(story.id));
            return new Out("Your story is deleted", "");
        }

        /** Stories the user sees in the feeds (not muted), newest first. */
        Stream<Story> visible(User me) {
            return stories.values().stream().filter(story -> !mutes.contains(pair(me.id, story.id)))
                    .sorted(Comparator.comparingLong((Story story) -> story.time).reversed());
        }

        Out feed(User me, Req req, Stream<Story> list) {
            long start = req.start();
            return feedPage(me, list.filter(story -> story.time <= start).limit(STORY_PAGE).collect(Collectors.toList()));
        }

        Out feedPage(User me, List<Story> page) {
            return new Out("Success", obj("data", page.stream().map(story -> storyJson(me, story)).collect(Collectors.toList())));
        }

        Out mine(Req req) {
            User me = me(req);
            return feed(me, req, stories.values().stream().filter(story -> story.author.equals(me.id))
                    .sorted(Comparator.comparingLong((Story story) -> story.time).reversed()));
        }

        /** All stories, or with "q" those whose text holds it (the app's search). */
        Out newest(Req req) {
            User me = me(req);
            String q = req.opt("q", "").toLowerCase();
            return feed(me, req, visible(me).filter(story -> story.text.toLowerCase().contains(q)));
        }

        /**
         * Most liked first (ties newest first). The app pages with the last shown story's date minus
         * one second; as every story has its own second, that names the story to continue after.
         */
        Out best(Req req) {
            User me = me(req);
            List<Story> ranked = visible(me)
                    .sorted(Comparator.comparingInt((Story story) -> story.likes.size()).reversed())
                    .collect(Collectors.toList());
            long start = req.start();
            int from = 0;
            if (start != Long.MAX_VALUE) {
                from = ranked.size();
                for (int i = 0; i < ranked.size(); i++) {
                    if (ranked.get(i).time == start + 1000) from = i + 1;
                }
            }
            return feedPage(me, ranked.subList(from, Math.min(ranked.size(), from + STORY_PAGE)));
        }

        Out bookmarked(Req req) {
            User me = me(req);
            return feed(me, req, visible(me).filter(story -> bookmarks.contains(pair(me.id, story.id))));
        }

        Out subscribed(Req req) {
            User me = me(req);
            return feed(me, req, visible(me).filter(story -> subscriptions.contains(pair(me.id, story.id))));
        }

        Out addBookmark(Req req) {
            bookmarks.add(pair(me(req).id, story(req.str("post_id")).id));
            return new Out("Story bookmarked", "");
        }

        Out removeBookmark(Req req) {
            bookmarks.remove(pair(me(req).id, story(req.str("post_id")).id));
            return new Out("Bookmark removed", "");
        }

        Out likeStory(Req req) {
            User me = me(req);
            Story story = story(req.str("post_id"));
            boolean liked = story.likes.add(me.id) || !story.likes.remove(me.id);
            return new Out(liked ? "Liked" : "Unliked", obj("is_like", bit(liked), "likes", story.likes.size()));
        }

        Out mute(Req req) {
            mutes.add(pair(me(req).id, story(req.str("post_id")).id));
            return new Out("Story muted", "");
        }

        /** Likes received on the caller's stories. */
        Out likesReceived(Req req) {
            User me = me(req);
            int count = stories.values().stream().filter(story -> story.author.equals(me.id))
                    .mapToInt(story -> story.likes.size()).sum();
            return new Out("Success", obj("count_likes", count));
        }

        Out storyReasons(Req req) {
            return new Out("Success", storyReasons);
        }

        Out report(User me, String type, String targetId, String reasonId, List<Map<String, Object>> reasons) {
            if (reasons.stream().noneMatch(reason -> reason.get("id").equals(reasonId)))
                throw new Refused(404, "Unknown report reason");
            reports.add(obj("type", type, "id", targetId, "reason", reasonId, "by", me.id, "date_time", date(tick())));
            return new Out("Thank you, your report is sent", "");
        }

        Out reportStory(Req req) {
            return report(me(req), "story", story(req.str("post_id")).id, req.str("report_id"), storyReasons);
        }

        // ---- comments ----

        Map<String, Object> commentJson(User me, Comment comment) {
            Story story = stories.get(comment.storyId);
            int avatar = Integer.parseInt(comment.author);
            Map<String, Object> json = obj("id", comment.id, "user_id", comment.author, "comment", comment.text,
                    "post_id", comment.storyId, "is_author", bit(comment.author.equals(story.author)),
                    "icon_id", ICONS[avatar % ICONS.length], "color_id", COLORS[avatar % COLORS.length],
                    "is_blocked", blocks.contains(pair(me.id, comment.author)),
                    "is_like", bit(comment.likes.contains(me.id)), "likes", comment.likes.size(),
                    "time_stamp", comment.time, "date_time", date(comment.time));
            if (comment.parentId == null) {
                List<Comment> replies = newest(comment.storyId, comment.id).collect(Collectors.toList());
                json.put("total_sub_comment", replies.size());
                json.put("sub_comment", replies.stream().limit(REPLY_PREVIEW)
                        .map(reply -> commentJson(me, reply)).collect(Collectors.toList()));
            }
            return json;
        }

        /** The comments of a story (parentId null) or the replies to a comment, newest first. */
        Stream<Comment> newest(String storyId, String parentId) {
            return comments.values().stream()
                    .filter(c -> c.storyId.equals(storyId) && Objects.equals(c.parentId, parentId))
                    .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed());
        }

        Out commentPage(User me, Req req, Stream<Comment> list) {
            long start = req.start();
            return new Out("Success", list.filter(c -> c.time <= start).limit(COMMENT_PAGE)
                    .map(c -> commentJson(me, c)).collect(Collectors.toList()));
        }

        Out comments(Req req) {
            User me = me(req);
            return commentPage(me, req, newest(story(req.str("post_id")).id, null));
        }

        Out replies(Req req) {
            User me = me(req);
            Comment parent = comment(req.str("comment_id"), false);
            return commentPage(me, req, newest(parent.storyId, parent.id));
        }

        Comment addComment(User me, String storyId, String parentId, String text) {
            Comment comment = new Comment();
            comment.id = newId();
            comment.storyId = storyId;
            comment.parentId = parentId;
            comment.author = me.id;
            comment.text = text;
            comment.time = tick();
            comments.put(comment.id, comment);
            subscriptions.add(pair(me.id, storyId));
            return comment;
        }

        Out insertComment(Req req) {
            User me = me(req);
            Story story = story(req.str("post_id"));
            return new Out("Comment sent", commentJson(me, addComment(me, story.id, null, req.text("comment"))));
        }

        Out insertReply(Req req) {
            User me = me(req);
            Comment parent = comment(req.str("comment_id"), false);
            return new Out("Reply sent", commentJson(me, addComment(me, parent.storyId, parent.id, req.text("comment"))));
        }

        Out removeComment(User me, Comment comment) {
            if (!comment.author.equals(me.id)) throw new Refused(403, "Not your comment");
            comments.values().removeIf(c -> c.id.equals(comment.id) || comment.id.equals(c.parentId));
            return new Out("Comment deleted", "");
        }

        Out deleteComment(Req req) {
            return removeComment(me(req), comment(req.str("comment_id"), false));
        }

        Out deleteReply(Req req) {
            return removeComment(me(req), comment(req.str("sub_comment_id"), true));
        }

        Out likeComment(Req req) {
            User me = me(req);
            Comment comment = comments.get(req.str("comment_id"));
            if (comment == null) throw new Refused(404, "Comment not found");
            boolean liked = comment.likes.add(me.id) || !comment.likes.remove(me.id);
            return new Out(liked ? "Liked" : "Unliked", obj("is_like", bit(liked), "likes", comment.likes.size()));
        }

        Out block(Req req) {
            User me = me(req);
            String userId = req.str("user_id");
            if (!users.containsKey(userId)) throw new Refused(404, "User not found");
            blocks.add(pair(me.id, userId));
            return new Out("User blocked", "");
        }

        Out reportComment(Req req) {
            User me = me(req);
            String commentId = req.str("comment_id");
            if (!comments.containsKey(commentId)) throw new Refused(404, "Comment not found");
            return report(me, "comment", commentId, req.str("report_id"), storyReasons);
        }

        // ---- rooms and chats ----

        Map<String, Object> roomJson(User me, Room room) {
            int unread = room.unread.getOrDefault(me.id, 0);
            return obj("id", room.id, "name", room.name, "post_id", room.storyId, "post", room.post,
                    "last_message", room.lastMessage, "last_message_time", date(room.time), "date_time", date(room.time),
                    "is_unread", bit(unread > 0), "unread_messages", unread);
        }

        Map<String, Object> chatJson(Chat chat) {
            return obj("id", chat.id, "room_id", chat.roomId, "sender", chat.sender, "receiver", chat.receiver,
                    "message", chat.text, "date_time", date(chat.time));
        }

        /** Rooms by their last message (or their making, while empty), newest first. */
        Out rooms(Req req) {
            User me = me(req);
            long start = req.start();
            return new Out("Success", rooms.values().stream().filter(room -> room.has(me.id) && room.time <= start)
                    .sorted(Comparator.comparingLong((Room room) -> room.time).reversed()).limit(ROOM_PAGE)
                    .map(room -> roomJson(me, room)).collect(Collectors.toList()));
        }

        /** A private chat with a commenter about a story; the same two users and story share one room. */
        Out createRoom(Req req) {
            User me = me(req);
            String receiver = req.str("receiver");
            Story story = story(req.str("post_id"));
            if (!users.containsKey(receiver)) throw new Refused(404, "User not found");
            if (receiver.equals(me.id)) throw new Refused(400, "You cannot chat with yourself");
            Room room = rooms.values().stream().filter(r -> r.storyId.equals(story.id) && r.has(me.id) && r.has(receiver))
                    .findFirst().orElse(null);
            if (room == null) {
                room = new Room();
                room.id = newId();
                room.storyId = story.id;
                room.owner = me.id;
                room.receiver = receiver;
                room.post = req.opt("post", story.text);
                room.name = story.text.length() > 30 ? story.text.substring(0, 30) + "..." : story.text;
                room.time = tick();
                rooms.put(room.id, room);
            }
            return new Out("Success", obj("id", room.id, "room_name", room.name, "post_id", room.storyId, "post", room.post,
                    "last_message", room.lastMessage, "date_time", date(room.time)));
        }

        Out seen(Req req) {
            User me = me(req);
            room(me, req.str("room_id")).unread.remove(me.id);
            return new Out("Success", "");
        }

        Out deleteRoom(Req req) {
            Room room = room(me(req), req.str("room_id"));
            rooms.remove(room.id);
            chats.values().removeIf(chat -> chat.roomId.equals(room.id));
            return new Out("Chat ended", "");
        }

        Out sendChat(Req req) {
            User me = me(req);
            Room room = room(me, req.str("room_id"));
            Chat chat = new Chat();
            chat.id = newId();
            chat.roomId = room.id;
            chat.sender = me.id;
            chat.receiver = room.other(me.id);
            chat.text = req.text("message");
            chat.time = tick();
            chats.put(chat.id, chat);
            room.lastMessage = chat.text;
            room.time = chat.time;
            room.unread.merge(chat.receiver, 1, Integer::sum);
            return new Out("Success", chatJson(chat));
        }

        Out chats(Req req) {
            Room room = room(me(req), req.str("room_id"));
            long start = req.start();
            return new Out("Success", chats.values().stream().filter(chat -> chat.roomId.equals(room.id) && chat.time <= start)
                    .sorted(Comparator.comparingLong((Chat chat) -> chat.time).reversed()).limit(CHAT_PAGE)
                    .map(this::chatJson).collect(Collectors.toList()));
        }

        Out chatReasons(Req req) {
            return new Out("Success", chatReasons);
        }

        Out reportChat(Req req) {
            User me = me(req);
            Chat chat = chats.get(req.str("chat_id"));
            if (chat == null) throw new Refused(404, "Message not found");
            room(me, chat.roomId);
            return report(me, "chat", chat.id, req.str("report_id"), chatReasons);
        }
    }

    static List<Map<String, Object>> reasons(String... names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) list.add(obj("id", String.valueOf(i + 1), "name", names[i]));
        return list;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String pair(String a, String b) {
        return a + "/" + b;
    }

    static int bit(boolean value) {
        return value ? 1 : 0;
    }

    static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis).atOffset(ZONE));
    }

    static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
