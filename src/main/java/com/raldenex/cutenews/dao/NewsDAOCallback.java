/*
 * Receives a loaded page as a list of items, or null when loading or parsing failed; NewsDAO calls
 * it off the main thread.
 */
package com.raldenex.cutenews.dao;

import com.raldenex.cutenews.entity.BaseItem;

import java.util.List;

public interface NewsDAOCallback {

    public void newsLoaded(List<BaseItem> list);
}
