/*
 * Fetches the current currency list over HTTP, parses the first response line through
 * CurrencyRateToJSON and returns it. The server address comes from the rates.server system
 * property. A connection or stream failure returns two placeholder Err rows instead, and a non-200
 * status returns null. A successful call stores the list in the static rateList, which all callers
 * share.
 */
package com.alvelor.chrisenck.alvelor;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CurrencyRateNetworkRequestor{

    static final String serverIP = System.getProperty("rates.server", "203.0.113.10");
    private static CurrencyRateNetworkRequestor _networkRequestor = null;

    private static ArrayList<CurrencyRate> rateList = null;
	/**
	 * Port 9090 and the root path are fixed; only the host can be changed.
	 */
	private static String ratesURL = "http://" + serverIP + ":9090/";
	
	public static CurrencyRateNetworkRequestor getInstance() {


        // Creates the single instance lazily on the first call.
        if (_networkRequestor == null)
            _networkRequestor = new CurrencyRateNetworkRequestor();

        Log.d("NetController - ", "city Data network controller instance created");
        return _networkRequestor;
    }

	
	public static ArrayList<CurrencyRate> getRates(){

        InputStream input = null;
        HttpURLConnection conn;

        try {
            URL url = new URL(ratesURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("version", "1.0");
            conn.setRequestProperty("request", "current-currency");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();

            input = conn.getInputStream();


            if (response != HttpURLConnection.HTTP_OK) {

                MainActivity ma = MainActivity.getInstance();

                if (ma != null) {
                    ma.runOnUiThread(new Runnable() {
                                         public void run() {
                                         }
                                     });
                }

                return null;
            } else {


                Log.d("NetworkConnect - ", "The response is: " + response);


                CurrencyRateToJSON parser = new CurrencyRateToJSON();

                try {
                    // If parsing throws, rateList keeps its previous value, so the method returns
                    // the last good list, or null if none was ever parsed.
                    rateList = parser.readJsonStream(input);

                } catch (Exception e) {
                    Log.d("Network - ", e.toString());

                }
            }

        } catch (Exception e) {

            // Two identical rows with rate 1.0 are returned so that callers get a non-empty list.
            ArrayList<CurrencyRate> errors = new ArrayList<CurrencyRate>();

            errors.add(new CurrencyRate("1.0", "No Network", "Err"));
            errors.add(new CurrencyRate("1.0", "No Network", "Err"));
            Log.d("Network", " Problem getting rates -- " + e.toString());

            return errors;

        } finally {
            // input stays null if the failure came before getInputStream, so only a stream that
            // was opened is closed.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception f) {
                    Log.d("Network", " Problem closing connection -- " + f.toString());
                }
            }

        }

        return rateList;
	}
}
