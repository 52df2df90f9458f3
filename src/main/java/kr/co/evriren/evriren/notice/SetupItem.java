/*
 * Holds the title and description pair that SetupListAdapter binds into one settings row; both
 * stay mutable through setters.
 */
package kr.co.evriren.evriren.notice;

/**
 설정 상태 값
 */
public class SetupItem {
    String title;
    String desc;

    public SetupItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
