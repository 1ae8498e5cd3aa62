// Stand-in for the gateway's web-service form builder: form-encodes key, command, var1..var5 and hash (code 0 = OK).
package com.payu.india.PostParams;

import com.payu.india.Model.MerchantWebService;
import com.payu.paymentparamhelper.PostData;

import java.net.URLEncoder;

public class MerchantWebServicePostParams {
    private final MerchantWebService ws;

    public MerchantWebServicePostParams(MerchantWebService ws) { this.ws = ws; }

    static String encode(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    public PostData getMerchantWebServicePostParams() {
        if (ws.getKey() == null || ws.getKey().isEmpty()) return new PostData(5, "ERROR", "Mandatory param key is missing");
        if (ws.getCommand() == null || ws.getCommand().isEmpty()) return new PostData(5, "ERROR", "Mandatory param command is missing");
        if (ws.getHash() == null || ws.getHash().isEmpty()) return new PostData(5, "ERROR", "Mandatory param hash is missing");
        StringBuilder sb = new StringBuilder("key=" + encode(ws.getKey()) + "&command=" + encode(ws.getCommand()));
        String[][] vars = {{"var1", ws.getVar1()}, {"var2", ws.getVar2()}, {"var5", ws.getVar5()}};
        for (String[] v : vars) if (v[1] != null) sb.append('&').append(v[0]).append('=').append(encode(v[1]));
        sb.append("&hash=").append(encode(ws.getHash()));
        return new PostData(0, "SUCCESS", sb.toString());
    }
}
