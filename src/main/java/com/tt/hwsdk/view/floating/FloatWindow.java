/*
 * Shows a draggable icon in an application-level window over one activity, snaps it to the nearer
 * side edge after release, and tucks it partly away after idle delays. Touch events on the icon
 * container move the window through the shared rawX/rawY and touch-offset fields. A tap opens a
 * menu on the side facing the screen centre, with email-binding, password-change and logout items
 * whose visibility comes from stored preferences. A WeakHandler carries message 3 (play the hide
 * animation and mark the icon hidden) and message 4 (play the show animation), so timed visual
 * changes all pass through handleMessage. getInstance keeps one instance per activity; the view is
 * attached and its listeners wired at construction only when the activity is not finishing.
 */
package com.tt.hwsdk.view.floating;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.ResUtil;
import com.tt.hwsdk.utils.ScreenUtil;
import com.tt.hwsdk.utils.prefs.PrefsHelper;
import com.tt.hwsdk.view.ViewManager;
import com.tt.hwsdk.widget.WeakHandler;
import com.tt.hwsdk.widget.MessageListener;

public class FloatWindow implements OnTouchListener, MessageListener, OnClickListener {
    private static FloatWindow instance;
    private Activity activity;
    private LinearLayout iconContainer;
    private ImageView icon;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    /**
     * rawX/rawY hold the latest pointer position on screen, with Y reduced by the visible frame's
     * top; touchOffsetX/Y hold where the pointer landed inside the view, so raw minus offset gives
     * the window's top-left position.
     */
    private float rawX, rawY, touchOffsetX, touchOffsetY;
    private ValueAnimator snapAnimator;
    private View floatView;
    private WeakHandler handler;
    /**
     * True while a menu is open; onTouch then stops dragging and treats a release as a click that
     * collapses the menu.
     */
    private boolean expanded;
    private LinearLayout leftMenu, rightMenu;
    private LinearLayout leftPwdItem, leftEmailItem;
    private LinearLayout rightEmailItem, rightPwdItem;
    private LinearLayout rightLogoutItem, leftLogoutItem;
    /**
     * Set when message 3 starts the hide animation; an ACTION_UP while set schedules the show
     * animation instead of opening the menu.
     */
    private boolean hidden;
    /**
     * Pointer position at ACTION_DOWN, used only to measure whether the gesture left the touch
     * slop.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Becomes true once the pointer leaves the slop in either axis and is not reset until the next
     * ACTION_DOWN.
     */
    private boolean moved;
    private int touchSlop;

    public FloatWindow(Activity activity) {
        this.activity = activity;
        initWindow();
    }

    /**
     * Tests the window's left x (raw minus offset) against half the screen width, with the exact
     * middle counting as left; e.g. width 1080, rawX 600, offset 60 gives 540 <= 540, so left.
     */
    private boolean isOnLeftHalf() {
        return rawX - touchOffsetX <= ScreenUtil.getScreenWidth(activity) / 2;
    }

    /**
     * Cancels any running snap, then animates layoutParams.x over 200 ms to 0 on the left half or
     * to the screen width on the right half.
     */
    private void snapToEdge() {
        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }

        if (isOnLeftHalf()) {
            rawX = 0;
            // Zeroing the offset makes later isOnLeftHalf calls read the snapped edge directly:
            // rawX 0 is left, rawX equal to the width is right, which the show/hide animations and
            // menu side rely on.
            touchOffsetX = 0;
            snapAnimator = ValueAnimator.ofInt(layoutParams.x, (int) (rawX - touchOffsetX));
        } else {
            rawX = ScreenUtil.getScreenWidth(activity);
            touchOffsetX = 0;
            snapAnimator = ValueAnimator.ofInt(layoutParams.x, (int) (rawX - touchOffsetX));
        }

        // Y is not animated; it takes the last pointer position and is applied with the first
        // animation frame's layout update.
        layoutParams.y = (int) (rawY - touchOffsetY);

