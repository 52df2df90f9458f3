/*
 * Holds one notice record. Its fields have no setters, so they are filled only by reflection,
 * keyed by these exact names. Getters return the raw values, except getNewDate, which reformats
 * the stored timestamp for display.
 */
package kr.co.evriren.evriren.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeData {
    private int MSG_SQ;
    private int USER_SRNO;
    private int APP_SRNO;
    private String TITLE;
    private String CONTENTS;
    private String RCV_DATE;
    private String NEW_DATE;
    private String MSG_IMAGE;
    private String MSG_PATH;

    public int getMsgSq() {
        return this.MSG_SQ;
    }
    public int getUserSrno() {
        return this.USER_SRNO;
    }
    public int getAppSrno() {
        return this.APP_SRNO;
    }
    public String getTitle() {
        return this.TITLE;
    }
    public String getContents() {
        return this.CONTENTS;
    }
    public String getRcvDate() { return this.RCV_DATE; }
    /**
     * Parses NEW_DATE as a fourteen-digit yyyyMMddHHmmss value and prints it as "MM/dd HH:mm",
     * dropping the year and seconds. If the text does not parse, it logs the stack trace and
     * returns "" rather than throwing. New formatters are built on every call because
     * SimpleDateFormat is not thread-safe.
     */
    public String getNewDate() {
        String newdate = "";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat fmt2 = new SimpleDateFormat("MM/dd HH:mm");
        try {
            Date sendDate = fmt.parse(NEW_DATE);
            newdate = fmt2.format(sendDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newdate;
    }
    public String getMsgImage() { return this.MSG_IMAGE; }
    public String getMsgPath() { return this.MSG_PATH; }

}
