/*
 * Holds one chat message's id, text, sender flag and display date string, set only through the
 * constructors since no setters exist; ChatMessageAdapter reads the sender flag to pick a row
 * layout.
 */
package kr.co.evriren.evriren.notice;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private long id;
    private String content;
    private boolean fromMe;
    private String date;
    /**
     * Stays true with the four-argument constructor; only the five-argument one can turn it off.
     */
    private boolean showTime = true;

    public ChatMessage(long id, String content, boolean fromMe, String date) {
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
    }

    public ChatMessage(long id, String content, boolean fromMe, boolean showTime, String date) {
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
        this.showTime = showTime;
    }

    public long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isShowTime() {
        return showTime;
    }
}
