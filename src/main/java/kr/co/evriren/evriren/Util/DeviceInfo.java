/*
 * Derives a device identifier: a name-based (MD5, version 3) UUID of ANDROID_ID, so the same ID
 * always maps to the same UUID, or else a random UUID created once and kept in the DeviceUuid
 * preference.
 */
package kr.co.evriren.evriren.Util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/* 기기의 ANDROID_ID 에서 만든 UUID (데이터를 지워도 같다); ANDROID_ID 가 없으면 설치마다 하나 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public UUID getDeviceUuid() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !"".equals(androidId)) {
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
        }
        String uuid = AppHelper.GetSharedPreferences(context, "DeviceUuid");
        // Generated only on the first call without an ANDROID_ID; later calls parse the stored
        // string.
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppHelper.SetSharedPreferences(context, "DeviceUuid", uuid);
        }
        return UUID.fromString(uuid);
    }
}
