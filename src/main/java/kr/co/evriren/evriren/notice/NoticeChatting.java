/*
 * Activity for one 1:1 conversation with the user named by the target_user_id extra. readData(1)
 * loads the newest page on every resume and replaces the shown list. The scroll listener requests
 * older pages, which are deduplicated by message id before insertion. Sent messages come back from
 * sendChatMessage and are appended. While the screen is resumed, IsChatting is Y and a receiver
 * appends incoming messages.
 */
package kr.co.evriren.evriren.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * target_user_id 와의 1:1 상담 대화. 1 페이지 = 최근 20건 (오래된 것부터), 위로 스크롤하면 이전 페이지를 위에 붙인다.
 * 화면이 열려 있는 동안 (IsChatting=Y) 새 메시지는 chat_refresh 브로드캐스트로 들어온다.
 */
public class NoticeChatting extends AppCompatActivity {
    private static final String ACTION_CHAT_REFRESH = "kr.co.evriren.evriren.chat_refresh";
    private static final String COUNT_PER_PAGE = "20";

    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;
    /** The list the adapter shows; its inserts change it in place. */
    private List<ChatMessage> messages = new ArrayList<>();
    private EndlessScrollListener scrollListener;
    private EditText messageInput;
    private View sendButton;
    private String targetUserId;

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 번호가 없거나 숫자가 아니면 0
            String seqNo = intent.getStringExtra("SeqNo");
            // Example: SeqNo "123" gives id 123, while "12a" or a missing extra gives 0.
            long id = seqNo != null && seqNo.matches("\\d+") ? Long.parseLong(seqNo) : 0;
            // Incoming messages are never marked as sent by this device and are stamped with the
            // phone's current local time, not a server time.
            addMessage(new ChatMessage(id, intent.getStringExtra("Message"), false,
                    AppHelper.GetDateTime(System.currentTimeMillis(), "MM/dd HH:mm")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chatting);

        targetUserId = getIntent().getStringExtra("target_user_id");
        ((TextView) findViewById(R.id.chat_title)).setText(targetUserId);

        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatMessageAdapter(this);
        // setItems hands the adapter this same list object, which readData later swaps for a new
        // one on page 1.
        adapter.setItems(messages);
        recyclerView.setAdapter(adapter);

        // 목록 맨 위 근처에 오면 이전 페이지 (2, 3, ...) 요청
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Page numbers come from EndlessScrollListener; a page-1 reload resets its count
                // through init().
                readData(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        messageInput = findViewById(R.id.chat_input);
        sendButton = findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.SetSharedPreferences(this, "IsChatting", "Y");
        // Registered with a permission, so only broadcasters holding the app's APP_BROADCAST
        // permission reach this receiver; onPause unregisters it, keeping the pair balanced across
        // resume cycles.
        registerReceiver(chatReceiver, new IntentFilter(ACTION_CHAT_REFRESH), getPackageName() + ".permission.APP_BROADCAST", null);
        // 자리를 비운 사이 온 메시지도 보이도록 최근 페이지부터 다시 읽는다
        readData(1);
    }

    @Override
    protected void onPause() {
        // IsChatting goes back to N as the receiver is removed, so the flag is Y only while
        // messages can be delivered here.
        AppHelper.SetSharedPreferences(this, "IsChatting", "N");
        unregisterReceiver(chatReceiver);
        super.onPause();
    }

    private RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    private void saveCookie(Response<?> response) {
        if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
            List<String> cookieList = response.headers().values("Set-Cookie");
            AppHelper.setCookieDataFromApi(this, cookieList);
        }
    }

    private ChatMessage toMessage(One2OneData data) {
        // MSG_SRNO becomes the numeric id used by isShown for deduplication; IS_SENDER "Y" marks
        // the message as sent by this device.
        return new ChatMessage(Long.parseLong(data.getMsgSrno()), data.getContents(), "Y".equals(data.getIsSender()), data.getSendDttm());
    }

