/*
 * Wraps a bridge of plain Objects in a platform AccessibilityNodeProvider, casting each result
 * back to the platform node types; the KitKat variant subclasses Provider to add findFocus.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Stand-in for the support library's API 16 node provider bridge, which r7 lacks: a platform
 * AccessibilityNodeProvider whose calls go to the bridge.
 */
class AccessibilityNodeProviderCompatJellyBean {

    interface AccessibilityNodeInfoBridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);
    }

    static class Provider extends AccessibilityNodeProvider {
        private final AccessibilityNodeInfoBridge bridge;

        Provider(AccessibilityNodeInfoBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            return (List<AccessibilityNodeInfo>) (List<?>) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return bridge.performAction(virtualViewId, action, arguments);
        }
    }

    static Object newAccessibilityNodeProviderBridge(AccessibilityNodeInfoBridge bridge) {
        return new Provider(bridge);
    }
}
