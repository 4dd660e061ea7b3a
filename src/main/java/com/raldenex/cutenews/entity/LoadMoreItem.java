/*
 * Marker row placed at the end of the list to show the load-more footer; it carries no data.
 */
package com.raldenex.cutenews.entity;

public class LoadMoreItem extends BaseItem {
    
    public LoadMoreItem() {
        super();
    }
}
