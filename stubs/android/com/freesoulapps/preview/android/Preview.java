// Small working replacement for the link-preview library's Preview view (not served here): it fetches
// the page off the main thread with jsoup and shows its title and description.
package com.freesoulapps.preview.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Preview extends LinearLayout {

    public interface PreviewListener {
        void onDataReady(Preview preview);
    }

    private final TextView title;
    private final TextView description;
    private final TextView message;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String link;
    private PreviewListener listener;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        description = new TextView(context);
        message = new TextView(context);
        addView(title);
        addView(description);
        addView(message);
    }

    /** Fetches the page; a string that is not a reachable URL gives no preview. */
    public void setData(String url) {
        link = url;
        new Thread(() -> {
            try {
                Document page = Jsoup.connect(url).timeout(10000).get();
                String text = page.select("meta[name=description], meta[property=og:description]").attr("content");
                handler.post(() -> {
                    if (!url.equals(link)) return;
                    title.setText(page.title());
                    description.setText(text);
                    if (listener != null) listener.onDataReady(this);
                });
            } catch (Exception ignored) {
                // No preview
            }
        }).start();
    }

    public String getLink() {
        return link;
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }
}
