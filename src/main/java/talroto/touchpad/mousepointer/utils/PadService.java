/*
 * Runs an accessibility service that draws a touchpad, a pointer and an anchor as overlay windows
 * and keeps them matched to saved preferences, the on-screen keyboard and the screen orientation.
 * onCreate inflates the three layouts, builds their window params, registers a broadcast receiver
 * and hands the pad buttons, move handle, touch area, pointer and anchor to listener objects
 * constructed with this service. onServiceConnected then applies pad size, pointer style and
 * colours, each read from the SharedPreferences in prefsHolder.first. Each apply method reads the
 * preferences again when called, so calling it again refreshes the views. Accessibility events
 * minimize the pad when a keyboard shows and restore it after a Back click, and configuration
 * changes hide or show the views by orientation.
 */
package talroto.touchpad.mousepointer.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import talroto.touchpad.mousepointer.R;

import shared.ActionReceiver;
import shared.AnchorGestureListener;
import shared.AnchorTouchListener;
import shared.Defaults;
import shared.DetectorTouchListener;
import shared.MoveTouchListener;
import shared.PadBinding;
import shared.PadClickListener;
import shared.PadGestureListener;
import shared.QuadHolder;
import shared.TaggedPair;
import shared.Utils;

/**
 * State lives in public fields, and the listeners and receiver are built with this instance, so
 * the views, params and flags here are reachable from them.
 */
public class PadService extends AccessibilityService {

    public final String logTag = "PadService";
    /**
     * Registered in onCreate for the show_pad, update_pad, update_pointer and update_theme
     * actions, and unregistered in onDestroy.
     */
    public final ActionReceiver receiver = new ActionReceiver(1, this);
    public final MoveTouchListener touchListener = new MoveTouchListener(this);
    public Context context;
    /**
     * Its first element is cast to SharedPreferences wherever a setting is read; it is built in
     * onCreate, so the apply methods and event handlers need onCreate to have run first.
     */
    public TaggedPair prefsHolder;
    public PadBinding padBinding;
    /**
     * Filled in onCreate in this order: first the root frame, second the effect pointer image,
     * third the pointer image, fourth the clickable pointer container.
     */
    public QuadHolder pointerBinding;
    /**
     * First is the anchor's root frame, which starts hidden; second is the anchor image that takes
     * the anchor's touches and opacity.
     */
    public TaggedPair anchorBinding;
    public WindowManager windowManager;
    /**
     * Window params for the pad, the pointer and a full-screen overlay, all built in onCreate.
     */
    public WindowManager.LayoutParams padLayoutParams, pointerLayoutParams, overlayLayoutParams;
    /**
     * useAnchor decides whether orientation changes toggle the anchor frame or the pad and
     * pointer; keyboardOpened is set only when the pad was minimized for a keyboard, so a later
     * Back click restores it only then.
     */
    public boolean useAnchor, keyboardOpened;
    /**
     * Copied once in onCreate from the static values on TaggedPair.
     */
    public int screenWidth, screenHeight;

