/*
 * Four untyped public slots let one class serve several unrelated roles, and each method casts
 * them to what its role needs. In the device-policy role it hides, unhides and queries packages
 * through the profile-owner API. The initType constructor builds containers: the 8 layout backs
 * visitGraphNode, and the default layout gives a list of added fragments plus a HashMap of N_2
 * entries that the find, make and get methods share. Other instances adapt support action modes to
 * a framework ActionMode.Callback, finish a cancelled view transition, set ViewPager2 page
 * actions, build a StartupWork from providers, or index code points from a metadata table.
 */
package app.ui;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.N_2;
import androidx.fragment.app.SpecialEffectsController;
import androidx.viewpager2.widget.ViewPager2;

import app.scoped.ProviderSource;
import common.CommandResult;
import provider.ValueProvider;
import androidx.core.os.CancellationSignal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import sia.eric.appfroster.R;

// Holds up to four collaborators whose roles depend on the constructor used.
public final class DeviceAdminManager implements PackageHiddenController, CancellationSignal.OnCancelListener, ProviderSource {
    /**
     * Each method casts these to the types its role expects, so calling a method on an instance
     * built for another role fails with ClassCastException, and a slot a constructor leaves unset
     * is null.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;

    /**
     * The device-policy methods read primary as DevicePolicyManager, secondary as PackageManager,
     * tertiary as the admin ComponentName and quaternary as Application.
     */
    public DeviceAdminManager(Object primary, Object secondary, Object tertiary, Object quaternary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    // The view model builds the device-policy form empty and sets its four parts by these names.
    public Object getDevicePolicyManager() {
        return primary;
    }

    public void setDevicePolicyManager(Object devicePolicyManager) {
        this.primary = devicePolicyManager;
    }

    public Object getPackageManager() {
        return secondary;
    }

    public void setPackageManager(Object packageManager) {
        this.secondary = packageManager;
    }

    public Object getAdminComponent() {
        return tertiary;
    }

    public void setAdminComponent(Object adminComponent) {
        this.tertiary = adminComponent;
    }

    public Object getContext() {
        return quaternary;
    }

    /**
     * setApplicationHidden casts this slot to Application, so any other Context stored here fails
     * there with ClassCastException.
     */
    public void setContext(Object context) {
        this.quaternary = context;
    }

    @Override
    public CommandResult setApplicationHidden(String packageName, boolean hide) {
        // The profile-owner check runs outside the try, so a null or wrongly typed slot throws to
        // the caller instead of becoming a failed CommandResult.
        ComponentName component = (ComponentName) this.tertiary;
        String ownerPackage = component.getPackageName();
        DevicePolicyManager dpm = (DevicePolicyManager) this.primary;
        boolean profileOwner = dpm.isProfileOwnerApp(ownerPackage);
        Application app = (Application) this.quaternary;
        // If the admin's own package is not profile owner, a failed result is returned and the
        // manager is never asked to change anything.
        if (!profileOwner) {
            return new CommandResult(false, app.getString(R.string.dpm_not_profile_owner));
        }
        try {
            // A false return is not an exception: it is logged and reported as an unsuccessful
            // result with the dpm_not_changed message.
            boolean success = dpm.setApplicationHidden(component, packageName, hide);
            String message = success ? app.getString(R.string.dpm_done) : app.getString(R.string.dpm_not_changed);
            if (!success) {
                Log.e("ManagerProfileOwner", "DPM setApplicationHidden returned false for " + packageName + ", hide=" + hide);
            }
            return new CommandResult(success, message);
        } catch (SecurityException e) {
            String errorMessage = app.getString(R.string.dpm_not_allowed, e.getMessage());
            Log.e("ManagerProfileOwner", "Security exception hiding app with DPM: " + packageName, e);
            return new CommandResult(false, errorMessage);
        } catch (Exception e) {
            String errorMessage = app.getString(R.string.dpm_error, e.getMessage());
            Log.e("ManagerProfileOwner", "Error hiding app with DPM: " + packageName, e);
            return new CommandResult(false, errorMessage);
        }
    }

    @Override
    public boolean isApplicationHidden(String packageName) {
        ComponentName component = (ComponentName) this.tertiary;
        String ownerPackage = component.getPackageName();
        DevicePolicyManager dpm = (DevicePolicyManager) this.primary;
        // Without profile ownership the answer is false, the same as for a visible package.
        if (!dpm.isProfileOwnerApp(ownerPackage)) {
            return false;
        }
        try {
            if (dpm.isApplicationHidden(component, packageName)) {
                return true;
            }
            // A package the manager does not report hidden still counts as hidden in any of the
            // three disabled states. Example: DISABLED_USER gives true, while DEFAULT or ENABLED
            // gives false.
            PackageManager pm = (PackageManager) this.secondary;
            int state = pm.getApplicationEnabledSetting(packageName);
            return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                   state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                   state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            Log.w("ManagerProfileOwner", "Package not found when checking hidden status: " + packageName);
            return false;
        } catch (Exception e) {
            Log.e("ManagerProfileOwner", "Error checking hidden status for package: " + packageName, e);
            return false;
        }
    }

    /**
     * Case 4 gives two ArrayMaps, a SparseArray and a LongSparseArray. Case 8 puts the
     * node-to-children SimpleArrayMap that visitGraphNode reads in secondary. Any other value
     * gives the fragment-store layout and leaves quaternary null.
     */
    public DeviceAdminManager(int initType) {
        switch (initType) {
            case 4:
                this.primary = new androidx.collection.ArrayMap(0);
                this.secondary = new SparseArray();
                this.tertiary = new androidx.collection.LongSparseArray();
                this.quaternary = new androidx.collection.ArrayMap(0);
                break;
            case 8:
                this.primary = new androidx.core.util.Pools.SimplePool(10);
                this.secondary = new androidx.collection.SimpleArrayMap(0);
                this.tertiary = new ArrayList();
                this.quaternary = new HashSet();
                break;
            default:
                this.primary = new ArrayList();
                this.secondary = new HashMap();
                this.tertiary = new HashMap();
                break;
        }
    }

    public void addFragment(androidx.fragment.app.r_2 fragment) {
        // Only the add is synchronized, and the duplicate check runs before it. A fragment already
        // in the list throws IllegalStateException before anything changes, and q is set only
        // after a successful add.
        if (((ArrayList) this.primary).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (((ArrayList) this.primary)) {
            ((ArrayList) this.primary).add(fragment);
        }
        fragment.q = true;
    }

    /**
     * Depth-first topological sort. sorted collects finished nodes with children before
     * parents, and path holds the current path. For edges a to b and b to c, visiting a yields
     * [c, b, a].
     */
    public void visitGraphNode(Object node, ArrayList sorted, HashSet path) {
        // A finished node returns at once, so in a diamond (a to b, a to c, b to d, c to d) d is
        // added once, giving [d, b, c, a].
        if (sorted.contains(node)) {
            return;
        }
        // A node still on the path was reached again through its own descendants. With edges a to
        // b and b to a, visiting a reaches a again and throws.
        if (path.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        path.add(node);
        Object children = ((androidx.collection.SimpleArrayMap) this.secondary).get(node);
        if (children != null) {
            ArrayList childList = (ArrayList) children;
            int size = childList.size();
            for (int i = 0; i < size; i++) {
                visitGraphNode(childList.get(i), sorted, path);
            }
        }
        // path loses the node before sorted gains it, so path always holds just the nodes still
        // being expanded.
        path.remove(node);
        sorted.add(node);
    }

    public androidx.fragment.app.r_2 findFragmentByWho(String who) {
        // Returns null both for an unknown key and for a key that makeInactive cleared to null.
        N_2 fragmentManagerState = (N_2) ((HashMap) this.secondary).get(who);
        if (fragmentManagerState != null) {
            return fragmentManagerState.c;
        }
        return null;
    }

    public androidx.fragment.app.r_2 findFragmentRecursive(String who) {
        Collection<N_2> collection = ((HashMap) this.secondary).values();
        for (N_2 fragmentManagerState : collection) {
            if (fragmentManagerState != null) {
                androidx.fragment.app.r_2 fragment = fragmentManagerState.c;
                // On a mismatch the search descends into the store reached through fragment.z.c
                // and returns the first non-null hit. HashMap order decides which match wins if
                // several exist.
                if (!who.equals(fragment.k)) {
                    fragment = fragment.z.c.findFragmentRecursive(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public actionmode.ActionModeWrapper obtainActionModeView(androidx.appcompat.view.ActionMode mode) {
        // Matches on the identity of the wrapped mode and skips null slots. On a miss it builds a
        // wrapper with secondary as the Context and appends it, so later calls for that mode reuse
        // it.
        ArrayList arrayList = (ArrayList) this.tertiary;
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            actionmode.ActionModeWrapper wrapper = (actionmode.ActionModeWrapper) arrayList.get(i);
            if (wrapper == null || wrapper.wrappedMode != mode) {
                i++;
            } else {
                return wrapper;
            }
        }
        actionmode.ActionModeWrapper created = new actionmode.ActionModeWrapper((Context) this.secondary, mode);
        arrayList.add(created);
        return created;
    }

    @Override
    public Object get() {
        // Each call asks all four providers again and builds a new StartupWork. tertiary must be
        // an InstanceProvider, while the other three slots are ValueProviders.
        return new scheduling.StartupWork((Executor) ((ValueProvider) this.primary).get(),
                (storage.Store) ((ValueProvider) this.secondary).get(),
                (scheduling.Scheduler) ((common.InstanceProvider) this.tertiary).get(),
                (guard.Guard) ((ValueProvider) this.quaternary).get());
    }

    public ArrayList getActiveFragments() {
        // Returns the N_2 entries themselves, not their fragments, leaving out keys that
        // makeInactive cleared. Order follows HashMap iteration.
        ArrayList arrayList = new ArrayList();
        Collection<N_2> collection = ((HashMap) this.secondary).values();
        for (N_2 fragmentManagerState : collection) {
            if (fragmentManagerState != null) {
                arrayList.add(fragmentManagerState);
            }
        }
        return arrayList;
    }

    public ArrayList getActiveFragmentsWithNulls() {
        // Cleared keys stay as null elements, so the result has exactly one element per key in the
        // map.
        ArrayList arrayList = new ArrayList();
        Collection<N_2> collection = ((HashMap) this.secondary).values();
        for (N_2 fragmentManagerState : collection) {
            if (fragmentManagerState != null) {
                arrayList.add(fragmentManagerState.c);
            } else {
                arrayList.add(null);
            }
        }
        return arrayList;
    }

    @Override
    public void onCancel() {
        // primary must be the View and secondary the ViewGroup that ends its transition. The
        // animation is cleared first, then tertiary's d runs last.
        View view = (View) this.primary;
        view.clearAnimation();
        ((ViewGroup) this.secondary).endViewTransition(view);
        ((androidx.fragment.app.f) this.tertiary).d();
        if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
            Objects.toString((SpecialEffectsController.Operation) this.quaternary);
        }
    }

    public List getAddedFragments() {
        // An empty list returns the shared immutable Collections.EMPTY_LIST; otherwise a copy is
        // taken under the lock addFragment uses. Callers must not modify either result.
        if (((ArrayList) this.primary).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized (((ArrayList) this.primary)) {
            return new ArrayList((ArrayList) this.primary);
        }
    }

    public void makeActive(N_2 state) {
        androidx.fragment.app.r_2 fragment = state.c;
        String who = fragment.k;
        HashMap map = (HashMap) this.secondary;
        // A non-null entry already stored under the key wins and the call does nothing. A key
        // cleared to null is filled again: makeActive(s1), makeInactive(s1), makeActive(s2) on the
        // same key leaves s2 stored.
        if (map.get(who) != null) {
            return;
        }
        map.put(fragment.k, state);
        if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
            fragment.toString();
        }
    }

    public void makeInactive(N_2 state) {
        androidx.fragment.app.r_2 fragment = state.c;
        // Under the default initType layout quaternary is null, so it must be set before a
        // fragment with G set is made inactive.
        if (fragment.G) {
            ((androidx.fragment.app.K_2) this.quaternary).d(fragment);
        }
        // The key is kept with a null value rather than removed, which lets
        // getActiveFragmentsWithNulls report it and makeActive refill it.
        if (((HashMap) this.secondary).put(fragment.k, null) != null && androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
            fragment.toString();
        }
    }

    public boolean dispatchActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem menuItem) {
        // The item wrapper is new on every click, while the mode wrapper comes from the cache.
        actionmode.ActionModeWrapper wrapper = obtainActionModeView(mode);
        androidx.appcompat.view.menu.MenuItemWrapperICS itemWrapper = new androidx.appcompat.view.menu.MenuItemWrapperICS((Context) this.secondary, (androidx.core.internal.view.SupportMenuItem) menuItem);
        return ((ActionMode.Callback) this.primary).onActionItemClicked(wrapper, itemWrapper);
    }

    public boolean dispatchCreateActionMode(androidx.appcompat.view.ActionMode mode, androidx.core.internal.view.SupportMenu menuModel) {
        actionmode.ActionModeWrapper wrapper = obtainActionModeView(mode);
        androidx.collection.SimpleArrayMap menus = (androidx.collection.SimpleArrayMap) this.quaternary;
        // Menu wrappers are cached per menu model in quaternary, so the callback gets the same
        // Menu object each time that model is created.
        Menu menu = (Menu) menus.get(menuModel);
        if (menu == null) {
            menu = new androidx.appcompat.view.menu.MenuWrapperICS((Context) this.secondary, menuModel);
            menus.put(menuModel, menu);
        }
        return ((ActionMode.Callback) this.primary).onCreateActionMode(wrapper, menu);
    }

    public void applyPageAccessibilityActions() {
        ViewPager2 viewPager2 = (ViewPager2) this.quaternary;
        // Starts as page-left and flips only for a right-to-left layout. All four actions are
        // removed first, so a pager with no adapter, no items or disabled input ends with none.
        int previousAction = android.R.id.accessibilityActionPageLeft;
        compat.ViewAccessibility.removeAction(viewPager2, android.R.id.accessibilityActionPageLeft);
        compat.ViewAccessibility.notifyChange(viewPager2, 0);
        compat.ViewAccessibility.removeAction(viewPager2, android.R.id.accessibilityActionPageRight);
        compat.ViewAccessibility.notifyChange(viewPager2, 0);
        compat.ViewAccessibility.removeAction(viewPager2, android.R.id.accessibilityActionPageUp);
        compat.ViewAccessibility.notifyChange(viewPager2, 0);
        compat.ViewAccessibility.removeAction(viewPager2, android.R.id.accessibilityActionPageDown);
        compat.ViewAccessibility.notifyChange(viewPager2, 0);
        if (viewPager2.getAdapter() != null) {
            int itemCount = viewPager2.getAdapter().getItemCount();
            if (itemCount != 0 && viewPager2.isUserInputEnabled()) {
                int orientation = viewPager2.getOrientation();
                pager.PageCommand previousCommand = (pager.PageCommand) this.secondary;
                pager.PageCommand nextCommand = (pager.PageCommand) this.primary;
                if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    // Left and right swap in a right-to-left layout
                    boolean rtl = viewPager2.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    int nextAction = rtl ? android.R.id.accessibilityActionPageLeft : android.R.id.accessibilityActionPageRight;
                    if (rtl) {
                        previousAction = android.R.id.accessibilityActionPageRight;
                    }
                    // Example: with 3 items in left-to-right layout, item 0 gets only page-right
                    // (nextCommand), item 1 gets both, and item 2 gets only page-left
                    // (previousCommand).
                    if (viewPager2.getCurrentItem() < itemCount - 1) {
                        compat.ViewAccessibility.replaceAction(viewPager2, new accessibility.ActionDescriptor(null, nextAction), nextCommand);
                    }
                    if (viewPager2.getCurrentItem() > 0) {
                        compat.ViewAccessibility.replaceAction(viewPager2, new accessibility.ActionDescriptor(null, previousAction), previousCommand);
                        return;
                    }
                    return;
                }
                // A vertical pager maps nextCommand to page-down and previousCommand to page-up,
                // with no direction swap.
                if (viewPager2.getCurrentItem() < itemCount - 1) {
                    compat.ViewAccessibility.replaceAction(viewPager2, new accessibility.ActionDescriptor(null, android.R.id.accessibilityActionPageDown), nextCommand);
                }
                if (viewPager2.getCurrentItem() > 0) {
                    compat.ViewAccessibility.replaceAction(viewPager2, new accessibility.ActionDescriptor(null, android.R.id.accessibilityActionPageUp), previousCommand);
                }
            }
        }
    }

    public DeviceAdminManager(Typeface typeface, metadata.MetadataList metadataList) {
        this.quaternary = typeface;
        this.primary = metadataList;
        // The r_2 object built with 1024 receives each entry in the loop below.
        this.tertiary = new androidx.emoji2.text.r_2(1024);
        // Length of the metadata vector referenced from field slot 6
        int listOffset = metadataList.fieldOffset(6);
        // A zero field offset means the field is absent and gives 0. Otherwise position 100,
        // offset 8 and a stored 20 jump to 128, and the int at 128 is the count.
        int listSize = listOffset != 0 ? ((ByteBuffer) metadataList.buffer).getInt(((ByteBuffer) metadataList.buffer).getInt(listOffset + metadataList.position) + listOffset + metadataList.position) : 0;
        // Character.toChars writes one char for a Basic Multilingual Plane code point and a
        // surrogate pair otherwise, so each entry gets two slots.
        this.secondary = new char[listSize * 2];
        int entriesOffset = metadataList.fieldOffset(6);
        // This reads the same slot as listSize, so index i * 2 + 1 stays inside the array.
        int entryCount = entriesOffset != 0 ? ((ByteBuffer) metadataList.buffer).getInt(((ByteBuffer) metadataList.buffer).getInt(entriesOffset + metadataList.position) + entriesOffset + metadataList.position) : 0;
        for (int i = 0; i < entryCount; i++) {
            androidx.emoji2.text.u_2 item = new androidx.emoji2.text.u_2(this, i);
            compat.FlatTable idTable = item.b();
            int idOffset = idTable.fieldOffset(4);
            int codepoint = idOffset != 0 ? ((ByteBuffer) idTable.buffer).getInt(idOffset + idTable.position) : 0;
            int charIndex = i * 2;
            Character.toChars(codepoint, (char[]) this.secondary, charIndex);
            compat.FlatTable lengthTable = item.b();
            int lengthOffset = lengthTable.fieldOffset(16);
            int codepointCount = lengthOffset != 0 ? ((ByteBuffer) lengthTable.buffer).getInt(((ByteBuffer) lengthTable.buffer).getInt(lengthOffset + lengthTable.position) + lengthOffset + lengthTable.position) : 0;
            // Preconditions.checkArgument throws IllegalArgumentException with this message when
            // the count is zero or negative, which aborts construction.
            androidx.core.util.Preconditions.checkArgument(codepointCount > 0, "invalid metadata codepoint length");
            compat.FlatTable endTable = item.b();
            int endOffset = endTable.fieldOffset(16);
            // Slot 16 is read again, the value just checked, so the bound passed after 0 is at
            // least 0.
            int endCount = endOffset != 0 ? ((ByteBuffer) endTable.buffer).getInt(((ByteBuffer) endTable.buffer).getInt(endOffset + endTable.position) + endOffset + endTable.position) : 0;
            ((androidx.emoji2.text.r_2) this.tertiary).a(item, 0, endCount - 1);
        }
    }

    /**
     * All four slots start null, and the device-policy methods dereference the ComponentName and
     * DevicePolicyManager, so those setters must run first.
     */
    public DeviceAdminManager() {}
}
