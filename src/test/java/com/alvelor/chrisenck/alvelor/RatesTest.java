/*
 * Checks the app's fetching against a local HttpServer that serves the served string on port 9090
 * and counts every request in requests. The handler runs on the server's own thread, so served is
 * volatile and requests atomic. A test calls serve before starting the activity, and stopServing
 * frees the port after each test so the next serve can bind again. The fetched titles differ from
 * those in RATES, so a spinner shows whether the rates came from the network or from storage.
 */
package com.alvelor.chrisenck.alvelor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.alvelor.chrisenck.alvelor.MainActivityTest.RATES;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.startWith;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.menuItem;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.titles;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.toggleMenu;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fetching rates from a rates server on 127.0.0.1:9090, where the build points the app. */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    /**
     * This uses double-quoted JSON, unlike RATES, with other titles so that fetched entries can be
     * told apart.
     */
    private static final String SERVED = "[{\"r\":\"1.0\",\"t\":\"Dollar\",\"a\":\"USD\"},"
            + "{\"r\":\"0.8\",\"t\":\"Pound\",\"a\":\"GBP\"},{\"r\":\"7.1\",\"t\":\"Yuan\",\"a\":\"CNY\"}]";

    private HttpServer server;
    private volatile String served = SERVED;
    /**
     * Counts all requests, including the ones answered with 400.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /** Serves the current value of served as one line to GETs that ask for current rates. */
    private void serve() throws IOException {
        // Backlog 0 leaves the queue length to the system. Binding fails if an earlier server
        // still holds the port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
        server.createContext("/", exchange -> {
            boolean asked = "GET".equals(exchange.getRequestMethod())
                    && "1.0".equals(exchange.getRequestHeaders().getFirst("version"))
                    && "current-currency".equals(exchange.getRequestHeaders().getFirst("request"));
            byte[] body = (served + "\n").getBytes();
            requests.incrementAndGet();
            // A request without both headers still gets the same body, but with status 400.
            exchange.sendResponseHeaders(asked ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        if (server != null) {
            // stop(0) does not wait for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void firstStartFetchesShowsAndStoresTheRates() throws Exception {
        serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Waits for the fetched titles, then checks that the rates and the save time were written
        // to the files the app reads on its next start.
        waitFor(() -> titles(activity, R.id.spinner1).equals("Dollar;Pound;Yuan;"));
        assertEquals("Dollar;Pound;Yuan;", titles(activity, R.id.spinner2));
        ArrayList<CurrencyRate> stored = new CurrencyRateToJSON().readJsonStream(activity.openFileInput("rates_file"));
        assertEquals("CNY 7.1", stored.get(2).abbr + " " + stored.get(2).rate);
        long savedAt = Long.parseLong(new java.util.Scanner(activity.openFileInput("date_file")).next());
        assertTrue(System.currentTimeMillis() - savedAt < 60000);
    }

    @Test
    public void storedRatesAreFetchedAgainOnlyWhenStale() throws Exception {
        serve();
        // A save 3,900,000 ms (65 minutes) old is kept without waiting. One 4,100,000 ms (about 68
        // minutes) old is fetched again. requests of 1 shows that only the stale start asked.
        MainActivity recent = startWith(RATES, System.currentTimeMillis() - 3900000);
        assertEquals("US Dollar;Euro;Yen;", titles(recent, R.id.spinner1));

        MainActivity stale = startWith(RATES, System.currentTimeMillis() - 4100000);
        waitFor(() -> titles(stale, R.id.spinner1).equals("Dollar;Pound;Yuan;"));
        assertEquals(1, requests.get());
    }

    @Test
    public void lastUpdatedInTheMenuFetchesNewRates() throws Exception {
        serve();
        MainActivity activity = startWith(RATES, System.currentTimeMillis());
        toggleMenu(activity);
        // This fetches even though the stored rates are fresh.
        menuItem(activity, "Last Updated").performClick();

        waitFor(() -> titles(activity, R.id.spinner2).equals("Dollar;Pound;Yuan;"));
        assertEquals("Dollar;Pound;Yuan;", titles(activity, R.id.spinner1));
    }

    @Test
    public void networkTroubleShowsErrorEntries() throws Exception {
        // Nothing listens on 9090 yet, so the connection fails and the entries read "No Network".
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> titles(offline, R.id.spinner1).equals("No Network;No Network;"));
        assertEquals("No Network;No Network;", titles(offline, R.id.spinner2));

        // No fetch has succeeded yet in this run of the app.
        Field lastFetched = CurrencyRateNetworkRequestor.class.getDeclaredField("rateList");
        // rateList is static and outlives any one activity, so it is set to null before the bad
        // response is served.
        lastFetched.setAccessible(true);
        lastFetched.set(null, null);
        // A reply that is not a rate list gives "Network Issue" rather than "No Network".
        served = "<html>not a list of rates</html>";
        serve();
        MainActivity confused = startWith(RATES, System.currentTimeMillis());
        toggleMenu(confused);
        menuItem(confused, "Last Updated").performClick();
        waitFor(() -> titles(confused, R.id.spinner1).equals("Network Issue;Network Issue;"));
        assertEquals("Network Issue;Network Issue;", titles(confused, R.id.spinner2));
    }

    @Test
    public void jsonReadsTheStoredListAndKeepsWhatCameBeforeACutShortObject() throws Exception {
        CurrencyRateToJSON json = new CurrencyRateToJSON();

        ArrayList<CurrencyRate> stored = json.readJsonString(RATES);
        assertEquals(3, stored.size());
        assertEquals("JPY Yen 150.0", stored.get(2).abbr + " " + stored.get(2).title + " " + stored.get(2).rate);

        // The second object is cut off, so only the complete first one is returned.
        ArrayList<CurrencyRate> cut = json.readJsonString("[{'r':'1.0','t':'US Dollar','a':'USD'},{'r':'0.5','t'");
        assertEquals(1, cut.size());
        assertEquals("USD", cut.get(0).abbr);
    }
}
