/*
 * Sends form fields and files in one body and returns the untouched HTTP response. getBody writes
 * every text part from getParams, then every file part from getByteData, then the closing
 * delimiter. All parts are separated by the per-request boundary that getBodyContentType also
 * advertises. Subclasses supply the parts by overriding getParams and getByteData.
 * parseNetworkResponse and deliverResponse pass the response on unchanged to the listener.
 */
package com.fennotro.data;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: one text part per getParams entry and one
 * file part per getByteData entry. The raw NetworkResponse is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Fixed per instance so the header and the body agree; a request built at millis 123 uses
     * "volley123", giving delimiter lines "--volley123" and a final "--volley123--".
     */
    private final String boundary = "volley" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is the delimiter line, its headers, a blank line, then the
                    // value followed by CRLF; a param named name with value A produces the header
                    // line Content-Disposition: form-data; name="name" and the body line A.
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(bos, entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    // The Content-Type header is written only when the part's type is non-blank;
                    // otherwise the part goes out with its disposition header alone.
                    if (part.getType() != null && !part.getType().trim().isEmpty()) {
                        write(bos, "Content-Type: " + part.getType() + LINE_END);
                    }
                    // This empty line ends the part's headers; without it the file bytes would be
                    // read as header text.
                    write(bos, LINE_END);
                    bos.write(part.getContent());
                    write(bos, LINE_END);
                }
            }
            // The boundary followed by two hyphens marks the end of the multipart body and is
            // written after all parts, even when there are none.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        // Every header and text value is encoded as UTF-8, matching the charset declared for text
        // parts.
        bos.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Hands back the whole NetworkResponse, with its status, headers and raw bytes, so the
        // listener does its own parsing; cache headers come from the response itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on its delivery thread, the main thread by default, with the value
        // built in parseNetworkResponse.
        mListener.onResponse(response);
    }
}
