/*
 * Plain holder for one notice row, with package-private fields set directly and no checks.
 */
package kr.co.evriren.evriren.notice;

/**
 * 받은 알림 한 건 (NoticeReceiveList 가 채우고 NoticeAdapter 가 보여준다)
 */
public class NoticeItem {
    String title;
    String date;
    // 이미지 주소, 이미지가 없으면 null
    String path;
    String desc;
    String goUrl;
    String msgSq;

    public NoticeItem() {
    }
}
