/*
 * Sends a document read from a content Uri to the Android print framework. doPrint asks the
 * PrintManager to start a job. The framework then calls the adapter's onLayout to describe the
 * document and onWrite to stream its bytes unchanged into the print destination. Because the bytes
 * are copied as they are, the Uri has to point at content the print framework accepts, such as a
 * PDF.
 */
package com.fennotro.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.fennotro.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintPDF {

    public static void doPrint(Context context, Uri uri) {
        try {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            String jobName = context.getString(R.string.app_name) + " Document";
            // Default print attributes are used. Any exception while starting the job is only
            // logged, so the caller gets no signal of failure.
            printManager.print(jobName, new MyPrintDocumentAdapter(context, uri), new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static class MyPrintDocumentAdapter extends PrintDocumentAdapter {

        Context context;
        Uri uri;

        public MyPrintDocumentAdapter(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
            } else {
                String title = context.getResources().getString(R.string.app_name) + " Document";
                PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(title);
                builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
                PrintDocumentInfo pdi = builder.build();
                // The second argument is true when the attributes changed, which tells the
                // framework to have the content written again. The page count stays unknown
                // because the bytes are never parsed.
                callback.onLayoutFinished(pdi, !newAttributes.equals(oldAttributes));
            }
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                outputStream = new FileOutputStream(destination.getFileDescriptor());
                // Copies in 16 KB chunks until read returns -1 at end of stream or the job is
                // cancelled. The cancellation check after the loop decides which callback is sent.
                byte[] buffer = new byte[16384];
                int sizeRead;
                while ((sizeRead = inputStream.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                    outputStream.write(buffer, 0, sizeRead);
                }
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else {
                    // All pages are reported as written, whatever range was requested, since the
                    // whole source is copied.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (Exception ex) {
                // Any exception, including a Uri that cannot be opened, reports failure with its
                // message.
                callback.onWriteFailed(ex.getMessage());
                ex.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
