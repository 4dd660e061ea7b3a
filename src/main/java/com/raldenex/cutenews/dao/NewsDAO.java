/*
 * Fetches one page of news over HTTP and turns the JSON reply into NewsItem objects.
 * loadNewsByPage enqueues an OkHttp call and reports through NewsDAOCallback on OkHttp's
 * background thread, so callers must switch to the main thread themselves, as MainActivity does
 * with a Handler. A null list is the single failure signal, whether for a network error, an
 * unreadable body, invalid JSON or a missing items array. One shared instance is created on first
 * use and holds no state.
 */
package com.raldenex.cutenews.dao;

import android.util.Log;

import com.raldenex.cutenews.entity.BaseItem;
import com.raldenex.cutenews.entity.NewsItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDAO {
    private static NewsDAO sharedInstance;

    public static NewsDAO getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NewsDAO();
        }
        return sharedInstance;
    }

    public void loadNewsByPage(int page, final NewsDAOCallback callback) {
        // A new client is built for each request, so no connection pool or cache carries over from
        // one page to the next.
        OkHttpClient client = new OkHttpClient();
        // The page number goes into the query string as is; page 2 gives a URL ending in
        // newsList?page=2.
        String url = "http://news.example/newsList?page=" + page;
        Log.e("url", url);
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.newsLoaded(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so an error page goes to the parser
                // as well; a body that the network cuts off counts as no answer.
                String responseString;
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    responseString = null;
                }
                if (responseString != null) {
                    // parseJSON can itself return null, so the callback may receive null even when
                    // a body was read.
                    List<BaseItem> result = parseJSON(responseString);
                    if (callback != null) {
                        callback.newsLoaded(result);
                    }
                } else {
                    if (callback != null) {
                        callback.newsLoaded(null);
                    }
                }
            }
        });
    }

    /**
     * Expects a JSON object with an items array and maps each element to a NewsItem. optString
     * gives an empty string for a missing key, so the fields are never null; the adapter relies on
     * this when it tests imageURL with isEmpty. Malformed JSON or a missing items array returns
     * null, while an empty array returns an empty list.
     */
    public List<BaseItem> parseJSON(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArrayItems = jsonObj.optJSONArray("items");
            if (jsonArrayItems != null) {
                List<BaseItem> list = new ArrayList<>();
                for (int i = 0; i < jsonArrayItems.length(); i++) {
                    JSONObject newsItemJSONObj = jsonArrayItems.optJSONObject(i);
                    NewsItem newsItem = new NewsItem();
                    newsItem.id = newsItemJSONObj.optString("id");
                    newsItem.title = newsItemJSONObj.optString("title");
                    // The publish_at key fills pubDate, and fetch_date fills fetchDate.
                    newsItem.pubDate = newsItemJSONObj.optString("publish_at");
                    newsItem.fetchDate = newsItemJSONObj.optString("fetch_date");
                    newsItem.description = newsItemJSONObj.optString("description");
                    newsItem.link = newsItemJSONObj.optString("link");
                    // imageURL is read from the thumbnial_url key; when that key is absent the
                    // value is empty and no thumbnail is loaded.
                    newsItem.imageURL = newsItemJSONObj.optString("thumbnial_url");
                    newsItem.source = newsItemJSONObj.optString("source");

                    list.add(newsItem);
                }
                return list;
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }



}
