/*
 * Builds a scrolling crash page from the intent's extras, creating the views in code. A vertical
 * LinearLayout with 16 dp padding holds a title label, then one label per extra, each followed by
 * the extra's text when it is present. The layout sits in a ScrollView so that a long stack trace
 * can be scrolled.
 */
package milatro.core;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Crash page: shows the cause, exception type, stack trace and device that BaseActivity sends
 * as the extras "cause-arg", "extype-arg", "strack-arg" and "devinf-arg". The views are built
 * in code.
 */
public class ErrorActivity extends ZBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.core_error_title);
        // Converts 16 dp to pixels using the screen density; at density 2.0 the padding is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        // A null value adds only the label, so this first section is just a heading.
        addSection(content, R.string.core_error_title, null);
        addSection(content, R.string.core_error_cause, getIntent().getStringExtra("cause-arg"));
        addSection(content, R.string.core_error_type, getIntent().getStringExtra("extype-arg"));
        addSection(content, R.string.core_error_stack, getIntent().getStringExtra("strack-arg"));
        addSection(content, R.string.core_error_device, getIntent().getStringExtra("devinf-arg"));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    private void addSection(LinearLayout content, int labelResId, String value) {
        TextView label = new TextView(this);
        label.setText(labelResId);
        label.setTextSize(18);
        content.addView(label);
        // An extra that is absent comes back as null and adds no text, leaving its label alone;
        // the text is selectable so it can be copied.
        if (value != null) {
            TextView text = new TextView(this);
            text.setText(value);
            text.setTextIsSelectable(true);
            content.addView(text);
        }
    }
}
