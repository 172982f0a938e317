// Stand-in for the cloud-save server, which can't be had: a small working replacement on the
// JDK's HttpServer at 127.0.0.1. It serves one game; per uid it keeps the registration (its token)
// and at most one archive. Every answer is {"code", "msg", "data"} JSON computed from the request,
// but the download of an archive, which is the zip itself.
package com.gs.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudSaveServer {
  private static class Account {
    String token;
    String archiveId;
    byte[] zip;
    String desc;
    long deviceTime;
  }

  private final String gameId;
  private final long quota;
  private final HttpServer server;
  private final Map<String, Account> accounts = new ConcurrentHashMap<>();
  private final AtomicInteger archiveIds = new AtomicInteger();

  /**
   * Starts serving the game at a port of its own choosing; an upload larger than quota bytes is
   * refused with 4201.
   */
  public CloudSaveServer(String gameId, long quota) throws IOException {
    this.gameId = gameId;
    this.quota = quota;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = exchange.getRequestBody().readAllBytes();
    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
    if (!path.equals("/archive/upload")) {
      params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
    }
    if (path.equals("/ping")) {
      reply(exchange, "0000", "pong", null);
      return;
    }
    if (!gameId.equals(params.get("gameId"))) {
      reply(exchange, "4001", "unknown game: " + params.get("gameId"), null);
      return;
    }
    String uid = params.get("uid");
    Account account = uid == null ? null : accounts.get(uid);
    if (path.equals("/archive/config")) {
      JsonArray items = new JsonArray();
      items.add(configItem("domain", baseUrl()));
      items.add(configItem("ping", "/ping"));
      JsonObject data = new JsonObject();
      data.add("configItems", items);
      reply(exchange, "0000", "ok", data);
    } else if (path.equals("/archive/register")) {
      if (uid == null || params.get("token") == null) {
        reply(exchange, "4002", "uid and token are required", null);
      } else if (account != null) {
        account.token = params.get("token");
        reply(exchange, "4103", "already registered", null);
      } else {
        account = new Account();
        account.token = params.get("token");
        accounts.put(uid, account);
        reply(exchange, "0000", "registered", null);
      }
    } else if (account == null) {
      reply(exchange, "4102", "not registered: " + uid, null);
    } else if (!account.token.equals(params.get("token"))) {
      reply(exchange, "4104", "wrong token", null);
    } else if (path.equals("/archive/list")) {
      JsonArray files = new JsonArray();
      if (account.zip != null) {
        JsonObject file = new JsonObject();
        file.addProperty("id", account.archiveId);
        file.addProperty("archiveSize", account.zip.length);
        file.addProperty("archiveTime", account.deviceTime);
        file.addProperty("archiveDesc", account.desc);
        files.add(file);
      }
      JsonObject data = new JsonObject();
      data.add("files", files);
      reply(exchange, "0000", "ok", data);
    } else if (path.equals("/archive/upload")) {
      if (body.length > quota) {
        reply(exchange, "4201", "not enough cloud space", null);
      } else {
        account.zip = body;
        account.desc = params.get("desc");
        account.deviceTime = Long.parseLong(params.get("deviceTime"));
        account.archiveId = String.valueOf(archiveIds.incrementAndGet());
        reply(exchange, "0000", "uploaded", null);
      }
    } else if (account.zip == null || !account.archiveId.equals(params.get("id"))) {
      reply(exchange, "4301", "no archive " + params.get("id"), null);
    } else if (path.equals("/archive/download")) {
      send(exchange, "application/zip", account.zip);
    } else if (path.equals("/archive/delete")) {
      account.zip = null;
      account.archiveId = null;
      reply(exchange, "0000", "deleted", null);
    } else {
      reply(exchange, "4004", "unknown call " + path, null);
    }
  }

  private static JsonObject configItem(String key, String value) {
    JsonObject item = new JsonObject();
    item.addProperty("key", key);
    JsonArray values = new JsonArray();
    values.add(value);
    item.add("values", values);
    return item;
  }

  private static Map<String, String> parse(String form) {
    Map<String, String> params = new HashMap<>();
    if (form != null && !form.isEmpty()) {
      for (String pair : form.split("&")) {
        String[] nameValue = pair.split("=", 2);
        params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
            nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  private static void reply(HttpExchange exchange, String code, String msg, JsonObject data)
      throws IOException {
    JsonObject response = new JsonObject();
    response.addProperty("code", code);
    response.addProperty("msg", msg);
    if (data != null) {
      response.add("data", data);
    }
    send(exchange, "application/json; charset=utf-8",
        response.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
