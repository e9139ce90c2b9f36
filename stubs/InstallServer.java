// Replacement for the install server at https://api.installs-service.example (not reachable here):
// a single-file program, `java stubs/InstallServer.java [keystore]`, serving HTTPS on 127.0.0.1:443
// with the self-signed certificate in stubs/install-server.p12. stubs/hosts points the name here.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InstallServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern STRING = Pattern.compile("\"([^\"\\\\\\x00-\\x1f]|\\\\([\"\\\\/bfnrt]|u[0-9a-fA-F]{4}))*\"");
    private static final Pattern LITERAL = Pattern.compile("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
    private static final List<String> installs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/install-server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", InstallServer::handle);
        server.start();
        System.out.println("install server: listening on https://127.0.0.1:443");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())
                || !"/v1/analytics/installs".equals(exchange.getRequestURI().getPath())) {
            status = 404;
            answer = "{\"error\":\"not found\"}";
        } else if (!isJsonObject(body)) {
            status = 400;
            answer = "{\"error\":\"the body is not a JSON object\"}";
        } else {
            installs.add(body);
            System.out.println("install report: " + body.replaceAll("\\s*\\R\\s*", " "));
            status = 200;
            answer = "{\"installs\":" + installs.size() + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static boolean isJsonObject(String text) {
        try {
            return text.startsWith("{") && skipValue(text, 0) == text.length();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Reads one JSON value from index on, with the white space around it; returns where it ends. */
    private static int skipValue(String text, int index) {
        index = skipSpace(text, index);
        char first = text.charAt(index);
        if (first == '{' || first == '[') {
            char close = first == '{' ? '}' : ']';
            index = skipSpace(text, index + 1);
            while (text.charAt(index) != close) {
                if (first == '{') {
                    index = skipSpace(text, match(STRING, text, skipSpace(text, index)));
                    if (text.charAt(index++) != ':') throw new IllegalArgumentException();
                }
                index = skipValue(text, index);
                if (text.charAt(index) == ',' && text.charAt(skipSpace(text, index + 1)) != close) index++;
                else if (text.charAt(index) != close) throw new IllegalArgumentException();
            }
            return skipSpace(text, index + 1);
        }
        return skipSpace(text, match(first == '"' ? STRING : LITERAL, text, index));
    }

    private static int match(Pattern pattern, String text, int index) {
        Matcher matcher = pattern.matcher(text).region(index, text.length());
        if (!matcher.lookingAt()) throw new IllegalArgumentException();
        return matcher.end();
    }

    private static int skipSpace(String text, int index) {
        while (index < text.length() && " \t\r\n".indexOf(text.charAt(index)) >= 0) index++;
        return index;
    }
}
