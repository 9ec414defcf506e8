// Working replacement of the SDK's conference server: an in-memory HTTP server (JDK HttpServer + Gson)
// on 127.0.0.1 that answers the net layer's requests as ApiResponse {retCode, comment, data}. It keeps
// users, the configuration list it was started with and conferences with their members. Sign-in is a
// plain stand-in: it binds the number and name it is given, knows the passwords it was started with
// and answers tokens that it issued. request() is a second device: a plain HTTP call to the server.
package com.cysavan.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ConferenceServer {
    /** Member states, as the SDK's ConferenceUserState values. */
    static final int INVITED = 0, ACCEPTED = 1;
    /** Conference states: waiting for members, members ready, talking, ended. */
    static final int WAITING = 0, READY = 1, ENDED = 3;
    static final int IN_OTHER_CONFERENCE = 5001, UNKNOWN_NUMBER = 5002;

    static final class User {
        String no, name, leiaID, token;
        transient long aliveTime, largestTick;
        transient Map<String, String> device;
    }

    static final class Member {
        int conferenceID;
        String memberID, memberName, leiaID, callerID, sniffTime;
        int state;
    }

    static final class Conference {
        int id, state;
        String code, channelID, channelKey, userData1, userData2, userData3, autoAnswer, scheduleCode;
        transient String creator;
        List<Member> members = new ArrayList<>();

        Member member(String no) {
            for (Member m : members) if (m.memberID.equals(no)) return m;
            return null;
        }

        /** The same conference with only the members still in it (invited or accepted). */
        Conference active() {
            Conference copy = new Conference();
            copy.id = id; copy.state = state; copy.code = code; copy.channelID = channelID; copy.channelKey = channelKey;
            copy.userData1 = userData1; copy.userData2 = userData2; copy.userData3 = userData3;
            copy.autoAnswer = autoAnswer; copy.scheduleCode = scheduleCode;
            for (Member m : members) if (m.state == INVITED || m.state == ACCEPTED) copy.members.add(m);
            return copy;
        }
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String comment) {
            super(comment);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> passwords;
    private final List<Map<String, String>> configuration = new ArrayList<>();
    private final List<Conference> conferences = new ArrayList<>();
    /** Each request as "path params", in the order they came. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** passwords: account to password; configuration: name to value, in order. */
    public ConferenceServer(Map<String, String> passwords, Map<String, String> configuration) {
        this.passwords = passwords;
        for (Map.Entry<String, String> entry : passwords.entrySet()) user(entry.getKey(), entry.getKey());
        for (Map.Entry<String, String> entry : configuration.entrySet()) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("name", entry.getKey());
            item.put("value", entry.getValue());
            this.configuration.add(item);
        }
    }

    /** Listens on 127.0.0.1 at that port (0: any free one) and answers the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized long largestTick(String no) {
        return users.get(no).largestTick;
    }

    public synchronized Map<String, String> deviceInfo(String no) {
        return users.get(no).device;
    }

    private void handle(HttpExchange exchange) throws IOException {
        long start = System.nanoTime();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String raw = query != null ? query : body;
        String path = exchange.getRequestURI().getPath();
        log.add(path + " " + raw);
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data = answer(path, parse(raw), start);
            answer.put("retCode", 0);
            answer.put("comment", "");
            answer.put("data", data);
        } catch (Refusal refusal) {
            answer.put("retCode", refusal.code);
            answer.put("comment", refusal.getMessage());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized Object answer(String path, Map<String, String> p, long start) throws Refusal {
        switch (path) {
            case "/api/configuration":
                return configuration;
            case "/api/user/bind": {
                if (empty(p.get("no")) || empty(p.get("name"))) throw new Refusal(1001, "number and name are needed");
                User user = user(p.get("no"), p.get("name"));
                Map<String, String> answer = contact(user);
                answer.put("mobile", user.no);
                return answer;
            }
            case "/api/user/login":
                return contact(login(p));
            case "/api/contact/search": {
                String keyword = p.getOrDefault("keyword", "");
                List<Map<String, String>> found = new ArrayList<>();
                for (User user : users.values()) {
                    if (user.no.contains(keyword) || user.name.contains(keyword)) found.add(contact(user));
                }
                int from = Math.min(Integer.parseInt(p.getOrDefault("start", "0")), found.size());
                int to = Math.min(from + Integer.parseInt(p.getOrDefault("count", "20")), found.size());
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("datas", found.subList(from, to));
                page.put("total", found.size());
                return page;
            }
            case "/api/conference/create": {
                User user = bound(p.get("no"));
                Conference conference = new Conference();
                conference.id = conferences.size() + 1;
                conference.code = String.valueOf(100000 + conference.id);
                conference.channelID = "channel-" + conference.id;
                conference.channelKey = UUID.randomUUID().toString();
                conference.userData1 = p.get("userData1");
                conference.userData2 = p.get("userData2");
                conference.userData3 = p.get("userData3");
                conference.autoAnswer = p.getOrDefault("autoAnswer", "0");
                conference.scheduleCode = p.get("scheduleCode");
                conference.creator = user.no;
                conference.members.add(member(conference, user, user.no, ACCEPTED));
                conferences.add(conference);
                return conference;
            }
            case "/api/conference/addMember": {
                Conference conference = live(p.get("id"));
                if (conference.member(p.get("no")) == null) throw new Refusal(1007, "not a member of this conference");
                List<Map<String, Object>> result = new ArrayList<>();
                for (String no : p.getOrDefault("members", "").split(",")) {
                    int code = 0;
                    if (!users.containsKey(no)) code = UNKNOWN_NUMBER;
                    else if (inLiveConference(no)) code = IN_OTHER_CONFERENCE;
                    else conference.members.add(member(conference, users.get(no), p.get("no"), INVITED));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("no", no);
                    item.put("code", code);
                    result.add(item);
                }
                return Collections.singletonMap("result", result);
            }
            case "/api/conference/member": {
                Conference conference = find(p.get("id"));
                Member member = conference.member(p.get("no"));
                if (member == null) throw new Refusal(1007, "not a member of this conference");
                int state = Integer.parseInt(p.get("state"));
                if (conference.state == ENDED) {
                    if (state == ACCEPTED) throw new Refusal(1008, "the conference has ended");
                    return conference;
                }
                member.state = state;
                if (state == ACCEPTED && conference.state == WAITING) conference.state = READY;
                if ((member.memberID.equals(conference.creator) && state != ACCEPTED) || conference.active().members.size() < 2) {
                    conference.state = ENDED;
                }
                return conference;
            }
            case "/api/conference/join": {
                Conference found = null;
                for (Conference conference : conferences) {
                    if (conference.state != ENDED && conference.code.equals(p.get("code"))) found = conference;
                }
                if (found == null) throw new Refusal(1006, "unknown conference code");
                User user = bound(p.get("no"));
                Member member = found.member(user.no);
                if (member == null) found.members.add(member(found, user, found.creator, ACCEPTED));
                else member.state = ACCEPTED;
                if (found.state == WAITING) found.state = READY;
                return found;
            }
            case "/api/conference/detail": {
                Conference conference = find(p.get("id"));
                if (!empty(p.get("no")) && conference.member(p.get("no")) == null) {
                    throw new Refusal(1007, "not a member of this conference");
                }
                return conference;
            }
            case "/api/conference/state":
                return state(find(p.get("id")).active(), start);
            case "/api/conference/coming": {
                Conference coming = null;
                for (Conference conference : conferences) {
                    Member member = conference.member(p.getOrDefault("no", ""));
                    if (conference.state != ENDED && member != null && member.state == INVITED) {
                        member.sniffTime = String.valueOf(System.currentTimeMillis());
                        if (coming == null) coming = conference;
                    }
                }
                return state(coming, start);
            }
            case "/api/keep/account":
                bound(p.get("no")).aliveTime = System.currentTimeMillis();
                return null;
            case "/api/keep/conference": {
                Member member = find(p.get("id")).member(p.getOrDefault("no", ""));
                if (member == null) throw new Refusal(1007, "not a member of this conference");
                member.sniffTime = String.valueOf(System.currentTimeMillis());
                return null;
            }
            case "/api/keep/largestTick":
                bound(p.get("no")).largestTick = Long.parseLong(p.get("largestTick"));
                return null;
            case "/api/keep/device":
                bound(p.get("no")).device = p;
                return null;
            default:
                throw new Refusal(404, "unknown request " + path);
        }
    }

    private User user(String no, String name) {
        User user = users.get(no);
        if (user == null) {
            user = new User();
            user.no = no;
            user.leiaID = "leia-" + no;
            user.token = UUID.randomUUID().toString();
            users.put(no, user);
        }
        user.name = name;
        return user;
    }

    private User login(Map<String, String> p) throws Refusal {
        if (!empty(p.get("token"))) {
            for (User user : users.values()) if (user.token.equals(p.get("token"))) return user;
            throw new Refusal(1002, "unknown token");
        }
        String account = p.getOrDefault("account", "");
        if (p.containsKey("password")) {
            if (!passwords.containsKey(account)) throw new Refusal(1003, "unknown user");
            if (!passwords.get(account).equals(p.get("password"))) throw new Refusal(1004, "wrong password");
        }
        return bound(account);
    }

    private User bound(String no) throws Refusal {
        User user = no == null ? null : users.get(no);
        if (user == null) throw new Refusal(1003, "unknown user");
        return user;
    }

    private static Map<String, String> contact(User user) {
        Map<String, String> contact = new LinkedHashMap<>();
        contact.put("no", user.no);
        contact.put("name", user.name);
        contact.put("leiaID", user.leiaID);
        contact.put("token", user.token);
        return contact;
    }

    private static Member member(Conference conference, User user, String callerID, int state) {
        Member member = new Member();
        member.conferenceID = conference.id;
        member.memberID = user.no;
        member.memberName = user.name;
        member.leiaID = user.leiaID;
        member.callerID = callerID;
        member.state = state;
        return member;
    }

    private boolean inLiveConference(String no) {
        for (Conference conference : conferences) {
            Member member = conference.member(no);
            if (conference.state != ENDED && member != null && (member.state == INVITED || member.state == ACCEPTED)) return true;
        }
        return false;
    }

    private Conference find(String id) throws Refusal {
        for (Conference conference : conferences) if (String.valueOf(conference.id).equals(id)) return conference;
        throw new Refusal(1006, "unknown conference");
    }

    private Conference live(String id) throws Refusal {
        Conference conference = find(id);
        if (conference.state == ENDED) throw new Refusal(1008, "the conference has ended");
        return conference;
    }

    private static Map<String, Object> state(Conference conference, long start) {
        Map<String, Object> state = new LinkedHashMap<>();
        if (conference != null) state.put("conference", conference);
        state.put("tick", (System.nanoTime() - start) / 1e9f);
        return state;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** A second device: a plain HTTP POST of key, value pairs to this server; answers the JSON. */
    public static String request(int port, String path, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
