/*
 * STAND-IN for the servlet that de.seldelia.util.connection.ServletConnection talks to. The real
 * servlet is not part of this repository; this small server on the JDK's com.sun.net.httpserver
 * lets the library's client side run. It listens on loopback only, on three ports given at start:
 * HTTP, HTTPS with the self-signed key in stubs/stub-keystore.p12, and an HTTP proxy that demands
 * Basic proxy authentication and forwards what it lets through.
 *
 * Every request to the servlet must carry its password, as POST parameter "password" or in the
 * query; a wrong or missing one is answered with 403. The first path segment is the servlet alias:
 *   write   stores the serialized object posted in the request body
 *   read    answers the object stored last, serialized
 *   stream  answers every stored object on one object stream, then ends it
 *   other   answers a text computed from the alias, the query and the POST parameter names
 *
 * Start: java -cp <test classpath> servlet.ServletStub httpPort httpsPort proxyPort password proxyUser proxyPassword
 * (port 0 picks a free port; the ports in use are printed).
 */
package servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ServletStub {

  private static final File KEYSTORE = new File("stubs/stub-keystore.p12");
  private static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

  private final String password;
  private final String proxyAuthorization;
  private final List<Object> objects = Collections.synchronizedList(new ArrayList<Object>());
  private final HttpServer http;
  private final HttpsServer https;
  private final HttpServer proxy;

  public ServletStub(int httpPort, int httpsPort, int proxyPort, String password, String proxyUser,
      String proxyPassword) throws Exception {
    this.password = password;
    this.proxyAuthorization = "Basic " + Base64.getEncoder().encodeToString(
        (proxyUser + ":" + proxyPassword).getBytes(StandardCharsets.ISO_8859_1));
    InetAddress loopback = InetAddress.getLoopbackAddress();

    http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
    http.createContext("/", this::serve);

    https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
    https.createContext("/", this::serve);

    proxy = HttpServer.create(new InetSocketAddress(loopback, proxyPort), 0);
    proxy.createContext("/", this::forward);

    for (HttpServer server : new HttpServer[] { http, https, proxy }) {
      server.setExecutor(Executors.newCachedThreadPool());
      server.start();
    }
  }

  public int getHttpPort() {
    return http.getAddress().getPort();
  }

  public int getHttpsPort() {
    return https.getAddress().getPort();
  }

  public int getProxyPort() {
    return proxy.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    https.stop(0);
    proxy.stop(0);
  }

  private static SSLContext sslContext() throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(KEYSTORE)) {
      keyStore.load(in, KEYSTORE_PASSWORD);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, KEYSTORE_PASSWORD);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  private void serve(HttpExchange exchange) throws IOException {
    byte[] body = exchange.getRequestBody().readAllBytes();
    String query = exchange.getRequestURI().getRawQuery();
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    Map<String, String> form = (type != null && type.startsWith("application/x-www-form-urlencoded"))
        ? decode(new String(body, StandardCharsets.ISO_8859_1)) : new TreeMap<String, String>();
    String given = form.containsKey("password") ? form.get("password") : decode(query).get("password");
    if (!password.equals(given)) {
      reply(exchange, 403, "wrong password".getBytes(StandardCharsets.UTF_8));
      return;
    }

    String alias = exchange.getRequestURI().getPath().substring(1);
    try {
      if (alias.equals("write")) {
        objects.add(new ObjectInputStream(new ByteArrayInputStream(body)).readObject());
        reply(exchange, 200, ("stored " + objects.size()).getBytes(StandardCharsets.UTF_8));
      } else if (alias.equals("read")) {
        if (objects.isEmpty()) {
          reply(exchange, 404, "no object stored".getBytes(StandardCharsets.UTF_8));
        } else {
          reply(exchange, 200, serialize(objects.subList(objects.size() - 1, objects.size())));
        }
      } else if (alias.equals("stream")) {
        reply(exchange, 200, serialize(new ArrayList<Object>(objects)));
      } else {
        String text = alias + " query[" + (query == null ? "" : query) + "] form" + form.keySet();
        reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
      }
    } catch (ClassNotFoundException ex) {
      reply(exchange, 400, ex.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The proxy: checks the Basic proxy credentials and forwards the request to its absolute URI. */
  private void forward(HttpExchange exchange) throws IOException {
    byte[] body = exchange.getRequestBody().readAllBytes();
    if (!proxyAuthorization.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
      exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"servlet stub proxy\"");
      reply(exchange, 407, new byte[0]);
      return;
    }
    HttpURLConnection target = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
    target.setRequestMethod(exchange.getRequestMethod());
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type != null) {
      target.setRequestProperty("Content-Type", type);
    }
    if (body.length > 0) {
      target.setDoOutput(true);
      target.getOutputStream().write(body);
    }
    int status = target.getResponseCode();
    InputStream in = status < 400 ? target.getInputStream() : target.getErrorStream();
    reply(exchange, status, in == null ? new byte[0] : in.readAllBytes());
  }

  private static Map<String, String> decode(String encoded) {
    Map<String, String> params = new TreeMap<String, String>();
    if (encoded != null && encoded.length() > 0) {
      for (String pair : encoded.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(key, StandardCharsets.ISO_8859_1),
            URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
      }
    }
    return params;
  }

  private static byte[] serialize(List<Object> list) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      for (Object object : list) {
        out.writeObject(object);
      }
    }
    return bytes.toByteArray();
  }

  private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  public static void main(String[] args) throws Exception {
    ServletStub stub = new ServletStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
        Integer.parseInt(args[2]), args[3], args[4], args[5]);
    System.out.println("servlet stand-in: http " + stub.getHttpPort() + ", https " + stub.getHttpsPort()
        + ", proxy " + stub.getProxyPort());
  }
}
