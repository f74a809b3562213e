import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the subscription billing server, for runs on this machine only. It is not the
 * real server and knows no accounts: a plain HTTP server on 127.0.0.1 that answers every request
 * with "1" (not paid), which is what the game's phone-number check (GameEngine.checkRemote)
 * reads as a failed check. It logs each request line.
 *
 * Start: java stubs/BillingStub.java [port]   (default port 8480, the port named by
 * Glu-AP-URL in src/main/resources/demo.jad)
 */
public final class BillingStub {
   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange exchange) throws java.io.IOException {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "1".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
         }
      });
      server.start();
      System.out.println("Billing stub on http://127.0.0.1:" + port + "/ (answers 1: not paid)");
   }
}
