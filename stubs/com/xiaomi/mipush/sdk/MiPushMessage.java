// Stand-in for Xiaomi push's MiPushMessage (not served by any registry): a pushed message; the app only names the type.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