        snapAnimator.setDuration(200);
        snapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated x and pushes it to the window manager; an
                // exception there is printed and later frames keep running.
                layoutParams.x = (int) animation.getAnimatedValue();
                try {
                    windowManager.updateViewLayout(floatView, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        snapAnimator.start();
    }

    /**
     * Opens the menu to the icon's left, used when the icon sits on the right half, and pads the
     * icon on its right by 3 dp.
     */
    private void showLeftMenu() {
        expanded = true;
        leftMenu.setVisibility(View.VISIBLE);
        rightMenu.setVisibility(View.GONE);
        iconContainer.setBackgroundResource(ResUtil.getDrawableId(activity, "chitu_bg_menu"));
        icon.setPadding(0, 0, ScreenUtil.dip2px(activity, 3.0f), 0);
    }

    private void showRightMenu() {
        expanded = true;
        leftMenu.setVisibility(View.GONE);
        rightMenu.setVisibility(View.VISIBLE);
        iconContainer.setBackgroundResource(ResUtil.getDrawableId(activity, "chitu_bg_menu"));
        icon.setPadding(ScreenUtil.dip2px(activity, 3.0f), 0, 0, 0);
    }

    /**
     * Email binding is offered only when the stored email is empty or the literal text "null";
     * password change only when the stored last login type is "account" (a missing value reads as
     * null and hides it). Both sides get the same state so either menu matches.
     */
    private void updateItemVisibility() {
        String email = PrefsHelper.getInstance(GBGA.getInstance().getApplication()).getString("email", "");
        if (TextUtils.isEmpty(email) || "null".equals(email)) {
            leftEmailItem.setVisibility(View.VISIBLE);
            rightEmailItem.setVisibility(View.VISIBLE);
        } else {
            leftEmailItem.setVisibility(View.GONE);
            rightEmailItem.setVisibility(View.GONE);
        }
        if ("account".equals(PrefsHelper.getInstance(GBGA.getInstance().getApplication()).getString("last_login_type", null))) {
            leftPwdItem.setVisibility(View.VISIBLE);
            rightPwdItem.setVisibility(View.VISIBLE);
        } else {
            leftPwdItem.setVisibility(View.GONE);
            rightPwdItem.setVisibility(View.GONE);
        }
    }

    private void updateLayout() {
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Email and password items collapse the menu after opening their screen, which also
        // schedules the hide; logout leaves the menu state as it is.
        if (view == leftEmailItem || view == rightEmailItem) {
            ViewManager.getInstance().showBindEmail();
            collapseMenu();
        } else if (view == leftPwdItem || view == rightPwdItem) {
            ViewManager.getInstance().showChangePassword();
            collapseMenu();
        } else if (view == leftLogoutItem || view == rightLogoutItem) {
            ViewManager.getInstance().logout();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While a menu is open, no dragging happens; every event is consumed and only ACTION_UP
        // acts, by clicking the container to collapse the menu.
        if (expanded) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                iconContainer.performClick();
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running show or hide animation, including a filled-after hide, so the
                // icon is in its normal place while dragged.
                iconContainer.clearAnimation();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                rawX = event.getRawX();
                // The visible frame's top is removed so that rawY minus touchOffsetY can be
                // written straight to layoutParams.y.
                rawY = event.getRawY() - getStatusBarHeight();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                moved = false;
                // Cancels a pending hide so the icon does not tuck away during the drag.
                handler.removeMessages(3);
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is checked only until the first time it is exceeded; e.g. with a slop of 24
                // px, a 30 px horizontal move sets moved for the rest of the gesture.
                if (!moved) {
                    float offsetX = downRawX - event.getRawX();
                    float offsetY = downRawY - (event.getRawY() - getStatusBarHeight());
                    boolean isTap = isTapWithinSlop(offsetX, offsetY);
                    if (!isTap) {
                        moved = true;
                    }
                }
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();

                // Keeps the grabbed point under the finger: rawX 500 with offsetX 40 places the
                // window at x 460.
                layoutParams.x = (int) (rawX - touchOffsetX);
                layoutParams.y = (int) (rawY - touchOffsetY);

                updateLayout();
                break;
            case MotionEvent.ACTION_UP:
                // Snapping runs on every release, a tap included.
                snapToEdge();

                // After a drag or a release on the tucked icon, the show animation runs at 200 ms,
                // once the snap ends, and the hide follows 1500 ms after release; a plain tap on a
                // visible icon opens the menu instead.
                if (moved || hidden) {
                    handler.removeMessages(4);
                    handler.sendEmptyMessageDelayed(4, 200);
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, ACTION_UP_HIDE_DELAY_MILLIS);
                } else {
                    iconContainer.performClick();
                }
                hidden = false;
                break;
        }
        return true;
    }

