/*
 * Launches the app as a launcher would. It asks the package manager for the manifest's launch
 * intent, loads the named activity class and builds it with that intent. It waits until the
 * from-spinner has an adapter, whether holding fetched rates or error entries, then prints the
 * title, both amounts with their selected currencies and the list of currency titles.
 */
package com.alvelor.chrisenck.alvelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvelor.chrisenck.alvelor.MainActivityTest.text;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.titles;
import static com.alvelor.chrisenck.alvelor.MainActivityTest.waitFor;

/**
 * Starts the app under Robolectric as a phone's launcher would, through the manifest's launcher
 * intent, and prints what its main screen shows once the rates have come. Not part of the test
 * run: mvn -q test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context phone = RuntimeEnvironment.getApplication();
        Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        Class<? extends Activity> launched = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launched, launch).setup().get();

        Spinner from = screen.findViewById(R.id.spinner1);
        Spinner to = screen.findViewById(R.id.spinner2);
        // Fails after 10 seconds if no entries arrive.
        waitFor(() -> from.getAdapter() != null);
        System.out.println("title:  " + text(screen.findViewById(R.id.titleView)));
        System.out.println("amount: " + text(screen.findViewById(R.id.user_input_1)) + " " + currency(from));
        System.out.println("result: " + text(screen.findViewById(R.id.user_input_2)) + " " + currency(to));
        System.out.println("currencies: " + titles(screen, R.id.spinner1));
    }

    private static String currency(Spinner spinner) {
        // Error entries are CurrencyRates too, so the cast holds offline.
        CurrencyRate rate = (CurrencyRate) spinner.getSelectedItem();
        return rate.title + " (" + rate.abbr + ")";
    }
}
