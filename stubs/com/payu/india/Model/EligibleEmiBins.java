// Stand-in for the card bins of one bank that may pay by EMI.
package com.payu.india.Model;

import java.util.ArrayList;

public class EligibleEmiBins {
    public String bankShortName;
    public ArrayList<String> cardBins = new ArrayList<>();
}
