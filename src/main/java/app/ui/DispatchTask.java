/*
 * Runs one of several unrelated UI and framework jobs on whatever thread executes it, picked by
 * the integer kind and applied to a target cast to the type that kind expects. The jobs include a
 * one-shot scroll for AppListFragment and a per-frame spring animation step that reposts itself
 * through Choreographer while animations remain. Others are emoji font loading with callback
 * delivery under a lock, process lifecycle pause and stop dispatch, side sheet settling, text
 * field updates, and activity recreation with a reflective relaunch path on API 26 and 27. Kind 13
 * queues a DispatchCallback on a WorkController's executor.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.DurationScaleChangeListener;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import animation.FrameHandler;
import animation.MotionState;
import animation.NextFrameCallback;
import animation.PhysicsAnimation;
import animation.SpringModel;
import androidx.collection.SimpleArrayMap;
import common.ValueRef;
import androidx.core.content.ContextCompat;
import draghelper.DragTracker;
import emojiload.LoaderCallback;
import executors.TaskQueue;
import fonts.FontResult;
import recreate.RecreateCallbacks;
import recreate.RecreateReflection;
import runnables.PairRunnable;
import sheet.SettleTask;
import support.OwnerRef;
import support.TypefaceHelper;
import tasks.WorkController;
import textfield.DropdownDelegate;
import textfield.IconDelegate;

/** Runnable whose work is selected by {@link #kind} and applied to {@link #target}. */
public final class DispatchTask implements Runnable {
    /**
     * Each value from 0 to 13 picks a case. Any other value, including a negative one, runs the
     * activity recreation default.
     */
    public final int kind;
    /**
     * Cast inside run to the type the kind needs, so a mismatched pair fails with
     * ClassCastException only when run is called.
     */
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Starts at 1 and is cleared only in the default case, for API levels below 28 other than
        // 26 and 27, where the reflective path then calls recreate in place of the relaunch
        // method.
        int useRelaunchMethod = 1;
        switch (this.kind) {
            case 0: {
                AppListFragment appListFragment = (AppListFragment) this.target;
                // The flag is consumed here. The scroll happens once, and the flag is cleared even
                // when the list view is null, so a later run does nothing.
                if (appListFragment.scrollToTopPending) {
                    RecyclerView recyclerView = appListFragment.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    appListFragment.scrollToTopPending = false;
                    return;
                }
                return;
            }
            case 1: {
                // Advances every running spring animation by one frame.
                OwnerRef ownerRef = ((FrameHandler) this.target).ownerRef;
                // Both readings come from the uptime clock. frameTime stamps the animations, and
                // currentTime decides whether delayed starts are due.
                long frameTime = SystemClock.uptimeMillis();
                FrameHandler handler = (FrameHandler) ownerRef.owner;
                long currentTime = SystemClock.uptimeMillis();
                // The size is re-read on each pass. Finished animations leave null slots rather
                // than being removed, so indexes stay valid during the walk, and nulls are
                // compacted after the loop.
                for (int index = 0; index < handler.animations.size(); index++) {
                    PhysicsAnimation animation = (PhysicsAnimation) handler.animations.get(index);
                    if (animation == null) {
                        continue;
                    }
                    SimpleArrayMap delayedStarts = handler.delayedStartTimes;
                    Long startTime = (Long) delayedStarts.get(animation);
                    // A delayed animation is skipped until its start time has passed, and then its
                    // entry is dropped so later frames don't check it. For example, a start at
                    // 1000 ms is skipped at 1000 and runs from 1001.
                    if (startTime != null) {
                        if (startTime >= currentTime) {
                            continue;
                        }
                        delayedStarts.remove(animation);
                    }
                    long lastFrameTime = animation.lastFrameTime;
                    // A zero time marks a first frame, which only records the time and applies the
                    // current value, so the first real step has a measured interval.
                    if (lastFrameTime == 0L) {
                        animation.lastFrameTime = frameTime;
                        animation.applyValue(animation.value);
                        continue;
                    }
                    animation.lastFrameTime = frameTime;
                    float durationScale = PhysicsAnimation.getHandler().durationScale;
                    // The elapsed time is divided by the system animation scale, so 16 ms at scale
                    // 0.5 becomes 32 ms. A scale of 0 gives Integer.MAX_VALUE milliseconds in
                    // place of a division by zero.
                    long deltaTime = durationScale == 0.0F ? Integer.MAX_VALUE : (long) ((frameTime - lastFrameTime) / durationScale);
                    boolean finished;
                    // An end request skips the physics. Any pending target is applied first, then
                    // the value jumps to the target with zero velocity and the animation counts as
                    // finished.
                    if (animation.endRequested) {
                        float pendingPosition = animation.pendingFinalPosition;
                        // Float.MAX_VALUE in pendingFinalPosition means that no target change is
                        // waiting.
                        if (pendingPosition != Float.MAX_VALUE) {
                            animation.spring.finalPosition = pendingPosition;
                            animation.pendingFinalPosition = Float.MAX_VALUE;
                        }
                        animation.value = (float) animation.spring.finalPosition;
                        animation.velocity = 0.0F;
                        animation.endRequested = false;
                        finished = true;
                    } else {
                        if (animation.pendingFinalPosition != Float.MAX_VALUE) {
                            // Run half the step towards the old target, then switch to the pending one.
                            SpringModel spring = animation.spring;
                            // With deltaTime 33, each half is 16 ms, so 32 ms are simulated;
                            // integer division drops the odd millisecond.
                            long halfDelta = deltaTime / 2L;
                            MotionState midState = spring.update(animation.value, animation.velocity, halfDelta);
                            SpringModel updatedSpring = animation.spring;
                            updatedSpring.finalPosition = animation.pendingFinalPosition;
                            animation.pendingFinalPosition = Float.MAX_VALUE;
                            MotionState endState = updatedSpring.update(midState.value, midState.velocity, halfDelta);
                            animation.value = endState.value;
                            animation.velocity = endState.velocity;
                        } else {
                            MotionState state = animation.spring.update(animation.value, animation.velocity, deltaTime);
                            animation.value = state.value;
                            animation.velocity = state.velocity;
                        }
                        // Math.max and Math.min turn an infinite value into the largest finite
                        // float of the same sign before the settle test.
                        animation.value = Math.max(animation.value, -Float.MAX_VALUE);
                        animation.value = Math.min(animation.value, Float.MAX_VALUE);
                        SpringModel spring = animation.spring;
                        // Settles only when both the speed and the distance to the target are
                        // under the spring's thresholds. The value then snaps exactly onto the
                        // target.
                        if (Math.abs(animation.velocity) < spring.velocityThreshold
                                && Math.abs(animation.value - (float) spring.finalPosition) < spring.valueThreshold) {
                            animation.value = (float) animation.spring.finalPosition;
                            animation.velocity = 0.0F;
                            finished = true;
                        } else {
                            finished = false;
                        }
                    }
                    // Clamped again so that the end-request path, which skips the earlier clamp,
                    // is also bounded before applyValue.
                    animation.value = Math.min(animation.value, Float.MAX_VALUE);
                    animation.value = Math.max(animation.value, -Float.MAX_VALUE);
                    animation.applyValue(animation.value);
                    if (finished) {
                        animation.running = false;
                        // Removal goes through the shared handler from
                        // PhysicsAnimation.getHandler(). It nulls the slot and sets listDirty so
                        // the compaction after the loop drops it.
                        FrameHandler animationHandler = PhysicsAnimation.getHandler();
                        animationHandler.delayedStartTimes.remove(animation);
                        ArrayList handlerAnimations = animationHandler.animations;
                        int position = handlerAnimations.indexOf(animation);
                        if (position >= 0) {
                            handlerAnimations.set(position, null);
                            animationHandler.listDirty = true;
                        }
                        // Resetting the time to 0 makes a restarted animation take the first-frame
                        // path again.
                        animation.lastFrameTime = 0L;
                        for (int listenerIndex = 0; listenerIndex < animation.endListeners.size(); listenerIndex++) {
                            // No end listener type is kept, so any entry here is of an invalid type.
                            if (animation.endListeners.get(listenerIndex) != null) {
                                throw new ClassCastException();
                            }
                        }
                        ArrayList endListeners = animation.endListeners;
                        // Walks backward so that removing an entry doesn't shift indexes not yet
                        // visited.
                        for (int size = endListeners.size() - 1; size >= 0; size--) {
                            if (endListeners.get(size) == null) {
                                endListeners.remove(size);
                            }
                        }
                    }
                }
                ArrayList animations = handler.animations;
                // Compaction runs only when some slot has been nulled since the last compaction.
                if (handler.listDirty) {
                    for (int size = animations.size() - 1; size >= 0; size--) {
                        if (animations.get(size) == null) {
                            animations.remove(size);
                        }
                    }
                    // With no animations left, on API 33 and above the duration scale listener is
                    // unregistered and its reference is cleared.
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ValueRef listenerRef = handler.scaleListenerRef;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleChangeListener) listenerRef.value);
                        listenerRef.value = null;
                    }
                    handler.listDirty = false;
                }
                // A new frame callback is posted only while animations remain, so the loop stops
                // by itself once every animation has finished.
                if (animations.size() > 0) {
                    ValueRef choreographerRef = handler.choreographerRef;
                    NextFrameCallback frameCallback = new NextFrameCallback(handler.frameTarget);
                    ((Choreographer) choreographerRef.value).postFrameCallback(frameCallback);
                }
                return;
            }
            case 2:
                return;
            case 3:
                ((CarouselLayoutManager) this.target).requestLayout();
                return;
            case 4: {
                androidx.activity.m_2 runnableHolder = (androidx.activity.m_2) this.target;
                Runnable runnable = runnableHolder.h;
                // The held runnable runs at most once. The field is cleared after it runs, so a
                // repeated run finds null and returns.
                if (runnable != null) {
                    runnable.run();
                    runnableHolder.h = null;
                    return;
                }
                return;
            }
            case 5:
                androidx.activity.p_2.a((androidx.activity.p_2) this.target);
                return;
            case 6: {
                // Loads the emoji font and reports the result to the registered callback.
                androidx.emoji2.text.p_2 emojiLoader = (androidx.emoji2.text.p_2) this.target;
                // With no LoaderCallback set, the run returns before any font is fetched. The
                // check uses the same lock that guards result delivery.
                synchronized (emojiLoader.d) {
                    if (emojiLoader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult fontResult = emojiLoader.c();
                    int resultCode = fontResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (emojiLoader.d) {
                        }
                    }
                    // Any result code other than 0 becomes a RuntimeException, which the outer
                    // catch reports through onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    DeviceAdminManager metadata;
                    try {
                        // Each beginSection is paired with an endSection on both success and
                        // failure, so the trace sections stay balanced.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = emojiLoader.a;
                        FontResult[] fontResults = {fontResult};
                        Typeface typeface = TypefaceHelper.impl.createTypeface(context, fontResults, 0);
                        MappedByteBuffer buffer = LoaderCallback.mapFont(emojiLoader.a, fontResult.uri);
                        // Both the typeface and the mapped font buffer are required, and either
                        // one being null fails the load.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new DeviceAdminManager(typeface, LoaderCallback.readMetadata(buffer));
                        } catch (Throwable error) {
                            Trace.endSection();
                            throw error;
                        }
                        Trace.endSection();
                    } finally {
                        Trace.endSection();
                    }
                    // Success and failure are each delivered under the lock and only if a callback
                    // is still set. b() is called after either outcome.
                    synchronized (emojiLoader.d) {
                        LoaderCallback loaderCallback = emojiLoader.h;
                        if (loaderCallback != null) {
                            loaderCallback.onLoaded(metadata);
                        }
                    }
                    emojiLoader.b();
                    return;
                } catch (Throwable failure) {
                    synchronized (emojiLoader.d) {
                        LoaderCallback loaderCallback = emojiLoader.h;
                        if (loaderCallback != null) {
                            loaderCallback.onFailed(failure);
                        }
                    }
                    emojiLoader.b();
                    return;
                }
            }
            case 7: {
                androidx.lifecycle.F_2 processOwner = (androidx.lifecycle.F_2) this.target;
                int resumedCount = processOwner.h;
                androidx.lifecycle.LifecycleRegistry registry = processOwner.l;
                // ON_PAUSE is dispatched when the value read into resumedCount is zero, and it
                // sets the flag that the ON_STOP test also needs. A single run can therefore go
                // straight from pause to stop.
                if (resumedCount == 0) {
                    processOwner.i = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if (processOwner.g == 0 && processOwner.i) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    processOwner.j = true;
                    return;
                }
                return;
            }
            case 8: {
                View view = (View) this.target;
                // SHOW_IMPLICIT asks for the soft keyboard without marking the request as explicit
                // from the user.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 9: {
                SettleTask settleTask = (SettleTask) this.target;
                // pending is cleared first so the task can be scheduled again. The state is set
                // only while the sheet is still settling, so a state reached another way in the
                // meantime is kept.
                settleTask.pending = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleTask.behavior;
                DragTracker dragTracker = null;
                if (dragTracker != null && dragTracker.continueSettling()) {
                    settleTask.schedule(settleTask.targetState);
                    return;
                } else {
                    if (sideSheetBehavior.getState() == SideSheetBehavior.STATE_SETTLING) {
                        sideSheetBehavior.setState(settleTask.targetState);
                        return;
                    }
                    return;
                }
            }
            case 10:
                ((IconDelegate) this.target).animateIcon(true);
                return;
            case 11: {
                DropdownDelegate dropdownDelegate = (DropdownDelegate) this.target;
                // The popup state is read once, then both applied and stored, so the stored flag
                // matches what setPopupState received.
                boolean isPopupShowing = dropdownDelegate.autoCompleteView.isPopupShowing();
                dropdownDelegate.setPopupState(isPopupShowing);
                dropdownDelegate.popupShowing = isPopupShowing;
                return;
            }
            case 12:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                return;
            case 13: {
                WorkController workController = (WorkController) this.target;
                // A kind 8 DispatchCallback is queued on the controller's executor, which must be
                // a TaskQueue for the cast to hold.
                DispatchCallback dispatchCallback = new DispatchCallback(8, workController);
                ((TaskQueue) workController.executor).enqueue(dispatchCallback);
                return;
            }
            default: {
                // Recreates the activity, relaunching it through reflection on API 26 and 27.
                Activity activity = (Activity) this.target;
                // A finishing activity is left alone, and nothing is recreated.
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // API 28 and later use the platform recreate directly.
                if (sdkInt >= Build.VERSION_CODES.P) {
                    activity.recreate();
                    return;
                }
                // Below API 28, only 26 and 27 use the reflective relaunch call. Other versions
                // keep the lifecycle callback wrapping but call recreate.
                if (sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1) {
                    useRelaunchMethod = 0;
                }
                Method relaunchMethod = RecreateReflection.relaunchMethod;
                // The reflective path needs the relaunch method when it will be used, plus at
                // least one of the two stop methods; otherwise the run falls to plain recreate.
                // For example, on API 27 with no relaunch method found, the run goes straight to
                // the final recreate().
                if ((useRelaunchMethod == 0 || relaunchMethod != null)
                        && (RecreateReflection.fallbackStopMethod != null || RecreateReflection.stopMethod != null)) {
                    try {
                        // Both the token and the main thread object must be non-null. If either is
                        // null, the run falls through to plain recreate.
                        Object token = RecreateReflection.tokenField.get(activity);
                        if (token != null) {
                            Object mainThread = RecreateReflection.mainThreadField.get(activity);
                            if (mainThread != null) {
                                Application application = activity.getApplication();
                                RecreateCallbacks recreateCallbacks = new RecreateCallbacks(activity);
                                // The callbacks are registered before the relaunch. A kind 10
                                // PairRunnable carrying the token is posted ahead of it on the
                                // main handler.
                                application.registerActivityLifecycleCallbacks(recreateCallbacks);
                                Handler mainHandler = RecreateReflection.mainHandler;
                                mainHandler.post(new PairRunnable(recreateCallbacks, token, 10, false));
                                if (sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1) {
                                    useRelaunchMethod = 0;
                                }
                                try {
                                    if (useRelaunchMethod != 0) {
                                        relaunchMethod.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } catch (Throwable error) {
                                    // A kind 11 PairRunnable with the application and the
                                    // callbacks is posted on both success and failure. A failure
                                    // is rethrown, swallowed by the outer catch, and ends in the
                                    // plain recreate call.
                                    mainHandler.post(new PairRunnable(application, recreateCallbacks, 11, false));
                                    throw error;
                                }
                                mainHandler.post(new PairRunnable(application, recreateCallbacks, 11, false));
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // Reached when the reflective path is unavailable, finds a null token or main
                // thread, or throws.
                activity.recreate();
                return;
            }
        }
    }
}