    private boolean isShown(long id) {
        for (ChatMessage m : messages) {
            if (m.getId() == id) return true;
        }
        return false;
    }

    private void addMessage(ChatMessage message) {
        adapter.insertItem(message);
        // Scrolling to the last position keeps the newest message in view after each insert.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void readData(final int page) {
        ServiceAPI apiService = new ApiClient(this).createService(ServiceAPI.class);
        String uuid = new DeviceInfo(this).getDeviceUuid().toString();

        Call<ReceiveOne2OneData> call = apiService.selectChatMessage(part(getString(R.string.app_number)), part(uuid),
                part(targetUserId), part(COUNT_PER_PAGE), part(String.valueOf(page)));
        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                saveCookie(response);

                ReceiveOne2OneData receiveData = response.body();
                // A missing body, a result other than Y or a null array changes nothing; on page 1
                // the previous list stays.
                if (receiveData == null || !"Y".equals(receiveData.getResult()) || receiveData.getArrOne2OneData() == null) {
                    return;
                }
                List<ChatMessage> list = new ArrayList<>();
                for (One2OneData data : receiveData.getArrOne2OneData()) {
                    // 화면을 연 뒤 오간 메시지만큼 이전 페이지가 밀리므로 이미 보이는 메시지(같은 MSG_SRNO)는 뺀다
                    ChatMessage message = toMessage(data);
                    // Example: if page 1 showed ids 81 to 100 and ids 101 to 103 then arrived, a
                    // later page 2 holding 64 to 83 adds only 64 to 80, since 81 to 83 are already
                    // shown. Page 1 skips this check because it replaces the whole list.
                    if (page == 1 || !isShown(message.getId())) list.add(message);
                }
                if (page == 1) {
                    // 최근 페이지로 새로 채우고 맨 아래로, 이전 페이지 번호도 처음부터
                    scrollListener.init();
                    // A new list object replaces the old one and setItems points the adapter at
                    // it, so the field and the adapter keep sharing one list. Messages appended
                    // before this response arrived are dropped unless page 1 includes them.
                    messages = list;
                    adapter.setItems(messages);
                    adapter.notifyDataSetChanged();
                    // Jumps to the newest message; an empty page leaves an empty screen without
                    // scrolling.
                    if (list.size() > 0) recyclerView.scrollToPosition(list.size() - 1);
                } else {
                    adapter.insertItemAll(list);
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                AppHelper.PrintLogInfo("selectChatMessage error:" + t.getMessage());
            }
        });
    }

    public void sendMessage() {
        String text = messageInput.getText().toString().trim();
        // Leading and trailing spaces are trimmed, so a blank or spaces-only input sends nothing.
        if ("".equals(text)) return;

        ServiceAPI apiService = new ApiClient(this).createService(ServiceAPI.class);
        String uuid = new DeviceInfo(this).getDeviceUuid().toString();

        // 응답 전까지 중복 전송 막기
        sendButton.setEnabled(false);
        Call<ReceiveOne2OneData> call = apiService.sendChatMessage(part(getString(R.string.app_number)), part(uuid),
                part(targetUserId), part(text));
        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                // Re-enabled in both callbacks, so the button does not stay disabled after either
                // a reply or a failure.
                sendButton.setEnabled(true);
                saveCookie(response);

                ReceiveOne2OneData receiveData = response.body();
                if (receiveData != null && "Y".equals(receiveData.getResult())
                        && receiveData.getArrOne2OneData() != null && receiveData.getArrOne2OneData().length > 0) {
                    // Only the server's echo is displayed, so the message appears with the
                    // server's number and send time. The input is cleared only here, which leaves
                    // the text in place for another try when the reply is refused.
                    addMessage(toMessage(receiveData.getArrOne2OneData()[0]));
                    messageInput.setText("");
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                sendButton.setEnabled(true);
                AppHelper.PrintLogInfo("sendChatMessage error:" + t.getMessage());
            }
        });
    }
}
