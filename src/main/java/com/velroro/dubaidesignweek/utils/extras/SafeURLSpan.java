/*
 * Turns HTML into styled text whose links open through an ACTION_VIEW intent. A tap on a link with
 * no app to handle it is logged instead of crashing. parseSafeHtml builds the text, and each link
 * in it becomes a SafeURLSpan whose onClick starts the activity.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link span whose tap opens the address with ACTION_VIEW and ignores a device that has no app
 * for it, instead of crashing as the plain URLSpan does.
 */
public class SafeURLSpan extends URLSpan {

    public SafeURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // The stored address is parsed as it is. An href with no scheme, such as "page.html",
        // gives a Uri that usually matches no activity and so lands in the catch below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        try {
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses html (null gives empty text) and swaps every URLSpan for a SafeURLSpan on the same
     * range.
     */
    public static Spanned parseSafeHtml(String html) {
        // Html.fromHtml returns a Spanned, which can't be changed, so it is copied into a builder
        // where spans can be removed and added.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        // getSpans returns its own array, so removing spans inside the loop does not disturb the
        // iteration.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The flags are kept so the new span grows or stays fixed under later edits exactly as
            // the parsed one did.
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new SafeURLSpan(span.getURL()), start, end, flags);
        }
        return text;
    }
}
