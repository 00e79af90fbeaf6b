package com.alvelor.chrisenck.alvelor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Master Class for the Currency Converter App
 *
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{

    /**
     * Static values for tracking states throughout the lifetime of the app as well as
     * storing persistent date.
     */
    private static final String FILENAME_RATE = "rates_file";
    private static final String FILENAME_DATE = "date_file";
    private static MainActivity activeInstance;
    private static final CurrencyRateNetworkRequestor currencyNetworkRequestor = new CurrencyRateNetworkRequestor();


    private static final boolean AUTO_HIDE = true;
    private View mContentView;

    /**
     * Delay in millisec between hiding/showing the action bar and updating the system UI.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();
    private boolean mVisible;

    /**
     * The local storage of the adapters held in memory here rather than in their respective objects
     */
    private CurrencyRateArrayAdapter baseCurrencySpinnerAdapter;
    private CurrencyRateArrayAdapter toCurrencySpinnerAdapter;
    private PopupWindow ratesTablePopupWindow;
    private CurrencyRateArrayAdapter rateTableBaseCurrencySpinnerAdapter;
    private CurrencyRateTableListAdapter rateTableListViewAdapter;

    // Tracked local values.
    private ArrayList<CurrencyRate> currentRates = new ArrayList<>();
    private long lastUpdatedTimeStamp = 0;

    // Tracked Strings used to hold selected items
    private String firstCurrency = "";
    private String secondCurrency = "";
    private String tableRate = "";


    /**
     * Tracked values for the current numeric value (both user input and result of operations),
     * as well as what operator is currently selected.
     */
    private Long currentBaseInput = 0L;
    private Long currentResults = 0L;
    private String currentOperator = "";
    private boolean lastOperatorWasEq = false;


    private boolean networkErrorSet = false;

    /**
     * Hides the status and navigation bars.
     *
     */
    private final Runnable mHidePart2Runnable = new Runnable()
    {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Sticky immersive mode keeps the bars hidden; a swipe only shows them for a moment.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * Shows the ActionBar Menu.
     *
     */
    private final Runnable mShowPart2Runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(0);
                actionBar.setDisplayShowCustomEnabled(true);
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, scaleValue(10), 0, 0);
                // The menu is rebuilt on each show, so the "Last Updated" text is computed again
                // every time the bar appears.
                actionBar.setCustomView(menuView(), lp);
                actionBar.show();
            }
        }
    };

    /**
     * Hides the title bar.
     */
    private final Runnable mHideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hide();
        }
    };

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with the UI.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                hide();
            }
            // Returning false lets the view go on handling the touch as usual.
            return false;
        }
    };


    /**
     * Shows a popup window with the rate table for a selectable base currency.
     * @param v The clicked view
     */
    public void showRatesPopup(View v)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View rateTableView = layoutInflater.inflate(R.layout.rates_table_layout, null);
        ratesTablePopupWindow = new PopupWindow(
                rateTableView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratesTablePopupWindow.setElevation(0);
        }
        final PopupWindow finalPop = ratesTablePopupWindow;
        TextView closeButton = (TextView) rateTableView.findViewById(R.id.ib_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalPop.dismiss();
            }
        });

        View mainContent = findViewById(R.id.main_content);
        // The popup is only shown if main_content exists in the current layout.
        if (mainContent != null) {
            ratesTablePopupWindow.showAtLocation(mainContent, Gravity.CENTER, 0, 0);
        }

        Spinner baseSpinner = (Spinner) rateTableView.findViewById(R.id.rateTableBaseCurrencySpinner);
        rateTableBaseCurrencySpinnerAdapter = new CurrencyRateArrayAdapter(this, android.R.layout.simple_list_item_1, currentRates, 2);
        setCurrencySpinnerArrayAdapter(rateTableBaseCurrencySpinnerAdapter, baseSpinner);

        // The table starts on the current from-currency; if that is not in currentRates, the
        // spinner stays at its first row.
        this.tableRate = this.firstCurrency;
        int counter = 0;
        for(CurrencyRate rate : currentRates)
        {
            if(rate.abbr.equals(this.tableRate))
            {
                baseSpinner.setSelection(counter);
                break;
            }
            counter++;
        }
        ListView rateTable = (ListView) ratesTablePopupWindow.getContentView().findViewById(R.id.rateTableListView);
        rateTableListViewAdapter = new CurrencyRateTableListAdapter(this, android.R.layout.simple_list_item_1, currentRates, tableRate);
        rateTable.setAdapter(rateTableListViewAdapter);

        // Table selections go to the list adapter, not to onItemSelected in this class.
        baseSpinner.setOnItemSelectedListener(rateTableListViewAdapter);
    }

    /**
     * Gives all four operator buttons their plain background, removing the highlight.
     */
    private void resetOp()
    {
        findViewById(R.id.plus).setBackground(getDrawable(this.getApplicationContext(),R.drawable.ripple_effect));
        findViewById(R.id.minus).setBackground(getDrawable(this.getApplicationContext(),R.drawable.ripple_effect));
        findViewById(R.id.divide).setBackground(getDrawable(this.getApplicationContext(),R.drawable.ripple_effect));
        findViewById(R.id.times).setBackground(getDrawable(this.getApplicationContext(),R.drawable.ripple_effect));
    }
    /**
     * The button click handler for all on-screen buttons.
     * Manages mathematical operations as well as setting each view at certain points.
     * @param v The clicked button; its tag names the action
     */
    public void calcButtonClick(View v)
    {
        String tag = v.getTag().toString();
        if(tag.equals("+") || tag.equals("-") || tag.equals("/") || tag.equals("*"))
        {
            resetOp();

            // Highlight Operator Button Target.
            v.setBackground(getDrawable(this.getApplicationContext(),R.drawable.ripple_highlighted));

            // Do math op
            if(currentOperator.equals("")) // if No initial operator: Set input value to base results.
            {
                currentResults = currentBaseInput;
                setBaseCurrencyLabel(0L);
            }
            else                // set the results of old value and input to follow new operator
            {
                // Right after "=", currentResults already holds the answer, so the old operator is
                // not applied again to the stale input.
                if(lastOperatorWasEq)
                {
                    lastOperatorWasEq = false;
                    setBaseCurrencyLabel(0L);
                }
                else {
                    calculateResults(currentOperator);
                    setBaseCurrencyLabel(currentResults);
                }
            }

            // Set the current Op to be whatever was selected
            currentOperator = tag;
            currentBaseInput = 0L;
        }
        else if(tag.equals("="))
        {
            resetOp();
            if(currentOperator.equals(""))
            {
                Toast.makeText(this, "No operator selected", Toast.LENGTH_SHORT).show();
            }
            else
            {
                calculateResults(currentOperator);
                // Update and set the correct value label
                setBaseCurrencyLabel(currentResults);
                lastOperatorWasEq = true;
            }
        }
        else if(tag.equals("back"))
        {
            // Just use integer division to truncate the back value.
            currentBaseInput /= 10;
            setBaseCurrencyLabel(currentBaseInput);
        }
        else if(tag.equals("clear"))
        {
            currentBaseInput = 0L;
            currentResults = 0L;
            currentOperator = "";
            lastOperatorWasEq = false;
            // Sets the label back to 0.00 and the converted value to 0.
            setBaseCurrencyLabel(currentBaseInput);
            resetOp();
        }
        else
        {
            // Restricting the input string to 10 digits.
            if(Math.log10(currentBaseInput) > 10)
            {
                Toast.makeText(this, "Input too large!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                currentBaseInput *= 10;
                // Any tag not handled by an earlier branch must be a digit string, or parseInt
                // throws.
                currentBaseInput += Integer.parseInt(tag);
                Log.d("CalcVal"," New Value is "+ currentBaseInput);
                setBaseCurrencyLabel(currentBaseInput);
            }
        }
    }

    /**
     * Conducts the math on the currentResults and the currentInput based on the operation.
     * The value of currentResults is updated as well.
     *
     * @param tag The operation tag: {"+","-","/","*"}
     */
    public void calculateResults(String tag)
    {
        switch (tag)
        {
            case "+": currentResults += currentBaseInput; break;
            case "-": currentResults -= currentBaseInput; break;
            case "*": currentResults *= currentBaseInput; break;
            case "/":
                // Dividing by a zero input shows a long toast and leaves currentResults unchanged.
                if (currentBaseInput == 0)
                    Toast.makeText(this, "Divide by Zero Error", Toast.LENGTH_LONG).show();
                else
                    currentResults /= currentBaseInput;
                break;
            default: break;
        }
        Log.d("MainActivity", "\nResults= "+ currentResults +"\n| input= " + currentBaseInput + "\n|op= "+ currentOperator + "\n\n");
    }

    public void loadRatesFromFile()
    {
        try
        {
            // Create a handle to the file we wish to read
            FileInputStream rateStream = openFileInput(FILENAME_RATE);
            FileInputStream timeStream = openFileInput(FILENAME_DATE);
            // read the stored timestamp without whitespace
            String dataTime = getFileContent(timeStream,"utf-8").replaceAll("\\s+","");

            Log.d("MainActivity", "Rates time - "+dataTime);
            timeStream.close();

            // reads the Json stream and interprets it as ArrayList<CurrencyRate>
            CurrencyRateToJSON rateToJson = new CurrencyRateToJSON();
            ArrayList<CurrencyRate> rates = rateToJson.readJsonStream(rateStream);
            rateStream.close();
            // save is false so that loaded rates are not written back along with a new timestamp.
            setRates(rates,false);
            Long timestamp = Long.parseLong(dataTime);
            lastUpdatedTimeStamp = timestamp;
            Long diff = System.currentTimeMillis() - timestamp;
            Log.d("MainActivity","Rates diff= "+ diff.toString() + " |Loaded Time= " + new Timestamp(timestamp));
            // 4000000 ms is about 66.7 minutes. Older data is still shown while new rates are
            // fetched.
            if(diff > 4000000)
            {
                // stored rates are stale, fetch new ones
                getCurrencyRates();
            }
        }
        catch (FileNotFoundException fnfe)
        {
            Log.d("MainActivity", "File not found : " + fnfe.toString());
            getCurrencyRates();
        }
        catch (Exception ex)
        {
            Log.d("MainActivity", "File load error : " + ex.toString());
            getCurrencyRates();
        }
    }

    /**
     * The wrapper for setting the base label value and updating the converted value.
     * @param value The currently set value
     */
    public void setBaseCurrencyLabel(Long value)
    {
        ((TextView) this.findViewById(R.id.user_input_1)).setText(String.format("%.2f",value.doubleValue()/100.0));
        setConvertedValue(value);
    }

    public void setConvertedValue(Long value)
    {
        CurrencyRate crFrom = getRateForAbbr(this.firstCurrency);
        CurrencyRate crTo = getRateForAbbr(this.secondCurrency);
        if(crFrom != null && crTo != null)
        {
            Float b = Float.parseFloat(crFrom.rate);
            float t = Float.parseFloat(crTo.rate);
            if(b != 0 && t!= 0)
            {
                // Both rates are taken against the same reference currency, so the amount is
                // multiplied by to/from; with a from rate of 1.0, a to rate of 0.9 and a value of
                // 1000, the result is 900, shown as "9.00". When either rate is missing or zero,
                // the second label keeps its old text.
                Float convertedValue = value*(t/b);
                ((TextView) this.findViewById(R.id.user_input_2)).setText(String.format("%.2f",convertedValue.doubleValue()/100.0));
            }
        }
    }

    /**
     * Stores current rates and updates the views appropriately.
     * @param rates The array of current rates
     * @param save Determines if the rates should be stored to file or not.
     */
    public void setRates(ArrayList<CurrencyRate> rates, boolean save)
    {
        currentRates = rates;
        // Defaults are picked and the files written only when there are more than 2 rates. The
        // spinners are refreshed in every case.
        if(rates.size() > 2)
        {
            // If either selection is still empty, the first two entries become the default from/to
            // pair.
            if(firstCurrency.equals("") || this.secondCurrency.equals(""))
            {
                firstCurrency = rates.get(0).abbr;
                secondCurrency = rates.get(1).abbr;
            }
            if(save) {
                Long tsLong = System.currentTimeMillis();
                lastUpdatedTimeStamp = tsLong;
                // Data is only saved if there are more than 2 rates.
                // Creates a list of strings from the array of Currency Rates
                ArrayList<String> rateStrings = new ArrayList<>();
                for(CurrencyRate cr : rates) rateStrings.add(cr.getStringFromSelf());

                Log.d("MainActivity", "Save file with data = " + rateStrings.toString());
                try
                {
                    // Writes the List<String> to the file
                    FileOutputStream rateOutput = openFileOutput(FILENAME_RATE, Context.MODE_PRIVATE);
                    FileOutputStream timeOutput = openFileOutput(FILENAME_DATE, Context.MODE_PRIVATE);
                    // The rate file holds the List.toString form of the getStringFromSelf entries,
                    // and readJsonStream in loadRatesFromFile has to parse that form. The
                    // timestamp file gets the same tsLong as lastUpdatedTimeStamp.
                    rateOutput.write(rateStrings.toString().getBytes());
                    rateOutput.close();
                    timeOutput.write(tsLong.toString().getBytes());
                    timeOutput.close();
                }
                catch (Exception ex)
                {
                    Log.d("MainActivity", "File write error : " + ex.toString());
                }
            }
        }
        // update the spinners
        setCurrencyRateSpinners(currentRates);
    }

    public void setErrorGettingRates()
    {
        // Repeated failures only replace the spinner contents once, until real rates are set
        // again.
        if(!networkErrorSet)
        {
            // Two placeholder entries give both spinners a row to show while no rates are
            // available.
            ArrayList<CurrencyRate> c = new ArrayList<>();
            c.add(0, new CurrencyRate("tap to try again","Network Issue", "ERROR"));
            c.add(0, new CurrencyRate("tap to try again","Network Issue", "ERROR"));
            setCurrencyRateSpinners(c);
            // The flag is set after setCurrencyRateSpinners because that call clears it; in the
            // other order the guard would never hold.
            this.networkErrorSet = true;
        }
    }
    /**
     * Sets the currency spinners (drop down menus at bottom of screen) with the current, and base rates.
     * @param rates The array of rates to display
     */
    public void setCurrencyRateSpinners(ArrayList<CurrencyRate> rates)
    {
        this.networkErrorSet = false;
        Spinner spinner1 = (Spinner) this.findViewById(R.id.spinner1);
        Spinner spinner2 = (Spinner) this.findViewById(R.id.spinner2);

        if (spinner1 != null && spinner2 != null)
        {
            spinner1.setOnItemSelectedListener(this);
            spinner2.setOnItemSelectedListener(this); // Tell each spinner that MainActivity will handle selection events

            this.baseCurrencySpinnerAdapter = new CurrencyRateArrayAdapter(this, android.R.layout.simple_list_item_1, rates, 1);
            setCurrencySpinnerArrayAdapter(baseCurrencySpinnerAdapter,spinner1);

            this.toCurrencySpinnerAdapter = new CurrencyRateArrayAdapter(this, android.R.layout.simple_list_item_1, rates);
            setCurrencySpinnerArrayAdapter(this.toCurrencySpinnerAdapter, spinner2);

            // Positions are looked up in currentRates, not in the rates argument. With "else if",
            // equal first and second currencies only select in spinner1.
            int counter = 0;
            if(this.currentRates != null)
            {
                for(CurrencyRate rate : currentRates)
                {
                    if(rate.abbr.equals(this.firstCurrency)) spinner1.setSelection(counter);
                    else if(rate.abbr.equals(this.secondCurrency)) spinner2.setSelection(counter);
                    counter++;
                }
            }
        }
    }

    /**
     * Helper method that assigns a currency rate adapter to a spinner.
     *
     * @param cr a currency rate array adapter
     * @param spinner The spinner that receives the adapter
     */
    public void setCurrencySpinnerArrayAdapter(CurrencyRateArrayAdapter cr, Spinner spinner)
    {
        spinner.setAdapter(cr);
    }

    /**
     * The network call for grabbing the Json representing current currency rates.
     * The result is parsed and used to set the main views using the main thread.
     */
    public void getCurrencyRates()
    {
        Log.d("Network","  About to grab new rates!");
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // The worker thread gets its own Looper so a Handler can run the fetch on it. The
                // posted runnable quits that Looper when done, which ends Looper.loop and the
                // thread.
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The instance is looked up when the task runs, so results go to the
                        // activity most recently created, not the one that started the fetch.
                        MainActivity selfRef = MainActivity.getInstance();
                        ArrayList<CurrencyRate> fetchedRates;
                        try
                        {
                            fetchedRates = CurrencyRateNetworkRequestor.getRates();
                            Log.d("Network", "  \n Post method from main activity " + fetchedRates.toString());
                            // Views may only be changed on the UI thread, so the fetched rates are
                            // handed over through runOnUiThread.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Update and save the the rates
                                    if (selfRef != null) {
                                        selfRef.setRates(fetchedRates, true);
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            Log.d("Network - ", e.toString());
                            if (selfRef != null) {
                                // The error entries change views too, so they are set on the UI
                                // thread as well.
                                selfRef.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        selfRef.setErrorGettingRates();
                                    }
                                });
                            }
                        }

                            handler.removeCallbacks(this);
                            Looper.myLooper().quit();

                    }
                }, 0);

                Looper.loop(); //Loop in the message queue
            }
        };

        thread.start();

    }


    /**
     * Programmatically builds the Action Bar Menu Layout.
     * @return the view for the Action Bar Menu
     */
    private LinearLayout menuView() {
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        menu.setGravity(Gravity.CENTER);
        LinearLayout innerMenu = new LinearLayout(this);
        innerMenu.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 8.0f);
        LinearLayoutCompat.LayoutParams lp2 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 10.0f);
        LinearLayoutCompat.LayoutParams lp3 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 10.0f);

        lp.setMargins(scaleValue(5), scaleValue(0), scaleValue(5), scaleValue(0));
        lp2.setMargins(scaleValue(0), scaleValue(0), scaleValue(0), scaleValue(0));
        lp3.setMargins(scaleValue(10), scaleValue(0), scaleValue(5), scaleValue(0));

        TextView rateAppButton = new TextView(this);
        rateAppButton.setText("Rate\nThis App");
        rateAppButton.setGravity(Gravity.CENTER);
        rateAppButton.setPadding(scaleValue(10), 0, scaleValue(10), 0);

        TextView ratesTableButton = new TextView(this);
        ratesTableButton.setText("Current Exchange\nRates");
        ratesTableButton.setGravity(Gravity.CENTER);
        ratesTableButton.setPadding(scaleValue(10), 0, scaleValue(10), 0);

        // With lastUpdatedTimeStamp still 0 the difference is huge, so more than 1000 minutes is
        // shown as "never".
        long diff = System.currentTimeMillis()-this.lastUpdatedTimeStamp;

        // The seconds are the remainder after whole minutes; 125000 ms gives "2 min, 5 sec ago".
        String updateTime = String.format("%d min, %d sec ago",
                TimeUnit.MILLISECONDS.toMinutes(diff),
                TimeUnit.MILLISECONDS.toSeconds(diff) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))
        );
        if(TimeUnit.MILLISECONDS.toMinutes(diff)>1000) updateTime = "never\ntap to update";

        TextView refresh_button = new TextView(this);
        refresh_button.setText("Last Updated\n" + updateTime);
        refresh_button.setGravity(Gravity.CENTER);
        refresh_button.setPadding(scaleValue(10), 0, scaleValue(10), 0);


        if (isTablet(this)) {
            // Context-taking setTextAppearance is used below API 23, where the single-argument
            // form does not exist.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                rateAppButton.setTextAppearance(getApplicationContext(), R.style.sanText_small);
                ratesTableButton.setTextAppearance(getApplicationContext(), R.style.sanText_small);
                refresh_button.setTextAppearance(getApplicationContext(), R.style.sanText_small);
            } else {
                rateAppButton.setTextAppearance(R.style.sanText_small);
                ratesTableButton.setTextAppearance(R.style.sanText_small);
                refresh_button.setTextAppearance(R.style.sanText_small);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Use deprecated TextAppearance
                rateAppButton.setTextAppearance(getApplicationContext(), R.style.sanText_extrasmall);
                ratesTableButton.setTextAppearance(getApplicationContext(), R.style.sanText_extrasmall);
                refresh_button.setTextAppearance(getApplicationContext(), R.style.sanText_extrasmall);
            } else {
                rateAppButton.setTextAppearance(R.style.sanText_extrasmall);
                ratesTableButton.setTextAppearance(R.style.sanText_extrasmall);
                refresh_button.setTextAppearance(R.style.sanText_extrasmall);
            }

        }
        ratesTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatesPopup(v);
            }
        });

        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName(); // package name of the app
                try {
                    // Opens the store app; if no app handles market links, the web page is opened
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        refresh_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrencyRates();
            }
        });
        rateAppButton.setLayoutParams(lp);
        ratesTableButton.setLayoutParams(lp2);
        refresh_button.setLayoutParams(lp3);

        innerMenu.addView(rateAppButton);
        innerMenu.addView(refresh_button);
        innerMenu.addView(ratesTableButton);

        menu.addView(innerMenu);
        return menu;
    }


    /**
     * Used to find a currency rate given that currency's abbreviation.
     *
     * @param abbr The 3 character abbreviation for the desired Rate - ex. "USD".
     * @return The found Rate, or null if not found.
     */
    private CurrencyRate getRateForAbbr(String abbr)
    {
        for(CurrencyRate cr : currentRates)
        {
            if(cr.abbr.equals(abbr))
            {
                return cr;
            }
        }
        return null;
    }



    /**
     * Synchronous file reader method.
     * Reads in the content of a file and returns it in one value as String.
     */
    private static String getFileContent(final FileInputStream fis, final String enc) throws IOException
    {
        try(BufferedReader br = new BufferedReader(new InputStreamReader(fis, enc)))
        {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
            return sb.toString();
        }
    }


    /**
     * Returns the activity most recently created, or null before the first onCreate.
     */
    public static MainActivity getInstance()
    {
        if(activeInstance == null)
        {
            return null;
        }
        return activeInstance;
    }

    /**
     * Portion of Lifecycle that calls for loading the data and then firing the network request.
     *
     * @param savedInstanceState Any saved values that were maintained through an activity break.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Fabric.with(this, new Crashlytics());

        // The instance is registered before loadRatesFromFile so a fetch started from there can
        // find it.
        activeInstance = this;
        mVisible = true;
        mContentView = findViewById(R.id.fullscreen_content);

        // Set up the user interaction to manually show or hide the system UI.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        hide();
        LinearLayout fullscreenContent = (LinearLayout) findViewById(R.id.fullscreen_content);


        fullscreenContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Main Activity","Got touch Event ");
                toggle();
                return false;
            }
        });

        loadRatesFromFile();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinners are told apart by comparing the view id with the hash codes of "base" and
        // "rateTable". Any other id, the to-currency spinner included, sets secondCurrency.
        long baseHash = "base".hashCode();
        long rateTableHash = "rateTable".hashCode();
        long parentId = parent.getId();
        Log.d("MainActivity", "Item Selected= " + parentId + " = " + baseHash + " = " + rateTableHash);
        // The position is checked against currentRates, not the adapter's list, so picking a
        // placeholder row while currentRates is shorter changes nothing.
        if(this.currentRates != null && this.currentRates.size() > position)
        {
            if(parentId == baseHash)
            {
                firstCurrency = currentRates.get(position).abbr;
                Log.d("MainActivity", "Item Selected= shouldBe"+baseHash);
            }
            else if (parentId == rateTableHash)
            {
                Log.d("MainActivity", "Item Selected=MightBe "+rateTableHash);
                tableRate = currentRates.get(position).abbr;
            }
            else
            {
                secondCurrency = currentRates.get(position).abbr;
            }
        }
        hide();
        // Redisplaying the current input recomputes the converted value for the new currency pair.
        setBaseCurrencyLabel(currentBaseInput);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private int scaleValue(int value) {
        final float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest; at density 1.5, 5 dp gives 8 px (7.5 + 0.5,
        // truncated).
        return (int) (value * scale + 0.5f);
    }

    public static final Drawable getDrawable(Context context, int id) {
        // Before API 21 the deprecated Resources.getDrawable is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }


    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;
        ((TextView) this.findViewById(R.id.titleView)).setText("Menu");

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {
        ((TextView) this.findViewById(R.id.titleView)).setText("X");
        // Show the system bar
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

}
