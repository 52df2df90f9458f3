/*
 * Plain mutable holder for one message record, with string fields read and written through getters
 * and setters whose upper-case underscore names each map to one camel-case field. Fields are
 * package-private, so code in this package can also reach them directly. No checks or conversions
 * are made; every value, the date-time fields included, stays a string as set.
 */
package kr.co.evriren.evriren.notice;

public class MessageData {
    String msgSrno;
    String userSrno;
    String appSrno;
    String contents;
    String sendUserId;
    String receiveUserId;
    String sendDttm;
    String readDttm;
    String deleteDttm;
    String sendContents;
    /**
     * ChatListAdapter treats exactly "Y" as the viewer being the sender and then shows
     * receiveUserId instead of sendUserId.
     */
    String isSender;
    /**
     * Kept relative; ChatListAdapter appends it to a fixed host prefix before loading the image.
     */
    String picPath;

    public String getMSG_SRNO() {
        return msgSrno;
    }

    public void setMSG_SRNO(String msg_srno) {
        this.msgSrno = msg_srno;
    }

    public String getUSER_SRNO() {
        return userSrno;
    }

    public void setUSER_SRNO(String user_srno) {
        this.userSrno = user_srno;
    }

    public String getAPP_SRNO() {
        return appSrno;
    }

    public void setAPP_SRNO(String app_srno) {
        this.appSrno = app_srno;
    }

    public String getCONTENTS() {
        return contents;
    }

    public void setCONTENTS(String contents) {
        this.contents = contents;
    }

    public String getSEND_USER_ID() {
        return sendUserId;
    }

    public void setSEND_USER_ID(String send_user_id) {
        this.sendUserId = send_user_id;
    }

    public String getRECEIVE_USER_ID() {
        return receiveUserId;
    }

    public void setRECEIVE_USER_ID(String receive_user_id) {
        this.receiveUserId = receive_user_id;
    }

    public String getSEND_DTTM() {
        return sendDttm;
    }

    public void setSEND_DTTM(String send_dttm) {
        this.sendDttm = send_dttm;
    }

    public String getREAD_DTTM() {
        return readDttm;
    }

    public void setREAD_DTTM(String read_dttm) {
        this.readDttm = read_dttm;
    }

    public String getDELETE_DTTM() {
        return deleteDttm;
    }

    public void setDELETE_DTTM(String delete_dttm) {
        this.deleteDttm = delete_dttm;
    }

    public String getSEND_CONTENTS() {
        return sendContents;
    }

    public void setSEND_CONTENTS(String send_contents) {
        this.sendContents = send_contents;
    }

    public String getIS_SENDER() {
        return isSender;
    }

    public void setIS_SENDER(String is_sender) {
        this.isSender = is_sender;
    }

    public String getPIC_PATH() {
        return picPath;
    }

    public void setPIC_PATH(String pic_path) {
        this.picPath = pic_path;
    }
}
