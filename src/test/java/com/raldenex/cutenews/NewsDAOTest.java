/*
 * Tests NewsDAO.parseJSON on the shared instance. The result is null both for JSON without an
 * "items" array and for text that is not JSON at all. Otherwise publish_at maps to pubDate and
 * thumbnial_url to imageURL, and a missing link becomes an empty string rather than null.
 */
package com.raldenex.cutenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldenex.cutenews.dao.NewsDAO;
import com.raldenex.cutenews.entity.NewsItem;

import org.junit.Test;

public class NewsDAOTest {

    @Test
    public void parseJSONGivesNullWithoutItemsOrOnMalformedJsonAndEmptyMissingFields() {
        NewsDAO dao = NewsDAO.getSharedInstance();
        assertNull(dao.parseJSON("{\"news\":[]}"));
        assertNull(dao.parseJSON("No such page"));

        NewsItem item = (NewsItem) dao.parseJSON(
                "{\"items\":[{\"title\":\"T\",\"publish_at\":\"today\",\"thumbnial_url\":\"u\"}]}").get(0);
        assertEquals("T", item.title);
        assertEquals("today", item.pubDate);
        assertEquals("u", item.imageURL);
        assertEquals("", item.link);
    }
}
