// Stand-in for a Jira server: an in-memory Jira that answers the plug-in's REST calls from its seed and the issues made on it.
package org.bravibex.stubs.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class JiraServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String REST = "/rest/api/2/";
    private static final Pattern CLOUD_PATH = Pattern.compile("/ex/jira/([^/]+)(/rest/api/2/.*)");
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*=\\s*\"?([^\"]*?)\"?\\s*");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final JsonNode seed;
    private final Map<String, String> options;
    private final Map<String, ObjectNode> issues = new LinkedHashMap<>();
    private HttpServer server;

    private JiraServer(JsonNode seed, Map<String, String> options) {
        this.seed = seed;
        this.options = options;
    }

    public static void main(String[] args) throws Exception {
        JiraServer jira = start(args);
        System.out.println("Jira stand-in listening on port " + jira.server.getAddress().getPort());
    }

    /**
     * Starts a server with the options --port, --seed, --user, --password, --token, --cloud-id, --site-url,
     * --keystore and --keystore-password, each followed by its value.
     */
    public static JiraServer start(String... args) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of("port", "8090", "user", "jira-user", "password", "jira-password",
                "token", "jira-token", "cloud-id", "8f3c2a1e-5b7d-4c9e-a6f0-1d2e3f4a5b6c", "site-url", "https://workflow.example.net",
                "keystore-password", "changeit"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        JsonNode seed = options.containsKey("seed") ? JSON.readTree(new File(options.get("seed")))
                : JSON.readTree(JiraServer.class.getResourceAsStream("/seed.json"));
        JiraServer jira = new JiraServer(seed, options);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(options.get("port")));
        if (options.containsKey("keystore")) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(options.get("keystore"), options.get("keystore-password").toCharArray())));
            jira.server = https;
        } else {
            jira.server = HttpServer.create(address, 0);
        }
        jira.server.createContext("/", jira::handle);
        jira.server.start();
        return jira;
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext(String keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String basic = "Basic " + Base64.getEncoder().encodeToString((options.get("user") + ":" + options.get("password")).getBytes(StandardCharsets.UTF_8));
            boolean bearer = authorization.equals("Bearer " + options.get("token"));
            if (!bearer && !authorization.equals(basic)) {
                throw new Failure(401, "You are not authenticated.", null);
            }
            String origin = (server instanceof HttpsServer ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            // Jira Cloud serves this list from a separate gateway host; here the site itself
            // answers it, only for the bearer token, with a fixed name and scopes.
            if (bearer && path.equals("/oauth/token/accessible-resources")) {
                send(exchange, 200, JSON.createArrayNode().add(JSON.createObjectNode().put("id", options.get("cloud-id"))
                        .put("url", options.get("site-url")).put("name", "workflow").set("scopes", JSON.createArrayNode().add("read:jira-work").add("write:jira-work"))));
                return;
            }
            Matcher cloud = CLOUD_PATH.matcher(path);
            if (cloud.matches() && cloud.group(1).equals(options.get("cloud-id"))) {
                origin = origin + "/ex/jira/" + cloud.group(1);
                path = cloud.group(2);
            }
            if (!path.startsWith(REST)) {
                throw new Failure(404, "No resource at " + path, null);
            }
            Object answer = answer(exchange.getRequestMethod() + " " + path.substring(REST.length()), query(exchange.getRequestURI().getRawQuery()),
                    origin + REST, exchange.getRequestBody());
            if (answer instanceof Integer status) {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            } else {
                send(exchange, answer instanceof Created ? 201 : 200, answer instanceof Created created ? created.issue() : (JsonNode) answer);
            }
        } catch (Failure failure) {
            ObjectNode body = JSON.createObjectNode();
            body.putArray("errorMessages").add(failure.getMessage());
            body.set("errors", JSON.valueToTree(failure.errors != null ? failure.errors : Map.of()));
            send(exchange, failure.status, body);
        }
    }

    private Object answer(String route, Map<String, String> query, String base, InputStream body) throws IOException {
        Matcher match;
        if (route.equals("GET project")) {
            return JSON.valueToTree(projects().stream().map(project -> summary(project, base)).toList());
        } else if (route.equals("GET project/search")) {
            return page(projects().stream().map(project -> (JsonNode) summary(project, base)).toList(), query, "values");
        } else if ((match = Pattern.compile("GET project/([^/]+)").matcher(route)).matches()) {
            JsonNode project = project(match.group(1));
            ObjectNode answer = summary(project, base);
            project.get("issueTypes").forEach(type -> answer.withArrayProperty("issueTypes").add(issueType(type, base)));
            return answer;
        } else if (route.equals("GET issue/createmeta")) {
            List<String> keys = List.of(query.getOrDefault("projectKeys", "").split(","));
            List<String> names = List.of(query.getOrDefault("issuetypeNames", "").split(","));
            boolean withFields = query.getOrDefault("expand", "").contains("projects.issuetypes.fields");
            ObjectNode answer = JSON.createObjectNode();
            for (JsonNode project : projects()) {
                if (keys.contains("") || keys.contains(project.get("key").asText())) {
                    ArrayNode types = answer.withArrayProperty("projects").addObject().<ObjectNode>setAll(summary(project, base)).putArray("issuetypes");
                    for (JsonNode type : project.get("issueTypes")) {
                        if (names.contains("") || names.contains(type.get("name").asText())) {
                            ObjectNode metaType = types.addObject().setAll(issueType(type, base));
                            if (withFields) {
                                fields(type).forEach(field -> metaType.withObjectProperty("fields").set(field.get("fieldId").asText(), field.without("fieldId")));
                            }
                        }
                    }
                }
            }
            return answer;
        } else if ((match = Pattern.compile("GET issue/createmeta/([^/]+)/issuetypes/([^/]+)").matcher(route)).matches()) {
            return page(new ArrayList<>(fields(typeOf(project(match.group(1)), match.group(2)))), query, "values");
        } else if (route.equals("POST issue")) {
            return new Created(create(JSON.readTree(body).path("fields"), base));
        } else if ((match = Pattern.compile("PUT issue/([^/]+)").matcher(route)).matches()) {
            ObjectNode fields = (ObjectNode) issue(match.group(1)).get("fields");
            fields.setAll((ObjectNode) JSON.readTree(body).path("fields"));
            // The body's fields are stored unchecked, where Jira validates an edit, and an update
            // section besides fields is ignored.
            fields.put("updated", OffsetDateTime.now().format(TIME));
            return 204;
        } else if ((match = Pattern.compile("GET issue/([^/]+)").matcher(route)).matches()) {
            return view(issue(match.group(1)), base, null);
        } else if (route.equals("GET search") || route.equals("GET search/jql")) {
            List<JsonNode> found = issues.values().stream().filter(jql(query.getOrDefault("jql", ""))).map(issue -> (JsonNode) view(issue, base, query.get("fields"))).toList();
            if (route.equals("GET search")) {
                return page(found, query, "issues");
            }
            // The token is a plain start index, where Jira hands out an opaque one: 120 matches
            // with maxResults 50 give issues 0 to 49 and token "50", and token 100 gives the last
            // 20 and no token.
            int start = parse(query.getOrDefault("nextPageToken", "0"), "nextPageToken");
            int max = parse(query.getOrDefault("maxResults", "50"), "maxResults");
            ObjectNode answer = JSON.createObjectNode().set("issues", JSON.valueToTree(found.subList(Math.min(start, found.size()), Math.min(start + max, found.size()))));
            return start + max < found.size() ? answer.put("nextPageToken", String.valueOf(start + max)) : answer;
        }
        throw new Failure(404, "No resource for " + route, null);
    }

    private List<JsonNode> projects() {
        return StreamSupport.stream(seed.get("projects").spliterator(), false).toList();
    }

    private JsonNode project(String keyOrId) {
        return projects().stream().filter(project -> project.get("key").asText().equals(keyOrId) || project.get("id").asText().equals(keyOrId))
                .findFirst().orElseThrow(() -> new Failure(404, "No project could be found with key '" + keyOrId + "'.", null));
    }

    private JsonNode typeOf(JsonNode project, String idOrName) {
        return StreamSupport.stream(project.get("issueTypes").spliterator(), false)
                .filter(type -> type.get("id").asText().equals(idOrName) || type.get("name").asText().equals(idOrName))
                .findFirst().orElseThrow(() -> new Failure(404, "The issue type '" + idOrName + "' is not in project " + project.get("key").asText() + ".", null));
    }

    private List<ObjectNode> fields(JsonNode issueType) {
        List<ObjectNode> fields = new ArrayList<>();
        issueType.get("fields").properties().forEach(entry -> fields.add(((ObjectNode) seed.get("fields").get(entry.getKey()).deepCopy())
                .put("fieldId", entry.getKey()).put("required", entry.getValue().asBoolean())));
        return fields;
    }

    /**
     * Projects carry only self, id, key and name, plus issueTypes in the detail view; Jira's
     * projects also have fields such as avatarUrls and projectTypeKey.
     */
    private static ObjectNode summary(JsonNode project, String base) {
        return JSON.createObjectNode().put("self", base + "project/" + project.get("id").asText())
                .put("id", project.get("id").asText()).put("key", project.get("key").asText()).put("name", project.get("name").asText());
    }

    /**
     * These self and iconUrl links lead to routes this server answers with 404, where Jira serves
     * both.
     */
    private static ObjectNode issueType(JsonNode type, String base) {
        String self = base + "issuetype/" + type.get("id").asText();
        return JSON.createObjectNode().put("self", self).put("id", type.get("id").asText()).put("name", type.get("name").asText())
                .put("subtask", type.path("subtask").asBoolean()).put("description", type.path("description").asText()).put("iconUrl", self + "/icon");
    }

    /**
     * maxResults is used as given, without Jira's upper limit: startAt 40 and maxResults 50 over
     * 45 values give values 40 to 44, total 45 and isLast true.
     */
    private ObjectNode page(List<JsonNode> values, Map<String, String> query, String name) {
        int start = parse(query.getOrDefault("startAt", "0"), "startAt");
        int max = parse(query.getOrDefault("maxResults", "50"), "maxResults");
        ObjectNode page = JSON.createObjectNode().put("startAt", start).put("maxResults", max).put("total", values.size())
                .put("isLast", start + max >= values.size());
        page.set(name, JSON.valueToTree(values.subList(Math.min(start, values.size()), Math.min(start + max, values.size()))));
        return page;
    }

    private ObjectNode create(JsonNode fields, String base) {
        Map<String, String> errors = new LinkedHashMap<>();
        JsonNode project = null;
        JsonNode type = null;
        if (fields instanceof ObjectNode given && !given.has("reporter")) {
            given.putObject("reporter").put("name", options.get("user"));
        }
        try {
            project = project(fields.path("project").path(fields.path("project").has("key") ? "key" : "id").asText());
            JsonNode typeRef = fields.path("issuetype");
            type = typeOf(project, typeRef.path(typeRef.has("id") ? "id" : "name").asText());
            for (ObjectNode field : fields(type)) {
                JsonNode value = fields.path(field.get("fieldId").asText());
                // Only the presence of required fields is checked; fields not on the type and
                // invalid values are stored as sent, where Jira rejects them.
                if (field.get("required").asBoolean() && (value.isNull() || (value.isContainerNode() ? value.isEmpty() : value.asText().isBlank()))) {
                    errors.put(field.get("fieldId").asText(), field.get("name").asText() + " is required.");
                }
            }
        } catch (Failure failure) {
            errors.put(project == null ? "project" : "issuetype", failure.getMessage());
        }
        if (!errors.isEmpty()) {
            throw new Failure(400, "The issue could not be created.", errors);
        }
        String projectKey = project.get("key").asText();
        String key = projectKey + "-" + (issues.values().stream().filter(issue -> issue.get("key").asText().startsWith(projectKey + "-")).count() + 1);
        String now = OffsetDateTime.now().format(TIME);
        ObjectNode issue = JSON.createObjectNode().put("id", String.valueOf(10000 + issues.size() + 1)).put("key", key);
        issue.putObject("fields").<ObjectNode>setAll((ObjectNode) fields).set("project", summary(project, base));
        ((ObjectNode) issue.get("fields")).put("created", now).put("updated", now).set("issuetype", issueType(type, base));
        ((ObjectNode) issue.get("fields")).putObject("status").put("name", "To Do");
        issues.put(key, issue);
        return JSON.createObjectNode().put("id", issue.get("id").asText()).put("key", key).put("self", base + "issue/" + issue.get("id").asText());
    }

    private ObjectNode issue(String keyOrId) {
        return issues.values().stream().filter(issue -> issue.get("key").asText().equals(keyOrId) || issue.get("id").asText().equals(keyOrId))
                .findFirst().orElseThrow(() -> new Failure(404, "Issue does not exist or you do not have permission to see it.", null));
    }

    private static ObjectNode view(ObjectNode issue, String base, String fieldNames) {
        ObjectNode view = issue.deepCopy().put("self", base + "issue/" + issue.get("id").asText());
        // Only *all or a list of names is understood: *navigable or a -name exclusion counts as a
        // field name, and no fields parameter returns all fields, where Jira's search defaults to
        // navigable ones.
        if (fieldNames != null && !fieldNames.equals("*all")) {
            ((ObjectNode) view.get("fields")).retain(fieldNames.split(","));
        }
        return view;
    }

    /**
     * Only name = value clauses on project, issuetype and key joined by AND are read; other fields
     * or operators such as != give 400, while OR or ORDER BY end up in the last value, so project
     * = ABC ORDER BY created compares the project with "ABC ORDER BY created" and finds none.
     */
    private static Predicate<ObjectNode> jql(String jql) {
        Predicate<ObjectNode> filter = issue -> true;
        for (String clause : jql.isBlank() ? new String[0] : jql.split("(?i)\\s+AND\\s+")) {
            Matcher match = CLAUSE.matcher(clause);
            if (!match.matches()) {
                throw new Failure(400, "Error in the JQL Query: '" + clause + "' is not understood.", null);
            }
            String value = match.group(2);
            filter = filter.and(switch (match.group(1).toLowerCase()) {
                case "project" -> issue -> matches(issue.get("fields").get("project"), "key", value);
                case "issuetype" -> issue -> matches(issue.get("fields").get("issuetype"), "name", value);
                case "key" -> issue -> issue.get("key").asText().equalsIgnoreCase(value);
                default -> throw new Failure(400, "Field '" + match.group(1) + "' does not exist or you do not have permission to view it.", null);
            });
        }
        return filter;
    }

    private static boolean matches(JsonNode entity, String name, String value) {
        return entity.get("id").asText().equals(value) || entity.get(name).asText().equalsIgnoreCase(value);
    }

    private static int parse(String value, String name) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Failure(400, "The value '" + value + "' of " + name + " is not valid.", null);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private record Created(ObjectNode issue) {
    }

    private static final class Failure extends RuntimeException {
        private final int status;
        private final Map<String, String> errors;

        private Failure(int status, String message, Map<String, String> errors) {
            super(message);
            this.status = status;
            this.errors = errors;
        }
    }
}
