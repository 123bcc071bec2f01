/*
 * Builds the PDF screen from an intent carrying a title and a file URL, then checks that its
 * WebView loads the file through Google's embedded document viewer and that the close icon
 * finishes the activity.
 */
package com.velroro.dubaidesignweek.ui.pdf_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velroro.dubaidesignweek.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfFullViewActivityTest {

    @Test
    public void opensThePdfAndCloses() {
        // The screen reads the keys "title" and "url", and the file URL is appended to the viewer
        // address unencoded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfFullViewActivity.class)
                .putExtra("title", "Programme.pdf").putExtra("url", "http://127.0.0.1/pdf/n1.pdf");
        PdfFullViewActivity pdf = Robolectric.buildActivity(PdfFullViewActivity.class, intent).setup().get();
        WebView web = pdf.findViewById(R.id.pdfviewer_webview);
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://127.0.0.1/pdf/n1.pdf",
                shadowOf(web).getLastLoadedUrl());
        pdf.findViewById(R.id.pdf_fragment_close_imageView).performClick();
        assertTrue(pdf.isFinishing());
    }
}
