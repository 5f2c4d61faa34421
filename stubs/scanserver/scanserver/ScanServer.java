// Stand-in for the scan server at https://scan.service.example/scan, which can't be had here.
// It answers POST /scan over HTTPS with the JSON the app sends: a driver card (DR...) registers
// the device and gets a new API key; any other card is let through when it carries an issued key.
package scanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ScanServer {
  private static final String KEYSTORE = "target/scan-server.p12";
  private static final char[] PASSWORD = "changeit".toCharArray();

  private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();

  /** An HTTPS server on 127.0.0.1:port with the certificate the build made, not yet started. */
  public static HttpsServer listen(int port) throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(KEYSTORE)) {
      keyStore.load(in, PASSWORD);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, PASSWORD);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    return server;
  }

  /** Starts the stand-in on 127.0.0.1:443. */
  public static HttpsServer start() throws Exception {
    HttpsServer server = listen(443);
    server.createContext("/scan", new ScanServer()::handle);
    server.start();
    return server;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    JSONObject scan;
    try {
      scan = new JSONObject(body);
    } catch (JSONException e) {
      scan = null;
    }
    String cardId = scan == null ? "" : scan.optString("cardId");
    if (cardId.isEmpty()) {
      respond(exchange, 400, "Bad request");
      return;
    }
    JSONObject answer = new JSONObject();
    try {
      if (cardId.regionMatches(true, 0, "DR", 0, 2)) {
        String apiKey = UUID.randomUUID().toString();
        issuedKeys.add(apiKey);
        answer.put("status", "G").put("message", "Driver card " + cardId + " registered")
            .put("apiKey", apiKey);
      } else if (issuedKeys.contains(scan.optString("apiKey"))) {
        answer.put("status", "G").put("message", "Card " + cardId + " accepted");
      } else {
        answer.put("status", "R").put("message", "Device not registered");
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
    System.out.println("scan: device " + scan.optString("deviceId") + ", card " + cardId
        + ", gps " + scan.optString("gpsLocation") + ", status " + answer.optString("status"));
    respond(exchange, 200, answer.toString());
  }

  private static void respond(HttpExchange exchange, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type",
        code == 200 ? "application/json" : "text/plain");
    exchange.sendResponseHeaders(code, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  public static void main(String[] args) throws Exception {
    start();
    System.out.println("Scan server stand-in listening on https://127.0.0.1:443/scan");
  }
}
