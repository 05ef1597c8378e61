// Stand-in for AMap's Inputtips: suggests shipped places whose name or address contains the keyword; answers on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Matching runs at once on the calling thread against the local place list, and only the
     * answer is posted. The code is always 1000, AMap's success code, so a network error is never
     * reported.
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if ((p.name.contains(query.keyword) || p.address.contains(query.keyword)) && p.inCity(query.city)) {
                tips.add(new Tip(p.name, p.city + p.district, p.address, p.adcode, p.point()));
            }
        }
        final InputtipsListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onGetInputtips(tips, 1000);
            }
        });
    }
}
