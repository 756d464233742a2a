// Stand-in for the Weex host's callback into JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
