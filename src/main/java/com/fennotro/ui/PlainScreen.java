/*
 * Builds its whole view in code: one padded TextView inside a ScrollView, showing the activity
 * title followed by one "key: value" line per Intent extra. Subclasses add nothing, so each of
 * them shows only its label and whatever the launching Intent carried. append renders the values
 * recursively and gives ServiceStatus, NewsPanel and List their own treatment.
 */
package com.fennotro.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Global;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;

import java.util.List;

/**
 * A screen the home dashboard opens whose own work is not part of this app yet: it shows its
 * title (the manifest label) and what its extras carry.
 */
public class PlainScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16 dp converted to pixels; at density 2.0 this is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        SpannableStringBuilder sb = new SpannableStringBuilder(getTitle());
        Bundle extras = getIntent().getExtras();
        // With no extras the screen shows only the title.
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append("\n").append(key).append(": ");
                append(sb, extras.get(key));
            }
        }
        text.setText(sb);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }

    /**
     * A ServiceStatus shows its name, a NewsPanel its news as HTML-formatted text, and a List each
     * element on its own indented line. Lists recurse, so nested lists are indented the same way.
     * Anything else, null included, goes through String.valueOf, so null prints as "null".
     */
    private void append(SpannableStringBuilder sb, Object value) {
        if (value instanceof ServiceStatus) {
            sb.append(((ServiceStatus) value).getService_name());
        } else if (value instanceof NewsPanel) {
            sb.append(Global.getHtmlText(((NewsPanel) value).getNews()));
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                sb.append("\n  ");
                append(sb, item);
            }
        } else {
            sb.append(String.valueOf(value));
        }
    }
}
