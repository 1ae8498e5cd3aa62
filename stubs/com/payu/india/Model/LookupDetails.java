// Stand-in for the multi-currency lookup answer: schemes that may convert and one conversion per currency.
package com.payu.india.Model;

import java.util.ArrayList;

public class LookupDetails {
    public ArrayList<String> supportedCardSchemes = new ArrayList<>();
    public ArrayList<McpConversionBean> mcpConversionBeans = new ArrayList<>();
}
