// Stand-in for one currency conversion offered by the lookup answer.
package com.payu.india.Model;

public class McpConversionBean {
    public String lookupId, offerAmount, offerCurrency;
}
