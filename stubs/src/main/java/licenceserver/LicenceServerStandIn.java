/*
 * Stand-in for the licence server that CallWebService reaches (SOAP method newCardAuthActivation).
 * It always refuses: every request is answered with the result "Please check Serial Number".
 * It listens on this machine only. Run: java -cp stubs/target/classes licenceserver.LicenceServerStandIn PORT
 */
package licenceserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class LicenceServerStandIn {

    static final String REFUSAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<ns2:newCardAuthActivationResponse xmlns:ns2=\"http://webservice.vendor.example/\">"
            + "<result>Please check Serial Number</result>"
            + "</ns2:newCardAuthActivationResponse></soap:Body></soap:Envelope>";

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream request = exchange.getRequestBody()) {
                request.readAllBytes();
            }
            byte[] reply = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/cxfServer_A/CardAuth?");
    }
}
