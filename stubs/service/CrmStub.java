// Stand-in (replacement) for the CRM web service, used by the tests and the example:
// serves the records of the JSON data files in stubs/ ({Entity}.json).
package service;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CrmStub {
  public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  static final Pattern TOKEN = Pattern.compile(
      "'(?:[^']|'')*'|\\d{4}-\\d\\d-\\d\\dT[\\d:.]+(?:Z|[ +-]\\d{4})?|[(),']|[^\\s(),']+");

  public static void main(String[] args) throws IOException {
    HttpServer s = start(Integer.parseInt(args[0]));
    System.out.println("CRM stub listening on http://localhost:" + s.getAddress().getPort() + "/");
  }

  public static HttpServer start(int port) throws IOException {
    HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
    s.createContext("/", CrmStub::handle);
    s.start();
    return s;
  }

  static void handle(HttpExchange ex) throws IOException {
    requests.add(ex.getRequestURI().toString());
    int code = 200;
    JsonElement out = new JsonObject();
    try {
      out = answer(ex);
    } catch (RuntimeException e) {
      code = e instanceof Fail f ? f.code : e instanceof IllegalArgumentException ? 400 : 500;
      out.getAsJsonObject().addProperty("error", "" + e.getMessage());
    }
    byte[] b = out.toString().getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(b); }
  }

  static JsonElement answer(HttpExchange ex) throws IOException {
    URI uri = ex.getRequestURI();
    String[] path = uri.getRawPath().split("/");
    Path file = Path.of("stubs", (path.length > 1 ? path[1] : "") + ".json");
    if (!ex.getRequestMethod().equals("GET")) throw new Fail(405, "only GET is supported");
    if (path.length < 2 || path.length > 3 || !Files.exists(file))
      throw new Fail(404, "unknown resource " + uri.getRawPath());
    Map<String, String> q = new HashMap<>();
    if (uri.getRawQuery() != null) for (String p : uri.getRawQuery().split("&")) {
      int i = p.indexOf('=');
      q.put(dec(i < 0 ? p : p.substring(0, i)).toLowerCase(), i < 0 ? "" : dec(p.substring(i + 1)));
    }
    var all = JsonParser.parseString(Files.readString(file)).getAsJsonArray().asList().stream().map(JsonElement::getAsJsonObject);
    if (path.length == 3) {
      String id = dec(path[2]);
      return all.filter(r -> id.equals(value(r, "id"))).findFirst().map(r -> select(r, q))
          .orElseThrow(() -> new Fail(404, "no " + path[1] + " record with id " + id));
    }
    if (q.containsKey("$filter")) all = all.filter(filter(q.get("$filter")));
    JsonArray a = new JsonArray();
    all.skip(num(q, "$skip", 0)).limit(num(q, "$top", Long.MAX_VALUE)).forEach(r -> a.add(select(r, q)));
    return a;
  }

  static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

  static long num(Map<String, String> q, String key, long def) {
    return Long.parseLong(q.getOrDefault(key, "" + def).trim());
  }

  // Keeps only the $select and $expand fields.
  static JsonObject select(JsonObject r, Map<String, String> q) {
    if (!q.containsKey("$select")) return r;
    String keep = ("," + q.get("$select") + "," + q.getOrDefault("$expand", "") + ",").toLowerCase().replace(" ", "");
    JsonObject o = new JsonObject();
    r.entrySet().forEach(e -> { if (keep.contains("," + e.getKey().toLowerCase() + ",")) o.add(e.getKey(), e.getValue()); });
    return o;
  }

  // Value at a path like "company/name"; null when missing or JSON null.
  static String value(JsonObject r, String path) {
    JsonElement e = r;
    for (String part : path.split("/")) {
      if (e == null || !e.isJsonObject()) return null;
      e = e.getAsJsonObject().entrySet().stream().filter(x -> x.getKey().equalsIgnoreCase(part))
          .map(Map.Entry::getValue).findFirst().orElse(null);
    }
    return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static boolean compare(String v, String op, String lit) {
    if (v == null || lit == null) return op.equals("eq") ? v == lit : op.equals("ne") && v != lit;
    Instant a = time(v), b = time(lit);
    BigDecimal x = number(v), y = number(lit);
    int c = a != null && b != null ? a.compareTo(b) : x != null && y != null ? x.compareTo(y) : v.compareTo(lit);
    return switch (op) {
      case "eq" -> c == 0; case "ne" -> c != 0; case "lt" -> c < 0; case "gt" -> c > 0; case "le" -> c <= 0;
      default -> c >= 0;
    };
  }

  // Accepts "...Z", "...+0000" and "... 0000" (a URL-decoded '+').
  static Instant time(String s) {
    try { return OffsetDateTime.parse(s.replace(' ', '+').replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant(); }
    catch (RuntimeException e) { return null; }
  }

  static BigDecimal number(String s) {
    try { return new BigDecimal(s); } catch (RuntimeException e) { return null; }
  }

  static class Fail extends RuntimeException {
    final int code;
    Fail(int code, String message) { super(message); this.code = code; }
  }

  // An instance parses a $filter into a record predicate.
  final List<String> tokens = new ArrayList<>();
  int i;

  static Predicate<JsonObject> filter(String s) {
    CrmStub p = new CrmStub();
    for (var m = TOKEN.matcher(s); m.find(); ) p.tokens.add(m.group());
    p.tokens.add(""); // end marker
    var f = p.or();
    if (!p.tokens.get(p.i).isEmpty()) throw p.error("'and', 'or' or the end");
    return f;
  }

  Predicate<JsonObject> or() {
    var p = and();
    while (accept("or")) p = p.or(and());
    return p;
  }

  Predicate<JsonObject> and() {
    var p = term();
    while (accept("and")) p = p.and(term());
    return p;
  }

  Predicate<JsonObject> term() {
    if (accept("(")) {
      var p = or();
      expect(")");
      return p;
    }
    String path = field();
    if (path.equalsIgnoreCase("contains") && accept("(")) {
      String f = field();
      expect(",");
      String text = literal();
      expect(")");
      return r -> value(r, f) != null && text != null && value(r, f).contains(text);
    }
    String op = tokens.get(i).toLowerCase();
    if (!op.matches("eq|ne|lt|gt|le|ge")) throw error("an operator");
    i++;
    String lit = literal();
    return r -> compare(value(r, path), op, lit);
  }

  String field() {
    if (!tokens.get(i).matches("\\w[\\w/.]*")) throw error("a field name");
    return tokens.get(i++);
  }

  // 'text', null (as null), or a bare word, number or date-time.
  String literal() {
    String t = tokens.get(i);
    if ("(),'".contains(t)) throw error("a value");
    i++;
    return t.startsWith("'") ? t.substring(1, t.length() - 1).replace("''", "'") : t.equalsIgnoreCase("null") ? null : t;
  }

  boolean accept(String t) {
    boolean ok = tokens.get(i).equalsIgnoreCase(t);
    if (ok) i++;
    return ok;
  }

  void expect(String t) { if (!accept(t)) throw error("'" + t + "'"); }

  Fail error(String expected) {
    String t = tokens.get(i);
    return new Fail(400, "bad $filter: expected " + expected + ", found " + (t.isEmpty() ? "the end" : t));
  }
}
