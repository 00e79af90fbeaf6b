/*
 * Drives MainActivity under Robolectric the way a user would. startWith writes the rate and
 * save-time files the app reads on create, then builds the activity. The helpers press tagged
 * keypad views, read the text shown, list spinner titles, toggle the action-bar menu and find its
 * items by their leading text. Amounts are typed as cents, so each digit shifts in from the right.
 * Work the app hands to other threads must be awaited with waitFor, which pumps the main looper.
 * start dates RATES now, so the app does not fetch and results rest on those three fixed rates.
 */
package com.alvelor.chrisenck.alvelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calculator screen's jobs, through MainActivity started with its own layout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rates are per US dollar, so 10.00 EUR to JPY is 10 / 0.5 * 150 = 3000.00. The single quotes
     * are accepted by CurrencyRateToJSON, as RatesTest shows.
     */
    static final String RATES = "[{'r':'1.0','t':'US Dollar','a':'USD'}, "
            + "{'r':'0.5','t':'Euro','a':'EUR'}, {'r':'150.0','t':'Yen','a':'JPY'}]";

    /** Stores rates as setRates writes them, dated savedAt, then starts the app. */
    static MainActivity startWith(String rates, long savedAt) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Both files must exist before the activity is built, because the app reads them during
        // setup. Without MODE_APPEND each call replaces what an earlier call wrote.
        try (FileOutputStream rateFile = app.openFileOutput("rates_file", Context.MODE_PRIVATE);
             FileOutputStream dateFile = app.openFileOutput("date_file", Context.MODE_PRIVATE)) {
            rateFile.write(rates.getBytes());
            // The save time is stored as decimal millisecond text, which RatesTest reads back with
            // Scanner and Long.parseLong.
            dateFile.write(String.valueOf(savedAt).getBytes());
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for work handed over from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives other threads up to 10 seconds, sleeping 20 ms per round and then running what
        // they posted to the main looper. The final assert turns a timeout into a failure with a
        // message instead of a hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** All the text a view shows, its children's joined by spaces. */
    static String text(View view) {
        // Buttons are TextViews too, so a key's label counts as text. A view that is neither a
        // TextView nor a ViewGroup gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Example: a group holding TextViews "a" and "b" gives "a b". An empty first child adds no
        // separator for the next one, since the builder is still empty.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(all.length() == 0 ? "" : " ").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static String text(MainActivity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The titles a spinner offers, as its drop-down shows them; none before it has rates. */
    static String titles(Activity activity, int id) {
        Spinner spinner = activity.findViewById(id);
        StringBuilder all = new StringBuilder();
        // Before the spinner has an adapter this gives "". Otherwise each title is followed by
        // ";", e.g. "US Dollar;Euro;Yen;". Error entries are CurrencyRates too, hence "No
        // Network;No Network;".
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            all.append(((CurrencyRate) spinner.getAdapter().getItem(i)).title).append(";");
        }
        return all.toString();
    }

    static void press(MainActivity activity, String... tags) {
        for (String tag : tags) {
            // Keys are found by view tag under fullscreen_content. A tag that is not there gives
            // null, and the click then throws NullPointerException.
            activity.findViewById(R.id.fullscreen_content).findViewWithTag(tag).performClick();
        }
    }

    private static MainActivity start() throws IOException {
        // A fresh save time keeps the app on the stored rates; RatesTest shows a refetch only for
        // saves over an hour old.
        return startWith(RATES, System.currentTimeMillis());
    }

    static void toggleMenu(MainActivity activity) {
        activity.findViewById(R.id.fullscreen_content).performClick();
        // Runs the main looper 300 ms ahead, so that work the tap posts with a delay has run
        // before the caller asserts on the menu.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static View menuItem(MainActivity activity, String startOfText) {
        // The menu items are the children of the first child of the action bar's custom view. The
        // first item whose text starts with the given prefix wins.
        ViewGroup inner = (ViewGroup) ((ViewGroup) activity.getSupportActionBar().getCustomView()).getChildAt(0);
        for (int i = 0; i < inner.getChildCount(); i++) {
            if (text(inner.getChildAt(i)).startsWith(startOfText)) {
                return inner.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + startOfText);
    }

    private static int backgroundOf(MainActivity activity, int id) {
        // Gives the resource id the background drawable was inflated from, which shows whether an
        // operator key is highlighted.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheCalculatorScreen() throws Exception {
        // No stored rates and no rates server here, so the spinners fill with error entries once
        // the fetch fails.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Menu", text(activity, R.id.titleView));
        assertEquals("0.00", text(activity, R.id.user_input_1));
        waitFor(() -> titles(activity, R.id.spinner1).contains("No Network"));
    }

    @Test
    public void digitsBuildTheAmountInCents() throws Exception {
        MainActivity activity = start();

        // Digits enter as cents: 1, 2, 3 gives 123 cents, 1.23. "back" drops the last digit,
        // giving 12 cents.
        press(activity, "1", "2", "3");
        assertEquals("1.23", text(activity, R.id.user_input_1));
        press(activity, "back");
        assertEquals("0.12", text(activity, R.id.user_input_1));
        press(activity, "clear");
        assertEquals("0.00", text(activity, R.id.user_input_1));

        // Twelve nines: the eleventh gives 999999999.99, and the twelfth is refused with a toast,
        // leaving the amount unchanged.
        press(activity, "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9");
        assertEquals("Input too large!", ShadowToast.getTextOfLatestToast());
        assertEquals("999999999.99", text(activity, R.id.user_input_1));
    }

    @Test
    public void operatorsThenEqualsGiveTheResult() throws Exception {
        MainActivity activity = start();

        // The arithmetic is in cents: 12 + 3 = 15 shows 0.15, 15 − 5 = 10, 10 × 3 = 30 and 30 ÷ 6
        // = 5. So × and ÷ use the entered cents as a plain factor.
        press(activity, "1", "2", "+", "3", "=");
        assertEquals("0.15", text(activity, R.id.user_input_1));
        press(activity, "-", "5", "=");
        assertEquals("0.10", text(activity, R.id.user_input_1));
        press(activity, "*", "3", "=");
        assertEquals("0.30", text(activity, R.id.user_input_1));
        press(activity, "/", "6");
        // The pending operator keeps the highlighted background until "=", after which the divide
        // key is plain again.
        assertEquals(R.drawable.ripple_highlighted, backgroundOf(activity, R.id.divide));
        assertEquals(R.drawable.ripple_effect, backgroundOf(activity, R.id.plus));
        assertEquals(R.drawable.ripple_effect, backgroundOf(activity, R.id.minus));
        assertEquals(R.drawable.ripple_effect, backgroundOf(activity, R.id.times));
        press(activity, "=");
        assertEquals("0.05", text(activity, R.id.user_input_1));
        assertEquals(R.drawable.ripple_effect, backgroundOf(activity, R.id.divide));

        // After "=" and "clear", a chain of operators adds each number again.
        press(activity, "clear", "4", "+", "5", "+");
        // The second "+" applies the pending sum at once, so 4 + 5 shows 0.09 before 6 is entered.
        assertEquals("0.09", text(activity, R.id.user_input_1));
        press(activity, "6", "=");
        assertEquals("0.15", text(activity, R.id.user_input_1));
    }

    @Test
    public void equalsOrDivisionThatCannotBeDoneToasts() throws Exception {
        MainActivity activity = start();

        press(activity, "4", "=");
        assertEquals("No operator selected", ShadowToast.getTextOfLatestToast());

        // "/" followed directly by "=" divides by an empty zero amount. The app toasts and keeps
        // 0.04.
        press(activity, "/", "=");
        assertEquals("Divide by Zero Error", ShadowToast.getTextOfLatestToast());
        assertEquals("0.04", text(activity, R.id.user_input_1));
    }

    @Test
    public void timesAndDivideOfAZeroResultGiveZero() throws Exception {
        MainActivity activity = start();

        // 5 − 5 gives 0, and 0 × 7 stays 0.00. After clear, 0 ÷ 8 also gives 0.00.
        press(activity, "5", "-", "5", "*", "7", "=");
        assertEquals("0.00", text(activity, R.id.user_input_1));
        press(activity, "clear", "/", "8", "=");
        assertEquals("0.00", text(activity, R.id.user_input_1));
    }

    @Test
    public void pickedCurrenciesConvertTheAmount() throws Exception {
        MainActivity activity = start();
        press(activity, "1", "0", "0", "0");

        Spinner from = activity.findViewById(R.id.spinner1);
        Spinner to = activity.findViewById(R.id.spinner2);
        from.performClick();
        from.setSelection(1);
        to.performClick();
        to.setSelection(2);

        // The spinners' indices follow RATES, so 1 is Euro and 2 is Yen. 1000 cents is 10.00 EUR,
        // which converts to 10 / 0.5 * 150 = 3000.00 JPY.
        assertEquals("10.00", text(activity, R.id.user_input_1));
        assertEquals("3000.00", text(activity, R.id.user_input_2));
    }

    @Test
    public void tappingTheScreenShowsAndHidesTheMenu() throws Exception {
        MainActivity activity = start();
        assertFalse(activity.getSupportActionBar().isShowing());

        toggleMenu(activity);
        assertEquals("X", text(activity, R.id.titleView));
        assertTrue(activity.getSupportActionBar().isShowing());
        // The items' text holds line breaks, and text() joins the items with spaces.
        String menu = text(activity.getSupportActionBar().getCustomView());
        assertTrue(menu, menu.startsWith("Rate\nThis App Last Updated\n"));
        assertTrue(menu, menu.endsWith(" Current Exchange\nRates"));

        toggleMenu(activity);
        assertEquals("Menu", text(activity, R.id.titleView));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void ratesTableShowsRatesAgainstThePickedBase() throws Exception {
        MainActivity activity = start();
        toggleMenu(activity);
        menuItem(activity, "Current Exchange").performClick();

        // The rates table opens as a PopupWindow, which is looked up through the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView table = popup.getContentView().findViewById(R.id.rateTableListView);
        assertEquals("(USD) US Dollar 1.0", text(table.getAdapter().getView(0, null, table)));
        assertEquals("(JPY) Yen 150.0", text(table.getAdapter().getView(2, null, table)));

        ((Spinner) popup.getContentView().findViewById(R.id.rateTableBaseCurrencySpinner)).setSelection(1);
        // With Euro (0.5) as the base, each rate is divided by 0.5: USD 1.0 becomes 2.0 and JPY
        // 150.0 becomes 300.0.
        assertEquals("(USD) US Dollar 2.0", text(table.getAdapter().getView(0, null, table)));
        assertEquals("(JPY) Yen 300.0", text(table.getAdapter().getView(2, null, table)));

        popup.getContentView().findViewById(R.id.ib_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void convertedRateIsAnErrorForAnUnknownOrZeroRate() {
        ArrayList<CurrencyRate> rates = new ArrayList<>();
        rates.add(new CurrencyRate("2.0", "Euro", "EUR"));
        rates.add(new CurrencyRate("0", "Nothing", "NIL"));
        // The adapter is built directly with base "EUR", with no activity needed.
        CurrencyRateTableListAdapter table = new CurrencyRateTableListAdapter(
                RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rates, "EUR");

        // An unknown abbreviation, or a zero rate on either side, gives "error" rather than a
        // number.
        assertEquals("error", table.getConvertedRate("EUR", "XXX"));
        assertEquals("error", table.getConvertedRate("EUR", "NIL"));
        assertEquals("error", table.getConvertedRate("NIL", "EUR"));
    }

    @Test
    public void rateThisAppOpensTheStorePage() throws Exception {
        MainActivity activity = start();
        toggleMenu(activity);
        menuItem(activity, "Rate").performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent opens the store page named by the app's package id.
        assertEquals("market://details?id=com.alvelor.chrisenck.alvelor", intent.getDataString());
    }
}
