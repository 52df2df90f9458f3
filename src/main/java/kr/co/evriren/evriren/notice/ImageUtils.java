/*
 * One static Glide helper; the request follows the given context's lifecycle, and loading into a
 * view cancels any earlier Glide request on that same view.
 */
package kr.co.evriren.evriren.notice;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import kr.co.evriren.evriren.R;

public class ImageUtils {
    /**
     * 파일 경로 또는 http(s) 주소의 이미지를 원형으로 잘라서 표시 (로딩 중/실패 시 no_media)
     */
    public static void displayImageRound(Context context, ImageView imageView, String pathOrUrl) {
        Glide.with(context)
                .load(pathOrUrl)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.no_media))
                .into(imageView);
    }
}
