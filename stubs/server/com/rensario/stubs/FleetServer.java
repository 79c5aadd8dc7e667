// Stand-in for the fleet server that the app talks to (its SOAP service and its FTP upload folder),
// which can't be had here. It answers on loopback from stubs/fleet-data.txt and from what the app
// has sent it, and logs each call it gets.
package com.rensario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The constructor reads the data file once into login rows, per-account question strings and job,
 * previous and message entries, and start must run before baseUrl or port, since both read the
 * bound HTTP address. Each request to a path ending in newservice.asmx is parsed as a SOAP body
 * whose first element names the method and whose child elements give the parameters. The call is
 * recorded, then answer builds the reply from the loaded rows, and job updates change entry fields
 * in place, so later list requests see them. Any failure, including an unknown method, becomes a
 * SOAP fault with status 500.
 */
public class FleetServer {
    public static final String HOST = "127.0.0.1";
    /** The app's FTP client connects on the standard port. */
    public static final int FTP_PORT = 21;
    private static final String HEADER = "0|Header| | | | | | | |N|N";

    /** One call that the server got: the host it was sent to, the method and its parameters by name. */
    public static class Call {
        public final String host;
        public final String method;
        public final Map<String, String> params;

        Call(String host, String method, Map<String, String> params) {
            this.host = host;
            this.method = method;
            this.params = params;
        }

        @Override
        public String toString() {
            return host + " " + method + " " + params;
        }
    }

    /** A record the server holds: its kind (job, previous, message), owner and 11 fields. */
    static class Entry {
        final String kind;
        final String account;
        final String username;
        final String[] fields;

        Entry(String kind, String account, String username, String[] fields) {
            this.kind = kind;
            this.account = account;
            this.username = username;
            this.fields = fields;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public final File uploads;
    /** While set, the SOAP service answers every call with 503, as a server that is down. */
    public volatile boolean down;
    private final List<String[]> logins = new ArrayList<String[]>();
    private final Map<String, String> questions = new LinkedHashMap<String, String>();
    private final List<Entry> entries = new ArrayList<Entry>();
    private HttpServer http;
    private org.apache.ftpserver.FtpServer ftp;

    public FleetServer(File dataFile, File ftpFolder) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] part = line.split("\\|", 4);
            if (part[0].equals("login")) {
                logins.add(line.split("\\|"));
            } else if (part[0].equals("questions")) {
                questions.put(part[1], line.split("\\|", 3)[2]);
            } else {
                entries.add(new Entry(part[0], part[1], part[2], part[3].split("\\|")));
            }
        }
        uploads = new File(ftpFolder, "nuecouploads");
        uploads.mkdirs();
    }

    /** Starts the SOAP service on the port (0: any free one) and the FTP server on port 21. */
    public FleetServer start(int httpPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 0);
        http.createContext("/", this::handle);
        http.start();

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(FTP_PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveExternalAddress(HOST);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("FTP_USERNAME");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(uploads.getParentFile().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        ftp = serverFactory.createServer();
        ftp.start();
        return this;
    }

    /** The base URL that the login hands the app. */
    public String baseUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (ftp != null) {
            ftp.stop();
        }
    }

    /** The record with this id, or null. */
    public synchronized String[] record(String id) {
        for (Entry entry : entries) {
            if (entry.fields[0].equals(id)) {
                return entry.fields;
            }
        }
        return null;
    }

    /** The calls of one method, in order. */
    public List<Call> calls(String method) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.method.equals(method)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = "";
        String result;
        int status = 200;
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        try {
            if (!exchange.getRequestURI().getPath().endsWith("newservice.asmx")) {
                throw new IllegalArgumentException("no service at " + exchange.getRequestURI().getPath());
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element request = firstElement(body);
            method = request.getLocalName();
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Element param = firstElement(request); param != null; param = nextElement(param)) {
                params.put(param.getLocalName(), param.getTextContent());
            }
            Call call = new Call(exchange.getRequestHeaders().getFirst("Host"), method, params);
            calls.add(call);
            System.out.println("fleet server: " + call);
            result = "<" + method + "Response xmlns=\"" + request.getNamespaceURI() + "\"><" + method + "Result>"
                    + escape(answer(method, params)) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            result = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + result + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String answer(String method, Map<String, String> p) {
        String account = p.get("account");
        String username = p.get("username");
        switch (method) {
        case "checkunitloginwithshiftandurl":
            for (String[] login : logins) {
                if (login[1].equals(account) && login[2].equals(username) && login[3].equals(p.get("password"))) {
                    return "OK|" + login[4] + "|" + login[5] + "|" + login[6] + "|" + login[7] + "|" + baseUrl() + "|" + HOST;
                }
            }
            return "FAILED|N|0|0|0| | ";
        case "checkunitquestions":
            return questions.containsKey(account) ? questions.get(account) : "NONEQUESTION";
        case "sendjobstopda":
            String type = p.containsKey("type") ? p.get("type") : "";
            StringBuilder list = new StringBuilder(HEADER);
            for (Entry entry : entries) {
                boolean complete = entry.fields[2].startsWith("Complete");
                boolean wanted = type.equals("Message") ? entry.kind.equals("message")
                        : type.equals("Previous") ? entry.kind.equals("previous")
                        : entry.kind.equals("job") && complete == type.equals("Complete");
                if (wanted && entry.account.equals(account) && entry.username.equals(username)) {
                    list.append("~//~").append(String.join("|", entry.fields));
                }
            }
            return list.toString();
        case "databasereceivejobupdates":
            String[] record = record(p.get("jobid"));
            if (record != null) {
                record[2] = p.get("status");
            } else if (p.get("updatedata").contains("BOOKINGNUMBER||Message From PDA")) {
                String id = String.valueOf(9000 + entries.size());
                String text = p.get("status");
                entries.add(new Entry("message", account, username,
                        new String[] { id, text, "Sent", text, " ", " ", " ", " ", "Message From PDA", "N", "N" }));
            }
            return "OK";
        case "databaseupdateconfirmed":
            String[] job = record(p.get("jobid"));
            if (job != null) {
                job[p.get("status").startsWith("Recall") ? 10 : 9] = "N";
            }
            return "OK";
        case "databasereceivegpsupdates":
            return "OK";
        default:
            throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private static Element firstElement(Node parent) {
        Node child = parent.getFirstChild();
        while (child != null && !(child instanceof Element)) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextElement(Node node) {
        Node next = node.getNextSibling();
        while (next != null && !(next instanceof Element)) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Starts the stand-in: port of the SOAP service (default 8080), FTP on port 21 into target/ftp. */
    public static void main(String[] args) throws Exception {
        FleetServer server = new FleetServer(new File("stubs/fleet-data.txt"), new File("target/ftp"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("fleet server stand-in: SOAP on " + server.baseUrl() + ", FTP on " + HOST + ":" + FTP_PORT
                + "; point the app at it with -Dhttp.proxyHost=" + HOST + " -Dhttp.proxyPort=" + server.port());
        Thread.currentThread().join();
    }
}
