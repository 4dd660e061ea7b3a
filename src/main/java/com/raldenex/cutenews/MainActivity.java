package com.raldenex.cutenews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.raldenex.cutenews.activity.BaseActivity;
import com.raldenex.cutenews.activity.NewsViewActivity;
import com.raldenex.cutenews.dao.NewsDAO;
import com.raldenex.cutenews.dao.NewsDAOCallback;
import com.raldenex.cutenews.entity.BaseItem;
import com.raldenex.cutenews.entity.NewsItem;
import com.raldenex.cutenews.list.AppendableListView;
import com.raldenex.cutenews.list.LoadMoreListener;
import com.raldenex.cutenews.list.NewsListAdapter;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.List;

/**
 * Main screen: a pull-to-refresh list of news that fetches page 1 on create and appends the next
 * page whenever the list is scrolled to its end.
 */
public class MainActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private AppendableListView newsList;
    private ProgressBar progressBar;
    /**
     * One-based page number of the last page shown or being loaded; set to 1 when a reload's page
     * arrives, raised by one for each load-more and lowered again when that page fails.
     */
    private int currentPage;

    private NewsListAdapter newsAdapter;

    public MainActivity() {
        currentPage = 1;
    }

    @Override
    public String screenName() {
        return "Main Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        newsList = (AppendableListView) findViewById(R.id.newsList);
        newsList.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadNextPage();
            }
        });

        newsAdapter = new NewsListAdapter(this);
        newsList.setAdapter(newsAdapter);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadNews();
            }
        });

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseItem item = (BaseItem) newsAdapter.getItem(position);
                // Only news rows open a detail screen; a tap on the trailing load-more row does
                // nothing.
                if (item instanceof NewsItem) {
                    Intent intent = new Intent(MainActivity.this, NewsViewActivity.class);
                    intent.putExtra("url", ((NewsItem)item).link);
                    startActivity(intent);
                }
            }
        });

        reloadNews();
    }

    private void loadNextPage() {
        // Raised before the request is made; a failed page is asked for again on the next scroll to
        // the end.
        final int page = ++currentPage;
        NewsDAO.getSharedInstance().loadNewsByPage(currentPage, new NewsDAOCallback() {
            @Override
            public void newsLoaded(final List<BaseItem> list) {
                // The DAO callback runs on the HTTP client's worker thread, so adapter and view
                // changes are posted to the main looper.
                Handler h = new Handler(getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // A page that a reload has overtaken is dropped; either way the list view may
                        // load more again.
                        if (page == currentPage) {
                            if (list != null) {
                                newsAdapter.appendList(list);
                            } else {
                                currentPage--;
                            }
                        }
                        newsList.finishLoading();
                    }
                };

                h.post(r);
            }
        });
    }

    /**
     * Replaces the adapter contents with page 1; runs on first create and on every
     * pull-to-refresh.
     */
    private void reloadNews() {
        NewsDAO.getSharedInstance().loadNewsByPage(1, new NewsDAOCallback() {
            @Override
            public void newsLoaded(final List<BaseItem> list) {
                Handler h = new Handler(getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // On failure the progress bar stays visible and the list as it was; the
                        // refresh spinner goes either way, so that the list can be pulled again.
                        if (list != null) {
                            currentPage = 1;
                            newsAdapter.updateList(list);
                            progressBar.setVisibility(View.GONE);
                        }
                        refreshView.setRefreshing(false);
                    }
                };

                h.post(r);
            }
        });
    }
}
