/*
 * Stand-in for the client's API server (the real one can't be had here): a small working server on
 * 127.0.0.1 that answers every call of Util.ServiceAPI at its path, in the JSON of the app's data
 * classes (ReceiveData, ReceiveDataMessage, checkAppData, ReceiveNoticeData, ReceiveOne2OneData).
 * State lives in memory, seeded from apiserver/seed.json (and the images beside it) on the class path.
 * Start: ApiServer.start(port) (0 = a free port), or `java apiserver.ApiServer [port]`; point the app's
 * "ApiUrl" preference at url().
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    /** 공지 (푸시 메시지): user 가 null 이면 모든 기기 대상 */
    public static class Notice {
        public int seq;
        public String title, contents, url, customNo, user, date;
        public final Map<String, String> received = new HashMap<>();   // device_id → RCV_DATE
    }

    /** 1:1 상담 메시지 */
    public static class Chat {
        public int srno;
        public String from, to, text, date;
    }

    private static class Device {
        String token, model, user, push = "Y";
    }

    private static class Seed {
        String app_number, admin_id, splash, banner, banner_link;
        List<Map<String, String>> notices;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String appNumber, adminId, bannerLink;
    private final String splashPath, bannerPath;
    private final Map<String, byte[]> files = new HashMap<>();             // 경로 → 파일 내용
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String[]> profiles = new HashMap<>();        // user → {image path, nickname}
    private final List<Notice> notices = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private Map<String, String> lastCheckApp = new HashMap<>();
    private int lastSeq, lastFile;

    private ApiServer(int port) throws IOException {
        Seed seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        appNumber = seed.app_number;
        adminId = seed.admin_id;
        bannerLink = seed.banner_link;
        splashPath = seedFile(seed.splash);
        bannerPath = seedFile(seed.banner);
        for (Map<String, String> n : seed.notices) {
            addNotice(n.get("title"), n.get("contents"), n.get("url"), "", null, n.get("date"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("API 서버를 시작할 수 없습니다", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- 테스트가 상태를 확인하는 메서드 ----
    public synchronized String adminId() { return adminId; }
    /** The fields of the last checkApp received (empty before any). */
    public synchronized Map<String, String> lastCheckApp() { return new HashMap<>(lastCheckApp); }
    public synchronized String tokenOf(String deviceId) { return devices.containsKey(deviceId) ? devices.get(deviceId).token : null; }
    public synchronized String userOf(String deviceId) { return devices.containsKey(deviceId) ? devices.get(deviceId).user : null; }
    public synchronized String pushOf(String deviceId) { return devices.containsKey(deviceId) ? devices.get(deviceId).push : null; }
    public synchronized boolean isReceived(int seq, String deviceId) { Notice n = notice(seq); return n != null && n.received.containsKey(deviceId); }
    public synchronized List<Notice> notices() { return new ArrayList<>(notices); }
    public synchronized byte[] profileImage(String userId) { return profiles.containsKey(userId) ? files.get(profiles.get(userId)[0]) : null; }
    public synchronized List<Chat> chats() { return new ArrayList<>(chats); }
    public synchronized void registerDevice(String deviceId, String userId) { device(deviceId).user = userId; }
    public synchronized Chat addChat(String from, String to, String text) {
        Chat c = new Chat();
        c.srno = chats.size() + 1;
        c.from = from;
        c.to = to;
        c.text = text;
        c.date = now();
        chats.add(c);
        return c;
    }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        Object answer = null;
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] file = files.get(path);
            if (file != null) {
                send(ex, 200, URLConnection.guessContentTypeFromName(path), file);
                return;
            }
        } else if ("POST".equals(ex.getRequestMethod())) {
            answer = answer(path.substring(1), params(ex.getRequestHeaders().getFirst("Content-Type"), body));
        }
        if (answer == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** multipart/form-data 의 part (UTF-8 텍스트) 또는 form-urlencoded 필드 */
    private static Map<String, String> params(String contentType, byte[] body) throws IOException {
        Map<String, String> p = new HashMap<>();
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.startsWith("multipart/") && b.find()) {
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    // ---- API ----
    private Object answer(String api, Map<String, String> p) {
        String deviceId = p.getOrDefault("device_id", "");
        boolean ok = appNumber.equals(p.get("app_number")) && !deviceId.isEmpty();
        String me = ok ? device(deviceId).user : null;
        switch (api) {
            case "saveToken": {
                if (!ok || p.getOrDefault("token", "").isEmpty()) return data(api, "N");
                device(deviceId).token = p.get("token");
                device(deviceId).model = p.get("model");
                return data(api, "Y");
            }
            case "receivePushMessage": {
                Notice n = notice(toInt(p.get("seq_no")));
                if (deviceId.isEmpty() || n == null) return data(api, "N");
                n.received.put(deviceId, now());
                return data(api, "Y");
            }
            case "checkAdminDevice": {
                if (!ok) return message("N", "N", "알 수 없는 앱 또는 기기입니다");
                String yn = adminId.equals(me) ? "Y" : "N";
                return message(yn, yn, adminId);
            }
            case "selectLatestImage": {
                if (!appNumber.equals(p.get("app_number")) || (splashPath == null && bannerPath == null)) return data(api, "N");
                return data(api, "Y", address(splashPath), address(bannerPath), bannerLink == null ? "" : bannerLink);
            }
            case "sendPush4ClientFromJS": {
                if (!appNumber.equals(p.get("app_number"))) return message("N", "N", "알 수 없는 앱입니다");
                String user = p.getOrDefault("user_id", "").replace("※", "");
                int count = 0;
                for (Device d : devices.values()) if (user.equals(d.user)) count++;
                if (count == 0) return message("N", "N", "등록된 기기가 없는 아이디입니다: " + user);
                addNotice(p.get("title"), p.get("message"), p.get("url"), p.get("custom_no"), user, now());
                return message("Y", "Y", "기기 " + count + "대에 발송했습니다");
            }
            case "checkApp": {
                lastCheckApp = new HashMap<>(p);
                Map<String, String> r = new LinkedHashMap<>();
                r.put("success", "complete");
                r.put("stop", "Y");
                return r;
            }
            case "getPush": {
                if (!ok) return message("N", null, "알 수 없는 앱 또는 기기입니다");
                return message("Y", device(deviceId).push, "");
            }
            case "savePush": {
                String yn = p.get("push_yn");
                if (!ok || !("Y".equals(yn) || "N".equals(yn))) return message("N", null, "푸시 설정을 저장할 수 없습니다");
                device(deviceId).push = yn;
                return message("Y", yn, "");
            }
            case "saveId": {
                if (!ok) return data(api, "N");
                String user = p.getOrDefault("user_id", "").replace("※", "");
                if (user.isEmpty()) return data(api, "Y", user, "N2");
                for (Map.Entry<String, Device> e : devices.entrySet()) {
                    if (user.equals(e.getValue().user) && !e.getKey().equals(deviceId)) return data(api, "Y", user, "N1");
                }
                device(deviceId).user = user;
                if (!p.getOrDefault("token", "").isEmpty()) device(deviceId).token = p.get("token");
                return data(api, "Y", user, "Y");
            }
            case "saveProfileImage": {
                String user = p.getOrDefault("user_id", "").replace("※", "");
                String image = p.getOrDefault("image", "");
                if (me == null || !me.equals(user) || !image.startsWith("data:") || image.indexOf(',') < 0) return data(api, "N");
                try {
                    String nickname = new String(Base64.getMimeDecoder().decode(p.getOrDefault("nickname", "")), StandardCharsets.UTF_8);
                    byte[] bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
                    String path = "/files/profile/" + (++lastFile) + ".png";
                    if (profiles.containsKey(user)) files.remove(profiles.get(user)[0]);
                    files.put(path, bytes);
                    profiles.put(user, new String[]{path, nickname.isEmpty() ? user : nickname});
                    return data(api, "Y", path);
                } catch (IllegalArgumentException e) {
                    return data(api, "N");
                }
            }
            case "selectProfileInfo": {
                if (me == null || !profiles.containsKey(me)) return data(api, "N");
                return data(api, "Y", profiles.get(me)[0], "※" + profiles.get(me)[1]);
            }
            case "getNoticeList": {
                int count = toInt(p.get("count")), page = toInt(p.get("page"));
                if (!ok || count <= 0 || page <= 0) return list("N", null);
                List<Map<String, Object>> rows = new ArrayList<>();
                List<Notice> mine = new ArrayList<>();
                for (Notice n : notices) if (n.user == null || n.user.equals(me)) mine.add(n);
                mine.sort((a, b) -> a.date.equals(b.date) ? b.seq - a.seq : b.date.compareTo(a.date));
                for (int i = (page - 1) * count; i < Math.min(mine.size(), page * count); i++) rows.add(noticeData(mine.get(i), deviceId));
                return list("Y", rows);
            }
            case "selectChatList": {
                if (me == null) return list("N", null);
                Map<String, Chat> latest = new LinkedHashMap<>();
                for (Chat c : chats) {
                    if (me.equals(c.from) || me.equals(c.to)) {
                        String partner = me.equals(c.from) ? c.to : c.from;
                        latest.remove(partner);
                        latest.put(partner, c);
                    }
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map.Entry<String, Chat> e : latest.entrySet()) rows.add(0, chatData(e.getValue(), me, e.getKey()));
                return list("Y", rows);
            }
            case "selectChatMessage": {
                String target = p.getOrDefault("target_user_id", "").replace("※", "");
                int count = toInt(p.get("count")), page = toInt(p.get("page"));
                if (me == null || target.isEmpty() || count <= 0 || page <= 0) return list("N", null);
                List<Chat> talk = new ArrayList<>();
                for (Chat c : chats) if ((me.equals(c.from) && target.equals(c.to)) || (target.equals(c.from) && me.equals(c.to))) talk.add(c);
                List<Map<String, Object>> rows = new ArrayList<>();
                int end = talk.size() - (page - 1) * count;
                for (int i = Math.max(0, end - count); i < end; i++) rows.add(chatData(talk.get(i), me, talk.get(i).from));
                return list("Y", rows);
            }
            case "sendChatMessage": {
                String target = p.getOrDefault("target_user_id", "").replace("※", "");
                String text = p.getOrDefault("message", "");
                if (me == null || target.isEmpty() || text.isEmpty()) return list("N", null);
                List<Map<String, Object>> rows = new ArrayList<>();
                rows.add(chatData(addChat(me, target, text), me, me));
                return list("Y", rows);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> noticeData(Notice n, String deviceId) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("MSG_SQ", n.seq);
        r.put("APP_SRNO", toInt(appNumber));
        r.put("TITLE", n.title);
        r.put("CONTENTS", n.contents);
        r.put("RCV_DATE", n.received.getOrDefault(deviceId, ""));
        r.put("NEW_DATE", n.date);
        r.put("MSG_IMAGE", "");
        r.put("MSG_PATH", n.url == null ? "" : n.url);
        return r;
    }

    /** One2OneData 모양: IS_SENDER 는 me 쪽에서, PIC_PATH 는 picUser 의 프로필 이미지 */
    private Map<String, Object> chatData(Chat c, String me, String picUser) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("MSG_SRNO", c.srno);
        r.put("APP_SRNO", toInt(appNumber));
        r.put("SEND_CONTENTS", c.text);
        r.put("SEND_USER_ID", c.from);
        r.put("RECEIVE_USER_ID", c.to);
        r.put("SEND_DTTM", c.date);
        r.put("IS_SENDER", me.equals(c.from) ? "Y" : "N");
        r.put("PIC_PATH", profiles.containsKey(picUser) ? profiles.get(picUser)[0] : "");
        return r;
    }

    private static Map<String, Object> data(String api, String result, String... info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("api", api);
        r.put("result", result);
        r.put("info", info);
        return r;
    }

    private static Map<String, Object> message(String result, String yn, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", result);
        r.put("yn", yn);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> list(String result, List<Map<String, Object>> rows) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", result);
        r.put("data", rows);
        return r;
    }

    // ---- 상태 ----
    private Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, k -> new Device());
    }

    private Notice notice(int seq) {
        for (Notice n : notices) if (n.seq == seq) return n;
        return null;
    }

    private void addNotice(String title, String contents, String url, String customNo, String user, String date) {
        Notice n = new Notice();
        n.seq = ++lastSeq;
        n.title = title;
        n.contents = contents;
        n.url = url;
        n.customNo = customNo;
        n.user = user;
        n.date = date;
        notices.add(n);
    }

    private String seedFile(String name) throws IOException {
        if (name == null || name.isEmpty()) return null;
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/files/" + name)) {
            files.put("/files/" + name, read(in));
        }
        return "/files/" + name;
    }

    private String address(String path) {
        return path == null ? "" : url() + path.substring(1);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
