/*
 * Full-screen viewer for a single image. It hides the status bar and lets Glide load the "source"
 * extra, a web address or a file path, into the image view. Tapping the image closes the screen.
 */
package kr.co.evriren.evriren.tool;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import kr.co.evriren.evriren.R;

/**
 * 웹에서 요청한 이미지 (extra "source": http(s) 주소 또는 파일 경로) 를 전체 화면으로 보여준다. 누르면 닫힌다.
 */
public class ImageDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView so the window is already full screen at its first
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_display);

        ImageView image = findViewById(R.id.display_image);
        Glide.with(this).load(getIntent().getStringExtra("source")).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
