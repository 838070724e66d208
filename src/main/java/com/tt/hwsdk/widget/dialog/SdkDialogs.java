/*
 * Builds the SDK's account dialogs: exit confirmation, a loading spinner, registration, email
 * binding and password change. Each nested builder holds a Context, inflates a layout found by
 * resource name, and wires its click handlers in createDialog, which returns an unshown Dialog for
 * the caller to show. The registration, email and password builders are also their own
 * ResultListener. A button click validates the input, shows a loading dialog and sends a signed
 * request through AesRequestClient with a type string. getResult later branches on that type,
 * updates SdkState or stored preferences, and ends by dismissing the loading dialog. A successful
 * registration chains a second, login request whose answer comes back to the same builder.
 */
package com.tt.hwsdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.account.GuestAccount;
import com.tt.hwsdk.adjust.AdjustTool;
import com.tt.hwsdk.bean.BaseBean;
import com.tt.hwsdk.bean.CommonBean;
import com.tt.hwsdk.bean.LoginBean;
import com.tt.hwsdk.bean.User;
import com.tt.hwsdk.http.OrderSigner;
import com.tt.hwsdk.listener.ResultListener;
import com.tt.hwsdk.network.AesRequestClient;
import com.tt.hwsdk.network.ApiUrls;
import com.tt.hwsdk.utils.GsonUtil;
import com.tt.hwsdk.utils.LocaleUtil;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.ResUtil;
import com.tt.hwsdk.utils.ScreenUtil;
import com.tt.hwsdk.utils.StringResUtil;
import com.tt.hwsdk.utils.ToastUtil;
import com.tt.hwsdk.utils.prefs.PrefsHelper;
import com.tt.hwsdk.view.ViewManager;
import com.tt.hwsdk.view.WebViewActivity;

/**
 * SDK对话框集合类
 */
public class SdkDialogs extends Dialog {

    /**
     * Protected, and passes a null Context to Dialog; the nested builders below create plain
     * Dialog instances rather than instances of this class.
     */
    protected SdkDialogs() {
        super(null);
    }

