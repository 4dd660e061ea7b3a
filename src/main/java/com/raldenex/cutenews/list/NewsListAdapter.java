/*
 * Backs the news list with a single item list whose last row is a LoadMoreItem acting as a footer.
 * updateList replaces the whole list, and appendList adds a page after removing the old footer.
 * Both then add a fresh footer and notify the view. getView chooses a layout by item type, and the
 * two view types keep a recycled row of one kind from being handed back for the other.
 */
package com.raldenex.cutenews.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.raldenex.cutenews.R;
import com.raldenex.cutenews.entity.BaseItem;
import com.raldenex.cutenews.entity.LoadMoreItem;
import com.raldenex.cutenews.entity.NewsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stays null until the first list arrives; getCount and getItem treat null as an empty list.
     */
    private List<BaseItem> dataList;

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list itself is kept and the footer is added to it, so it must be modifiable and
     * left unused elsewhere; a page of 20 items becomes 21 rows.
     */
    public void updateList(List<BaseItem> list) {
        this.dataList = list;
        this.dataList.add(new LoadMoreItem());

        notifyDataSetChanged();
    }

    public void appendList(List<BaseItem> list) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // Removing the old footer first keeps exactly one: from 21 rows plus a 20-item page, the
        // footer goes, 20 new items follow the 20 old ones, and a new footer makes 41 rows.
        removeLoadMoreItem();
        dataList.addAll(list);
        dataList.add(new LoadMoreItem());

        notifyDataSetChanged();
    }

    private void removeLoadMoreItem() {
        if (dataList != null) {
            Iterator<BaseItem> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() instanceof LoadMoreItem) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks news rows and 1 anything else, such as the footer; both values must stay
        // below getViewTypeCount.
        BaseItem item = (BaseItem) getItem(position);
        if (item instanceof NewsItem) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        BaseItem item = (BaseItem) getItem(position);
        if (item instanceof NewsItem) {
            view = buildNewsItem(convertView, (NewsItem) item);
        } else if (item instanceof LoadMoreItem) {
            view = buildLoadMoreItem(convertView, (LoadMoreItem) item);
        }

        return view;
    }

    private View buildNewsItem(View view, NewsItem newsItem) {
        // The list view only hands back a recycled row of the same view type, so a non-null view
        // already has the news layout and needs only new contents.
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_news, null);
        }

        TextView titleText = (TextView) view.findViewById(R.id.news_title);
        titleText.setText(newsItem.title);

        TextView textSource = (TextView) view.findViewById(R.id.text_source);
        textSource.setText(newsItem.source);

        ImageView imageView = (ImageView) view.findViewById(R.id.news_image);
        // Picasso loads the thumbnail asynchronously, which replaces any earlier image on the
        // recycled view; an item without a thumbnail (an empty URL) clears it.
        Picasso.with(context).load(newsItem.imageURL.isEmpty() ? null : newsItem.imageURL).into(imageView);

        return view;
    }

    private View buildLoadMoreItem(View view, LoadMoreItem moreItem) {
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_loadmore, null);
        }
        return view;
    }
}
