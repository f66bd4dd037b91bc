package com.ixmeria.tiaotiaotong.model;

/**
 * One notice from the news list.
 */
public class MessageItem {
    private String noticeId;
    private String noticeName;
    private String content;
    private String publishDate;
    private String createUser;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }
}
