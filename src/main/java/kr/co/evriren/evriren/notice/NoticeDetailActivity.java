/*
 * Shows one received notice from the extras put in its Intent. The title, date and contents go
 * straight into text views. The image and the link button appear only when their extras are
 * non-empty. The back button just finishes the screen. The link button hands the path to MainWeb
 * and then finishes this screen too, so going back never returns to it.
 */
package kr.co.evriren.evriren.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.browser.MainWeb;

/**
 * 받은 알림 상세 (NoticeReceiveList 에서 title, new_date, msg_image, contents, msg_path 를 받는다)
 */
public class NoticeDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);

        Intent intent = getIntent();
        final String msgImage = intent.getStringExtra("msg_image");
        final String msgPath = intent.getStringExtra("msg_path");

        ((TextView) findViewById(R.id.detail_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.detail_date)).setText(intent.getStringExtra("new_date"));
        ((TextView) findViewById(R.id.detail_contents)).setText(intent.getStringExtra("contents"));

        ImageView image = findViewById(R.id.detail_image);
        // A null or empty image address hides the view with GONE, so it takes no space, instead of
        // leaving the no_media placeholder on screen.
        if (msgImage == null || "".equals(msgImage)) {
            image.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(msgImage).placeholder(R.drawable.no_media).into(image);
        }

        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 연결된 페이지가 있으면 웹 화면에서 연다
        View link = findViewById(R.id.detail_link);
        if (msgPath == null || "".equals(msgPath)) {
            link.setVisibility(View.GONE);
        } else {
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent web = new Intent(NoticeDetailActivity.this, MainWeb.class);
                    // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses a MainWeb already in the task
                    // and closes what is above it, rather than stacking a second copy. The "from"
                    // extra marks the request as coming from a notice.
                    web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    web.putExtra("from", "message");
                    web.putExtra("target_url", msgPath);
                    startActivity(web);
                    finish();
                }
            });
        }
    }
}
