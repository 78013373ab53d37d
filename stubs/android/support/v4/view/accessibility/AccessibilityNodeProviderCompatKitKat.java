package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stand-in for the support library's API 19 node provider bridge, which r7 lacks: the API 16
 * bridge plus findFocus.
 */
class AccessibilityNodeProviderCompatKitKat {

    interface AccessibilityNodeInfoBridge extends AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge {
        Object findFocus(int focus);
    }

    static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        return new AccessibilityNodeProviderCompatJellyBean.Provider(bridge) {
            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) bridge.findFocus(focus);
            }
        };
    }
}
