// Stand-in for NetworkBench's NBSEventTraceEngine: the trace hooks record nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public final class NBSEventTraceEngine {
    private NBSEventTraceEngine() {
    }

    /**
     * Empty, like every hook here; the library records the event.
     */
    public static void onClickEventEnter(View view, Object target) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }
}
