// Stand-in for the Weex host's module base class: the host sets mWXSDKInstance and forwards the
// Activity's lifecycle to these hooks, which modules override.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }
}
