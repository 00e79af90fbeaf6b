/*
 * Adapts a list of CurrencyRate rows for a spinner. getView builds the closed view, which shows
 * only the title. getDropDownView builds each open-list row with the abbreviation before the
 * title, and tags the parent with an id chosen by isBase. Both build fresh LinearLayouts on every
 * call, ignoring convertView, and turn dp padding into pixels through scaleValue. The list passed
 * in is kept in rates and read directly, so changes to it show once the adapter is notified.
 */
package com.alvelor.chrisenck.alvelor;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CurrencyRateArrayAdapter extends ArrayAdapter<CurrencyRate> {
    ArrayList<CurrencyRate> rates;
    /**
     * Selects the parent id set in getDropDownView: 1 for base, 2 for rate table, and any other
     * value for not-base.
     */
    int isBase = 0;


    public CurrencyRateArrayAdapter(Context context, int textViewResourceId,
                               ArrayList<CurrencyRate> objects) {
        super(context, textViewResourceId, objects);

        // Kept so that getCount and both view builders read the caller's list directly.
        rates = objects;
        isBase = 0;
    }

    public CurrencyRateArrayAdapter(Context context, int textViewResourceId,
                                    ArrayList<CurrencyRate> objects, int isBase) {
        super(context, textViewResourceId, objects);

        rates = objects;
        this.isBase = isBase;
    }

    @Override
    public int getCount() {
        return rates.size();
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        CurrencyRate cr = rates.get(position);
        LinearLayout list = new LinearLayout(parent.getContext());


        // The id is the hashCode of a fixed string and is set again each time a drop-down row is
        // drawn.
        if(isBase == 1){
            parent.setId(("base").hashCode());
        }else if(isBase == 2){
            parent.setId(("rateTable").hashCode());
        }else{
            parent.setId(("notBase").hashCode());
        }

       list.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(parent.getContext());
        title.setText(cr.title);
        title.setGravity(Gravity.START);

        TextView abbr = new TextView(parent.getContext());
        abbr.setText("(" + cr.abbr + ")");
        abbr.setGravity(Gravity.START);

        // check versions if less than 6.0 and use deprecated method else just use new method
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            title.setTextAppearance(parent.getContext(), R.style.sanText_small);
            abbr.setTextAppearance(parent.getContext(), R.style.sanText_small);

        } else {

            title.setTextAppearance(R.style.sanText_small);
            abbr.setTextAppearance(R.style.sanText_small);

        }

        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        title.setPadding(scaleValue(10), scaleValue(10),scaleValue(10),scaleValue(0));


        LinearLayoutCompat.LayoutParams lp2 = new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        abbr.setPadding(scaleValue(10), scaleValue(10),scaleValue(0),scaleValue(10));


        // abbr is added first, so in the default horizontal LinearLayout it sits to the left of
        // the title.
        list.addView(abbr, lp2);

        list.addView(title, lp);



        Log.d("SpinnerAdapter", "Returning getview for spinner class | " + cr.title + " | Base Value = " + isBase);


        return list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CurrencyRate cr = rates.get(position);

        LinearLayout list = new LinearLayout(parent.getContext());

        list.setGravity(Gravity.CENTER);

        TextView title = new TextView(parent.getContext());
        title.setText(cr.title);
        title.setGravity(Gravity.CENTER);

        title.setPadding(scaleValue(3), scaleValue(3), scaleValue(3), scaleValue(3));


        // check versions if less than 6.0 and use deprecated method else just use new method
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            title.setTextAppearance(parent.getContext(), R.style.sanText_small);

        } else {
            title.setTextAppearance(R.style.sanText_small);
        }


        // Weight 1 lets the title take the spare width of the closed spinner.
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.f);

        list.addView(title, lp);

        Log.d("SpinnerAdapter", "Returning getview for spinner class | " + cr.title);


        return list;
    }

    /**
     * Converts dp to pixels and rounds half up: at density 1.5, scaleValue(3) is (int)(4.5 + 0.5)
     * = 5 and scaleValue(10) is 15.
     */
    private int scaleValue(int value) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }
}
