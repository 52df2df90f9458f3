/*
 * Screen that lists received notices page by page from a remote API and opens a detail screen for
 * the tapped one. onCreate sets up the toolbar, controls and RecyclerView before requesting page
 * 1; an EndlessScrollListener then calls readData with the next page number as the user scrolls
 * near the top. Each successful reply turns the server's notice entries into NoticeItem objects
 * appended to noticeItems, the list handed to the adapter, and reveals the list layer. The refresh
 * menu clears that list and resets the scroll listener so loading restarts from page 1.
 */
package kr.co.evriren.evriren.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.ApiClient;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.Util.DialogHelper;
import kr.co.evriren.evriren.Util.ServiceAPI;
import kr.co.evriren.evriren.data.ReceiveNoticeData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeReceiveList extends AppCompatActivity {
    private View contentView;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    private ReceiveNoticeData receiveData;
    private LinearLayout layerResult;
    private LinearLayout layerRecyclerView;
    private List<NoticeItem> noticeItems = new ArrayList<>();
    private DialogHelper dialogHelper;
    private Menu menu;
    private EndlessScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_receive);

        contentView = findViewById(android.R.id.content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the default action-bar title; setControl puts the title text into tvTitle
        // instead.
        getSupportActionBar().setTitle(null);

        layerResult = findViewById(R.id.layerResult);
        layerRecyclerView = findViewById(R.id.layerRecyclerView);

        // Both setup calls must run before readData, because its response callback uses the
        // adapter and the two layer views.
        setControl();
        setRecyclerView();

        readData(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)  {
            finish();
        }else if (item.getItemId() == R.id.refresh) {
            // Clearing comes before the request, so after the response the list holds page 1 only.
            // The adapter is told at once, so no row of the old list stays to be bound or tapped.
            noticeItems.clear();
            adapter.notifyDataSetChanged();
            // Resets the page counter to 1 and re-arms the loading guard; after pages 1–3 had
            // loaded, the next scroll would otherwise ask for page 4 on top of the fresh page 1.
            scrollListener.init();
            readData(1);
        }

        return super.onOptionsItemSelected(item);
    }

    public void setControl() {
        dialogHelper = new DialogHelper(this);

        ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivTitle = findViewById(R.id.ivTitle);
        ivTitle.setImageResource(R.mipmap.ic_launcher);
        // The logo is set and then hidden, so only tvTitle shows in the header.
        ivTitle.setVisibility(View.GONE);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.notice_title2));

        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readData(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);

        adapter = new NoticeAdapter(this, noticeItems, 1);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NoticeItem obj, int position) {
                // The item is read from noticeItems by position, and its fields travel to
                // NoticeDetailActivity as string extras under these keys.
                NoticeItem noticeItem = noticeItems.get(position);
                if(noticeItem != null) {
                    Intent intent = new Intent(NoticeReceiveList.this, NoticeDetailActivity.class);
                    intent.putExtra("title", noticeItem.title);
                    intent.putExtra("new_date", noticeItem.date);
                    intent.putExtra("msg_image", noticeItem.path);
                    intent.putExtra("contents", noticeItem.desc);
                    intent.putExtra("msg_path", noticeItem.goUrl);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends one asynchronous request for the given page and appends its notices when the reply
     * reports success; nothing is cleared here, so callers decide whether to reset first.
     */
    public void readData(int page) {
        ApiClient apiClient = new ApiClient(this);
        ServiceAPI apiService = apiClient.createService(ServiceAPI.class);

        DeviceInfo info = new DeviceInfo(this);

        // The app number comes from a string resource and the device UUID from DeviceInfo; both go
        // with every page request.
        String APPIDX = getString(R.string.app_number);
        String PAGECOUNT = String.valueOf(page);
        int countPerPage = 20;

        // Every field is sent as a multipart/form-data text part; the count is fixed at 20 per
        // page and the page number is sent as its decimal string.
        RequestBody rAPPIDX = RequestBody.create(MediaType.parse("multipart/form-data"), APPIDX);
        RequestBody rUUID = RequestBody.create(MediaType.parse("multipart/form-data"), info.getDeviceUuid().toString());
        RequestBody rCOUNT = RequestBody.create(MediaType.parse("multipart/form-data"), "" + countPerPage);
        RequestBody rPAGECOUNT = RequestBody.create(MediaType.parse("multipart/form-data"), PAGECOUNT);

        Call<ReceiveNoticeData> call = apiService.getNoticeList(rAPPIDX, rUUID, rCOUNT, rPAGECOUNT);
        call.enqueue(new Callback<ReceiveNoticeData>() {
            // Retrofit delivers this callback on Android's main thread, so the views and adapter
            // are updated directly.
            @Override
            public void onResponse(Call<ReceiveNoticeData> call, Response<ReceiveNoticeData> response) {
                // When the reply carries Set-Cookie headers, all their values, not just the last,
                // are handed to AppHelper to store.
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    List<String> cookieList = response.headers().values("Set-Cookie");
                    AppHelper.setCookieDataFromApi(NoticeReceiveList.this, cookieList);
                }

                if (response != null && response.body() != null) {
                    receiveData = response.body();
                    // Entries are added only when the result code is exactly "Y" and the array is
                    // present; any other reply leaves the list and visibility unchanged.
                    if ("Y".equals(receiveData.getResult()) && receiveData != null && receiveData.getArrNoticeData() != null) {
                        for (int i = 0; i < receiveData.getArrNoticeData().length; i++) {
                            NoticeItem item = new NoticeItem();
                            item.title = receiveData.getArrNoticeData()[i].getTitle();
                            item.date = receiveData.getArrNoticeData()[i].getNewDate();

                            // An empty image path becomes null so the item has no picture; any
                            // other value is appended to the fixed host prefix.
                            if(!"".equals(receiveData.getArrNoticeData()[i].getMsgImage())) {
                                item.path = "https://www.noticehost.example" + receiveData.getArrNoticeData()[i].getMsgImage();
                            } else {
                                item.path = null;
                            }

                            item.desc = receiveData.getArrNoticeData()[i].getContents();
                            item.goUrl = receiveData.getArrNoticeData()[i].getMsgPath();
                            item.msgSq = String.valueOf(receiveData.getArrNoticeData()[i].getMsgSq());
                            noticeItems.add(item);
                        }
                        // One full-data notify after the loop covers every item appended from this
                        // page.
                        adapter.notifyDataSetChanged();

                        // The first successful page shows the list layer and hides layerResult;
                        // later pages set the same state again.
                        layerResult.setVisibility(View.GONE);
                        layerRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onFailure(Call<ReceiveNoticeData> call, Throwable t) {
                // A failed call is only logged; no items arrive, so the scroll listener stays in
                // its loading state until the item count grows.
                AppHelper.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }
}
