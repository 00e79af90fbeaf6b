/*
 * Turns JSON text into a list of CurrencyRate objects. readJsonStream reads only the first line of
 * a stream through readIt, while readJsonString takes text directly. Both hand a lenient
 * JsonReader to decodeJSON, which expects a top-level array of objects keyed by the CurrencyRate
 * key constants.
 */
package com.alvelor.chrisenck.alvelor;

import android.util.JsonReader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

public class CurrencyRateToJSON {
    String results = "Not Set Yet ";

    public ArrayList<CurrencyRate> readJsonStream(InputStream in) throws IOException{
        String re;
        re = this.readIt(in);
        Log.d("MainActivity", "String for decoding - " + re);

        // An empty stream makes readLine return null, which is returned here as an empty list.
        if (re == null) {
            return new ArrayList<CurrencyRate>();
        }else {

            JsonReader reader = new JsonReader(new StringReader(re));

            try {
                return decodeJSON(reader);
            } finally {
                reader.close();
            }
        }
    }

    public ArrayList<CurrencyRate> readJsonString(String re) throws IOException{

        Log.d("Reader ", " Results = \n\n" + re);

        if (re == null) {
            return new ArrayList<CurrencyRate>();
        }else {

            JsonReader reader = new JsonReader(new StringReader(re));

            try {
                return decodeJSON(reader);
            } finally {
                reader.close();
            }
        }
    }

    public ArrayList<CurrencyRate> decodeJSON(JsonReader reader) throws IOException{

        ArrayList<CurrencyRate> rateList = new ArrayList<CurrencyRate>();
        // Lenient mode also accepts single-quoted names and values.
        reader.setLenient(true);

        // beginArray sits outside the try, so input that does not start with an array throws to
        // the caller instead of yielding a partial list.
        reader.beginArray();
        String name = "";

        int count = 3;

        try {
            while (reader.hasNext()) {

                CurrencyRate rate = new CurrencyRate();
                reader.beginObject();

                // Reads exactly three name/value pairs per object; an object with fewer makes
                // nextName throw, which ends parsing.
                for (int i = 0; i < count; i++) {

                    name = reader.nextName();

                    if (name.equals(CurrencyRate.title_jsonKey)) {

                        rate.title = reader.nextString();

                    } else if (name.equals(CurrencyRate.rate_jsonKey)) {

                        rate.rate = reader.nextString();

                    } else if (name.equals(CurrencyRate.abbr_jsonKey)) {

                        rate.abbr = reader.nextString();

                    }
                }

                reader.endObject();
                rateList.add(rate);

            }

            reader.endArray();

        } catch (Exception e) {
            // Any parse error stops the loop, and the rows completed so far are returned.
            Log.d("Incident Data Error :: ", e.toString());
        }

        return rateList;
    }

    public String readIt(InputStream stream) throws IOException{
        // Reads only the first line of the response.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line = reader.readLine();
        // Closing the BufferedReader also closes the wrapped input stream.
        reader.close();

        return line;
    }
}
