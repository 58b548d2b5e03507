/*
 * Runs one query on its own named thread. It calls f.a with the held a object's d and b() values,
 * and uses a new e built from d when f.a returns null. The result goes to a.access$6100 only when
 * V() is true; otherwise, and on any exception, the thread only logs.
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread {
    final a queryObj;

    b(a queryObj, String threadName) {
        super(threadName);
        this.queryObj = queryObj;
    }

    @Override
    public void run() {
        try {
            e queryTrsResult = f.a(queryObj.d, queryObj.b());
            if (queryTrsResult == null) {
                queryTrsResult = new e(queryObj.d);
            }
            if (queryTrsResult.V()) {
                a.access$6100(queryObj, queryTrsResult);
            } else {
                com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + queryObj.a());
            }
        } catch (Exception ex) {
            com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", ex.toString(), ex);
        }
    }
}