    /**
     * Moves the view from its own position by toX and toY pixels over one second; the animation is
     * returned unstarted for the caller to run.
     */
    public static TranslateAnimation createSlideAnimation(float toX, float toY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, toX, 0.0f, toY);
        translateAnimation.setDuration(1000L);
        translateAnimation.setFillEnabled(true);
        return translateAnimation;
    }

    /**
     * WindowManager.removeView throws for a view it does not hold, so a null view, a missing
     * window manager or a view with no parent is ignored.
     */
    public final void removeViewSafely(View view) {
        if (this.windowManager != null && view != null && view.getParent() != null) {
            this.windowManager.removeView(view);
        }
    }

    public final void applyPadSize() {
        if (this.padBinding != null) {
            // The pad side grows linearly with the stored level: padSizeBase plus padSizeStep per
            // level, with level 50 when nothing is saved.
            int padSize = ((SharedPreferences) this.prefsHolder.first).getInt("padSize", 50) * Defaults.padSizeStep + Defaults.padSizeBase;
            View rootLayout = this.padBinding.root;
            ViewGroup.LayoutParams rootParams = rootLayout.getLayoutParams();
            if (rootParams == null) {
                rootParams = new ViewGroup.LayoutParams(padSize, padSize);
            } else {
                rootParams.width = padSize;
                rootParams.height = padSize;
            }
            rootLayout.setLayoutParams(rootParams);
            rootLayout.requestLayout();
            // Opacity is stored as a transparency percentage: 0 gives alpha 1.0, 30 gives 0.7, 100
            // makes the pad invisible.
            rootLayout.setAlpha((100 - ((SharedPreferences) this.prefsHolder.first).getInt("padOpacity", 0)) / 100.0f);

            // The window params carry the size too, as adding or updating the view replaces the
            // root's params with them. The window is updated only while attached; before that, the
            // new params apply when the view is added.
            this.padLayoutParams.width = padSize;
            this.padLayoutParams.height = padSize;
            if (rootLayout.isAttachedToWindow()) {
                this.windowManager.updateViewLayout(rootLayout, this.padLayoutParams);
            }
        }
    }

    /**
     * Preconditions: onCreate has bound the pointer and anchor views and set pointerLayoutParams.
     */
    public final void applyPointerStyle() {
        int[] pointerDrawables = new int[]{
                R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
                R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8,
                R.drawable.p9, R.drawable.p10, R.drawable.p11, R.drawable.p12
        };

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        // The same colour tints the pointer image and the effect pointer image through SRC_IN, so
        // only their visible pixels take the colour.
        int mPointerColor = ((SharedPreferences) this.prefsHolder.first).getInt("pointerColor", Defaults.pointerColor);

        ((AppCompatImageView) this.pointerBinding.third).setColorFilter(mPointerColor, mode);
        ((AppCompatImageView) this.pointerBinding.second).setColorFilter(mPointerColor, mode);

        // Values 0 to 11 pick p1 to p12; any value outside that range throws
        // ArrayIndexOutOfBoundsException on the next line.
        int mPointerOption = ((SharedPreferences) this.prefsHolder.first).getInt("pointerPosition", 0);
        ((AppCompatImageView) this.pointerBinding.third).setImageResource(pointerDrawables[mPointerOption]);

        // Same linear rule as the pad: pointerSizeBase plus pointerSizeStep per stored level,
        // default level 30.
        int pointerSize = Defaults.pointerSizeBase + Defaults.pointerSizeStep * ((SharedPreferences) this.prefsHolder.first).getInt("pointerSize", 30);
        AppCompatImageView mPointerView = (AppCompatImageView) this.pointerBinding.third;
        ViewGroup.LayoutParams mPointerView_layoutParams = mPointerView.getLayoutParams();
        if (mPointerView_layoutParams == null) {
            mPointerView_layoutParams = new ViewGroup.LayoutParams(pointerSize, pointerSize);
        } else {
            mPointerView_layoutParams.width = pointerSize;
            mPointerView_layoutParams.height = pointerSize;
        }
        mPointerView.setLayoutParams(mPointerView_layoutParams);
        mPointerView.requestLayout();

        // updateViewLayout throws for a view not in a window, so the anchor frame is updated only
        // while attached, with the pointer's window params.
        if (((FrameLayout) this.anchorBinding.first).isAttachedToWindow()) {
            this.windowManager.updateViewLayout((FrameLayout) this.anchorBinding.first, this.pointerLayoutParams);
        }
    }

    /**
     * Each button group takes a background colour and an icon tint from its own pair of keys,
     * falling back to the matching Defaults value; the touch area gets only a background.
     */
    public final void applyColorTheme() {
        int mBgTopLeftRightSide, mIconTopLeftRightSide, mBgLeftSide, mIconLeftSide,
                mBgTopSide, mIconTopSide, mBgRightSide, mIconRightSide,
                mPadColor, mBgBottomSide, mIconBottomSide;
        float anchorOpacity;

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;

        mBgTopLeftRightSide = ((SharedPreferences) this.prefsHolder.first).getInt("bGTopLeftRight", Defaults.bgTopLeftRight);
        this.padBinding.moveButton.setBackgroundColor(mBgTopLeftRightSide);
        this.padBinding.minimizeButton.setBackgroundColor(mBgTopLeftRightSide);
        mIconTopLeftRightSide = ((SharedPreferences) this.prefsHolder.first).getInt("iconTopLeftRight", Defaults.iconTopLeftRight);
        this.padBinding.moveButton.setColorFilter(mIconTopLeftRightSide, mode);
        this.padBinding.minimizeButton.setColorFilter(mIconTopLeftRightSide, mode);

        mBgLeftSide = ((SharedPreferences) this.prefsHolder.first).getInt("bGLeftSide", Defaults.bgLeftSide);
        this.padBinding.firstLeftButton.setBackgroundColor(mBgLeftSide);
        this.padBinding.secondLeftButton.setBackgroundColor(mBgLeftSide);
        mIconLeftSide = ((SharedPreferences) this.prefsHolder.first).getInt("iconLeftSide", Defaults.iconLeftSide);
        this.padBinding.firstLeftButton.setColorFilter(mIconLeftSide, mode);
        this.padBinding.secondLeftButton.setColorFilter(mIconLeftSide, mode);

        mBgTopSide = ((SharedPreferences) this.prefsHolder.first).getInt("bGTopSide", Defaults.bgTopSide);
        this.padBinding.firstTopButton.setBackgroundColor(mBgTopSide);
        this.padBinding.secondTopButton.setBackgroundColor(mBgTopSide);
        mIconTopSide = ((SharedPreferences) this.prefsHolder.first).getInt("iconTopSide", Defaults.iconTopSide);
        this.padBinding.firstTopButton.setColorFilter(mIconTopSide, mode);
        this.padBinding.secondTopButton.setColorFilter(mIconTopSide, mode);

        mBgRightSide = ((SharedPreferences) this.prefsHolder.first).getInt("bGRightSide", Defaults.bgRightSide);
        this.padBinding.firstRightButton.setBackgroundColor(mBgRightSide);
        this.padBinding.secondRightButton.setBackgroundColor(mBgRightSide);
        mIconRightSide = ((SharedPreferences) this.prefsHolder.first).getInt("iconRightSide", Defaults.iconRightSide);
        this.padBinding.firstRightButton.setColorFilter(mIconRightSide, mode);
        this.padBinding.secondRightButton.setColorFilter(mIconRightSide, mode);

        mPadColor = ((SharedPreferences) this.prefsHolder.first).getInt("padColor", Defaults.padColor);
        this.padBinding.touchArea.setBackgroundColor(mPadColor);

        mBgBottomSide = ((SharedPreferences) this.prefsHolder.first).getInt("bGBottomSide", Defaults.bgBottomSide);
        this.padBinding.firstBottomButton.setBackgroundColor(mBgBottomSide);
        this.padBinding.secondBottomButton.setBackgroundColor(mBgBottomSide);
        this.padBinding.thirdBottomButton.setBackgroundColor(mBgBottomSide);
        mIconBottomSide = ((SharedPreferences) this.prefsHolder.first).getInt("iconBottomSide", Defaults.iconBottomSide);
        this.padBinding.firstBottomButton.setColorFilter(mIconBottomSide, mode);
        this.padBinding.secondBottomButton.setColorFilter(mIconBottomSide, mode);
        this.padBinding.thirdBottomButton.setColorFilter(mIconBottomSide, mode);

        // Same transparency rule as the pad: anchorOpacity 0 keeps the anchor image fully opaque,
        // 40 gives alpha 0.6.
        anchorOpacity = (100 - ((SharedPreferences) this.prefsHolder.first).getInt("anchorOpacity", 0)) / 100.0f;
        AppCompatImageView anchorImageView = (AppCompatImageView) this.anchorBinding.second;
        anchorImageView.setAlpha(anchorOpacity);

        ((SharedPreferences) this.prefsHolder.first).getInt("anchorSize", 5);
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // With showKeyboard off, neither the minimize nor the restore branch below can run.
        boolean showKeyboard = ((SharedPreferences) this.prefsHolder.first).getBoolean("showKeyboard", true);

        boolean isKeyboardVisible = false;

        // hidden API: height of the visible input method window, may be unavailable
        try {
            // Any failure of the reflective call, such as a missing method, leaves
            // isKeyboardVisible false, which blocks minimizing and allows the restore.
            isKeyboardVisible = ((Integer) InputMethodManager.class.getMethod("getInputMethodWindowVisibleHeight")
                    .invoke(getBaseContext().getSystemService(INPUT_METHOD_SERVICE))).intValue() > 0;
        } catch (Exception e) {
        }

        // All text parts of the event are joined before comparing, so a label split into parts
        // still matches.
        StringBuilder sb = new StringBuilder();
        for (CharSequence charSequence : event.getText()) {
            sb.append(charSequence);
        }

        // Case is ignored, so "back" and "BACK" also count.
        boolean flag_back_is_pressed = sb.toString().equalsIgnoreCase("Back");

        int type = event.getEventType();

        // On a view click, the pad is restored only if this service minimized it (keyboardOpened)
        // and the keyboard has since closed.
        if (type == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            // a view labelled "Back" was clicked after the keyboard closed: bring the pad back
            if (flag_back_is_pressed && showKeyboard && !isKeyboardVisible && this.keyboardOpened) {
                this.padBinding.root.setVisibility(View.VISIBLE);
                ((FrameLayout) this.anchorBinding.first).setVisibility(View.GONE);
                ((FrameLayout) this.pointerBinding.first).setVisibility(View.VISIBLE);
                this.keyboardOpened = false;
            }
        } else if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (isKeyboardVisible && showKeyboard) {
                // performClick runs the minimize button's listener, the one built with code 4,
                // exactly as a tap would.
                this.padBinding.minimizeButton.performClick();
                // Set after the click so the next Back click with the keyboard closed knows to
                // bring the pad back.
                this.keyboardOpened = true;
            }
        } else if (type != AccessibilityEvent.TYPE_VIEW_FOCUSED && type != AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            event.getSource();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        boolean showKeyboard;
        // width and height follow the display after the change, so portrait gets portrait values
        TaggedPair.screenWidth = getResources().getDisplayMetrics().widthPixels;
        TaggedPair.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Views are only hidden or shown here while padShow is true; with it false, orientation
        // changes leave visibility alone.
        boolean padShow = ((SharedPreferences) this.prefsHolder.first).getBoolean("padShow", false);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the views are hidden only when showKeyboardInLandscapeMode is on as
            // well.
            showKeyboard = ((SharedPreferences) this.prefsHolder.first).getBoolean("showKeyboardInLandscapeMode", false);
            if (showKeyboard && padShow) {
                // Any exception while hiding is swallowed, so a failed change leaves the views as
                // they were.
                try {
                    if (this.useAnchor) {
                        ((FrameLayout) this.anchorBinding.first).setVisibility(View.GONE);
                    } else {
                        this.padBinding.root.setVisibility(View.GONE);
                        ((FrameLayout) this.pointerBinding.first).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && padShow) {
            // Portrait shows the same views that landscape hides, chosen by useAnchor in the same
            // way.
            if (this.useAnchor) {
                ((FrameLayout) this.anchorBinding.first).setVisibility(View.VISIBLE);
            } else {
                this.padBinding.root.setVisibility(View.VISIBLE);
                ((FrameLayout) this.pointerBinding.first).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e(logTag, "onCreate");
        context = getBaseContext();
        this.screenWidth = TaggedPair.screenWidth;
        this.screenHeight = TaggedPair.screenHeight;
        // Prefs holder built from the base context; its first element is read as SharedPreferences
        // from here on.
        prefsHolder = new TaggedPair(context, 5);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the pad root has no layout params until applyPadSize or the
        // window manager gives it some.
        padBinding = PadBinding.bind(inflater.inflate(R.layout.view_pad, null, false));

        View pointerRoot = inflater.inflate(R.layout.view_pointer, null, false);
        // missingId tracks the first id not yet found: if effectPointer is found but pointer is
        // not, it holds R.id.pointer, and the exception below names that id.
        int missingId = R.id.effectPointer;
        AppCompatImageView effectPointer = (AppCompatImageView) Utils.findChildViewById(pointerRoot, R.id.effectPointer);
        AppCompatImageView pointer = null;
        LinearLayoutCompat pointerViewLayout = null;
        if (effectPointer != null) {
            missingId = R.id.pointer;
            pointer = (AppCompatImageView) Utils.findChildViewById(pointerRoot, R.id.pointer);
            if (pointer != null) {
                missingId = R.id.pointerView;
                pointerViewLayout = (LinearLayoutCompat) Utils.findChildViewById(pointerRoot, R.id.pointerView);
            }
        }
        // Reaching the container means all three lookups succeeded, so one null check covers every
        // missing view.
        if (pointerViewLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(pointerRoot.getResources().getResourceName(missingId)));
        }
        // The root is cast to FrameLayout, so the pointer layout's root must be one.
        pointerBinding = new QuadHolder((FrameLayout) pointerRoot, effectPointer, pointer, pointerViewLayout);

        View anchorRoot = inflater.inflate(R.layout.view_anchor, null, false);
        AppCompatImageView anchorView = (AppCompatImageView) Utils.findChildViewById(anchorRoot, R.id.anchorView);
        if (anchorView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(anchorRoot.getResources().getResourceName(R.id.anchorView)));
        }
        View anchorFrame = anchorRoot;
        // Only the anchor image is required; the root frame is kept as first.
        anchorBinding = new TaggedPair(anchorFrame, 18, anchorView);

        // The anchor starts hidden, so the pad and pointer are the first views shown.
        anchorFrame.setVisibility(View.GONE);

        LinearLayoutCompat pointerView = (LinearLayoutCompat) this.pointerBinding.fourth;
        // The cast needs margin params from the container's parent in the layout. On a 1080 by
        // 2340 screen the container is placed at margins 540 and 1170.
        ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) pointerView.getLayoutParams();
        viewParams.leftMargin = this.screenWidth / 2;
        viewParams.topMargin = this.screenHeight / 2;
        pointerView.setLayoutParams(viewParams);

        // The pad window starts square at half the screen width, for example 540 by 540 on a 1080
        // wide screen. applyPadSize later resizes the root view and these params.
        padLayoutParams = new WindowManager.LayoutParams(
                (this.screenWidth / 2),
                (this.screenWidth / 2),
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The pointer window wraps its content, so its size follows the pointer image size set in
        // applyPointerStyle.
        pointerLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        Resources resources = this.context.getResources();
        // getIdentifier returns 0 when the platform has no such resource.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // full-screen overlay also covers the system bars when a navigation bar exists
        int systemBarsHeight = resourceId > 0
                ? resources.getDimensionPixelSize(resourceId) + resources.getDimensionPixelSize(statusBarId)
                : 0;
        // For example a 2340 high screen with a 126 navigation bar and 63 status bar gives a 2529
        // high overlay. FLAG_NOT_TOUCHABLE lets touches pass through this window to whatever lies
        // below.
        this.overlayLayoutParams = new WindowManager.LayoutParams(this.screenWidth, this.screenHeight + systemBarsHeight,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The pad and pointer windows both start at the centre offsets computed from the screen
        // size read in onCreate.
        int centerX = this.screenWidth / 2;
        int centerY = this.screenHeight / 2;
        this.padLayoutParams.x = centerX;
        this.padLayoutParams.y = centerY;
        this.pointerLayoutParams.x = centerX;
        this.pointerLayoutParams.y = centerY;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("show_pad");
            filter.addAction("update_pad");
            filter.addAction("update_pointer");
            filter.addAction("update_theme");

            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (SecurityException e) {
            // A failed registration is logged and the service keeps running without the receiver.
            Log.e("PadService", "Failed to register receiver", e);
        }

        // Each button gets its own code, 0 to 10 across the pad buttons and pointer, so one
        // listener class can tell which was pressed.
        this.padBinding.moveButton.setOnTouchListener(touchListener);
        this.padBinding.firstTopButton.setOnClickListener(new PadClickListener(this, 2));
        this.padBinding.secondTopButton.setOnClickListener(new PadClickListener(this, 3));
        this.padBinding.minimizeButton.setOnClickListener(new PadClickListener(this, 4));
        this.padBinding.firstLeftButton.setOnClickListener(new PadClickListener(this, 5));
        this.padBinding.secondLeftButton.setOnClickListener(new PadClickListener(this, 6));
        this.padBinding.firstRightButton.setOnClickListener(new PadClickListener(this, 7));
        this.padBinding.secondRightButton.setOnClickListener(new PadClickListener(this, 8));
        this.padBinding.firstBottomButton.setOnClickListener(new PadClickListener(this, 9));
        this.padBinding.secondBottomButton.setOnClickListener(new PadClickListener(this, 10));
        this.padBinding.thirdBottomButton.setOnClickListener(new PadClickListener(this, 0));

        ((LinearLayoutCompat) this.pointerBinding.fourth).setOnClickListener(new PadClickListener(this, 1));

        // Gestures on the touch area go through a GestureDetector to PadGestureListener.
        GestureDetector padGestureDetector = new GestureDetector(this.context, new PadGestureListener(this));
        this.padBinding.touchArea.setOnTouchListener(new DetectorTouchListener(padGestureDetector, 0));

        // The anchor image uses its own detector and listener, so anchor gestures are handled
        // apart from pad gestures.
        GestureDetector anchorGestureDetector = new GestureDetector(this.context, new AnchorGestureListener(this));
        ((AppCompatImageView) this.anchorBinding.second).setOnTouchListener(new AnchorTouchListener(this, anchorGestureDetector));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws, for example when
            // registration failed in onCreate; the exception is printed and the shutdown
            // continues.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyEvent) {
        // A key release goes on to the app like its press, as consuming it alone would leave the
        // key held down for the app.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        // Every other action goes to the base implementation, which consumes nothing.
        return super.onKeyEvent(keyEvent);
    }

    @Override
    public final void onServiceConnected() {
        // Runs after onCreate, so the bindings, preferences and window params exist when the three
        // apply steps read them.
        super.onServiceConnected();
        applyPadSize();
        applyPointerStyle();
        applyColorTheme();
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        // The system does not recreate the service from this path if it is killed.
        return START_NOT_STICKY;
    }
}
