// Stand-in for the survey server: serves the form definitions file and stores each upload it
// receives. The app's fixed server names reach it through the JVM's proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
//
//     java SurveyServer PORT FORMS_FILE RECEIVED_DIR

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SurveyServer {

    public static HttpServer start(int port, final File forms, final File received) throws IOException {
        received.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, forms, received));
        server.start();
        return server;
    }

    static synchronized void answer(HttpExchange exchange, File forms, File received) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        if (request.equals("GET /mobile/FIF/fif.xml")) {
            body = Files.readAllBytes(forms.toPath());
        } else if (request.equals("POST /mobile/mobile/process.php")) {
            File upload = new File(received, String.format("upload-%03d", received.list().length + 1));
            Files.write(upload.toPath(), readAll(exchange.getRequestBody()));
            request += " -> " + upload;
        } else {
            status = 404;
        }
        System.out.println(status + " " + request);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            all.write(chunk, 0, n);
        }
        return all.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("survey server on 127.0.0.1:" + args[0]);
    }
}
