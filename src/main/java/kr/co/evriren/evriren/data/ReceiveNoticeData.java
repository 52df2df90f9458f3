/*
 * Wraps a notice list reply. The array stays null until it is filled.
 */
package kr.co.evriren.evriren.data;

public class ReceiveNoticeData {
    private String result;
    private NoticeData[] data;

    public NoticeData[] getArrNoticeData() { return this.data; }
    public String getResult() {
        return result;
    }
}
