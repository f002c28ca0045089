/*
 * Runs an accessibility service that shows a floating touchpad, a full-screen pointer layer and a
 * hidden anchor as three overlay windows, and turns touchpad gestures into pointer moves and taps
 * on other apps. onCreate inflates and looks up every view. Each later start either shows all
 * three windows, when the padShow setting is true, or removes them and stops the service.
 * Scrolling on the pad's touch area moves the pointer by changing its margins, and a tap there
 * clicks pointerContainer, whose listener is handed this service. tapAt and longClickNodeAt act at
 * a screen point through dispatched gestures on Android N and later, or by walking the
 * accessibility node tree before that. Settings changes arrive as a SETTING_BROADCAST, and
 * applySettings pushes them to the views.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talroto.touchpad.mousepointer.R;
import talroto.touchpad.mousepointer.activities.MainActivity;
import talroto.touchpad.mousepointer.settings.PadDefaults;
import talroto.touchpad.mousepointer.settings.PadSettings;

public class PadService extends AccessibilityService {
    /**
     * Passed as the request code of the notification's PendingIntent in onStartCommand.
     */
    public static final int ZERO_VALUE = 0;
    public String logTag = "PadService";
    public Context appContext;

    public WindowManager windowManager;
    /**
     * Window parameters for the three overlays. They are created in onStartCommand, so
     * applySettings and the pad drag listener must not run before that. onScroll replaces
     * pointerLayoutParams on every scroll.
     */
    public WindowManager.LayoutParams padLayoutParams;
    public WindowManager.LayoutParams pointerLayoutParams;
    public WindowManager.LayoutParams anchorLayoutParams;

    public View padView;
    public View anchorLayout;
    public View pointerLayout;

    public ImageView movePadHandle;
    public ImageView leftScrollButton;
    public ImageView rightScrollButton;
    public ImageView minimizeButton;
    public ImageView longPressButton;
    public ImageView notificationButton;
    public View touchAreaView;
    public ImageView upScrollButton;
    public ImageView bottomScrollButton;
    public ImageView backButton;
    public ImageView homeButton;
    public ImageView recentButton;
    public ImageView pointerImage;
    public ImageView effectPointerImage;
    public ImageView anchorImage;
    public LinearLayout pointerContainer;

    public int screenWidth;
    public int screenHeight;

    public PadSettings settings;
    /**
     * True while the anchor stands in for the pad and pointer. onConfigurationChanged uses it to
     * pick which views to hide or show. SingleTapListener and the Back handling in
     * onAccessibilityEvent set it back to false.
     */
    public boolean isAnchorMode;
    /**
     * Set only when the pad was minimized because the soft keyboard opened, so a later Back click
     * restores the pad only in that case and not after a manual minimize.
     */
    public boolean keyboardHidPad;

    /**
     * Every view field is inflated and looked up here, before any window exists, because
     * onStartCommand and applySettings use them without null checks. Screen size is copied from
     * ScreenSize here; after that, onConfigurationChanged updates both.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e(logTag, "onCreate ");
        appContext = getBaseContext();
        screenWidth = ScreenSize.width;
        screenHeight = ScreenSize.height;
        settings = new PadSettings(appContext);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Views are inflated without a parent because each becomes the root of its own overlay
        // window when addView runs in onStartCommand.
        padView = inflater.inflate(R.layout.view_pad, null, false);
        anchorLayout = inflater.inflate(R.layout.view_anchor, null);
        pointerLayout = inflater.inflate(R.layout.view_pointer, null);

        movePadHandle = padView.findViewById(R.id.movePad);
        leftScrollButton = padView.findViewById(R.id.leftScroll);
        rightScrollButton = padView.findViewById(R.id.rightScroll);
        minimizeButton = padView.findViewById(R.id.minimize);
        longPressButton = padView.findViewById(R.id.longPress);
        notificationButton = padView.findViewById(R.id.notification);
        touchAreaView = padView.findViewById(R.id.touchArea);
        upScrollButton = padView.findViewById(R.id.upScroll);
        bottomScrollButton = padView.findViewById(R.id.bottomScroll);
        backButton = padView.findViewById(R.id.backBottom);
        homeButton = padView.findViewById(R.id.homeBottom);
        recentButton = padView.findViewById(R.id.recentBottom);


        // The anchor window is added later but starts hidden, so only the pad and pointer show on
        // first start.
        anchorLayout.setVisibility(View.GONE);
        anchorImage = anchorLayout.findViewById(R.id.anchorView);

        pointerContainer = pointerLayout.findViewById(R.id.pointerView);
        pointerImage = pointerLayout.findViewById(R.id.pointer);
        effectPointerImage = pointerLayout.findViewById(R.id.effectPointer);

        // The pointer's position is kept as the container's left and top margins inside the
        // full-screen pointer window. It starts at the centre, for example at margins 540,1200 on
        // a 1080x2400 screen, and onScroll changes these same margins.
        LinearLayout.MarginLayoutParams containerParams = (LinearLayout.MarginLayoutParams) pointerContainer.getLayoutParams();
        containerParams.leftMargin = screenWidth / 2;
        containerParams.topMargin = screenHeight / 2;
        pointerContainer.setLayoutParams(containerParams);

    }

    /**
     * Drags the pad window by its handle. On down it records the window position and the raw touch
     * point, and on each move it sets the window to that start position plus the finger's total
     * travel. Raw screen coordinates are needed because the handle moves with the window, so
     * view-relative values would shift under the finger. For example, a start at (540,1200) and a
     * finger that goes from (600,1300) to (650,1250) puts the window at (590,1150).
     */
    public View.OnTouchListener padTouchListener = new View.OnTouchListener() {
        private int startParamX;
        private int startParamY;
        private float touchDownRawX;
        private float touchDownRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for the down event is what makes the handle go on to receive the
                // move and up events of the same gesture.
                case MotionEvent.ACTION_DOWN: {
                    startParamX = padLayoutParams.x;
                    startParamY = padLayoutParams.y;

                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    padLayoutParams.x = (int) (startParamX + event.getRawX() - touchDownRawX);
                    padLayoutParams.y = (int) (startParamY + event.getRawY() - touchDownRawY);
                    windowManager.updateViewLayout(padView, padLayoutParams);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    return true;

            }
            return true;
        }
    };

    /**
     * Shows or tears down the pad according to padShow each time the service is started with an
     * intent; a null intent changes nothing. START_NOT_STICKY tells the system not to restart the
     * service after killing it.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(logTag, "onStartCommand ");

        if (intent != null) {
            if (settings.getBoolean("padShow", false)) {
                // Tapping the ongoing notification opens MainActivity.
                Intent notificationIntent = new Intent(appContext, MainActivity.class);
                notificationIntent.setData(Uri.parse("package:" + getPackageName()));
                PendingIntent pendingIntent;
                // FLAG_IMMUTABLE exists only from Android M, so older versions fall back to
                // FLAG_UPDATE_CURRENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(
                            this,
                            ZERO_VALUE,
                            notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE
                    );
                } else {
                    pendingIntent = PendingIntent.getActivity(
                            this,
                            ZERO_VALUE,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }
                // The same channel id must be given to the channel and to the builder, or the
                // notification has no channel on Android O and later.
                String CHANNEL_ID = "cId";
                // Notification channels, and the Builder constructor that takes a channel id,
                // exist only from Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    int importance = NotificationManager.IMPORTANCE_MIN;
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "cName", importance);
                    notificationChannel.setImportance(importance);
                    notificationChannel.setDescription("desc");

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                Notification.Builder notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
                Bitmap notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.z_noti);
                // Older versions need the large icon scaled down to the compat maximum size
                if (notificationIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    Resources resources = appContext.getResources();
                    int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (notificationIcon.getWidth() > maxWidth || notificationIcon.getHeight() > maxHeight) {
                        // The smaller of the two ratios keeps the aspect ratio while fitting both
                        // limits, and Math.max(1, …) avoids dividing by zero. For example, a
                        // 256x128 icon with 64x64 limits gives ratios 0.25 and 0.5, so the scale
                        // is 0.25 and the result is 64x32. Math.ceil keeps a small side from
                        // rounding down to zero.
                        double scale = Math.min((double) maxWidth / Math.max(1, notificationIcon.getWidth()),
                                (double) maxHeight / Math.max(1, notificationIcon.getHeight()));
                        notificationIcon = Bitmap.createScaledBitmap(notificationIcon, (int) Math.ceil(notificationIcon.getWidth() * scale),
                                (int) Math.ceil(notificationIcon.getHeight() * scale), true);
                    }
                }
                notificationBuilder.setLargeIcon(notificationIcon);
                notificationBuilder.setSmallIcon(R.drawable.z_noti);
                notificationBuilder.setOngoing(true); // stops noti from swipe out
                notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
                notificationBuilder.setContentText(getResources().getString(R.string.noti_detail));
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(false);
                // Runs the service in the foreground with this notification until
                // stopForeground(true) in the other branch removes it.
                startForeground(2212, notificationBuilder.build());

                IntentFilter filter = new IntentFilter();
                filter.addAction("SETTING_BROADCAST");
                // Unregistering first keeps a repeated start with padShow true from registering
                // the same receiver twice. The exception thrown when the receiver was not
                // registered yet is caught and printed.
                if (settingReceiver != null) {
                    try {
                        unregisterReceiver(settingReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                registerReceiver(settingReceiver, filter);
                try {
                    // The pad window wraps its content, and applySettings then sets its size.
                    // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
                    padLayoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                            PixelFormat.TRANSLUCENT);

                    // x and y place the window's top left corner, as the margins place the pointer.
                    padLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    padLayoutParams.x = screenWidth / 2;
                    padLayoutParams.y = screenHeight / 2;

                    // If any addView here throws, the catch blocks below skip the remaining
                    // windows, but the listeners are still attached and applySettings still runs.
                    windowManager.addView(padView, padLayoutParams);

                    anchorLayoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                            PixelFormat.TRANSLUCENT);
                    anchorLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    windowManager.addView(anchorLayout, anchorLayoutParams);

                    // From Android O the pointer window is the screen size plus the navigation bar
                    // height, so it also covers the bar. FLAG_NOT_TOUCHABLE lets every touch pass
                    // through to the apps below, and FLAG_LAYOUT_NO_LIMITS lets the window extend
                    // past the screen decorations.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                         pointerLayoutParams = new WindowManager.LayoutParams(screenWidth, screenHeight + ScreenSize.getNavigationBarHeight(appContext),
                                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                                PixelFormat.TRANSLUCENT);
                    }else {
                        pointerLayoutParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                                PixelFormat.TRANSLUCENT);
                    }

                    windowManager.addView(pointerLayout, pointerLayoutParams);

                } catch (WindowManager.BadTokenException e) {
                    Log.e(logTag, "WindowManager.BadTokenException377 " + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(logTag, "Exception380 " + e);
                    e.printStackTrace();
                }

                // Listeners are attached after the windows are set up, and each listener class is
                // handed this service.
                movePadHandle.setOnTouchListener(padTouchListener);
                leftScrollButton.setOnClickListener(new LeftScrollClickListener(this));

                rightScrollButton.setOnClickListener(new RightScrollClickListener(this));

                minimizeButton.setOnClickListener(new MinimizeClickListener(this));

                longPressButton.setOnClickListener(new LongPressClickListener(this));

                notificationButton.setOnClickListener(new NotificationClickListener(this));

                upScrollButton.setOnClickListener(new UpScrollClickListener(this));

                bottomScrollButton.setOnClickListener(new BottomScrollClickListener(this));

                backButton.setOnClickListener(new BackButtonClickListener(this));

                homeButton.setOnClickListener(new HomeButtonClickListener(this));

                recentButton.setOnClickListener(new RecentButtonClickListener(this));

                pointerContainer.setOnClickListener(new PointerClickListener(this));

                // The gesture detectors are handed to the touch listeners, whose code decides
                // which events reach PadGestureListener and SingleTapListener.
                GestureDetector gestureDetector = new GestureDetector(this,new PadGestureListener());
                touchAreaView.setOnTouchListener(new TouchAreaListener(gestureDetector));

                GestureDetector anchorGestureDetector = new GestureDetector(this, new SingleTapListener());
                anchorImage.setOnTouchListener(new PointerTouchListener(this,anchorGestureDetector));

                // applySettings needs padLayoutParams and anchorLayoutParams, so it runs only
                // after the window setup above.
                applySettings();
            } else {
                // Windows are removed in the order pad, pointer, anchor. removeView throws
                // IllegalArgumentException for a view that is not attached, which skips the
                // removals after it.
                try {
                    if (windowManager != null) {
                        windowManager.removeView(padView);
                        windowManager.removeView(pointerLayout);
                        windowManager.removeView(anchorLayout);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(logTag, "IllegalArgumentException143 " + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(logTag, "Exception147 " + e);
                    e.printStackTrace();
                }
                if (settingReceiver != null) {
                    try {
                        unregisterReceiver(settingReceiver);
                    } catch (IllegalArgumentException e) {
                        Log.e(logTag, "IllegalArgumentException154 " + e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e(logTag, "Exception157 " + e);
                        e.printStackTrace();
                    }
                }

                // stopForeground(true) also removes the ongoing notification before the service
                // stops itself.
                stopForeground(true);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Walks the node tree depth first and sends ACTION_CLICK to every node whose screen bounds
     * contain (x, y), parents before children. A point inside a nested button therefore clicks the
     * button and each container around it. It visits all children whether or not the parent
     * contains the point. A null node, including a null child from getChild, ends that branch.
     */
    public final void clickNodeAt(int x, int y, AccessibilityNodeInfo nodeInfo) {

        if (nodeInfo == null) {
            return;
        }

        if (nodeInfo.getChildCount() == 0) {
            Rect bounds = new Rect();
            nodeInfo.getBoundsInScreen(bounds);
            if (bounds.contains(x, y)) {
                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }

        } else {
            Rect bounds = new Rect();
            nodeInfo.getBoundsInScreen(bounds);
            if (bounds.contains(x, y)) {
                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
            for (int n = 0; n < nodeInfo.getChildCount(); n++) {
                clickNodeAt(x, y, nodeInfo.getChild(n));
            }
        }
    }

    /**
     * Moves the view by toX pixels horizontally and toY vertically from its position over 1000 ms.
     * setFillEnabled(true) makes the fillBefore setting take effect.
     */
    public final Animation createTranslateAnimation(float toX, float toY) {
        Animation animation = new TranslateAnimation(0f, toX, 0f, toY);
        animation.setDuration(1000);
        animation.setFillEnabled(true);
        return animation;
    }

    /**
     * Pushes every stored appearance value to the views and then puts the top left corners of
     * the pad and the anchor back at the screen's centre. It runs on start and on each
     * SETTING_BROADCAST, so any settings change also moves the pad back to the centre. It needs
     * padLayoutParams and anchorLayoutParams to be set.
     */
    public final void applySettings() {
        // SRC_IN keeps each icon's shape and replaces its visible pixels with the chosen colour.
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;

        int BGTopLeftRight = settings.getInt("bGTopLeftRight", PadDefaults.BGTOPLEFTRIGHT);
        movePadHandle.setBackgroundColor(BGTopLeftRight);
        minimizeButton.setBackgroundColor(BGTopLeftRight);

        int iconTopLeftRight = settings.getInt("iconTopLeftRight", PadDefaults.ICONTOPLEFTRIGHT);
        movePadHandle.setColorFilter(iconTopLeftRight, mode);
        minimizeButton.setColorFilter(iconTopLeftRight, mode);

        int BGLeftSide = settings.getInt("bGLeftSide", PadDefaults.BGLEFTSIDE);
        longPressButton.setBackgroundColor(BGLeftSide);
        notificationButton.setBackgroundColor(BGLeftSide);

        int iconLeftSide = settings.getInt("iconLeftSide", PadDefaults.ICONLEFTSIDE);
        longPressButton.setColorFilter(iconLeftSide, mode);
        notificationButton.setColorFilter(iconLeftSide, mode);

        int BGTop = settings.getInt("bGTopSide", PadDefaults.BGTOPSIDE);
        leftScrollButton.setBackgroundColor(BGTop);
        rightScrollButton.setBackgroundColor(BGTop);

        int iconTopSide = settings.getInt("iconTopSide", PadDefaults.ICONTOPSIDE);
        leftScrollButton.setColorFilter(iconTopSide, mode);
        rightScrollButton.setColorFilter(iconTopSide, mode);

        int BGRightSide = settings.getInt("bGRightSide", PadDefaults.BGRIGHTSIDE);
        upScrollButton.setBackgroundColor(BGRightSide);
        bottomScrollButton.setBackgroundColor(BGRightSide);

        int iconRightSide = settings.getInt("iconRightSide", PadDefaults.ICONRIGHTSIDE);
        upScrollButton.setColorFilter(iconRightSide, mode);
        bottomScrollButton.setColorFilter(iconRightSide, mode);

        int padColor = settings.getInt("padColor", PadDefaults.PAD_COLOR);
        touchAreaView.setBackgroundColor(padColor);

        int BGBottom = settings.getInt("bGBottomSide", PadDefaults.BGBOTTOMSIDE);
        backButton.setBackgroundColor(BGBottom);
        homeButton.setBackgroundColor(BGBottom);
        recentButton.setBackgroundColor(BGBottom);

        int iconBottomSide = settings.getInt("iconBottomSide", PadDefaults.ICONBOTTOMSIDE);
        backButton.setColorFilter(iconBottomSide, mode);
        homeButton.setColorFilter(iconBottomSide, mode);
        recentButton.setColorFilter(iconBottomSide, mode);

        // Opacity is stored as a transparency percentage: 0, the default, is fully opaque, and 30
        // gives an alpha of 0.7.
        int padOpacity = settings.getInt("padOpacity", 0);
        padView.setAlpha((100 - padOpacity) / 100f);

        // The stored size is a slider step. The default of 50 gives 50 * PADMULTIPLIER +
        // PADSTARTINGSIZE pixels, and the pad is kept square by using this one value for both
        // sides.
        int padSize = settings.getInt("padSize", 50) * PadDefaults.PADMULTIPLIER + PadDefaults.PADSTARTINGSIZE;
        padView.getLayoutParams().width = padSize;
        padView.getLayoutParams().height = padSize;
        padView.requestLayout();

        int anchorOpacity = settings.getInt("anchorOpacity", 0);
        float alpha = (float) (100 - anchorOpacity) / 100;
        anchorImage.setAlpha(alpha);

        // Each anchor step adds 10 pixels to ANCHORSTARTINGSIZE, so the default of 5 gives 50 +
        // ANCHORSTARTINGSIZE.
        int anchorSize = settings.getInt("anchorSize", 5) * 10 + PadDefaults.ANCHORSTARTINGSIZE;
        anchorImage.getLayoutParams().height = anchorSize;
        anchorImage.getLayoutParams().width = anchorSize;
        anchorImage.requestLayout();

        anchorImage.setColorFilter(settings.getInt("anchorColor", PadDefaults.ANCHOR_COLOR), mode);

        int pointerColor = settings.getInt("pointerColor", PadDefaults.POINTER_COLOR);
        pointerImage.setColorFilter(pointerColor, mode);
        effectPointerImage.setColorFilter(pointerColor, mode);

        // The stored index picks one of the twelve pointer drawables below, so only 0 to 11 are in
        // range.
        int pointerPosition = settings.getInt("pointerPosition", 0);

        int[] pointers = new int[]{R.drawable.p1, R.drawable.p2, R.drawable.p3,
                R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7,
                R.drawable.p8, R.drawable.p9, R.drawable.p10, R.drawable.p11, R.drawable.p12};

        pointerImage.setImageResource(pointers[pointerPosition]);

        // Same step formula as the pad size. The default of 30 gives 30 * POINTERMULTIPLIER +
        // POINTERSTARTINGSIZE pixels for both sides.
        int pointerSize = settings.getInt("pointerSize", 30) * PadDefaults.POINTERMULTIPLIER + PadDefaults.POINTERSTARTINGSIZE;
        pointerImage.getLayoutParams().height = pointerSize;
        pointerImage.getLayoutParams().width = pointerSize;
        pointerImage.requestLayout();

        padLayoutParams.x = screenWidth / 2;
        padLayoutParams.y = screenHeight / 2;

        anchorLayoutParams.x = screenWidth / 2;
        anchorLayoutParams.y = screenHeight / 2;

        windowManager.updateViewLayout(padView, padLayoutParams);
        windowManager.updateViewLayout(anchorLayout, anchorLayoutParams);
    }

    /**
     * On Android N and later it dispatches a single-point stroke at (x, y) that starts after 10 ms
     * and is held for 600 ms, longer than Android's default 500 ms long-press timeout; nodeInfo is
     * not used there. Before N it walks the node tree like clickNodeAt, but sends
     * ACTION_LONG_CLICK. An exception while visiting children is logged and ends the loop at that
     * level.
     */
    public final void longClickNodeAt(int x, int y, AccessibilityNodeInfo nodeInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Path p = new Path();

            p.moveTo(x, y);

            GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();

            gestureBuilder.addStroke(new GestureDescription.StrokeDescription(p, 10, 600));
            dispatchGesture(gestureBuilder.build(), new SwipeGestureCallback(), null);
        } else {
            if (nodeInfo == null) {
                return;
            }

            if (nodeInfo.getChildCount() == 0) {
                Rect bounds = new Rect();
                nodeInfo.getBoundsInScreen(bounds);
                if (bounds.contains(x, y)) {
                    nodeInfo.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                }

            } else {
                Rect bounds = new Rect();
                nodeInfo.getBoundsInScreen(bounds);
                if (bounds.contains(x, y)) {
                    nodeInfo.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                }
                try {
                    for (int n = 0; n < nodeInfo.getChildCount(); n++) {
                        longClickNodeAt(x, y, nodeInfo.getChild(n));
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(logTag, "IllegalArgumentException802 " + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(logTag, "Exception805 " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches a single-point stroke held for 100 ms, short enough to count as a tap, on Android
     * N and later. Before N it clicks through the node tree from the active window's root. Any
     * exception is dropped, so a tap that cannot be made just has no effect.
     */
    public final void tapAt(int x, int y) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Path p = new Path();
                p.moveTo(x, y);
                GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
                gestureBuilder.addStroke(new GestureDescription.StrokeDescription(p, 10, 100));
                dispatchGesture(gestureBuilder.build(), new TapGestureCallback(), null);
            } else {
                AccessibilityNodeInfo nodeInfo = this.getRootInActiveWindow();
                clickNodeAt(x, y, nodeInfo);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Registered only while the pad is shown. Each SETTING_BROADCAST reapplies all settings, which
     * also moves the pad and anchor back to the centre.
     */
    public final BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("SETTING_BROADCAST")) {
                applySettings();
            }
        }
    };

    /**
     * Runs for every accessibility event the service receives. It hides the pad when a window
     * changes while the soft keyboard is up, and brings it back when a Back click arrives after
     * the keyboard has closed. The showKeyboard setting turns both steps off together.
     */
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        boolean showKeyboard = settings.getBoolean("showKeyboard", true);

        boolean isKeyboardShowing = false;

        try {
            // getInputMethodWindowVisibleHeight is a hidden InputMethodManager method and is
            // reached through reflection. If the call fails, the keyboard is treated as hidden.
            isKeyboardShowing = (int)
                    InputMethodManager.class.getMethod("getInputMethodWindowVisibleHeight")
                            .invoke(getBaseContext().getSystemService(INPUT_METHOD_SERVICE)) > 0;
        } catch (Exception e) {
        }

        StringBuilder builder = new StringBuilder();
        for (CharSequence s : event.getText()) {
            builder.append(s);
        }
        String globalActionEvent = builder.toString();
        // The event's text pieces are joined and compared ignoring case, so a click whose text
        // reads "back" or "BACK" also counts.
        boolean isBackButtonEvent = globalActionEvent.equalsIgnoreCase("Back");

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                // Hide the pad while the soft keyboard is open
                if (windowManager != null) {
                    if (isKeyboardShowing && showKeyboard) {
                        // Minimizing goes through the minimize button's own click listener, so it
                        // hides the views the same way a user tap would.
                        minimizeButton.performClick();
                        keyboardHidPad = true;
                    }
                }
                return;
            }

            case AccessibilityEvent.TYPE_VIEW_CLICKED: {
                // Bring the pad back once the keyboard is closed with Back
                if (windowManager != null) {
                    if (isBackButtonEvent) {
                        if (showKeyboard) {
                            if (!isKeyboardShowing) {
                                if (keyboardHidPad) {
                                    // Restores the same state that SingleTapListener sets: out of
                                    // anchor mode, pad and pointer shown, anchor hidden.
                                    isAnchorMode = false;
                                    padView.setVisibility(View.VISIBLE);
                                    anchorLayout.setVisibility(View.GONE);
                                    pointerContainer.setVisibility(View.VISIBLE);
                                    keyboardHidPad = false;
                                }
                            }
                        }
                    }
                }
                return;
            }
            // These event types are ignored.
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
            case AccessibilityEvent.TYPE_ANNOUNCEMENT: {
                return;
            }

        }

        event.getSource();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered, or was already removed when the pad
        // was turned off, throws; that exception is caught and printed.
        if (settingReceiver != null) {
            try {
                unregisterReceiver(settingReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the screen size after the change into screenWidth and screenHeight and into
     * ScreenSize, so a rotation back to portrait gives portrait values again.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ScreenSize.width = screenWidth;
        ScreenSize.height = screenHeight;

        boolean showPad = settings.getBoolean("padShow", false);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                // In landscape the pad is hidden only when both showKeyboardInLandscapeMode and
                // padShow are true. Which views are hidden depends on whether the anchor is
                // currently in use.
                boolean showKeyboard = settings.getBoolean("showKeyboardInLandscapeMode", false);
                if (showKeyboard) {
                    if(showPad){

                        try {
                            if (isAnchorMode) {
                                anchorLayout.setVisibility(View.GONE);
                            } else {
                                padView.setVisibility(View.GONE);
                                pointerContainer.setVisibility(View.GONE);
                            }
                        }catch (Exception e){

                        }

                    }
                }
                break;
            }

            // Portrait shows the same views again whenever padShow is true, whatever hid them.
            case Configuration.ORIENTATION_PORTRAIT: {
                if (showPad) {
                    if (isAnchorMode) {
                        anchorLayout.setVisibility(View.VISIBLE);
                    } else {
                        padView.setVisibility(View.VISIBLE);
                        pointerContainer.setVisibility(View.VISIBLE);
                    }

                }

                break;
            }

        }
    }

    /**
     * No key event is consumed: a key release goes on to the app like its press, as consuming it
     * alone would leave the key held down for the app, and Back, for one, acts on its release.
     */
    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_UP) {
            return false;
        }
        return super.onKeyEvent(event);
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        return super.findFocus(focus);
    }

    /**
     * Nothing is set up on connection; windows are added in onStartCommand instead.
     */
    @Override
    public final void onServiceConnected() {

    }

    @Override
    public final void onInterrupt() {

    }

    /**
     * Turns gestures on the touch area into pointer actions. A scroll moves the pointer and a
     * single tap clicks at it; long presses and flings do nothing.
     */
    public final class PadGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final void onShowPress(MotionEvent e) {

        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // The effect image shares the pointer's margins, so the click animation plays where
            // the pointer is.
            Animation clickAnimation = AnimationUtils.loadAnimation(appContext, R.anim.click_animation);
            effectPointerImage.startAnimation(clickAnimation);

            // performClick runs the listener set on pointerContainer in onStartCommand.
            pointerContainer.performClick();
            return true;
        }

        /**
         * distanceX and distanceY are the movement since the last call and are positive when the
         * finger moves left or up, so they are subtracted. For example, a pointer at (500,800)
         * with distances (10,-20) moves to (490,820). The edge handling uses screenWidth and
         * screenHeight, which follow the current orientation.
         */
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int orientation = getResources().getConfiguration().orientation;

            // The container's current position in the pointer window comes from the margins set on
            // earlier scrolls.
            int mleft = (int) (pointerContainer.getX());
            int mtop = (int) (pointerContainer.getY());

            // The pointer window is resized on every scroll to the current screenWidth by
            // screenHeight, so it follows the latest orientation.
            pointerLayoutParams = new WindowManager.LayoutParams(screenWidth, screenHeight,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);

            windowManager.updateViewLayout(pointerLayout, pointerLayoutParams);

            int x = (int) (mleft - distanceX);
            int y = (int) (mtop - distanceY);
            // The edge checks use the position before this move, so one scroll can carry the
            // pointer past an edge and the next scroll pulls it back. In landscape, a pointer left
            // of 0 moves 5 pixels right whatever the finger did, for example from -3 to 2. Past
            // the right edge it goes to screenWidth - 5, and the top is clamped to 0 or
            // screenHeight.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (mleft < 0) {
                    x = mleft + 5;
                } else if (mleft >= screenWidth) {
                    x = screenWidth - 5;
                }


                if (mtop < 0) {
                    y = 0;
                } else if (mtop >= screenHeight) {
                    y = screenHeight;
                }


            } else { //portrait
                // In portrait, a pointer at or left of 0 steps 5 pixels right. Within 25 pixels of
                // the right edge it steps 5 back, so on a 1080-wide screen a pointer at 1060 goes
                // to 1055. At or above the top it steps 5 down, and past the bottom it moves to
                // screenHeight - 55.
                if (mleft <= 0) {
                    x = mleft + 5;
                } else if (mleft + 25 >= screenWidth) {
                    x = mleft - 5;
                }


                if (mtop <= 0) {
                    y = mtop + 5;
                } else if (mtop >= screenHeight) {
                    y = screenHeight - 55;
                }


            }

            LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) pointerContainer.getLayoutParams();
            LinearLayout.MarginLayoutParams effectPointerParams = (LinearLayout.MarginLayoutParams) effectPointerImage.getLayoutParams();
            // The effect image gets the same margins as the pointer so the two stay together.
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            effectPointerParams.leftMargin = x;
            effectPointerParams.topMargin = y;

            pointerContainer.setLayoutParams(layoutParams);

            effectPointerImage.setLayoutParams(effectPointerParams);

            windowManager.updateViewLayout(pointerLayout, pointerLayoutParams);

            // A move smaller than 0.01 pixels on both axes is reported as not handled.
            if (Math.max(Math.abs(distanceX), Math.abs(distanceY)) < 0.01) {
                return false;
            }

            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {

        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }


    /**
     * A tap on the anchor leaves anchor mode, showing the pad and pointer again and hiding the
     * anchor.
     */
    public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            isAnchorMode = false;
            padView.setVisibility(View.VISIBLE);
            anchorLayout.setVisibility(View.GONE);
            pointerContainer.setVisibility(View.VISIBLE);
            return true;
        }
    }


}
