/*
 * Starts NewsViewActivity with an explicit intent that carries a "url" extra, and checks which URL
 * its WebView was told to load and which view directly contains it.
 */
package com.raldenex.cutenews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.raldenex.cutenews.activity.NewsViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsViewActivityTest {

    @Test
    public void showsTheLinkFromTheUrlExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsViewActivity.class)
                .putExtra("url", "http://news.example/story/7");
        NewsViewActivity activity = Robolectric.buildActivity(NewsViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Robolectric's shadow records the URL passed to loadUrl, so nothing is fetched.
        assertEquals("http://news.example/story/7", shadowOf(webView).getLastLoadedUrl());
        // The check compares classes exactly, so the WebView's direct parent must be a NewsView
        // itself, not a subclass.
        assertEquals(NewsView.class, webView.getParent().getClass());
    }
}
