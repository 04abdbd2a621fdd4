// Stand-in for the mail web service SendEmail posts to: runs in the same JVM on 127.0.0.1, takes
// JSON {subject, to, message} by POST, keeps each mail (mails()), prints it and appends it to
// target/mails.txt, and answers {"status":"sent"}.
package mailservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class MailService {

    /** One mail as received. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String message;

        Mail(String to, String subject, String message) {
            this.to = to;
            this.subject = subject;
            this.message = message;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + message + "\n";
        }
    }

    private static final List<Mail> MAILS = new ArrayList<>();
    private static HttpServer server;
    private static String url;

    private MailService() {
    }

    /** Starts the service once per JVM; returns the address to post mails to. */
    public static synchronized String start() {
        if (url != null) return url;
        final HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.createContext("/", MailService::handle);
        // Started from a daemon thread so the server's threads are daemons and never keep the JVM alive.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        url = "http://127.0.0.1:" + s.getAddress().getPort() + "/fdr/SMTPMail.php";
        return url;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        url = null;
    }

    /** The mails received so far, oldest first. */
    public static synchronized List<Mail> mails() {
        return new ArrayList<>(MAILS);
    }

    public static synchronized void clear() {
        MAILS.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                answer(ex, 405, "{\"status\":\"error\",\"message\":\"POST only\"}");
                return;
            }
            JsonObject body;
            try {
                body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                answer(ex, 400, "{\"status\":\"error\",\"message\":\"body is not a JSON object\"}");
                return;
            }
            Mail mail = new Mail(text(body, "to"), text(body, "subject"), text(body, "message"));
            keep(mail);
            answer(ex, 200, "{\"status\":\"sent\"}");
        } finally {
            ex.close();
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static synchronized void keep(Mail mail) throws IOException {
        MAILS.add(mail);
        String text = "---- mail ----\n" + mail;
        System.out.print(text);
        File file = new File("target/mails.txt").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(text);
        }
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
