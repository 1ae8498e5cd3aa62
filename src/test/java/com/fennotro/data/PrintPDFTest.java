/*
 * Replaces PrintManager.print with a shadow that records the job name and document adapter it
 * receives. The test writes a 40000-byte file and prints it through PrintPDF.doPrint, then checks
 * the job name. It then drives the recorded adapter's onWrite into a second file and checks that
 * all pages were reported and the bytes were copied unchanged.
 */
package com.fennotro.data;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintPDFTest.PrintService.class)
public class PrintPDFTest {

    /** The device's print service: keeps the job it is handed. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The fields are static because the test cannot reach the shadow instance, so the last job
         * handed to print is kept here.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // No PrintJob is created, because the test only needs the adapter.
            return null;
        }
    }

    @Test
    public void streamsTheDocumentToThePrintServiceUnderTheAppsName() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File pdf = new File(context.getCacheDir(), "in.pdf");
        byte[] bytes = new byte[40000];
        // The cast wraps, so the bytes cycle through every value, and a dropped, repeated or
        // reordered chunk changes the comparison at the end.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(pdf.toPath(), bytes);

        PrintPDF.doPrint(context, Uri.fromFile(pdf));
        assertEquals("Fennotro Document", PrintService.jobName);

        File out = new File(context.getCacheDir(), "out.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        // A one-element array lets the anonymous callback store its result in a variable the test
        // can read.
        PageRange[][] written = new PageRange[1][];
        // The assertions follow directly, so the adapter is expected to copy the data and call
        // onWriteFinished before onWrite returns.
        PrintService.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
    }
}
