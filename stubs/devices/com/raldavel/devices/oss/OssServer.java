// Stand-in for an Alibaba Cloud OSS server on 127.0.0.1: takes path-style object uploads (PUT
// /bucket/key) into the buckets it was started with and keeps what is sent; an unknown bucket gets
// OSS's NoSuchBucket error and a body that does not match its Content-MD5 gets InvalidDigest.
package com.raldavel.devices.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves path-style PUT uploads on the loopback address and keeps each body under its bucket and
 * key for getObject to return. Unlike OSS, this stub never checks the Authorization header. Every
 * method other than PUT, GET and DELETE included, gets a 405 MethodNotAllowed, so stored objects
 * cannot be read back over HTTP.
 */
public class OssServer implements AutoCloseable {
  private final HttpServer server;
  private final Set<String> buckets;
  private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

  public OssServer(String... buckets) throws IOException {
    this.buckets = new HashSet<>(Arrays.asList(buckets));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The endpoint a client is pointed at, such as http://127.0.0.1:41234. */
  public String getEndpoint() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** What was uploaded under this bucket and key, or null. */
  public byte[] getObject(String bucket, String key) {
    return objects.get(bucket + "/" + key);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    exchange.getResponseHeaders().set("x-oss-request-id", requestId);
    String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 2);
    byte[] body;
    try (InputStream in = exchange.getRequestBody()) {
      body = in.readAllBytes();
    }
    if (!"PUT".equals(exchange.getRequestMethod()) || parts.length < 2 || parts[1].isEmpty()) {
      error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
    } else if (!buckets.contains(parts[0])) {
      error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.", requestId);
    } else {
      byte[] md5 = md5(body);
      String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
      if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
        error(exchange, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.", requestId);
        return;
      }
      objects.put(parts[0] + "/" + parts[1], body);
      StringBuilder etag = new StringBuilder("\"");
      for (byte b : md5) etag.append(String.format("%02X", b));
      exchange.getResponseHeaders().set("ETag", etag.append('"').toString());
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    }
  }

  private static void error(HttpExchange exchange, int status, String code, String message, String requestId)
      throws IOException {
    byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
        + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n")
        .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/xml");
    exchange.sendResponseHeaders(status, xml.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(xml);
    }
  }

  private static byte[] md5(byte[] data) {
    try {
      return MessageDigest.getInstance("MD5").digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
