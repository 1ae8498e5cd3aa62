/*
 * A serializable holder of one news string, empty by default so getNews returns a string before
 * setNews is called.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One news-ticker item (HTML text).
 */
public class NewsPanel implements Serializable {
    private String news = "";

    public NewsPanel() { }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
