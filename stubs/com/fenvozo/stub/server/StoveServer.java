/*
 * Stand-in for the Stove platform servers, which can't be had: the CDN that serves sdkconfig.json,
 * the api host (/auth, /member, /billing, /event/promotion, /knocker), the sdkweb host
 * (/api/..., /resource/...), the feed/community api (/feed/v1/..., /gameinfo/v1/...), GDS and the
 * MyCard pay page. A small HTTP server on 127.0.0.1 that answers HTTP 200 JSON built from the
 * request and a little in-memory state (members, tokens, push flags, terms, characters, orders).
 * It never confirms a payment: the confirm calls answer 20001 unless a test sets `paid`.
 * It contacts no other host. Start: `java com.fenvozo.stub.server.StoveServer PORT`, or
 * StoveServer.start(0) in-process, which returns the base URL for -Dstove.server.
 */
package com.fenvozo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoveServer {
    /** Token lifetime, in milliseconds as the SDK reads expires_in. */
    static final long EXPIRES_IN = 3600000L;
    /** Only a test sets this, to have the confirm calls answer paid. */
    public static volatile boolean paid;
    /** The app's Play billing public key (X.509, Base64) that /auth/v2/init hands out; a test that signs a purchase sets its own. */
    public static volatile String inAppBillingKey = newBillingKey();
    /** The market_type /auth/v2/init answers. */
    public static volatile String marketType = "GOOGLE_PLAY";
    /**
     * Account states a test sets by member_id ("guest" for guests), as the platform's operators
     * would: first_play (no terms or push consent yet), old_password, notice, banned, update,
     * update_later, dormant, leaving. The SDK's own calls clear first_play (set_terms, push
     * consent), old_password (password change), dormant (wakeup) and leaving (unregister cancel).
     */
    public static final Map<String, String> states = new ConcurrentHashMap<>();

    /** What a test has the heartbeat answer carry besides its token (a notice_info or update_info); null for nothing. */
    public static volatile Map<String, Object> heartbeatInfo;
    /** Reads of each push (by its seq) that /knocker/push/read_cnt counted. */
    public static final Map<String, Integer> pushReads = new java.util.concurrent.ConcurrentHashMap<>();
    /** The STOVE_SOCIAL_TYPE sdkconfig.json carries: COMMUNITY, or FEED for a test of the feed. */
    public static volatile String socialType = "COMMUNITY";
    /** What valid_register answers as flag: 0 registers at once, else the term type agreed first. */
    public static volatile int registerFlag;
    /** Promotion joins, each "character_no:pm_master_seq". */
    public static final List<String> promotionJoins = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The order/subscribe/info calls, each its body and its "method". */
    public static final List<Map<String, Object>> subscribeInfos = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The text of the resource keys the SDK itself asks for (the settings' leave-the-game question). */
    private static final Map<String, String> SDK_RESOURCES = Collections.singletonMap("DIALOG_MSG_WITHDRAW_GAME",
            "Do you want to leave this game? Your game data will be deleted.");

    private static HttpServer server;
    private static String base;

    static class Member {
        long no;
        int type;
        String id, password, nickname, refreshToken;
        String pushYn = "Y", nightYn = "N";
        long characterNo, mailed;
        String characterName;
        List<Object> terms = new ArrayList<>();
    }

    private static final Map<Long, Member> members = new HashMap<>();
    private static final Map<String, Member> byEmail = new HashMap<>();
    private static final Map<String, Member> refreshTokens = new HashMap<>();
    private static final Map<String, Member> accessTokens = new HashMap<>();
    private static final Map<String, Member> onlineTokens = new HashMap<>();
    /** Temp card numbers of uploaded feed images, each for its member, until a card takes them. */
    private static final Map<String, Member> tempCards = new HashMap<>();
    /** Feed cards by card_no, each its card_no and content, as CreateFeed and UpdateFeed last answered them. */
    private static final Map<String, Map<String, Object>> cards = new HashMap<>();
    /** Orders by order_id, each the body the SDK sent with its order_id and member_no, and once confirmed paid its market_order_id. */
    public static final Map<String, Map<String, Object>> orders = new HashMap<>();
    private static long seq = 100000;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL; a running server is reused. */
    public static synchronized String start(int port) throws IOException {
        if (server != null) return base;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StoveServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    private static String newBillingKey() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            return Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server, outside the lock that a request in flight waits for, then forgets its state. */
    public static void stop() {
        HttpServer running = server;
        if (running != null) running.stop(0);
        forget();
    }

    private static synchronized void forget() {
        server = null;
        paid = false;
        marketType = "GOOGLE_PLAY";
        states.clear();
        heartbeatInfo = null;
        socialType = "COMMUNITY";
        registerFlag = 0;
        promotionJoins.clear();
        subscribeInfos.clear();
        members.clear(); byEmail.clear(); refreshTokens.clear(); accessTokens.clear();
        onlineTokens.clear(); orders.clear(); pushReads.clear(); tempCards.clear();
        cards.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, Object> out;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, Object> q = form(ex.getRequestURI().getRawQuery());
            Map<String, Object> b = body(ex);
            synchronized (StoveServer.class) {
                Member me = accessTokens.get(ex.getRequestHeaders().getFirst("Authorization"));
                out = answer(ex.getRequestMethod(), path, q, b, me != null ? me : accessTokens.get(ex.getRequestHeaders().getFirst("mauthorization")));
            }
            if (out == null) {
                // a web page the SDK shows in a WebView (terms, notices, community, MyCard): a page that does nothing
                type = "text/html; charset=utf-8";
                reply = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                reply = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = GSON.toJson(result(39999, e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** One answer per method + path; null means "serve a plain page". */
    private static Map<String, Object> answer(String m, String p, Map<String, Object> q, Map<String, Object> b, Member me) {
        String[] s = p.split("/");
        if (p.startsWith("/sdkconfig/") && p.endsWith("/sdkconfig.json")) return sdkconfig(s[2]);
        if (p.equals("/gds")) {
            Map<String, Object> data = new LinkedHashMap<>(q);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("res_code", 0);
            r.put("res_data", data);
            return r;
        }
        if (m.equals("POST") && p.equals("/auth/v2/init")) {
            Map<String, Object> r = result(0, "Success");
            r.put("in_app_billing_key", inAppBillingKey);
            r.put("market_type", marketType);
            r.put("company_image", base + "/company/image.png");
            r.put("company_name", "Stove");
            r.put("company_id", "1");
            r.put("sms_ad_policy_yn", "N");
            r.put("accept_overseas_transfer", "Y");
            r.put("server_timestamp", System.currentTimeMillis());
            return r;
        }
        if (m.equals("POST") && p.equals("/auth/v3/member")) return join(b);
        if (m.equals("POST") && p.equals("/auth/v3/valid_register")) {
            // a guest may register a new email, at once or after the terms of registerFlag
            Map<String, Object> r = result(0, "Success");
            r.put("account_exist", byEmail.containsKey(str(b.get("member_id"))) ? "Y" : "N");
            r.put("flag", registerFlag);
            return r;
        }
        if (m.equals("POST") && p.equals("/auth/v3/login")) {
            Member u = byEmail.get(str(b.get("member_id")));
            if (u == null || !str(u.password).equals(str(b.get("password")))) return result(10102, "Login information does not match.");
            return login(u);
        }
        if (m.equals("POST") && (p.equals("/auth/v3/autologin") || p.equals("/auth/v2/refresh_accesstoken"))) {
            // an autologin with no stored login has no account to answer: the SDK opens its start screen
            if (p.equals("/auth/v3/autologin") && str(b.get("refresh_token")).isEmpty()) {
                Map<String, Object> r = result(0, "Success");
                r.put("expires_in", "0");
                return r;
            }
            Member u = refreshTokens.get(str(b.get("refresh_token")));
            if (u == null) return result(11235, "Invalid refresh token.");
            return p.equals("/auth/v3/autologin") ? login(u) : session(u);
        }
        if (m.equals("POST") && p.equals("/auth/v2/valid_account")) {
            boolean exists = byEmail.containsKey(str(b.get("member_id")));
            Map<String, Object> r = exists ? result(10124, "The email is already in use.") : result(0, "Success");
            r.put("account_exist", exists ? "Y" : "N");
            r.put("account_create_possible", exists ? "N" : "Y");
            return r;
        }
        if (m.equals("POST") && p.equals("/auth/v2/member/password"))
            return byEmail.containsKey(str(b.get("email"))) ? result(0, "Success") : result(10102, "Unknown member.");
        // the push read count (sent with no token) counts the push's reads
        if (m.equals("POST") && p.equals("/knocker/push/read_cnt")) {
            pushReads.merge(str(b.get("seq")), 1, Integer::sum);
            return result(0, "Success");
        }
        if (p.startsWith("/api/notice/popup/list/")) {
            // two notices of the market game, in notice_ord order
            Map<String, Object> r = result(0, "Success");
            List<Object> notices = new ArrayList<>();
            for (int seq = 1; seq <= 2; seq++) {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("notice_seq", s[6] + "-" + seq);
                n.put("notice_ord", seq);
                n.put("notice_url", base + "/notice/popup/" + s[6] + "/" + seq);
                notices.add(n);
            }
            r.put("notice_list", notices);
            return r;
        }
        if (p.startsWith("/api/notice/popup/manual/")) {
            Map<String, Object> r = result(0, "Success");
            r.put("return_url", base + "/notice/game_id/" + s[6] + "/ui_location/" + s[8]);
            return r;
        }
        if (m.equals("POST") && p.startsWith("/api/resource/game_id/")) {
            Map<String, Object> r = result(0, "Success");
            // the SDK's own keys answer their text; a game's own keys answer themselves
            r.put("value", SDK_RESOURCES.getOrDefault(str(b.get("key")), str(b.get("key"))));
            return r;
        }
        if (m.equals("GET") && p.startsWith("/resource/game_id/")) {
            Map<String, Object> r = result(0, "Success");
            r.put("value", base + "/community/" + s[5]);
            return r;
        }
        if (p.startsWith("/feed/v1/") || p.startsWith("/gameinfo/v1/")) return feed(s[3], b, me);
        if (!p.startsWith("/auth/") && !p.startsWith("/member/") && !p.startsWith("/billing/")
                && !p.startsWith("/event/promotion/")) return m.equals("GET") ? null : result(404, "Unknown call: " + m + " " + p);
        Map<String, Object> r = result(0, "Success");
        // the terms are public: a join shows them before there is a member
        if (m.equals("GET") && p.startsWith("/member/v3/get_terms/")) {
            r.put("terms_info_list", terms(s.length > 6 ? s[6] : "en", str(q.get("market_game_id"))));
            return r;
        }
        // everything below belongs to the member whose access token came in the Authorization header
        if (me == null) return result(11236, "Access token expired.");
        if (m.equals("POST") && p.equals("/auth/v2/logout")) {
            accessTokens.values().removeIf(v -> v == me);
        } else if (m.equals("POST") && p.equals("/auth/v2/heartbeat")) {
            r.put("server_timestamp", System.currentTimeMillis());
            // a renewed access token each beat
            String token = "a-" + UUID.randomUUID();
            accessTokens.put(token, me);
            r.put("access_token", token);
            if (heartbeatInfo != null) r.putAll(heartbeatInfo);
        } else if (p.equals("/auth/v2/valid_character")) {
            Object no = b.containsKey("character_no") ? b.get("character_no") : b.get("nickname_no");
            me.characterNo = Long.parseLong(str(no));
            me.characterName = "Character " + me.characterNo;
            r.put("character_no", me.characterNo);
            r.put("character_name", me.characterName);
        } else if (m.equals("GET") && p.equals("/auth/v2/game_access_token")) {
            r.put("game_access_token", "g-" + me.no + "-" + UUID.randomUUID());
        } else if (m.equals("GET") && p.equals("/auth/v2/web_access_token")) {
            r.put("token", "w-" + me.no + "-" + UUID.randomUUID());
        } else if (m.equals("POST") && (p.equals("/auth/v2/wakeup") || p.equals("/member/v2/unregister/cancel"))) {
            states.remove(key(me), p.equals("/auth/v2/wakeup") ? "dormant" : "leaving");
        } else if (m.equals("PUT") && (p.equals("/auth/v2/password") || p.equals("/member/v2/password"))) {
            if (!str(me.password).equals(str(b.get("password")))) return result(10102, "Password does not match.");
            me.password = str(b.get("new_password"));
            states.remove(key(me), "old_password");
        } else if (m.equals("POST") && p.equals("/member/v3/link_account")) {
            // the guest takes the account signed in with access_token, unless that one has a game
            Member to = accessTokens.get(str(b.get("access_token")));
            if (to == null) return result(10102, "Unknown account.");
            if (to.characterNo != 0) return result(13004, "The account is already linked.");
            members.remove(to.no);
            me.id = to.id;
            me.type = to.type;
            me.password = to.password;
            byEmail.put(me.id, me);
            return session(me);
        } else if (m.equals("POST") && p.equals("/member/v2/register")) {
            String id = str(b.get("member_id"));
            if (byEmail.containsKey(id)) return result(10124, "The email is already in use.");
            byEmail.remove(me.id);
            me.id = id;
            me.password = str(b.get("password"));
            me.type = b.get("join_type") == null ? 1 : ((Number) b.get("join_type")).intValue();
            byEmail.put(id, me);
            return session(me);
        } else if (m.equals("POST") && p.equals("/member/v2/check_password")) {
            if (!str(me.password).equals(str(b.get("password")))) return result(10102, "Password does not match.");
        } else if (m.equals("GET") && p.startsWith("/member/v2/setting/certified_email/member_no/")) {
            r.put("email", me.id);
            // no member certifies here: whether a mailed certification link is still valid
            r.put("certified_email", false);
            r.put("expires_in", EXPIRES_IN);
            r.put("valid_date", System.currentTimeMillis() < me.mailed + EXPIRES_IN);
        } else if (m.equals("POST") && p.equals("/auth/v2/member/" + me.no + "/email")) {
            me.mailed = System.currentTimeMillis();
        } else if (m.equals("GET") && p.startsWith("/member/v2/status/service/push/")) {
            r.put("is_active", "Y".equals(me.pushYn));
        } else if (m.equals("PUT") && p.startsWith("/member/v3/push/game_first/active/")) {
            me.pushYn = "1".equals(s[6]) ? "Y" : "N";
            states.remove(key(me), "first_play");
        } else if (m.equals("PUT") && p.startsWith("/member/v2/setting/service/push/")) {
            me.pushYn = "true".equals(s[s.length - 1]) ? "Y" : "N";
        } else if (m.equals("POST") && p.equals("/member/v2/unregister")) {
            members.remove(me.no);
            byEmail.values().remove(me);
            refreshTokens.values().removeIf(v -> v == me);
            accessTokens.values().removeIf(v -> v == me);
        } else if (p.equals("/member/v3/pushInfo")) {
            if (m.equals("PUT")) {
                String v = "Y".equals(b.get("value")) ? "Y" : "N";
                if (Integer.valueOf(1).equals(num(b.get("type")))) me.pushYn = v; else me.nightYn = v;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("member_no", me.no);
            info.put("game_service_push_yn", me.pushYn);
            info.put("game_service_push_night_yn", me.nightYn);
            r.put("member_push_info", info);
        } else if (m.equals("POST") && p.equals("/member/v3/set_terms")) {
            me.terms = list(b.get("terms_list"));
            states.remove(key(me), "first_play");
        } else if (p.startsWith("/billing/")) {
            return billing(m, p, q, b, me, r);
        } else if (m.equals("GET") && p.equals("/event/promotion/getExitInfo")) {
            // one promotion of the market's other game, and that game in the list
            Map<String, Object> promotion = new LinkedHashMap<>();
            promotion.put("pm_master_seq", 1);
            promotion.put("img_url", base + "/promotion/1.png");
            promotion.put("playstore_url", "market://details?id=com.example.other");
            promotion.put("button_txt", "Play Other Game, " + me.characterName + "!");
            r.put("promotion_info", promotion);
            Map<String, Object> game = new LinkedHashMap<>();
            game.put("game_id", "OTHER");
            game.put("game_name", "Other Game");
            game.put("original_img", base + "/game/OTHER.png");
            game.put("thumbnail_img", base + "/game/OTHER_s.png");
            game.put("link", base + "/game/OTHER");
            r.put("gamemore_info", Collections.singletonList(game));
        } else if (m.equals("POST") && p.equals("/event/promotion/join")) {
            promotionJoins.add(me.characterNo + ":" + num(b.get("pm_master_seq")));
        } else {
            return result(404, "Unknown call: " + m + " " + p);
        }
        return r;
    }

    private static Map<String, Object> sdkconfig(String pkg) {
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("STOVE_GAME_ID", pkg);
        game.put("STOVE_MARKET_GAME_ID", pkg + ".market");
        game.put("STOVE_LAUNCHING_ZONE", "live");
        game.put("STOVE_SCREEN_ORIENTATION", 2);
        game.put("STOVE_POLICY_GAME_PUSH", true);
        game.put("STOVE_POLICY_NIGHT_PUSH", true);
        game.put("PUSH_EXPOSURE_TYPE", "ALL");
        game.put("LOGOUT_BUTTON_DISPLAY_STATE", true);
        game.put("UNREGISTER_BUTTON_DISPLAY_STATE", true);
        game.put("WITHDRAW_BUTTON_DISPLAY_STATE", true);
        Map<String, Object> stove = new LinkedHashMap<>();
        stove.put("STOVE_IS_LOGGING", false);
        Map<String, Object> config = new LinkedHashMap<>();
        byte[] ip = server.getAddress().getAddress().getAddress();
        long gameIp = 0;
        for (byte x : ip) gameIp = (gameIp << 8) | (x & 0xff);
        config.put("GAME_IP", String.valueOf(gameIp));
        config.put("GAME_PORT", String.valueOf(server.getAddress().getPort()));
        config.put("STOVE_SOCIAL_TYPE", socialType);
        config.put("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL", base + "/feed/v1/GetOnlineAccessToken");
        config.put("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL", base + "/feed/v1/GetReOnlineAccessToken");
        config.put("COMMUNITY_API_CREATE_MEDIA_URL", base + "/feed/v1/CreateFeedMedia");
        config.put("CREATE_CHARACTER_IMAGE_URL", base + "/gameinfo/v1/CreateCharacterImage");
        config.put("COMMUNITY_HOME_URL", base + "/community/home");
        config.put("COMMUNITY_GUEST_BOOK_URL", base + "/community/guestbook/%s/%s");
        config.put("COMMUNITY_WRITE_URL", base + "/community/write");
        config.put("GDS_URL", base + "/gds");
        config.put("MYCARD_PAY_URL", base + "/MyCardPay");
        config.put("SHOW_MYCARD_ERROR_DIALOG_BY_STOVE", "true");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("GAME_INFO", game);
        r.put("STOVE_INFO", stove);
        r.put("CONFIG_INFO", config);
        return r;
    }

    /** /auth/v3/member: join_type 0 is a new guest; any other joins member_id unless it is taken. */
    private static Map<String, Object> join(Map<String, Object> b) {
        Number type = num(b.get("join_type"));
        Member u = new Member();
        u.type = type == null ? 0 : type.intValue();
        if (u.type != 0) {
            u.id = str(b.get("member_id"));
            if (u.id.isEmpty() || byEmail.containsKey(u.id)) return result(10124, "The email is already in use.");
            u.password = str(b.get("password"));
            byEmail.put(u.id, u);
        }
        u.no = ++seq;
        u.nickname = (u.type == 0 ? "Guest" : u.id) + u.no;
        u.refreshToken = "r-" + UUID.randomUUID();
        u.terms = list(b.get("terms_list"));
        members.put(u.no, u);
        refreshTokens.put(u.refreshToken, u);
        return session(u);
    }

    /** A success answer for u with a fresh access token, as login, join, autologin and refresh read it; a banned member gets 10122 and the ban's notice_info. */
    private static Map<String, Object> session(Member u) {
        if (str(states.get(key(u))).equals("banned")) {
            Map<String, Object> r = result(10122, "This member is restricted.");
            notices("banned", u, r);
            return r;
        }
        Map<String, Object> acc = new LinkedHashMap<>();
        acc.put("account_type", u.type);
        acc.put("member_no", u.no);
        acc.put("member_id", u.id == null ? "" : u.id);
        acc.put("account_nickname", u.nickname);
        acc.put("profile_img_url", "");
        acc.put("refresh_token", u.refreshToken);
        acc.put("game_access_token", "g-" + u.no + "-" + UUID.randomUUID());
        acc.put("nicknameNo", u.characterNo);
        acc.put("game_push_yn", u.pushYn);
        String st = str(states.get(key(u)));
        acc.put("pwd_policy_yn", st.equals("old_password") ? "N" : "Y");
        acc.put("policy_agreement_yn", "Y");
        acc.put("game_first_play_yn", st.equals("first_play") ? "Y" : "N");
        String token = "a-" + UUID.randomUUID();
        accessTokens.put(token, u);
        Map<String, Object> r = result(0, "Success");
        notices(st, u, r);
        r.put("access_token", token);
        r.put("refresh_token", u.refreshToken);
        r.put("expires_in", EXPIRES_IN);
        r.put("account_info", acc);
        return r;
    }

    /** The notice or update a notice, banned or update state puts in a login answer. */
    private static void notices(String st, Member u, Map<String, Object> r) {
        if (st.equals("notice") || st.equals("banned")) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("notice_code", st.equals("notice") ? 1 : 2);
            n.put("notice_title", st.equals("notice") ? "Maintenance" : "Restricted");
            n.put("notice_message", st.equals("notice") ? "The game is under maintenance." : "banned|Abuse|7 days");
            n.put("notice_url", base + "/notice/" + u.no);
            r.put("notice_info", n);
        } else if (st.startsWith("update")) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("update_code", st.equals("update") ? 2 : 1);
            n.put("update_url", "market://details?id=" + u.no);
            r.put("update_info", n);
        }
    }

    /** A login's answer: a dormant or leaving account answers its code with the session the wakeup or cancel needs. */
    private static Map<String, Object> login(Member u) {
        String st = str(states.get(key(u)));
        Map<String, Object> r = session(u);
        if (st.equals("dormant") || st.equals("leaving")) {
            r.put("return_code", st.equals("dormant") ? 11239 : 10172);
            r.put("return_message", st.equals("dormant") ? "Dormant account." : "Withdrawal in progress.");
            r.put("withdrawal_dt", "2026.12.31");
        }
        return r;
    }

    private static String key(Member u) {
        return u.type == 0 ? "guest" : str(u.id);
    }

    private static List<Object> terms(String lang, String marketGameId) {
        String[][] kinds = {{"1", "Terms of Service", "termsOfService"}, {"2", "Privacy Policy", "privacyPolicy"}};
        List<Object> l = new ArrayList<>();
        for (String[] k : kinds) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("term_seq", Long.parseLong(k[0]));
            t.put("term_seq_sub", 0);
            t.put("term_type", Long.parseLong(k[0]));
            t.put("game_id", marketGameId);
            t.put("lang_cd", lang);
            t.put("title", k[1]);
            t.put("title_sub", "");
            t.put("term_url", base + "/terms/" + k[2]);
            t.put("require_yn", "Y");
            t.put("use_yn", "Y");
            t.put("start_dt", 0);
            t.put("include_push_term_yn", "N");
            t.put("include_night_push_term_yn", "N");
            l.add(t);
        }
        return l;
    }

    private static Map<String, Object> billing(String m, String p, Map<String, Object> q, Map<String, Object> b, Member me, Map<String, Object> r) {
        String[] s = p.split("/", -1);
        Map<String, Object> ctx = new LinkedHashMap<>();
        if (m.equals("GET") && p.startsWith("/billing/v2/item/item_id/")) {
            // the market game's items: {market_game_id}.item{n} (the list below) and {market_game_id}.sub{n}, a subscription
            Matcher item = Pattern.compile(Pattern.quote(str(q.get("market_game_id"))) + "\\.(item|sub)(\\d+)").matcher(s[5]);
            ctx.put("item_id", s[5]);
            if (item.matches()) ctx.put("market_item_id", s[5]);
            // priced as the list below prices it: item n at 1000 × n
            ctx.put("price", item.matches() ? String.valueOf(1000 * Integer.parseInt(item.group(2))) : "1000");
            ctx.put("currency", str(q.get("currency")));
            ctx.put("subscribe_yn", item.matches() && item.group(1).equals("sub") ? "Y" : "N");
        } else if (m.equals("GET") && p.startsWith("/billing/v2/item/market_game_id/")) {
            List<Object> items = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                Map<String, Object> it = new LinkedHashMap<>();
                it.put("item_id", s[5] + ".item" + i);
                it.put("market_item_id", s[5] + ".item" + i);
                it.put("subscribe_yn", "N");
                it.put("price", 1000 * i);
                it.put("currency", str(q.get("currency")));
                it.put("amount", 100 * i);
                items.add(it);
            }
            ctx.put("item_info", items);
        } else if (m.equals("POST") && (p.equals("/billing/v2/order") || p.equals("/billing/v2/mycard/order"))) {
            Map<String, Object> o = new LinkedHashMap<>(b);
            o.put("order_id", "O" + (++seq));
            o.put("member_no", me.no);
            orders.put((String) o.get("order_id"), o);
            ctx.put("order_id", o.get("order_id"));
            ctx.put("payload", str(b.get("payload")));
            ctx.put("AuthCode", "AC" + seq);
        } else if (m.equals("PUT") && p.matches("/billing/v2/order/confirm/(iap|gift)")) {
            Map<String, Object> o = orders.get(str(b.get("order_id")));
            ctx.put("order_id", str(b.get("order_id")));
            ctx.put("payload", o == null ? "" : str(o.get("payload")));
            if (!paid || o == null) r = result(20001, "The payment is not confirmed.");
            else o.put("market_order_id", str(b.get("market_order_id")));
        } else if (p.equals("/billing/v2/order/subscribe/info")) {
            Map<String, Object> call = new LinkedHashMap<>(b);
            call.put("method", m);
            subscribeInfos.add(call);
        } else {
            return result(404, "Unknown call: " + m + " " + p);
        }
        r.put("context", ctx);
        return r;
    }

    /** Feed/community: online tokens for a Stove access token, media and character image uploads, feed cards, feed info. */
    private static Map<String, Object> feed(String api, Map<String, Object> b, Member me) {
        Member u = api.equals("GetReOnlineAccessToken") ? onlineTokens.get(str(b.get("refresh_token")))
                : api.equals("GetOnlineAccessToken") && b.containsKey("mobile_access_token") ? accessTokens.get(str(b.get("mobile_access_token")))
                : api.equals("GetOnlineAccessToken") || api.equals("CreateCharacterImage") ? me
                : onlineTokens.get(str(b.get("access_token")));
        if (u == null) return result(11236, "Access token expired.");
        Map<String, Object> ctx = new LinkedHashMap<>();
        if (api.equals("GetOnlineAccessToken") || api.equals("GetReOnlineAccessToken")) {
            String at = "oa-" + UUID.randomUUID(), rt = "or-" + UUID.randomUUID();
            onlineTokens.put(at, u);
            onlineTokens.put(rt, u);
            ctx.put("access_token", at);
            ctx.put("refresh_token", rt);
            ctx.put("expire_in", EXPIRES_IN / 1000);
        } else if (api.equals("CreateFeedMedia")) {
            ctx.put("temp_card_no", b.containsKey("temp_card_no") ? b.get("temp_card_no") : "T" + (++seq));
            ctx.put("media_type", str(b.get("media_type")));
        } else if (api.equals("CreateFeedImage")) {
            ctx.put("temp_card_no", "T" + (++seq));
            tempCards.put((String) ctx.get("temp_card_no"), u);
        } else if (api.equals("CreateFeed") || api.equals("UpdateFeed")) {
            // a card takes its image's temp card, which must be this member's
            if (b.containsKey("temp_card_no") && tempCards.remove(str(b.get("temp_card_no"))) != u) return result(40401, "Unknown temp card.");
            ctx.put("card_no", api.equals("UpdateFeed") ? str(b.get("card_no")) : "C" + (++seq));
            ctx.put("content", str(b.get("content")));
            cards.put((String) ctx.get("card_no"), ctx);
        } else if (api.equals("CreateCharacterImage")) {
            ctx.put("nickname_no", str(b.get("nickname_no")));
            ctx.put("profile_img_url", base + "/profile/" + u.no + "/" + str(b.get("nickname_no")) + ".png");
        } else if (api.equals("FeedInfo")) {
            if (!cards.containsKey(str(b.get("card_no")))) return result(40401, "Unknown card.");
            ctx.putAll(cards.get(str(b.get("card_no"))));
            ctx.put("meta_content", "");
        } else {
            return result(404, "Unknown call: " + api);
        }
        Map<String, Object> r = result(0, "Success");
        r.put("context", ctx);
        return r;
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("return_code", code);
        r.put("return_message", message);
        return r;
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString();
    }

    private static Number num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? null : Integer.valueOf(o.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    // ---- request bodies: JSON, url-encoded form or multipart (text parts only) ----

    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) return multipart(bo.toString("ISO-8859-1"), ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        String text = bo.toString("UTF-8").trim();
        // the SDK sends JSON bodies, some of them labelled as a form
        if (!text.startsWith("{")) return form(text);
        Object o = GSON.fromJson(text, Object.class);
        return o instanceof Map ? cast(o) : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> form(String s) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static Map<String, Object> multipart(String body, String boundary) {
        Map<String, Object> m = new LinkedHashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            Matcher n = name.matcher(part.substring(0, i));
            String value = part.substring(i + 4).replaceAll("\r\n$", "");
            if (n.find()) m.put(n.group(1), part.substring(0, i).contains("filename=") ? value.length() : value);
        }
        return m;
    }

    // ---- JSON ----

    /** Reads the request bodies (whole numbers as Long, as str and num expect) and writes the answers. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().disableHtmlEscaping().create();
}
