/*
 * Fades a list row in while sliding it up into place over 300 ms, optionally staggered by its
 * position.
 */
package kr.co.evriren.evriren.notice;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class RecyclerAnimator {
    private static final long DURATION = 300;

    /**
     * 목록 행이 아래에서 떠오르며 나타나는 애니메이션.
     * delayIndex 가 0 이상이면 delayIndex * delayUnit (ms) 만큼 늦게 시작하고, -1 이면 바로 시작한다.
     */
    public static void animate(View view, int delayIndex, int delayUnit) {
        // Any negative index also means no delay. For example, index 3 with unit 50 starts after
        // 150 ms, and the long cast keeps the product from overflowing int.
        long delay = (delayIndex >= 0) ? (long) delayIndex * delayUnit : 0;
        view.setAlpha(0f);
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 40);
        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
