/*
 * Sets up the shared Picasso instance once per process and shows HomeFragment3 in R.id.container;
 * its static lists and flag live for the whole process and are shared with whatever reads them.
 */
package com.fennotro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ServiceStatus;
import com.fennotro.ui.HomeFragment3;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The app's start: hosts the home dashboard and keeps the service state it reads.
 */
public class HomeActivity extends AppCompatActivity {
    public static ArrayList<ServiceStatus> service_status_list = new ArrayList<>();
    public static ArrayList<String> userActiveServices = new ArrayList<>();
    public static ArrayList<String> customer_access_code_list = new ArrayList<>();
    /** Cleared once the alert image has been shown. */
    public static boolean showAlertImage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setSingletonInstance may run only once per process; a second onCreate, as after
            // rotation, throws here and the exception is ignored.
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).build());
        } catch (IllegalStateException e) {
            // Already set when the app started before.
        }
        setContentView(R.layout.activity_home);
        // On recreation the fragment manager restores the fragment itself; replacing it again
        // would throw the restored one away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment3()).commit();
        }
    }
}
