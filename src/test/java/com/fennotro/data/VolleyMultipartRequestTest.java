package com.fennotro.data;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VolleyMultipartRequestTest {

    @Test
    public void bodyHoldsOneTextPartPerParamAndOneFilePartPerDataPartBetweenTheBoundaries() throws Exception {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, "http://127.0.0.1/apply",
                response -> { }, error -> { }) {
            @Override
            protected Map<String, String> getParams() {
                return Collections.singletonMap("data", "abc");
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return Collections.singletonMap("Photo", new DataPart("Photo_1.png", new byte[]{1, 0, (byte) 0xff}, "image/png"));
            }
        };

        String type = request.getBodyContentType();
        assertTrue(type, type.startsWith("multipart/form-data;boundary="));
        String b = "--" + type.substring(type.indexOf('=') + 1);
        assertEquals(b + "\r\nContent-Disposition: form-data; name=\"data\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nabc\r\n"
                        + b + "\r\nContent-Disposition: form-data; name=\"Photo\"; filename=\"Photo_1.png\"\r\nContent-Type: image/png\r\n\r\n"
                        + "\u0001\u0000\u00ff\r\n" + b + "--\r\n",
                new String(request.getBody(), StandardCharsets.ISO_8859_1));
    }
}
