// Stand-in for the remote service the channels talk to: answers every request with an XML
// document of the decoded query and the request body, in a SOAP Envelope for a path ending in /soap.
// Start: java stubs/EchoService.java 8089
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EchoService {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = exchange.getRequestURI().getRawQuery();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[1024];
                int len;
                while((len = in.read(buf)) > 0) {
                    body.write(buf, 0, len);
                }
                String xml = "<echo><query>" + escape(query == null ? "" : URLDecoder.decode(query, "UTF-8"))
                        + "</query><body>" + escape(body.toString("UTF-8")) + "</body></echo>";
                if(exchange.getRequestURI().getPath().endsWith("/soap")) {
                    xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                            + xml + "</soap:Body></soap:Envelope>";
                }
                byte[] bytes = xml.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
