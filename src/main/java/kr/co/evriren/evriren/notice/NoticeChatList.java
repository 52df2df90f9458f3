/*
 * Activity listing 1:1 chat conversations. onCreate wires a ChatListAdapter to the chatItems list,
 * and every onResume calls readData, which posts selectChatList with the app number and device
 * UUID. A successful reply replaces the list contents in place with MessageData copies of each
 * One2OneData. Tapping a row opens NoticeChatting for the other party of that conversation.
 */
package kr.co.evriren.evriren.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.ApiClient;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.Util.ServiceAPI;
import kr.co.evriren.evriren.data.One2OneData;
import kr.co.evriren.evriren.data.ReceiveOne2OneData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 관리자의 1:1 상담 대화 목록. 화면에 돌아올 때마다 목록을 다시 읽는다.
 */
public class NoticeChatList extends AppCompatActivity {
    private ChatListAdapter adapter;
    // 어댑터와 같은 리스트 인스턴스를 쓴다
    private List<MessageData> chatItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chat_list);

        findViewById(R.id.chat_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatListAdapter(this, chatItems, 1);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChatListAdapter.ChatClickListener() {
            @Override
            public void onItemClick(View view, MessageData obj, int pos) {
                // 상대방 아이디: 내가 보낸 글이면 받는 사람, 아니면 보낸 사람
                String targetUserId = ("Y".equals(obj.getIS_SENDER())) ? obj.getRECEIVE_USER_ID() : obj.getSEND_USER_ID();
                Intent intent = new Intent(NoticeChatList.this, NoticeChatting.class);
                // Example: a sender flag of Y with receiver "※abc" opens the chat with "abc";
                // replace strips every ※ from the id before it is passed as target_user_id.
                intent.putExtra("target_user_id", targetUserId.replace("※", ""));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate also refreshes the list when returning from a chat
        // screen.
        readData();
    }

    public void readData() {
        // A fresh Retrofit service per call picks up the current ApiUrl setting and WebView
        // cookies.
        ServiceAPI apiService = new ApiClient(this).createService(ServiceAPI.class);
        DeviceInfo info = new DeviceInfo(this);

        RequestBody rAPPIDX = RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number));
        RequestBody rUUID = RequestBody.create(MediaType.parse("multipart/form-data"), info.getDeviceUuid().toString());

        Call<ReceiveOne2OneData> call = apiService.selectChatList(rAPPIDX, rUUID);
        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                // Set-Cookie values are copied into the WebView store so the web pages share this
                // session.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    List<String> cookieList = response.headers().values("Set-Cookie");
                    AppHelper.setCookieDataFromApi(NoticeChatList.this, cookieList);
                }

                ReceiveOne2OneData receiveData = response.body();
                // Retrofit delivers this callback on the main thread, so the adapter can be
                // touched here. A missing body, a result other than Y or a null array leaves the
                // current rows; an empty array clears them.
                if (receiveData != null && "Y".equals(receiveData.getResult()) && receiveData.getArrOne2OneData() != null) {
                    chatItems.clear();
                    for (One2OneData data : receiveData.getArrOne2OneData()) {
                        // Each field is copied one to one; the click handler later reads IS_SENDER
                        // and both user ids from this copy.
                        MessageData item = new MessageData();
                        item.setMSG_SRNO(data.getMsgSrno());
                        item.setUSER_SRNO(data.getUserSrno());
                        item.setAPP_SRNO(data.getAppSrno());
                        item.setCONTENTS(data.getContents());
                        item.setSEND_USER_ID(data.getSendUserID());
                        item.setRECEIVE_USER_ID(data.getReceiveUserID());
                        item.setSEND_DTTM(data.getSendDttm());
                        item.setREAD_DTTM(data.getReadDttm());
                        item.setDELETE_DTTM(data.getDeleteDttm());
                        item.setIS_SENDER(data.getIsSender());
                        item.setPIC_PATH(data.getPicPath());
                        chatItems.add(item);
                    }
                    // A full refresh, since both the count and the contents of rows may have
                    // changed.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                // Failures are only logged; rows from the previous read stay on screen.
                AppHelper.PrintLogInfo("selectChatList error:" + t.getMessage());
            }
        });
    }
}
