// GridManager.java - a stand-in for the grid manager that ADEGridSubmission (and so the submission
// screen) talks to: each call is an HTTP POST of an XML-RPC methodCall, answered with a
// methodResponse. The real manager commands other machines; this one only keeps the experiments it
// is asked to create, stores the files uploaded to them, records the runs asked for and prints every
// call it receives. Start it on localhost (no build needed):
//     java stubs/GridManager.java PORT [STORE_DIRECTORY]
// It listens on 127.0.0.1:PORT at any path; experiments are folders of STORE_DIRECTORY (default
// grid-manager-store in the working directory).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridManager {

    static final Pattern METHOD = Pattern.compile("<methodName>(.*?)</methodName>", Pattern.DOTALL);
    static final Pattern PARAM = Pattern.compile("<param>\\s*<value>(.*?)</value>\\s*</param>", Pattern.DOTALL);
    static final Pattern TYPED = Pattern.compile("<(\\w+)>(.*)</\\1>", Pattern.DOTALL);

    static Path store;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        store = Paths.get(args.length > 1 ? args[1] : "grid-manager-store").toAbsolutePath();
        Files.createDirectories(store);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GridManager::handle);
        server.start();
        System.out.println("GridManager stand-in listening on 127.0.0.1:" + port + ", store " + store);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(body);
        } catch (Exception e) {
            reply = fault(e.toString());
        }
        byte[] bytes = ("<?xml version=\"1.0\"?>\n" + reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Carries out one call. Refusals use the manager's own ERROR element, malformed calls a fault. */
    static synchronized String answer(String body) throws IOException {
        Matcher method = METHOD.matcher(body);
        if (!method.find()) {
            System.out.println("received no methodCall: " + body.trim());
            return fault("no methodCall in request");
        }
        String name = method.group(1).trim();
        List<Object> params = new ArrayList<>();
        Matcher param = PARAM.matcher(body);
        while (param.find()) {
            params.add(value(param.group(1).trim()));
        }
        System.out.println("received " + name + describe(params));
        switch (name) {
            case "isEngineOnline":
            case "isAnalyzerOnline":
                return ok();
            case "createNewExperiment":
                Files.createDirectories(experiment(params));
                return ok();
            case "uploadExecutionDetails":
                return store(params, "execution_details.xml", params.size() > 1 ? params.get(1) : null);
            case "uploadParameterSpace":
                return store(params, "parameter_space.xml", params.size() > 1 ? params.get(1) : null);
            case "uploadResultsDefinition":
                return store(params, "results_definition.xml", params.size() > 1 ? params.get(1) : null);
            case "uploadResourceFile":
                if (params.size() < 3 || !(params.get(1) instanceof String)) {
                    return fault("uploadResourceFile needs an experiment, a file name and the file");
                }
                return store(params, Paths.get((String) params.get(1)).getFileName().toString(), params.get(2));
            case "runExperiment":
                Path dir = experiment(params);
                if (!Files.isDirectory(dir)) {
                    return refuse("runExperiment", "no experiment named " + params.get(0));
                }
                Files.write(dir.resolve("run_requested"), (new java.util.Date() + "\n").getBytes(StandardCharsets.UTF_8));
                System.out.println("  experiment " + params.get(0) + " started");
                return ok();
            default:
                return fault("unknown method " + name);
        }
    }

    static String store(List<Object> params, String fileName, Object data) throws IOException {
        Path dir = experiment(params);
        if (!Files.isDirectory(dir)) {
            return refuse("upload of " + fileName, "no experiment named " + params.get(0));
        }
        if (!(data instanceof byte[])) {
            return fault(fileName + " was not sent as base64");
        }
        Path file = dir.resolve(fileName);
        Files.write(file, (byte[]) data);
        System.out.println("  stored " + file + " (" + ((byte[]) data).length + " bytes)");
        return ok();
    }

    static Path experiment(List<Object> params) {
        if (params.isEmpty() || !(params.get(0) instanceof String) || ((String) params.get(0)).isEmpty()) {
            throw new IllegalArgumentException("an experiment name is needed");
        }
        return store.resolve((String) params.get(0));
    }

    /** A value's content: null for nil, bytes for base64, the text for every other type. */
    static Object value(String xml) {
        // Typed values come back as their raw inner text, with XML entities left undecoded. So an
        // int param arrives as a String such as "12", and a struct or array arrives as its inner
        // XML. An XML-RPC reader would instead give each value its declared type.
        if (xml.equals("<nil/>")) {
            return null;
        }
        Matcher typed = TYPED.matcher(xml);
        if (!typed.matches()) {
            return xml;
        }
        if (typed.group(1).equals("base64")) {
            return Base64.getMimeDecoder().decode(typed.group(2).trim());
        }
        return typed.group(2);
    }

    static String describe(List<Object> params) {
        StringBuilder text = new StringBuilder("(");
        for (Object p : params) {
            text.append(text.length() > 1 ? ", " : "");
            text.append(p instanceof byte[] ? ((byte[]) p).length + " bytes" : String.valueOf(p));
        }
        return text.append(")").toString();
    }

    static String refuse(String what, String reason) {
        System.out.println("  refused " + what + ": " + reason);
        return "<methodResponse><params><param><value><ERROR>" + reason + "</ERROR></value></param></params></methodResponse>";
    }

    static String ok() {
        return "<methodResponse><params><param><value><boolean>1</boolean></value></param></params></methodResponse>";
    }

    static String fault(String reason) {
        System.out.println("  fault: " + reason);
        return "<methodResponse><fault><value><struct>"
                + "<member><name>faultCode</name><value><int>1</int></value></member>"
                + "<member><name>faultString</name><value><string>" + reason + "</string></value></member>"
                + "</struct></value></fault></methodResponse>";
    }
}
