/*
 * Drives the game into the buy and more-games flows with each descriptor file, checking the
 * request the game sends or the address it hands to the platform. Two tests listen on PORT: one
 * starts a separate stub program and reads the request line it prints, the other answers from an
 * in-process HttpServer and records each request URI. The stub, the server and the running game
 * are shared state that end() tears down after every test.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The subscription check (Glu-Mrc-Enabled) and the more-games link, both
 * switched between push and non-push by Glu-Wap-Type: src/test/resources/billing.jad (non-push)
 * and push.jad (push). The billing address there is http://localhost:18480/billing?. */
public class BillingTest {
   static final String NON_PUSH = "src/test/resources/billing.jad", PUSH = "src/test/resources/push.jad";
   /**
    * Must match the port in the billing address of both descriptor files; only one listener can
    * hold it at a time.
    */
   static final int PORT = 18480;
   Process stub;
   HttpServer server;
   /**
    * A synchronized Vector, since the server's handler thread adds to it while the test thread
    * reads it.
    */
   final List<String> requests = new Vector<String>();

   @After
   public void end() throws Exception {
      MidletRun.end();
      // The stub is destroyed and then waited for, so its port is released before another test
      // binds it; stop(0) closes the server without waiting for open exchanges.
      if (stub != null)
         stub.destroy();
      if (stub != null)
         stub.waitFor();
      if (server != null)
         server.stop(0);
   }

   /**
    * The first item of the scroll panel, which is the message page's text; an empty item array
    * throws.
    */
   static String text() throws Exception {
      return (String) ((Object[]) MidletRun.get("ScrollPanel", "items"))[0];
   }

   /** Main menu → Buy → Yes → the payment choice: the first item pays monthly, the second once. */
   static void toPaymentChoice(String jad, boolean once) throws Exception {
      MidletRun.toMainMenu(jad);
      MidletRun.pick(570360835);
      assertEquals("Buy the full game?", DemoTest.prompt());
      MidletRun.answer(true);
      MidletRun.waitState(25);
      assertEquals("Pay monthly or once?", DemoTest.prompt());
      assertArrayEquals(new Object[] {"Pay monthly", "Pay once"}, (Object[]) MidletRun.get("ScrollPanel", "items"));
      // once goes straight to answer, which picks between the two items checked above: true
      // chooses Pay once, as the non_mrc request in the retry test shows.
      MidletRun.answer(once);
   }

   static void type(String digits) throws Exception {
      for (char c : digits.toCharArray())
         Harness.key(c);
   }

   static void ended() {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return MidletRun.ended();
         }
      }, 5000);
   }

   @Test
   public void numberEntryAfterChangingToMonthlyThenTheStubAnswersNotPaid() throws Exception {
      stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "stubs/BillingStub.java", String.valueOf(PORT)).redirectErrorStream(true).start();
      final BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
      // Blocks until the stub prints its banner, so the game's request never goes to a port with
      // no listener yet.
      assertTrue(out.readLine().startsWith("Billing stub on http://127.0.0.1:" + PORT));
      toPaymentChoice(NON_PUSH, true);
      MidletRun.waitState(37);
      Harness.key(Harness.BACK); // back to the choice, now monthly
      assertEquals("Pay monthly or once?", DemoTest.prompt());
      MidletRun.answer(false);
      MidletRun.waitState(37);
      type("12");
      // BACK in the number entry deletes the last digit, so "12" becomes "1".
      Harness.key(Harness.BACK);
      assertEquals("1", MidletRun.get("Screen", "phoneDigits"));
      Harness.key(Harness.FIRE);
      MidletRun.waitState(38);
      assertEquals("Please enter a 10-digit number.", text());
      Harness.key(Harness.BACK);
      MidletRun.waitState(37);
      type("5550123456");
      // The earlier "1" plus ten typed digits makes eleven; entry stops at ten, dropping the final
      // 6.
      assertEquals("1555012345", MidletRun.get("Screen", "phoneDigits"));
      Harness.key(Harness.FIRE);
      MidletRun.waitState(40);
      assertEquals("Your number has no subscription.", text());
      // The stub's next output line is the request it received; type=mrc follows from switching to
      // monthly.
      assertEquals("GET /billing?type=mrc&gid=42&phNo=1555012345&placeHolder=null", out.readLine());
      Harness.key(Harness.BACK);
      ended();
   }

   /** A test server (not the stub) that answers an error, then an unknown byte, then 0 (paid). */
   @Test
   public void oneOffCheckTriesThreeTimesAndPasses() throws Exception {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange exchange) throws java.io.IOException {
            requests.add(exchange.getRequestURI().toString());
            // First request: status 500 with body "0"; second: 200 with "7"; third: 200 with "0".
            // Each body is one byte, which is the declared length.
            byte[] body = (requests.size() == 2 ? "7" : "0").getBytes();
            exchange.sendResponseHeaders(requests.size() == 1 ? 500 : 200, body.length);
            OutputStream o = exchange.getResponseBody();
            o.write(body);
            o.close();
         }
      });
      server.start();
      toPaymentChoice(NON_PUSH, true);
      MidletRun.waitState(37);
      type("5550123456");
      Harness.key(Harness.FIRE);
      MidletRun.waitState(39);
      assertEquals("Thank you, the full game is unlocked.", text());
      // Exactly three requests: the game retried after the error and after the unknown value, then
      // stopped on 0.
      assertEquals(3, requests.size());
      assertEquals("/billing?type=non_mrc&gid=42&phNo=5550123456&placeHolder=null", requests.get(2));
   }

   @Test
   public void pushOpensTheBillingAddressAndEnds() throws Exception {
      toPaymentChoice(PUSH, false);
      ended();
      assertEquals("http://localhost:18480/billing?type=mrc&gid=42", MidletRun.requested);
   }

   @Test
   public void moreGamesPushAsksThenOpensTheAddressAndEnds() throws Exception {
      MidletRun.toMainMenu(PUSH);
      MidletRun.pick(570360838);
      assertEquals("Open the games page?", DemoTest.prompt());
      MidletRun.answer(true);
      ended();
      assertEquals("http://localhost:8480/games", MidletRun.requested);
   }

   @Test
   public void moreGamesNonPushShowsThePageWithTheAddress() throws Exception {
      MidletRun.toMainMenu(NON_PUSH);
      MidletRun.pick(570360838);
      MidletRun.waitState(32);
      assertEquals("More games at\nhttp://portal.example", text());
      Harness.key(Harness.BACK);
      MidletRun.waitState(100);
      // BACK returns to the loop's state 100 and the midlet keeps running, unlike the push path.
      assertFalse(MidletRun.ended());
      DemoTest.panelGone();
   }
}
