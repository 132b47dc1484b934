// Stand-in only: the AI chat server the mod's NpcDialogueService talks to (an Ollama or OpenAI-style endpoint),
// on 127.0.0.1 with the JDK's HTTP server. Its reply is made from the request: who the system prompt says is
// speaking ("You are NAME, ...") and the last user message. `/api/chat` answers Ollama's shape
// {"message":{"role":"assistant","content":...}}; any other path answers {"choices":[{"message":{...}}]}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatServer {
    private static HttpServer server;
    private static volatile int errorStatus;
    /** Every request received: path, then the Authorization header (or "-"), then the body. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts (or restarts) the server; port 0 picks a free one. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        requests.clear();
        errorStatus = 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ChatServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Stand-in only: answer every request with this HTTP status (0 = answer normally). */
    public static void failWith(int status) { errorStatus = status; }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        requests.add(path + "\n" + (auth == null ? "-" : auth) + "\n" + body);
        int status = errorStatus;
        String out;
        // Both paths get Ollama's plain-string error here; OpenAI-style servers send an error
        // object with a message.
        if (status != 0) out = "{\"error\":\"stand-in error\"}";
        else {
            status = 200;
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", reply(body));
            JsonObject json = new JsonObject();
            if (path.endsWith("/api/chat")) {
                json.add("message", message);
                json.addProperty("done", true);
            } else {
                JsonObject choice = new JsonObject();
                choice.addProperty("index", 0);
                choice.add("message", message);
                JsonArray choices = new JsonArray();
                choices.add(choice);
                json.add("choices", choices);
            }
            out = json.toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static String reply(String body) {
        String speaker = "someone", said = "";
        try {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                String role = m.get("role").getAsString(), content = m.get("content").getAsString();
                if (role.equals("system") && content.startsWith("You are ")) {
                    int end = content.indexOf(',');
                    speaker = content.substring(8, end < 0 ? content.length() : end).trim();
                } else if (role.equals("user")) said = content;
            }
        } catch (RuntimeException bad) {
            return "I could not understand that request.";
        }
        return "*nods* I am " + speaker + ". You said: \"" + said.replace('\n', ' ').trim() + "\"";
    }
}
