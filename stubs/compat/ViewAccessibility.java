// Stand-in for a library internal (ViewCompat's accessibility-action helpers): only the members this project's code uses.
package compat;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import accessibility.ActionDescriptor;
import pager.PageCommand;

public class ViewAccessibility {
    public static void removeAction(View view, int actionId) {
        ViewCompat.removeAccessibilityAction(view, actionId);
    }

    public static void notifyChange(View view, int changeType) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.notifySubtreeAccessibilityStateChanged(view, view, changeType);
        }
    }

    public static void replaceAction(View view, ActionDescriptor action, PageCommand command) {
        ViewCompat.replaceAccessibilityAction(view, new AccessibilityActionCompat(action.id, action.label), null, command);
    }
}