    /**
     * Spins the given view at constant speed from 0 to 355 degrees every 888 ms, restarting
     * indefinitely; a null view is ignored. LoadingBuilder calls it once its dialog is shown.
     */
    public static void startRotateAnimation(View view) {
        if (view == null)
            return;
        // Pivot values of 0.5f relative to the view itself put the rotation centre at the view's
        // middle, so the image turns in place rather than swinging around its corner.
        RotateAnimation rotateAnimation = new RotateAnimation(0,
                355, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(888);//设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setStartOffset(0);//执行前的等待时间
        // RESTART jumps back to 0 degrees on each repeat instead of reversing direction, so the
        // spin always goes the same way.
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Only onAnimationEnd has a body, and it just logs; start and repeat are left empty.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.i("onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(rotateAnimation);
    }

    /**
     * 退出游戏确认对话框
     */
    public static class ExitDialogBuilder {
        /**
         * Assigned in createDialog and closed by both button handlers, so each handler always acts
         * on the dialog built by that call.
         */
        private Dialog dialog;
        private Context context;

        public ExitDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Inflates the exit layout into a cancellable dialog. The window background is made
         * transparent so only the layout's own drawable shows. The returned dialog is not shown
         * here.
         */
        public Dialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog(context,
                    StringResUtil.getStyleId(context, "chitu_custom_Dialog"));
            dialog.setCancelable(true);
            View layout = inflater.inflate(StringResUtil.getLayoutId(context, "chitu_dialog_exit"), null);
            // Sets the titled dialog drawable as the background of the inflated root view.
            StringResUtil.applyBackground(context, layout,
                    StringResUtil.getDrawableId(context, "chitu_dialog_bg_title"));
            // MATCH_PARENT width with WRAP_CONTENT height makes the layout fill the dialog's width
            // while its height follows its content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Cancel only dismisses; no session state or preference is touched.
            layout.findViewById(
                    StringResUtil.getId(context, "gbga_btn_cancel")
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(StringResUtil.getId(context, "gbga_btn_ok"))
                    .setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Dismisses first, then clears the in-memory user and blanks
                                    // the stored session_id, new_username and email. This way the
                                    // exit callbacks below already run with the logged-out state
                                    // in place.
                                    dialog.dismiss();
                                    SdkState.appCreated = true;
                                    SdkState.user = null;
                                    PrefsHelper.getInstance(context).put("session_id", "");
                                    PrefsHelper.getInstance(context).put("new_username", "");
                                    PrefsHelper.getInstance(context).put("email", "");
                                    SdkState.needsUpload = true;

                                    // ViewManager.onExit runs before the host listener's exitGame,
                                    // so the SDK's own view handling happens first.
                                    ViewManager.getInstance().onExit();
                                    XPlay.getInstance().getListener().exitGame();
                                }
                            });
            return dialog;
        }
    }

    /**
     * 加载中 对话框
     */
    public static class LoadingBuilder {
        private Context context;
        /**
         * Text for tv_msg; if setMessage is never called it stays null and the TextView shows
         * empty text.
         */
        private String message;
        private Dialog dialog;

        public LoadingBuilder(Context context) {
            this.context = context;
        }

        /**
         * Returns this so the message can be chained before createDialog.
         */
        public LoadingBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Builds a loading dialog whose circle image spins while it is shown. Outside touches
         * don't close it, so only code calling dismiss normally ends it.
         */
        public Dialog createDialog() {
            dialog = new Dialog(context,
                    ResUtil.getStyleId(context, "chitu_custom_Dialog"));
            View layoutView = LayoutInflater.from(context)
                    .inflate(ResUtil.getLayoutId(context, "chitu_dialog_loading"), null);
            dialog.setContentView(layoutView);
            dialog.setCanceledOnTouchOutside(false);
            // Returns true, consuming the event, for BACK events with a repeat count of 0, so a
            // normal back press does not cancel the dialog; other keys return false and get
            // default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });

            TextView msgView = layoutView.findViewById(ResUtil.getId(context, "tv_msg"));
            msgView.setText(message);
            final ImageView circle = layoutView.findViewById(ResUtil.getId(context, "iv_circle"));
            // The spin starts in onShow rather than during creation, so the animation begins only
            // once the dialog is on screen.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    startRotateAnimation(circle);
                }
            });
            // Drops the builder's Context on dismiss so the builder no longer refers to it; any
            // later call on this builder that uses context would see null.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    context = null;
                }
            });
            // FLAG_NOT_FOCUSABLE keeps this window from taking input focus, so key input goes to
            // the focusable window behind it.
            Window window = dialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return dialog;
        }
    }

    /**
     * 注册用户对话框
     */
    public static class RegBuilder implements ResultListener {
        /**
         * Passed as the tag argument of each AesRequestClient.send made by this builder.
         */
        private String tag = "RegBuilder";
        /**
         * Both listeners run only after the automatic login that follows a successful
         * registration. They must be set through setListeners before that point.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private Context context;
        private Dialog dialog;
        private Dialog loadingDialog;
        private EditText usernameInput;
        private EditText pwdInput;
        private EditText confirmPwdInput;
        private ImageView pwdToggle;
        private ImageView confirmPwdToggle;
        private ImageView agreeIcon;
        /**
         * Starts true, so the agreement counts as accepted until the user taps the agreement row.
         */
        private boolean agreed = true;
        /**
         * username and password hold the trimmed values from the last OK click; the follow-up
         * login and the locally saved account both reuse them.
         */
        private String username;
        private String password;

        public RegBuilder(Context context) {
            this.context = context;
        }

        /**
         * Handles the two request types this builder sends: "reg" from the OK button and "account"
         * from the automatic login after registering. An empty result or the literal "null" skips
         * both branches, leaving only the loading dialog to be dismissed.
         */
        @Override
        public void getResult(String type, String result) {
            LogUtil.i("type" + type);
            switch (type) {
                case "reg": {
                    if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                        BaseBean baseBean;
                        LogUtil.i("result：" + result);
                        // A parse failure becomes a bean with status -1. That fails the success
                        // check below and produces a toast only if the bean carries a message.
                        try {
                            baseBean = GsonUtil.getInstance().toModel(result, BaseBean.class);
                        } catch (Exception e) {
                            baseBean = new BaseBean();
                            baseBean.setStatus(-1);
                        }

                        //注册成功后自动登录一次
                        if (baseBean != null && baseBean.getStatus() == 0) {
                            AdjustTool.reg();
                            LogUtil.i("注册成功");
                            String time = ScreenUtil.getTimestamp();
                            // The URL is baseUrl followed by "1" and the timestamp, and the same
                            // timestamp string is passed to send, so both carry one value; for
                            // timestamp T the URL ends in "1T".
                            String url = ApiUrls.baseUrl + "1" + time;
                            AesRequestClient
                                    .getInstance()
                                    .send(tag, url,
                                            OrderSigner.getInstance()
                                                    .buildLoginParams(
                                                            username,
                                                            password

                                                    ),
                                            time, "account", this);
                        } else if (baseBean != null && !TextUtils.isEmpty(baseBean.getMsg())) {
                            ToastUtil.show(context, baseBean.getMsg());
                        }

                    }
                    break;
                }
                // Result of the automatic login. Status 0 goes to handleLoginSuccess; any other
                // status notifies onLoginFailed and toasts the server message if there is one.
                case "account": {
                    if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                        // A parse error, or a null bean making getStatus throw, falls into the
                        // catch and is reported as onLoginFailed without a toast.
                        try {
                            LoginBean loginBean = GsonUtil.getInstance().toModel(result, LoginBean.class);
                            LogUtil.i("loginBean status:" + loginBean.getStatus());
                            if (loginBean.getStatus() == 0) {
                                handleLoginSuccess(loginBean);
                            } else {
                                // Login Failed
                                XPlay.getInstance().getListener().onLoginFailed();
                                // Login failed, tip user
                                if (!TextUtils.isEmpty(loginBean.getMsg())) {
                                    ToastUtil.show(context, loginBean.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // Login Exception
                            XPlay.getInstance().getListener().onLoginFailed();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Runs after every branch, including right after the auto-login request has been
            // handed to send in the registration path, so the loading dialog closes at that point.
            dismissLoading();
        }

        /**
         * Dismisses only when a loading dialog exists and is still showing, so repeated calls do
         * nothing extra.
         */
        public void dismissLoading() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * Stores the two callbacks that handleLoginSuccess invokes and returns this for chaining.
         */
        public RegBuilder setListeners(DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Builds the registration form. The dialog is cancellable, but not by outside touches, and
         * the back arrow dismisses it. The handlers read and write this builder's fields, so one
         * builder backs the last dialog it created.
         */
        public Dialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog(context,
                    StringResUtil.getStyleId(context, "chitu_custom_Dialog"));
            dialog.setCancelable(true);
            View layout = inflater.inflate(StringResUtil.getLayoutId(context, "chitu_dialog_reg"), null);
            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(false);
            // set the cancel button
            layout.findViewById(StringResUtil.getId(context, "chitu_iv_back"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // Both agreement links open WebViewActivity on the same ApiUrls.protocolUrl and differ
            // only in the title passed as "name". The cast requires context to be an Activity.
            layout.findViewById(StringResUtil.getId(context, "chitu_tv_privacy1"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    WebViewActivity.class);
                            intent.putExtra("url", ApiUrls.protocolUrl);
                            intent.putExtra("name", StringResUtil.getString(context, "chitu_str_user_agreement"));
                            ((Activity) context).startActivity(intent);
                        }
                    });
            layout.findViewById(StringResUtil.getId(context, "chitu_tv_privacy2"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    WebViewActivity.class);
                            intent.putExtra("url", ApiUrls.protocolUrl);
                            intent.putExtra("name", StringResUtil.getString(context, "chitu_str_privacy_agreement"));
                            ((Activity) context).startActivity(intent);
                        }
                    });
            // Kept as a field because the agreement row's click handler changes its visibility.
            agreeIcon = layout.findViewById(StringResUtil.getId(context, "chitu_iv_agree"));
            layout.findViewById(StringResUtil.getId(context, "chitu_ll_agree"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When agreed, the tick is hidden; otherwise it is shown with the tick
                            // image. The flag flips after the view changes, so from the initial
                            // true one tap hides the tick and makes agreed false.
                            if (agreed) {
                                agreeIcon.setVisibility(View.GONE);
                            } else {
                                agreeIcon.setVisibility(View.VISIBLE);
                                agreeIcon.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_tick"));
                            }
                            agreed = !agreed;

                        }
                    });
            usernameInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_username"));
            pwdInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_pwd"));
            confirmPwdInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_confirm_pwd"));

            pwdToggle = layout.findViewById(StringResUtil.getId(context, "chitu_iv_pwd_show"));
            confirmPwdToggle = layout.findViewById(StringResUtil.getId(context, "chitu_iv_confirm_pwd_show"));

            // The email-address variation only changes the keyboard; no email format check runs
            // before sending.
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The type counts as visible only if it equals TEXT|VISIBLE_PASSWORD exactly; any
            // other type counts as hidden and is switched to visible. Hiding sets the
            // chitu_img_show icon and revealing sets chitu_img_noshow.
            pwdToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        pwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_show"));
                        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        pwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_noshow"));
                        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });
            // Same toggle for the confirmation field; each field keeps its own state in its own
            // input type.
            confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmPwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        confirmPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_show"));
                        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        confirmPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_noshow"));
                        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });


            layout.findViewById(StringResUtil.getId(context, "chitu_tv_ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ScreenUtil.isFastClick reports are dropped before any field is
                    // read or any request is sent.
                    if (ScreenUtil.isFastClick()) {
                        LogUtil.i("点击了");
                        return;
                    }
                    // Values are trimmed, so whitespace-only input counts as empty. Leading and
                    // trailing spaces never reach the comparison, the request or the saved
                    // account.
                    username = usernameInput.getText().toString().trim();
                    password = pwdInput.getText().toString().trim();
                    String pwdConfirm = confirmPwdInput.getText().toString().trim();
                    // Checks run in this order and stop at the first failure with a toast: empty
                    // username, empty password, mismatched confirmation, unticked agreement. For
                    // example, an empty username with mismatched passwords reports only the
                    // username.
                    if (TextUtils.isEmpty(username)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_username_is_null"));
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_password_is_null"));
                        return;
                    }
                    if (!password.equals(pwdConfirm)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_password_inconformity"));
                        return;
                    }
                    if (!agreed) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_agree_privacy"));
                        return;
                    }
                    // Loading is shown before sending, and the answer comes back to getResult as
                    // type "reg", which dismisses it.
                    showLoading("chitu_str_reging");
                    String time = ScreenUtil.getTimestamp();
                    String url = ApiUrls.baseUrl + "1" + time;
                    AesRequestClient
                            .getInstance()
                            .send(tag, url,
                                    OrderSigner.getInstance()
                                            .buildRegParams(
                                                    username,
                                                    password,
                                                    "",
                                                    "",
                                                    "",
                                                    ""
                                            ),
                                    time, "reg", RegBuilder.this);
                }
            });
            return dialog;
        }


        /**
         * Turns a successful login response into a User, notifies the host listener, then stores
         * session data and closes the flow through both listeners. Any exception, such as a null
         * user object, is reported as onLoginFailed. An exception thrown after onLoginSuccess has
         * already run still triggers onLoginFailed.
         */
        private void handleLoginSuccess(LoginBean loginBean) {
            // login status is ok
            try {
                LoginBean.UserBean userBean = loginBean.getUser();
                User user = new User();
                user.setUsername(userBean.getUsername());
                user.setTime(loginBean.getTimestamp());
                user.setToken(userBean.getToken());
                user.setUid(userBean.getUid());

                // call back
                XPlay.getInstance().getListener().onLoginSuccess(user);
                // The host listener's onLoginSuccess runs before SdkState.setUser, so code inside
                // that callback runs before this user is stored.
                SdkState.setUser(user);
                // session_id is written through this dialog's context, while last_login_type and
                // email are written through the application held by GBGA.
                PrefsHelper.getInstance(context).put("session_id", loginBean.getSession_id());
                PrefsHelper.getInstance(GBGA.getInstance().getApplication())
                        .put("last_login_type", "account");
                PrefsHelper.getInstance(GBGA.getInstance().getApplication())
                        .put("email", userBean.getEmail());

                ViewManager.getInstance().onLogin();

                // save the user info
                saveSession(userBean.getUid(), userBean.getToken(), userBean.getUsername());
                // Saves the trimmed credentials typed in the form; the server's username goes to
                // saveSession above instead.
                LocaleUtil.saveAccount(context, username, password);

                // Both listeners receive this registration dialog and BUTTON_NEGATIVE as the which
                // value. They must be non-null, or the exception lands in the catch as a login
                // failure.
                positiveListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            } catch (Exception e) {
                // Login Exception
                XPlay.getInstance().getListener().onLoginFailed();
            }
        }

        /**
         * Writes uid, token and username as three separate preference entries under those keys.
         */
        public void saveSession(String uid, String token, String username) {
            PrefsHelper.getInstance(context).put("uid", uid);
            PrefsHelper.getInstance(context).put("token", token);
            PrefsHelper.getInstance(context).put("username", username);
        }

        /**
         * Builds a loading dialog with the text of the string resource named by text and keeps it
         * in loadingDialog for dismissLoading. It is shown only while the Activity isn't
         * finishing; context must be an Activity for the cast.
         */
        public void showLoading(String text) {
            loadingDialog = LoadingDialog.create(context, context.getResources().getString(ResUtil.getStringId(context, text)));
            if (context != null && !((Activity) context).isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * 用户绑定邮箱对话框
     */
    public static class BindEmailBuilder implements ResultListener {
        private String tag = "BindEmailBuilder";
        private Context context;
        private Dialog dialog;
        private Dialog loadingDialog;
        private EditText emailInput;
        private EditText codeInput;
        private TextView getCodeButton;
        private TextView okButton;

        /**
         * Both buttons overwrite email; the bind success path saves whatever value it holds when
         * the response arrives.
         */
        private String email;
        private String code;
        private int action;//1获取验证码、2绑定邮箱

        public BindEmailBuilder(Context context) {
            this.context = context;
        }

        /**
         * Handles "bindemail" and "getcode" responses. Both toast the server message whatever the
         * status. Only a bind with status 0 changes state: it saves the email and closes the
         * dialog. Parse errors are printed and shown to no one.
         */
        @Override
        public void getResult(String type, String result) {
            BaseBean baseBean = null;
            switch (type) {
                case "bindemail":
                    if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                        try {
                            baseBean = GsonUtil.getInstance().toModel(result, BaseBean.class);
                            int status = baseBean.getStatus();
                            // The toast sits in its own try so a failure there doesn't skip the
                            // status handling that follows.
                            try {
                                ToastUtil.show(context, baseBean.getMsg());
                            } catch (Exception ignore) {
                            }
                            if (status == 0) {
                                LogUtil.i("绑定成功，并关闭dialog");
                                // Saves the email read on the last button press, not one returned
                                // by the server.
                                PrefsHelper.getInstance(context).put("email", email);
                                try {
                                    dialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            } else {
                                LogUtil.i("绑定邮箱失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "getcode":
                    if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                        try {
                            baseBean = GsonUtil.getInstance().toModel(result, BaseBean.class);
                            int status = baseBean.getStatus();
                            try {
                                ToastUtil.show(context, baseBean.getMsg());
                            } catch (Exception ignore) {
                            }
                            // For getcode the status is only logged; the user sees just the toast
                            // above.
                            if (status == 0) {
                                LogUtil.i("获取验证码成功");
                            } else {
                                LogUtil.i("获取验证码失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            dismissLoading();
        }

        /**
         * Any exception from checking or dismissing the loading dialog is swallowed.
         */
        public void dismissLoading() {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Builds the bind form. Unlike the other builders it doesn't call setCancelable, so the
         * Dialog default applies; outside touches are still disabled.
         */
        public Dialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog(context,
                    StringResUtil.getStyleId(context, "chitu_custom_Dialog"));
            View layout = inflater.inflate(StringResUtil.getLayoutId(context, "chitu_dialog_bind_mail"), null);
            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(false);
            // set the cancel button
            layout.findViewById(StringResUtil.getId(context, "chitu_iv_back"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


            // The email field is looked up by the chitu_et_username ID inside the bind layout.
            emailInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_username"));
            codeInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_code"));
            getCodeButton = layout.findViewById(StringResUtil.getId(context, "chitu_tv_code"));
            okButton = layout.findViewById(StringResUtil.getId(context, "chitu_tv_ok"));
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // Requests a verification code for the trimmed email. The log line reads
            // SdkState.getUser() before any check, so a user must be logged in before this button
            // is tapped.
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }
                    LogUtil.i("uid:" + SdkState.getUser().getUid());
                    email = emailInput.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_email_is_null"));
                        return;
                    }
                    // Loading is shown before sending, and the answer comes back as type
                    // "getcode".
                    showLoading("chitu_str_geting_code");
                    action = 1;
                    String time = ScreenUtil.getTimestamp();
                    String url = ApiUrls.baseUrl + "1" + time;
                    AesRequestClient
                            .getInstance()
                            .send(tag, url,
                                    OrderSigner.getInstance()
                                            .buildGetCodeParams(
                                                    email

                                            ),
                                    time, "getcode", BindEmailBuilder.this);
                }
            });
            // Requires a non-empty email and then a non-empty code, in that order, before sending
            // a bind request answered as "bindemail".
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }
                    email = emailInput.getText().toString().trim();
                    code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_email_is_null"));
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_code_is_null"));
                        return;
                    }
                    showLoading("chitu_str_sub_data");
                    action = 2;
                    String time = ScreenUtil.getTimestamp();
                    String url = ApiUrls.baseUrl + "1" + time;
                    AesRequestClient
                            .getInstance()
                            .send(tag, url,
                                    OrderSigner.getInstance()
                                            .buildBindEmailParams(
                                                    email,
                                                    code

                                            ),
                                    time, "bindemail", BindEmailBuilder.this);
                }
            });
            return dialog;
        }

        public void showLoading(String text) {
            loadingDialog = LoadingDialog.create(context, context.getResources().getString(ResUtil.getStringId(context, text)));
            if (context != null && !((Activity) context).isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * 修改密码对话框
     */
    public static class ChangePwdBuilder implements ResultListener {
        private String tag = "ChangePwdBuilder";
        private Context context;
        private Dialog dialog;
        private Dialog loadingDialog;
        private EditText oldPwdInput;
        private EditText newPwdInput;
        private EditText confirmPwdInput;
        private ImageView oldPwdToggle;
        private ImageView newPwdToggle;
        private ImageView confirmPwdToggle;

        private String oldPwd;
        private String newPwd;
        /**
         * The current user's guest info, read once in createDialog. It decides whether the old
         * password row is shown and whether an old password is required.
         */
        private String guestInfo;
        private TextView okButton;


        public ChangePwdBuilder(Context context) {
            this.context = context;
        }

        /**
         * Handles the change-password response whatever its type. The body is parsed as
         * CommonBean. Status 0 updates the saved guest account, toasts and closes the dialog;
         * other statuses toast the message if present. Parse errors only log.
         */
        @Override
        public void getResult(String type, String result) {
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                BaseBean baseBean = null;
                try {
                    baseBean = GsonUtil.getInstance().toModel(result, CommonBean.class);
                    if (baseBean != null &&
                            baseBean.getStatus() == 0) {
                        // For a user whose guest_info is empty, the saved local account, if any,
                        // is saved again through LocaleUtil.saveAccount with its session id and
                        // the new password.
                        if (TextUtils.isEmpty(SdkState.getUser().getGuest_info())) {
                            GuestAccount guestAccount = LocaleUtil.getAccount(context);
                            if (guestAccount != null) {
                                String sessionId = guestAccount.getSessionId();
                                LocaleUtil.saveAccount(context, sessionId, newPwd);
                            }
                        }
                        ToastUtil.show(context, baseBean.getMsg());
                        try {
                            // Closing is wrapped so a failing dismiss doesn't stop dismissLoading
                            // from running below.
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    } else if (baseBean != null && !TextUtils.isEmpty(baseBean.getMsg())) {
                        ToastUtil.show(context, baseBean.getMsg());
                    }
                } catch (Exception e) {
                    LogUtil.e("error:修改密码失败");
                }
            }
            dismissLoading();
        }

        /**
         * Builds the change-password form. SdkState.getUser() must return a user here, since its
         * guest info is read during construction.
         */
        public Dialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog(context,
                    StringResUtil.getStyleId(context, "chitu_custom_Dialog"));
            dialog.setCancelable(true);
            View layout = inflater.inflate(StringResUtil.getLayoutId(context, "chitu_dialog_change_pwd"), null);
            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(false);
            // set the cancel button
            layout.findViewById(StringResUtil.getId(context, "chitu_iv_back"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            layout.findViewById(StringResUtil.getId(context, "chitu_tv_cancel"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // The old-password row is shown when guestInfo is empty or the literal "null", and
            // hidden otherwise.
            LinearLayout llOldPwd = layout.findViewById(StringResUtil.getId(context, "chitu_ll_oldpwd"));
            guestInfo = SdkState.getUser().getGuest_info();
            if (TextUtils.isEmpty(guestInfo) || "null".equals(guestInfo)) {
                llOldPwd.setVisibility(View.VISIBLE);
            } else {
                llOldPwd.setVisibility(View.GONE);
            }

            oldPwdInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_oldpwd"));
            newPwdInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_pwd"));
            confirmPwdInput = layout.findViewById(StringResUtil.getId(context, "chitu_et_confirm_pwd"));

            oldPwdToggle = layout.findViewById(StringResUtil.getId(context, "chitu_iv_oldpwd_show"));
            newPwdToggle = layout.findViewById(StringResUtil.getId(context, "chitu_iv_pwd_show"));
            confirmPwdToggle = layout.findViewById(StringResUtil.getId(context, "chitu_iv_confirm_pwd_show"));

            // Same visibility toggle as in the registration form, applied separately to the old,
            // new and confirmation fields.
            oldPwdToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (oldPwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        oldPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_show"));
                        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        oldPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_noshow"));
                        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });
            newPwdToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newPwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        newPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_show"));
                        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        newPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_noshow"));
                        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });
            confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmPwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        confirmPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_show"));
                        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        confirmPwdToggle.setImageResource(StringResUtil.getDrawableId(context, "chitu_img_noshow"));
                        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });
            okButton = layout.findViewById(StringResUtil.getId(context, "chitu_tv_ok"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }
                    oldPwd = oldPwdInput.getText().toString().trim();
                    newPwd = newPwdInput.getText().toString().trim();
                    String confirmPwd = confirmPwdInput.getText().toString().trim();
                    // When guestInfo is empty the old password must be present; otherwise oldPwd
                    // is replaced with an empty string whatever the field holds.
                    if (TextUtils.isEmpty(guestInfo)) {
                        if (TextUtils.isEmpty(oldPwd)) {
                            ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_password_is_null"));
                            return;
                        }
                    } else {
                        oldPwd = "";
                    }
                    // The new password must be non-empty and must equal the trimmed confirmation,
                    // checked in that order.
                    if (TextUtils.isEmpty(newPwd)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_password_is_null"));
                        return;
                    }
                    if (!newPwd.equals(confirmPwd)) {
                        ToastUtil.show(context, StringResUtil.getString(context, "chitu_str_password_inconformity"));
                        return;
                    }
                    // Sent as type "changepwd", though getResult does not branch on the type.
                    showLoading("chitu_str_sub_data");
                    String time = ScreenUtil.getTimestamp();
                    String url = ApiUrls.baseUrl + "1" + time;
                    AesRequestClient
                            .getInstance()
                            .send(tag, url,
                                    OrderSigner.getInstance()
                                            .buildChangePwdParams(
                                                    oldPwd,
                                                    newPwd
                                            ),
                                    time, "changepwd", ChangePwdBuilder.this);
                }
            });
            return dialog;
        }

        /**
         * Errors from dismissing are logged rather than thrown.
         */
        public void dismissLoading() {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtil.i("dialog 异常");
            }
        }

        /**
         * Same as RegBuilder.showLoading: the dialog is always created and stored, but shown only
         * while the Activity isn't finishing.
         */
        public void showLoading(String text) {
            loadingDialog = LoadingDialog.create(context, context.getResources().getString(ResUtil.getStringId(context, text)));
            if (context != null && !((Activity) context).isFinishing()) {
                loadingDialog.show();
            }
        }
    }
}
