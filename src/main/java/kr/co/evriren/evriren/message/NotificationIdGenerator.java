package kr.co.evriren.evriren.message;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {

    /**
     * First id handed out is 2001. The counter restarts with each process.
     */
    static private final AtomicInteger idCounter = new AtomicInteger ( 2000 );

    /**
     * Returns unique notification id.
     *
     * @return notification id
     */
    public static int getID() {
        // Atomic, so concurrent callers always get distinct ids.
        return idCounter.incrementAndGet();
    }
}
