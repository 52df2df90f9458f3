/*
 * Holds one one-to-one message record, filled by reflection because it has no setters. The three
 * numeric serial numbers are handed out as decimal strings; an unfilled int gives "0". getSendDttm
 * reformats the send timestamp for display. The read and delete timestamps, the sender flag and
 * the picture path pass through untouched, so callers must interpret them themselves.
 */
package kr.co.evriren.evriren.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class One2OneData {
    private int MSG_SRNO;
    private int APP_SRNO;
    private int USER_SRNO;
    private String TITLE;
    private String SEND_CONTENTS;
    private String SEND_USER_ID;
    private String RECEIVE_USER_ID;
    private String READ_DTTM;
    private String SEND_DTTM;
    private String IS_SENDER;
    private String DELETE_DTTM;
    private String PIC_PATH;

    /**
     * String.valueOf turns the int into plain digits; 42 becomes "42", with no padding or
     * grouping.
     */
    public String getMsgSrno() {
        return String.valueOf(this.MSG_SRNO);
    }
    public String getUserSrno() {
        return String.valueOf(this.USER_SRNO);
    }
    public String getAppSrno() {
        return String.valueOf(this.APP_SRNO);
    }
    public String getTitle() {
        return this.TITLE;
    }
    public String getContents() {
        return this.SEND_CONTENTS;
    }
    public String getSendUserID() {
        return this.SEND_USER_ID;
    }
    public String getReceiveUserID() {
        return this.RECEIVE_USER_ID;
    }
    public String getReadDttm() { return this.READ_DTTM; }
    /**
     * Uses the same rule as the notice date. SEND_DTTM must be yyyyMMddHHmmss, the output is
     * "MM/dd HH:mm", and a ParseException gives "" after the stack trace is logged.
     */
    public String getSendDttm() {
        String newdate = "";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat fmt2 = new SimpleDateFormat("MM/dd HH:mm");
        try {
            Date sendDate = fmt.parse(SEND_DTTM);
            newdate = fmt2.format(sendDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newdate;
    }
    public String getIsSender() { return this.IS_SENDER; }
    public String getDeleteDttm() { return this.DELETE_DTTM; }
    public String getPicPath() { return this.PIC_PATH; }

}
