/*
 * Holds one currency row as three strings (rate, title, abbreviation) and can write itself as a
 * single-quoted JSON-style object whose short keys match the ones the parser looks up.
 */
package com.alvelor.chrisenck.alvelor;

public class CurrencyRate {

    /**
     * These keys are shared with decodeJSON.
     */
    static String rate_jsonKey = "r";
    static String title_jsonKey = "t";
    static String abbr_jsonKey = "a";


    String rate = "";
    String title = "";
    String abbr = "";


    public CurrencyRate(){

    }

    public CurrencyRate(String rate, String title, String abbr){
        this.rate = rate;
        this.title = title;
        this.abbr = abbr;
    }


    public String getStringFromSelf(){
        String selfString = "{";
        selfString += "'" + rate_jsonKey + "':'" + rate + "',";
        selfString += "'" + title_jsonKey + "':'" + title + "',";
        selfString += "'" + abbr_jsonKey + "':'" + abbr + "'";
        selfString += "}";
        return selfString;
    }




}
