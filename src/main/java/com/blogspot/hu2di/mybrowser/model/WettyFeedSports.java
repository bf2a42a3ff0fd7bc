package com.blogspot.hu2di.mybrowser.model;

public class WettyFeedSports {
    private String title;
    private String link;
    private String coverImages;
    private String guid;
    private String pubDate;
    private String creator;
    private String author;
    private boolean news;

    public WettyFeedSports(String title, String link, String coverImages, String guid,
                           String pubDate, String creator, String author, boolean news) {
        this.title = title;
        this.link = link;
        this.coverImages = coverImages;
        this.guid = guid;
        this.pubDate = pubDate;
        this.creator = creator;
        this.author = author;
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

    public String getAuthor() {
        return author;
    }
}
