// Stand-in for the school's servers (api.campus.example, my.campus.example, the messaging base and
// metadata.example), which can't be had here: a small JDK HTTP server serving the data files under
// stubs/server/data (and the uploaded images under its uploads/) and checking the same credentials and
// tokens. The app reaches it through the campus.server setting (README).
// Run: java -cp target/classes server.CampusServer [port] [data dir]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CampusServer {

    private static final Pattern DAY = Pattern.compile("\\$\\{day([+-]\\d+)?}");

    private final File data;
    private final HttpServer http;
    /** Every message receipt and answer received, as "METHOD path body". */
    public final List<String> records = Collections.synchronizedList(new ArrayList<>());

    public CampusServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String id = ex.getRequestHeaders().getFirst("X-Melvonor-Id");
        String token = ex.getRequestHeaders().getFirst("X-Melvonor-Token");
        String idToken = ex.getRequestHeaders().getFirst("X-Melvonor-IdToken");
        if (path.equals("/school/login")) {
            File user = userFile(id);
            if (user == null || !field(read(user), "password").equals(token)) {
                send(ex, 401, "{}");
            } else {
                send(ex, 200, read(user).replaceAll("\\s*\"password\"\\s*:\\s*\"[^\"]*\",?", ""));
            }
        } else if (path.equals("/school/planning")) {
            File user = userFile(id);
            if (user == null || token == null || !field(read(user), "token").equals(token)) {
                send(ex, 401, "{}");
            } else {
                File planning = new File(data, "planning/" + id + ".json");
                send(ex, 200, planning.isFile() ? read(planning) : "{\"state\":\"ok\",\"response\":[]}");
            }
        } else if (path.matches("/school/(facebook|twitter|youtube)")) {
            if (!"PUBLIC".equals(id) && !knownToken("token", token)) {
                send(ex, 401, "{}");
            } else {
                send(ex, 200, read(new File(data, path.substring(8) + ".json")));
            }
        } else if (path.matches("/api/school/(knowledgebase|locations)")) {
            // guests read the public content; a token that is sent must be valid
            if (idToken != null && !knownToken("id_token", idToken)) {
                send(ex, 401, "[]");
            } else {
                send(ex, 200, read(new File(data, path.substring(12) + ".json")));
            }
        } else if (path.matches("/school/messaging/(receipt/\\d+/(received|read)|response/\\d+/)")
                && ex.getRequestMethod().equals("POST")) {
            if (!knownToken("id_token", idToken)) {
                send(ex, 401, "{}");
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                records.add("POST " + path + " " + body);
                System.out.println("campus server: POST " + path + " " + body);
                send(ex, 200, "{}");
            }
        } else if (path.matches("/uploads/[\\w.-]+") && new File(data, path).isFile()) {
            File upload = new File(data, path);
            send(ex, 200, URLConnection.guessContentTypeFromName(upload.getName()), Files.readAllBytes(upload.toPath()));
        } else if (path.equals("/versions/sampleschool/android/production/")) {
            send(ex, 200, read(new File(data, "version.json")));
        } else {
            send(ex, 404, "{}");
        }
    }

    private File userFile(String id) {
        File user = new File(data, "users/" + id + ".json");
        return id != null && id.matches("[\\w.@-]+") && user.isFile() ? user : null;
    }

    private boolean knownToken(String name, String value) throws IOException {
        File[] users = new File(data, "users").listFiles();
        if (value == null || users == null) {
            return false;
        }
        for (File user : users) {
            if (field(read(user), name).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** A data file, with ${day}, ${day+N} and ${day-N} written as the date N days from today. */
    private static String read(File file) throws IOException {
        Matcher m = DAY.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            m.appendReplacement(out, LocalDate.now().plusDays(days).toString());
        }
        return m.appendTail(out).toString();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("campus server listening on " + server.url());
    }
}
