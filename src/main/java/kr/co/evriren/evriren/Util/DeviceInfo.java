package kr.co.evriren.evriren.Util;

import android.content.Context;

import java.util.UUID;

/* 설치마다 하나의 기기 UUID */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public UUID getDeviceUuid() {
        String uuid = AppHelper.GetSharedPreferences(context, "DeviceUuid");
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppHelper.SetSharedPreferences(context, "DeviceUuid", uuid);
        }
        return UUID.fromString(uuid);
    }
}