    /**
     * Returns the cached instance only for the same activity; for another one it removes the old
     * window and builds a new instance, which attaches its view right away.
     */
    public static FloatWindow getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatWindow(activity);
        }
        if (instance.activity != activity) {
            instance.removeView();
            instance = new FloatWindow(activity);
        }
        return instance;
    }

    private void initWindow() {
        handler = new WeakHandler(this);
        ViewConfiguration conf = ViewConfiguration.get(activity);
        touchSlop = conf.getScaledTouchSlop();
        // NOT_TOUCH_MODAL lets touches outside the icon reach the activity and NOT_FOCUSABLE
        // leaves input focus with it; TOP|LEFT gravity makes x and y offsets from the top-left
        // corner, starting at a quarter of the screen height.
        layoutParams = new LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = ScreenUtil.getScreenHeight(activity) / 4;
        layoutParams.windowAnimations = 0;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        floatView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "chitu_float_view"), null);
        if (activity != null && !activity.isFinishing()) {
            windowManager.addView(floatView, layoutParams);
            findViews();
        }
    }

    private static final int ACTION_UP_HIDE_DELAY_MILLIS = 1500;
    /**
     * A gesture counts as a tap while both axes stay within the slop inclusive; with slop 24, a 24
     * px move is still a tap and 25 px is a drag.
     */
    private boolean isTapWithinSlop(float offsetX, float offsetY) {
        return !(Math.abs(offsetX) > touchSlop) && !(Math.abs(offsetY) > touchSlop);
    }

    /**
     * Runs only while the view is attached, choosing the left or right edge animation by which
     * half the icon is on.
     */
    private void playShowAnimation() {
        if (floatView.getParent() != null) {
            Animation showAnim = null;
            if (isOnLeftHalf()) {
                showAnim = AnimationUtils.loadAnimation(activity,
                        ResUtil.getAnimId(activity, "chitu_anim_floatview_edge_left"));
            } else {
                showAnim = AnimationUtils.loadAnimation(activity,
                        ResUtil.getAnimId(activity, "chitu_anim_floatview_edge_right"));
            }
            if (showAnim != null) {
                iconContainer.startAnimation(showAnim);
            }
        }
    }

    /**
     * Uses the top of the visible display frame as the status bar height for converting raw Y
     * values.
     */
    private float getStatusBarHeight() {
        Rect frame = new Rect();
        floatView.getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * setFillAfter keeps the icon in its tucked state after the animation ends, until the next
     * ACTION_DOWN clears it or another animation replaces it.
     */
    private void playHideAnimation() {
        if (floatView.getParent() != null) {
            Animation hideAnim = null;
            if (isOnLeftHalf()) {
                hideAnim = AnimationUtils.loadAnimation(activity,
                        ResUtil.getAnimId(activity, "chitu_anim_floatview_hide_left"));
            } else {
                hideAnim = AnimationUtils.loadAnimation(activity,
                        ResUtil.getAnimId(activity, "chitu_anim_floatview_hide_right"));
            }
            if (hideAnim != null) {
                hideAnim.setFillAfter(true);
                iconContainer.startAnimation(hideAnim);
            }
        }
    }

    /**
     * Removes the window only while the view has a parent, so calling it again after removal does
     * nothing.
     */
    public void removeView() {
        if (floatView != null && floatView.getParent() != null && windowManager != null) {
            windowManager.removeViewImmediate(floatView);
        }
    }

    /**
     * Closing the menu clears its background and icon padding and schedules the hide animation
     * after one second.
     */
    private void collapseMenu() {
        expanded = false;
        leftMenu.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
        iconContainer.setBackgroundResource(0);
        icon.setPadding(0, 0, 0, 0);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * Looks views up by resource name; the six menu items share this object as click listener, and
     * the container gets touch and click handling only when it and the icon were both found.
     */
    private void findViews() {
        icon = floatView.findViewById(ResUtil.getViewId(activity, "float_iv"));
        iconContainer = floatView.findViewById(ResUtil.getViewId(activity, "float_ll"));
        leftMenu = floatView.findViewById(ResUtil.getViewId(activity, "chitu_left_menu"));
        rightMenu = floatView.findViewById(ResUtil.getViewId(activity, "chitu_right_menu"));
        leftPwdItem = floatView.findViewById(ResUtil.getViewId(activity, "chitu_ll_left_pwd"));
        leftEmailItem = floatView.findViewById(ResUtil.getViewId(activity, "chitu_ll_left_email"));
        rightEmailItem = floatView.findViewById(ResUtil.getViewId(activity, "chitu_ll_right_email"));
        rightPwdItem = floatView.findViewById(ResUtil.getViewId(activity, "chitu_ll_right_pwd"));
        rightLogoutItem = floatView.findViewById(ResUtil.getViewId(activity, "chitu_ll_right_logout"));
        leftLogoutItem = floatView.findViewById(ResUtil.getViewId(activity, "chitu_ll_left_logout"));
        leftPwdItem.setOnClickListener(this);
        leftEmailItem.setOnClickListener(this);
        rightEmailItem.setOnClickListener(this);
        rightPwdItem.setOnClickListener(this);
        rightLogoutItem.setOnClickListener(this);
        leftLogoutItem.setOnClickListener(this);
        updateItemVisibility();
        if (iconContainer != null && icon != null) {

            iconContainer.setOnTouchListener(this);

            // Toggles the menu; when opening, it picks the side facing the screen centre, so an
            // icon on the left half opens the right menu.
            iconContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expanded) {
                        collapseMenu();
                    } else {
                        if (isOnLeftHalf()) {
                            showRightMenu();
                        } else {
                            showLeftMenu();
                        }
                    }

                }
            });

        }
    }

    /**
     * Refreshes the menu items, then updates the window if it is attached or adds it again if not,
     * and schedules the hide after one second; any exception is printed.
     */
    public void show() {
        try {
            if (floatView != null) {
                if (floatView.getParent() != null) {
                    //show
                    LogUtil.i("显示1");
                    updateItemVisibility();
                    windowManager.updateViewLayout(floatView, layoutParams);
                } else {
                    //show
                    LogUtil.i("显示2");
                    updateItemVisibility();
                    windowManager.addView(floatView, layoutParams);
                }

                if (handler != null) {
                	LogUtil.i("显示3");
                	handler.sendEmptyMessageDelayed(3, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Message 3 tucks the icon away and marks it hidden, message 4 plays the show animation, and
     * other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                playHideAnimation();
                hidden = true;
                break;
            case 4:
                playShowAnimation();
                break;
            default:
                break;
        }
    }
}
