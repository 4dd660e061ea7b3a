/*
 * One news story parsed from the JSON reply; every field is a plain string, empty when the reply
 * lacked that key.
 */
package com.raldenex.cutenews.entity;

public class NewsItem extends BaseItem {

    public String id;
    public String title;
    public String pubDate;
    public String fetchDate;
    public String description;
    public String link;
    public String imageURL;
    public String source;
}
