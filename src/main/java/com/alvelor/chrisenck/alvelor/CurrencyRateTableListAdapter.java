/*
 * Shows every CurrencyRate as a table row giving its abbreviation, its title and its value
 * relative to a chosen base currency. It also listens for spinner selections. Picking an item sets
 * base to that item's abbreviation and notifies the adapter, so every visible row redraws through
 * getView and recomputes its figure with getConvertedRate. Rates are looked up by abbreviation in
 * the same list the rows come from.
 */
package com.alvelor.chrisenck.alvelor;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CurrencyRateTableListAdapter extends ArrayAdapter<CurrencyRate> implements AdapterView.OnItemSelectedListener {
    ArrayList<CurrencyRate> rates;
    /**
     * Abbreviation of the base currency; a value not present in rates makes every row show error.
     */
    String base = "";



    public CurrencyRateTableListAdapter(Context context, int textViewResourceId,
                                        ArrayList<CurrencyRate> objects, String base) {
        super(context, textViewResourceId, objects);

        rates = objects;
        this.base = base ;

    }


    @Override
    public int getCount() {
        return rates.size();
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        CurrencyRate cr = rates.get(position);
        LinearLayout list = new LinearLayout(parent.getContext());
        // The vertical outer layout stacks the abbreviation/title row above the converted rate.
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        list.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // linear layout for top part
        LinearLayout listTop = new LinearLayout(parent.getContext());
        listTop.setOrientation(LinearLayout.HORIZONTAL);
        listTop.setGravity(Gravity.CENTER);

        TextView abbr = new TextView(parent.getContext());
        abbr.setText("(" + cr.abbr + ")");
        abbr.setGravity(Gravity.START);
        abbr.setPadding(scaleValue(8),scaleValue(8),scaleValue(8),scaleValue(0));

        TextView title = new TextView(parent.getContext());
        title.setText(cr.title);
        title.setGravity(Gravity.START);
        title.setPadding(scaleValue(8),scaleValue(8),scaleValue(8),scaleValue(0));

        TextView rate = new TextView(parent.getContext());
        rate.setText(getConvertedRate(base, cr.abbr));
        rate.setGravity(Gravity.CENTER);
        rate.setPadding(scaleValue(8),scaleValue(4),scaleValue(8),scaleValue(8));


        // check versions if less than 6.0 and use deprecated method else just use new method
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            title.setTextAppearance(parent.getContext(), R.style.sanText_small);
            rate.setTextAppearance(parent.getContext(), R.style.sanText_small);
            abbr.setTextAppearance(parent.getContext(), R.style.sanText_small);

        } else {

            title.setTextAppearance(R.style.sanText_small);
            rate.setTextAppearance(R.style.sanText_small);
            abbr.setTextAppearance(R.style.sanText_small);

        }

        listTop.addView(abbr);
        listTop.addView(title);


        list.addView(listTop);

        list.addView(rate);

        return list;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // position indexes this adapter's own list, so the spinner feeding it must list the same
        // rates in the same order.
        base = rates.get(position).abbr;

        // Makes getView run again for the visible rows, recomputing each rate against the new
        // base.
        this.notifyDataSetChanged();

        Log.d("MainActivity", "Updated table " + base);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Divides the target's rate by the base's rate, both parsed from the rows' strings: base 2.0
     * and target 3.0 give "1.5". Returns "error" when either abbreviation is not found or either
     * rate parses to zero. A rate that is not a number makes parseFloat throw
     * NumberFormatException, which is not caught here.
     */
    public String getConvertedRate(String baseValue, String toValue){

        String value = "error";
        CurrencyRate crFrom = getRateForAbbr(baseValue);
        CurrencyRate crTo = getRateForAbbr(toValue);

        if(crFrom != null && crTo != null){

            Float baseRate = Float.parseFloat(crFrom.rate);
            float toRate = Float.parseFloat(crTo.rate);

            if(baseRate != 0 && toRate != 0) {
                value = String.valueOf(toRate / baseRate);
            }else{
                value = "error";
            }
        }

        return value;
    }

    /**
     * Linear search that returns the first row whose abbr equals the argument, so with duplicates
     * the earliest wins; returns null when nothing matches.
     */
    private  CurrencyRate getRateForAbbr(String abbr){

        CurrencyRate value = null;

        for(CurrencyRate rate : rates){

            if(rate.abbr.equals(abbr)){
                value = rate;
                break;
            }
        }
        return value;
    }

    private int scaleValue(int value) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }
}
