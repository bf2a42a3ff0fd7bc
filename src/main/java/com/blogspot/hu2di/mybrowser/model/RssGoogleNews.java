package com.blogspot.hu2di.mybrowser.model;

public class RssGoogleNews {
    private String title;
    private String link;
    private String category;
    private String pubDate;
    private String descriptionHtml;
    private String description;
    private boolean news;

    public RssGoogleNews(String title, String link, String category, String pubDate,
                         String descriptionHtml, String description, boolean news) {
        this.title = title;
        this.link = link;
        this.category = category;
        this.pubDate = pubDate;
        this.descriptionHtml = descriptionHtml;
        this.description = description;
        this.news = news;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    /** The description as plain text, its HTML tags removed. */
    public String getDescription() {
        return description;
    }
}
