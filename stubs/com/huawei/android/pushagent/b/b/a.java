// Stand-in for Huawei push's token query (named as the app's b.b.b thread calls it; not served by any registry):
// b runs it on its own thread, c.c.f answers it, and access$6100 hands the token to the app's PushReceiver by broadcast.
package com.huawei.android.pushagent.b.b;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.a.e;

public class a {
    final Context d;

    public a(Context context) {
        d = context.getApplicationContext();
    }

    /** Starts the query on its own thread (b). */
    public void c() {
        new b(this, "PushTokenQuery").start();
    }

    /** What is asked for, for the log. */
    String a() {
        return "token of " + b();
    }

    /** The package the token is for. */
    String b() {
        return d.getPackageName();
    }

    static void access$6100(a query, e result) {
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(query.b());
        intent.putExtra(PushReceiver.EXTRA_TOKEN, result.token());
        query.d.sendBroadcast(intent);
    }
}
