// Stand-in for the two SOAP servers the app talks to, which can't be had here: the config service
// (WorkshopPdaConfigWebService.asmx) and the workshop web service (WsWebService.asmx), plus the
// update file. Written for this app from its callers (see shared SERVER.md): every answer is
// computed from the data file and from what the server has received, and whatever the app sends
// is written to the received folder and logged. The config service answers only over HTTPS, as
// the app calls it: on the port after the HTTP one the stand-in is the HTTPS proxy, and it tunnels
// each CONNECT to its own HTTPS server, whose certificate for pda.vendor.example is in
// stubs/standin-tls.p12 (a self-signed stand-in; password "standin").
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class WorkshopServer {
    public static final String CONFIG_PATH = "/V3/WorkshopPdaConfigWebService.asmx";
    public static final String CONFIG_NAMESPACE = "http://pda.vendor.example/V3";
    public static final String WEB_SERVICE_PATH = "/Sites/RAndR/WsAPI/WsWebService.asmx";
    public static final String WEB_SERVICE_NAMESPACE = "https://wsapi.vendor.example/";
    public static final String UPDATE_PATH = "/updates/";

    private static final String OK = "XXX_OK";
    private static final String NO_RETRY = "XXX_FAILED_NORETRY";
    private static final String RETRY = "XXX_FAILED_RETRY";

    private final JSONObject data;
    private final File dataFolder;
    private final File receivedFolder;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket httpsProxy;
    private final List<String> log = new ArrayList<>();
    private final Map<Integer, JSONObject> clock = new HashMap<>();
    private int receivedCount = 0;

    public WorkshopServer(File dataFile, File receivedFolder, int port) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.dataFolder = dataFile.getAbsoluteFile().getParentFile();
        this.receivedFolder = receivedFolder;
        receivedFolder.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext(new File(dataFolder, TLS_KEY_STORE), true)));
        https.createContext("/", this::handle);
        httpsProxy = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
    }

    public static final String TLS_KEY_STORE = "standin-tls.p12";

    /** The stand-in's key and certificate for its HTTPS server, or a client context that trusts that certificate. */
    private static SSLContext tlsContext(File keyStoreFile, boolean server) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "standin".toCharArray());
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "standin".toCharArray());
            context.init(keys.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            context.init(null, trust.getTrustManagers(), null);
        }
        return context;
    }

    /** What a device that trusts the stand-in's certificate uses for HTTPS. */
    public static SSLSocketFactory trustingSocketFactory(File dataFolder) throws Exception {
        return tlsContext(new File(dataFolder, TLS_KEY_STORE), false).getSocketFactory();
    }

    public WorkshopServer start() {
        http.start();
        https.start();
        Thread proxy = new Thread(this::tunnelConnects, "stand-in HTTPS proxy");
        proxy.setDaemon(true);
        proxy.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            httpsProxy.close();
        } catch (IOException ignored) {
        }
    }

    /** The HTTPS proxy: each CONNECT, whatever host it names, is answered and piped to the HTTPS server. */
    private void tunnelConnects() {
        while (!httpsProxy.isClosed()) {
            try {
                Socket client = httpsProxy.accept();
                InputStream in = client.getInputStream();
                // the CONNECT request's head ends with an empty line
                for (int b, last = 0; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); )
                    last = b == '\r' ? last : b;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
                pipe(in, server.getOutputStream());
                pipe(server.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                if (!httpsProxy.isClosed())
                    System.out.println("[stand-in] HTTPS proxy: " + e);
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        Thread copy = new Thread(() -> {
            try (OutputStream out = to) {
                from.transferTo(out);
            } catch (IOException ignored) {
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    public int getHttpsProxyPort() {
        return httpsProxy.getLocalPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Every call received, as "Method key=value ...", oldest first. */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public File getReceivedFolder() {
        return receivedFolder;
    }

    /** The office assigns a new labour line; it reaches the app with the next labour poll. */
    public synchronized void addLabourLine(JSONObject line) throws Exception {
        data.getJSONArray("labourLines").put(line);
    }

    public synchronized JSONObject findLabourLine(int lineId) {
        try {
            for (JSONObject line : objects(data.getJSONArray("labourLines")))
                if (line.getInt("lineId") == lineId)
                    return line;
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean isClockedIn(int technicianId) throws Exception {
        return clockOf(technicianId).optBoolean("in");
    }

    // region HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(UPDATE_PATH)) {
                serveUpdateFile(exchange, path.substring(UPDATE_PATH.length()));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || !(path.equals(CONFIG_PATH) || path.equals(WEB_SERVICE_PATH))
                    || path.equals(CONFIG_PATH) && !(exchange instanceof HttpsExchange)) {
                reply(exchange, 404, "text/plain", "not found");
                return;
            }
            String namespace = path.equals(CONFIG_PATH) ? CONFIG_NAMESPACE : WEB_SERVICE_NAMESPACE;
            Element method = readMethod(exchange.getRequestBody());
            String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            String name = method.getLocalName();
            if (!soapAction.equals(namespace + (namespace.endsWith("/") ? "" : "/") + name))
                throw new SoapFault("SOAPAction " + soapAction + " does not match " + name);
            Map<String, String> params = params(method);
            String result;
            synchronized (this) {
                record(name, params);
                result = path.equals(CONFIG_PATH) ? configCall(name, params) : webServiceCall(name, params);
            }
            reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + namespace + "\">"
                    + (result == null ? "" : element(name + "Result", result)) + "</" + name + "Response>"));
        } catch (SoapFault fault) {
            synchronized (this) {
                log.add("Fault " + fault.getMessage());
            }
            System.out.println("[stand-in] fault: " + fault.getMessage());
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(fault.getMessage()) + "</faultstring></soap:Fault>"));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void serveUpdateFile(HttpExchange exchange, String fileName) throws Exception {
        JSONObject update = data.optJSONObject("update");
        File file = new File(dataFolder, fileName);
        if (update == null || !fileName.equals(update.getString("file")) || !file.isFile()) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        synchronized (this) {
            log.add("GET " + fileName);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element readMethod(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(body);
        Node bodyNode = document.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        if (bodyNode == null)
            throw new SoapFault("no SOAP body");
        for (Node n = bodyNode.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new SoapFault("empty SOAP body");
    }

    /** Children by local name; a nil child is absent. The app sends deviceId twice to ValidateDeviceV2: the first is kept. */
    private static Map<String, String> params(Element method) {
        Map<String, String> params = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            if ("true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")))
                continue;
            params.putIfAbsent(e.getLocalName(), e.getTextContent());
        }
        return params;
    }

    private void record(String method, Map<String, String> params) {
        StringBuilder line = new StringBuilder(method);
        for (Map.Entry<String, String> p : params.entrySet()) {
            String value = p.getValue();
            line.append(' ').append(p.getKey()).append('=').append(value.length() > 60 ? value.substring(0, 60) + "...(" + value.length() + " chars)" : value);
        }
        log.add(line.toString());
        System.out.println("[stand-in] " + line);
    }

    // endregion

    // region config service

    private String configCall(String method, Map<String, String> p) throws Exception {
        boolean known = contains(data.getJSONArray("installationCodes"), p.get("installationCode"));
        switch (method) {
            case "GetUrlForWorkshopApplication":
                return known ? text("WebServiceUrl", baseUrl() + WEB_SERVICE_PATH) : null;
            case "IsSoftwareUpdateAvailable":
                if (!known)
                    return null;
                JSONObject update = data.optJSONObject("update");
                boolean available = update != null && compareVersions(update.getString("version"), require(p, "currentVersion")) > 0;
                if (!available)
                    return text("UpdateAvailable", "false");
                return text("UpdateAvailable", "true") + text("UpdateVersion", update.getString("version"))
                        + text("UpdateUrl", baseUrl() + UPDATE_PATH + update.getString("file"))
                        + text("ReleaseNotes", update.getString("releaseNotes"));
            default:
                throw new SoapFault("unknown method " + method);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    // endregion

    // region workshop web service

    private String webServiceCall(String method, Map<String, String> p) throws Exception {
        boolean deviceActive = isDeviceActive(p.get("deviceId"));
        if (method.equals("ValidateDeviceV2"))
            return validateDevice(deviceActive, p);
        boolean critical = method.equals("StartLabourLine") || method.equals("FinishLabourLine") || method.equals("ReceiveJobNotes")
                || method.equals("ReceiveJobImage") || method.equals("ReceiveSafetyInspection") || method.equals("RequestHoliday")
                || method.equals("ClockInTechnician") || method.equals("ClockOutTechnician");
        if (!deviceActive) {
            if (critical)
                return NO_RETRY;
            throw new SoapFault("device not active: " + p.get("deviceId"));
        }
        if (method.equals("GetTechnicianList"))
            return technicianList();
        if (method.equals("ReceivePdaLogFiles"))
            return receiveLogFiles(p);

        JSONObject technician = technician(p.get("technicianId"));
        if (technician == null) {
            if (critical)
                return NO_RETRY;
            throw new SoapFault("unknown technician: " + p.get("technicianId"));
        }
        int technicianId = technician.getInt("id");
        switch (method) {
            case "GetDailyData":
                return element("HolidayRequests", holidays(technicianId)) + text("IsClockedIn", String.valueOf(isClockedIn(technicianId)))
                        + nullable("Last_ClockedInDateTime", clockOf(technicianId).optString("lastIn", null))
                        + nullable("Last_ClockedOutDateTime", clockOf(technicianId).optString("lastOut", null))
                        + labourItemsAndTemplates(technicianId);
            case "GetDailyLabourDetails":
                return labourItemsAndTemplates(technicianId);
            case "GetHolidays":
                return holidays(technicianId);
            case "ClockInTechnician":
            case "ClockOutTechnician":
                boolean in = method.equals("ClockInTechnician");
                String time = require(p, in ? "clockInDateTime" : "clockOutDateTime");
                clockOf(technicianId).put("in", in).put(in ? "lastIn" : "lastOut", time);
                return OK;
            case "RequestHoliday":
                data.getJSONArray("holidays").put(new JSONObject().put("technicianId", technicianId)
                        .put("start", require(p, "reqStartDate")).put("end", require(p, "reqEndDate"))
                        .put("days", Double.parseDouble(require(p, "reqNoDays"))).put("notes", p.getOrDefault("reqNotes", ""))
                        .put("status", 3));
                return OK;
            case "ReceiveSafetyInspection":
                try {
                    JSONObject inspection = new JSONObject(require(p, "safetyInspectionDetails_JSON"));
                    if (findLabourLine(inspection.getInt("InspectionLabourLineId")) == null)
                        return NO_RETRY;
                    save("inspection_" + inspection.getInt("InspectionLabourLineId") + "_" + (++receivedCount) + ".json", inspection.toString(2).getBytes(StandardCharsets.UTF_8));
                    return OK;
                } catch (org.json.JSONException e) {
                    return RETRY;
                }
            default:
                break;
        }

        JSONObject line = findLabourLine(parseInt(p.get("labourLineId")));
        if (line == null || line.getInt("technicianId") != technicianId)
            return NO_RETRY;
        switch (method) {
            case "StartLabourLine":
                line.put("start", require(p, "startDateTime"));
                return OK;
            case "FinishLabourLine":
                line.put("finish", require(p, "finishDateTime")).put("pausedMinutes", parseInt(require(p, "totalePausedTime")));
                return OK;
            case "ReceiveJobNotes":
                save("notes_" + line.getInt("lineId") + ".txt", (require(p, "notes") + "\n").getBytes(StandardCharsets.UTF_8), true);
                return OK;
            case "ReceiveJobImage":
                byte[] image = decode(p.get("imageData"));
                if (image == null || image.length == 0)
                    return RETRY;
                save(new File(require(p, "imageFilename")).getName(), image);
                return OK;
            default:
                throw new SoapFault("unknown method " + method);
        }
    }

    private String validateDevice(boolean active, Map<String, String> p) throws Exception {
        JSONObject apiLevel = data.getJSONObject("apiLevel");
        int sdk = parseInt(p.get("deviceSdk"));
        Calendar expiry = today();
        expiry.add(Calendar.DAY_OF_MONTH, apiLevel.getInt("expiryInDays"));
        return text("IsDeviceActive", String.valueOf(active))
                + text("ApiLevelExpired", String.valueOf(sdk < apiLevel.getInt("expiredBelowSdk")))
                + text("ApiLevelExpsIn2Months", String.valueOf(sdk < apiLevel.getInt("expiresIn2MonthsBelowSdk")))
                + text("ApiLevelExpiryDate", format(expiry.getTime()));
    }

    private String technicianList() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JSONObject t : objects(data.getJSONArray("technicians"))) {
            String fields = text("TechnicianId", String.valueOf(t.getInt("id"))) + text("Name", t.getString("name"))
                    + text("PinCode", t.getString("pin"));
            if (t.has("photo"))
                fields += text("Photo", t.getString("photo"));
            if (t.has("employeeGuid"))
                fields += text("EmployeeGUID", t.getString("employeeGuid"));
            sb.append(element("Technician", fields));
        }
        return sb.toString();
    }

    private String holidays(int technicianId) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JSONObject h : objects(data.getJSONArray("holidays"))) {
            if (h.getInt("technicianId") != technicianId)
                continue;
            String start = h.has("start") ? h.getString("start") : format(daysFromToday(h.getInt("startInDays")));
            String end = h.has("end") ? h.getString("end") : format(daysFromToday(h.getInt("endInDays")));
            sb.append(element("HolidayRequest", text("ReqEndDate", end) + text("ReqNoDays", String.valueOf(h.getDouble("days")))
                    + text("ReqNotes", h.optString("notes", "")) + text("ReqStartDate", start)
                    + text("ReqStatus", String.valueOf(h.getInt("status")))));
        }
        return sb.toString();
    }

    private String labourItemsAndTemplates(int technicianId) throws Exception {
        StringBuilder items = new StringBuilder();
        List<Integer> templateIds = new ArrayList<>();
        for (JSONObject l : objects(data.getJSONArray("labourLines"))) {
            // lines due 7 or more days ago are past the app's purge and are no longer sent
            if (l.getInt("technicianId") != technicianId || l.getInt("dueInDays") <= -7)
                continue;
            String fields = text("JobId", String.valueOf(l.getInt("jobId"))) + text("LabourId", String.valueOf(l.getInt("labourId")))
                    + text("LineId", String.valueOf(l.getInt("lineId"))) + text("LabourDescription", l.getString("labourDescription"))
                    + text("JobDescription", l.getString("jobDescription")) + text("VehicleColour", l.getString("vehicleColour"))
                    + text("VehicleMakeModel", l.getString("vehicleMakeModel")) + text("VehicleReg", l.getString("vehicleReg"))
                    + text("LabourCategory", String.valueOf(l.getInt("category")))
                    + nullable("LabourActualStartTime", l.optString("start", null))
                    + nullable("LabourActualEndTime", l.optString("finish", null))
                    + text("LineDueDate", format(daysFromToday(l.getInt("dueInDays"))));
            if (l.has("templateId")) {
                fields += text("LabourInspectionTemplateId", String.valueOf(l.getInt("templateId")));
                if (!templateIds.contains(l.getInt("templateId")))
                    templateIds.add(l.getInt("templateId"));
            }
            items.append(element("LabourItem", fields));
        }
        StringBuilder templates = new StringBuilder();
        for (JSONObject t : objects(data.getJSONArray("templates"))) {
            if (!templateIds.contains(t.getInt("id")))
                continue;
            StringBuilder templateItems = new StringBuilder();
            for (JSONObject i : objects(t.getJSONArray("items")))
                templateItems.append(element("TemplateItem", text("ItemId", String.valueOf(i.getInt("id")))
                        + text("ItemTemplateId", String.valueOf(t.getInt("id"))) + text("ItemAreaGroupName", i.getString("group"))
                        + text("ItemReferenceNumber", i.getString("ref")) + text("ItemDescription", i.getString("description"))
                        + text("ItemOrderIndex", String.valueOf(i.getInt("order")))
                        + text("ItemNaProhibitedFlag", String.valueOf(i.getBoolean("naProhibited")))));
            templates.append(element("Template", text("TemplateId", String.valueOf(t.getInt("id"))) + text("TemplateName", t.getString("name"))
                    + text("TemplateIncludeBrakeTest", String.valueOf(t.getBoolean("includeBrakeTest")))
                    + text("TemplateIncludeTyreTest", String.valueOf(t.getBoolean("includeTyreTest")))
                    + text("TemplateRequiresSignOff", String.valueOf(t.getBoolean("requiresSignOff")))
                    + text("TemplateIncludeBrakeWear", String.valueOf(t.getBoolean("includeBrakeWear")))
                    + text("TemplateRequiresTachoCalibrationDate", String.valueOf(t.getBoolean("requiresTachoCalibrationDate")))
                    + text("TemplateBreakWearMeasureType", String.valueOf(t.getInt("brakeWearMeasureType")))
                    + element("items", templateItems.toString())));
        }
        return element("LabourItems", items.toString()) + element("RequiredTemplates", templates.toString());
    }

    private String receiveLogFiles(Map<String, String> p) throws Exception {
        byte[] zip = decode(p.get("logFilesZippedData"));
        if (zip == null || zip.length == 0)
            return "false";
        save("logs_" + (++receivedCount) + ".zip", zip);
        return "true";
    }

    private boolean isDeviceActive(String deviceId) throws Exception {
        for (JSONObject d : objects(data.getJSONArray("devices")))
            if (d.getString("id").equals(deviceId))
                return d.getBoolean("active");
        return false;
    }

    private JSONObject technician(String id) throws Exception {
        for (JSONObject t : objects(data.getJSONArray("technicians")))
            if (String.valueOf(t.getInt("id")).equals(id))
                return t;
        return null;
    }

    private JSONObject clockOf(int technicianId) throws Exception {
        if (!clock.containsKey(technicianId))
            clock.put(technicianId, new JSONObject().put("in", false));
        return clock.get(technicianId);
    }

    // endregion

    // region helpers

    private void save(String name, byte[] bytes) {
        save(name, bytes, false);
    }

    private void save(String name, byte[] bytes, boolean append) {
        try {
            File file = new File(receivedFolder, name);
            if (append)
                Files.write(file.toPath(), bytes, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            else
                Files.write(file.toPath(), bytes);
            log.add("Saved " + name);
            System.out.println("[stand-in] saved " + file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String require(Map<String, String> p, String name) throws SoapFault {
        String value = p.get(name);
        if (value == null)
            throw new SoapFault("missing parameter " + name);
        return value;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value))
                return true;
        return false;
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Date daysFromToday(int days) {
        Calendar c = today();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    /** Complex content; list containers with no items are written empty, with nothing between the tags. */
    private static String element(String name, String xml) {
        return xml.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + xml + "</" + name + ">";
    }

    /** Text content; an empty text is an empty element, which the app reads as "anyType{}". */
    private static String text(String name, String value) {
        return element(name, escape(value));
    }

    private static String nullable(String name, String value) {
        return value == null ? "<" + name + " xsi:nil=\"true\"/>" : text(name, value);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static class SoapFault extends Exception {
        SoapFault(String message) {
            super(message);
        }
    }

    // endregion

    /** Starts the stand-in: [port] [data file] [received folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/standin-data.json");
        File received = new File(args.length > 2 ? args[2] : "target/standin-received");
        WorkshopServer server = new WorkshopServer(dataFile, received, port).start();
        System.out.println("[stand-in] listening on " + server.baseUrl() + ", HTTPS proxy on port " + server.getHttpsProxyPort()
                + "; received files go to " + received.getAbsolutePath());
    }
}
