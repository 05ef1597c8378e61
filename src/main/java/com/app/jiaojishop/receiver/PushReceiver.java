/*
 * Handles broadcasts from the Getui SDK, choosing work by the CMD_ACTION extra. A client-id
 * broadcast only saves the id to SpUtils. A message broadcast decodes the payload bytes as UTF-8
 * JSON into PushData, plays a sound and may vibrate, then posts the object on the default EventBus
 * for any subscriber. Reminder choices come from the SpUtils flags longRemind and isVibrate, both
 * read as false when unset.
 */
package com.app.jiaojishop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.app.jiaojishop.bean.PushData;
import com.app.jiaojishop.utils.SpUtils;
import com.google.gson.Gson;
import com.igexin.sdk.PushConsts;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

/**
 * 个推广播：保存 clientid（"cid"，登录、登出和设备上报时用），
 * 透传消息 {"event":n} 转成 PushData 发到 EventBus（1 新订单，2 结算，3 评价，4 快付订单），并按"新消息通知"设置提醒
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no CMD_ACTION reads as 0. It, and any action other than the two cases, is
        // ignored.
        switch (intent.getIntExtra(PushConsts.CMD_ACTION, 0)) {
            case PushConsts.GET_CLIENTID:
                SpUtils.putString("cid", intent.getStringExtra(PushConsts.KEY_CLIENT_ID));
                break;
            case PushConsts.GET_MSG_DATA:
                byte[] payload = intent.getByteArrayExtra(PushConsts.KEY_PAYLOAD);
                if (payload == null) return;
                // The bytes are decoded explicitly as UTF-8, so Chinese text in the message does
                // not depend on the device's default charset.
                PushData data = new Gson().fromJson(new String(payload, StandardCharsets.UTF_8), PushData.class);
                if (data == null) return;
                // The reminder runs before the post, so the alert plays even when no EventBus
                // subscriber is registered.
                remind(context, data.event);
                EventBus.getDefault().post(data);
                break;
        }
    }

    /** 提示音；新订单且开了"新订单长时间提醒"时用较长的铃声；开了"振动"时振动 */
    private void remind(Context context, int event) {
        // The long reminder applies only when event is 1 and the setting is on. For example, event
        // 2 with longRemind true still gets the short notification sound and pattern.
        boolean longRemind = event == 1 && SpUtils.getBoolean("longRemind", false);
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(
                    longRemind ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) ringtone.play();
        } catch (Exception e) {
            // 设备没有可用的提示音时不响
        }
        if (SpUtils.getBoolean("isVibrate", false)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The first array value is the delay before starting, and the rest alternate between
            // on and off. The long pattern gives three 800 ms buzzes with 400 ms gaps, 3200 ms in
            // all; the short one gives a single 500 ms buzz. A repeat of -1 means the pattern
            // plays once.
            if (vibrator != null) vibrator.vibrate(longRemind ? new long[]{0, 800, 400, 800, 400, 800} : new long[]{0, 500}, -1);
        }
    }
}
