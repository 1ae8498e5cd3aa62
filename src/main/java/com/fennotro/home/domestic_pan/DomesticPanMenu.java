/*
 * Screen with two buttons that both open DomesticPanForm, differing only in the PanType extra. The
 * ServiceStatus received in the launching Intent is kept and forwarded unchanged to the form.
 */
package com.fennotro.home.domestic_pan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ServiceStatus;

/**
 * The offline PAN choices: a new PAN or a PAN correction. Each opens DomesticPanForm with the
 * service passed in and the PanType the form reads.
 */
public class DomesticPanMenu extends AppCompatActivity {

    private ServiceStatus serviceStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domestic_pan_menu);

        getSupportActionBar().setTitle(R.string.offline_pan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without this extra serviceStatus stays null, and openForm then forwards null under the
        // same key.
        if (getIntent().hasExtra("ServiceStatus"))
            serviceStatus = (ServiceStatus) getIntent().getSerializableExtra("ServiceStatus");

        // These two literals, "NEWPAN" and "CORRECTIONPAN", are the only PanType values this menu
        // sends.
        findViewById(R.id.btnNewPan).setOnClickListener(view -> openForm("NEWPAN"));
        findViewById(R.id.btnCorrectionPan).setOnClickListener(view -> openForm("CORRECTIONPAN"));
    }

    private void openForm(String panType) {
        Intent intent = new Intent(this, DomesticPanForm.class);
        intent.putExtra("ServiceStatus", serviceStatus);
        intent.putExtra("PanType", panType);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before the super call, so the up arrow behaves like the
        // back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
