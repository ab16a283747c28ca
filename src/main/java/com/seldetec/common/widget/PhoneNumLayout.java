/*
 * A numeric keypad drives a two-stage phone login: the user first types a phone number, then a
 * four-digit SMS code. After inflation, every key is found by id and given one shared click
 * handler. That handler acts according to isSmsStage: in the phone stage it edits the number view,
 * and in the SMS stage it edits pinBuffer and redraws the four code boxes. A valid number triggers
 * requestSmsCode. A successful reply switches to the SMS stage and starts a countdown on the
 * request button; when the countdown ends, the button offers a return to phone entry. Once four
 * code digits are typed, they go to the registered SmsCodeCallback together with the number.
 */
package com.seldetec.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldetec.common.R;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.lovesport.lc.AutoFrameLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneNumLayout extends AutoFrameLayout {

    private TextView phoneNumView; //手机数字的布局  手机号区域
    private View smsLayout; //验证码输入布局
    /**
     * True while the SMS code boxes are shown; it decides whether delete, clear and digit keys act
     * on pinBuffer or on the phone number.
     */
    private boolean isSmsStage = false;
    /**
     * Set only when the countdown reaches zero. While it is true, the request button returns to
     * phone entry instead of sending another code.
     */
    private boolean canResendSms = false;


    /**
     * Holds only the code boxes that were found, so it can hold fewer than four;
     * refreshSmsCodeBoxes then does nothing.
     */
    private ArrayList<TextView> smsCodeViews = new ArrayList<>();
    /**
     * Typed SMS code digits, kept to at most four characters by the digit-key handler.
     */
    private StringBuffer pinBuffer = new StringBuffer();
    private TextView smsCodeButton;

    private SmsCodeCallback smsCodeCallback = null;

    /**
     * Countdown length in one-second ticks; remainingSeconds is reset to this value each time a
     * countdown finishes.
     */
    private int countdownSeconds = 180;
    private int remainingSeconds = countdownSeconds;

    private View firstDigitView;
    private TextView loginStatusView;

    public PhoneNumLayout(Context context) {
        super(context);
    }

    public PhoneNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneNumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup goes through findViewOrLog, so a missing id leaves its field null and is
        // logged rather than failing here.
        phoneNumView = (TextView) findViewOrLog(this, R.id.phone_num);
        smsLayout = findViewOrLog(this, R.id.sms_layout);

        firstDigitView = findViewOrLog(this, R.id.num_one);

        // Digits, clean, delete and the request button all share one handler, which tells them
        // apart by view id. Any other TextView is treated as a digit key that appends its own
        // text.
        bindDigitKey(this, R.id.num_one);
        bindDigitKey(this, R.id.num_two);
        bindDigitKey(this, R.id.num_three);
        bindDigitKey(this, R.id.num_four);
        bindDigitKey(this, R.id.num_five);
        bindDigitKey(this, R.id.num_six);
        bindDigitKey(this, R.id.num_seven);
        bindDigitKey(this, R.id.num_eight);
        bindDigitKey(this, R.id.num_nine);
        bindDigitKey(this, R.id.num_zero);
        bindDigitKey(this, R.id.num_clean);
        bindDigitKey(this, R.id.num_del);
        bindDigitKey(this, R.id.get_sms_code);

        smsCodeButton = (TextView) findViewOrLog(this, R.id.get_sms_code);

        // Box order matters: boxes are added one, two, three, four, and refreshSmsCodeBoxes maps
        // list index i to pinBuffer character i.
        View smsOne = findViewOrLog(this, R.id.sms_one);
        View smsTwo = findViewOrLog(this, R.id.sms_two);
        View smsThree = findViewOrLog(this, R.id.sms_three);
        View smsFour = findViewOrLog(this, R.id.sms_four);
        if (smsOne != null)
            smsCodeViews.add((TextView) smsOne);
        if (smsTwo != null)
            smsCodeViews.add((TextView) smsTwo);
        if (smsThree != null)
            smsCodeViews.add((TextView) smsThree);
        if (smsFour != null)
            smsCodeViews.add((TextView) smsFour);
    }

    /**
     * Moves focus to the first digit key, if that key was found during inflation.
     */
    public void requestDigitFocus() {
        if (firstDigitView != null)
            firstDigitView.requestFocus();
    }

    /**
     * Returns the child view or null. When the view is missing, it logs the full current call
     * stack, then the id, so the failing lookup can be traced. Any error while logging is
     * swallowed.
     */
    private View findViewOrLog(View parent, int id) {
        View view = parent.findViewById(id);
        if (null == view) {
            try {
                Throwable t = new Throwable();
                StackTraceElement[] stackElements = t.getStackTrace();//一个堆栈元素的数组
                for (StackTraceElement stackElement : stackElements) {
                    android.util.Log.e("PhoneNumLayout", stackElement.getClassName() + "." + stackElement.getMethodName() + "(...)");
                    android.util.Log.e("PhoneNumLayout", stackElement.getMethodName() + "--" + stackElement.getFileName() + "--" + stackElement.getLineNumber());
                }
            } catch (Throwable e) {
            }
            android.util.Log.e("PhoneNumLayout", "id : " + id + "find view is null ");
        }
        return view;
    }

    private void bindDigitKey(View parent, int id) {
        final View digitKey = findViewOrLog(parent, id);
        if (digitKey != null) {
            // Each key passes its focus gain or loss to an animator from FocusAnimatorUtil.
            digitKey.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (view != null) {
                        FocusAnimatorUtil.getFocusAnimator(view, 1).animateFocus(focused, false);
                    }
                }
            });
            digitKey.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == null)
                        return;

                    int viewId = view.getId();
                    if (viewId == R.id.num_del) {
                        // Delete removes the last character of the code or of the phone number,
                        // depending on the stage. Pressing it on empty input does nothing.
                        if (isSmsStage) {
                            if (pinBuffer.length() != 0) {
                                pinBuffer = pinBuffer.deleteCharAt(pinBuffer.length() - 1);
                                refreshSmsCodeBoxes();
                            }
                        } else {
                            if (phoneNumView != null) {
                                String currentText = phoneNumView.getText().toString();
                                int length = currentText.length();
                                if (length > 0)
                                    phoneNumView.setText(currentText.substring(0, length - 1));
                            }
                        }

                    } else if (viewId == R.id.num_clean) {
                        // Clear empties only the input of the current stage. The phone number
                        // hidden during the SMS stage is kept.
                        if (isSmsStage) {
                            pinBuffer = new StringBuffer();
                            refreshSmsCodeBoxes();
                        } else {
                            if (phoneNumView != null)
                                phoneNumView.setText("");
                        }

                    } else if (viewId == R.id.get_sms_code) {
                        // During the countdown the button is set non-clickable. After it ends,
                        // canResendSms is true, and a press goes back to phone entry so a new
                        // number can be sent.
                        if (canResendSms) {
                            showPhoneStage();
                        } else {
                            String phoneNum = phoneNumView.getText().toString();
                            // The number must be exactly 11 characters and match 1, then a digit
                            // from 3 to 9, then nine more digits. Too short and wrong-pattern
                            // numbers show the same toast.
                            if (phoneNum.length() == 11) {
                                Pattern p = Pattern.compile("^(1[3-9]\\d{9})$");
                                Matcher m = p.matcher(phoneNum);
                                if (m.matches()) {
                                    requestSmsCode(phoneNum);
                                } else {
                                    Toast.makeText(view.getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(view.getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (view instanceof TextView) {

                        String string = ((TextView) view).getText().toString();
                        if (isSmsStage) {
                            // Digits beyond the fourth are ignored. Because the callback fires
                            // only on the press that makes the length exactly 4, deleting one
                            // digit and typing another fires it again.
                            if (pinBuffer.length() < 4) {
                                pinBuffer.append(string);
                                refreshSmsCodeBoxes();
                                if (pinBuffer.length() == 4 && smsCodeCallback != null) {
                                    // The number is read from the phone view while it is hidden;
                                    // it still holds its text there.
                                    smsCodeCallback.onSmsCodeEntered(phoneNumView.getText().toString(), pinBuffer.toString());
                                }
                            }
                        } else {
                            // Appending is allowed only while the length is at most 10, which caps
                            // the number at 11 characters.
                            if (phoneNumView.getText().length() <= 10)
                                phoneNumView.append(string);
                        }
                    }
                }
            });
        }
    }


    private void setLoginStatus(String status) {
        setStatusText(status, getResources().getColor(R.color.white));
    }

    /**
     * Empty or null error messages are ignored, so the current status stays. setLoginStatus, by
     * contrast, accepts an empty string to clear the status line.
     */
    private void setLoginErrorStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            setStatusText(status, getResources().getColor(R.color.c6));
        }
    }

    /**
     * The status view is looked up on first use and cached. If it is missing or not a TextView,
     * status updates are silently dropped.
     */
    private void setStatusText(String text, @ColorInt int color) {
        if (loginStatusView == null) {
            View statusView = findViewOrLog(this, R.id.phone_login_status);
            if (statusView != null && statusView instanceof TextView) {
                loginStatusView = (TextView) statusView;
            }
        }
        if (loginStatusView != null) {
            loginStatusView.setText(text);
            loginStatusView.setTextColor(color);
        }
    }

    /**
     * 刷新验证码输入式样
     */
    private void refreshSmsCodeBoxes() {
        // Boxes are redrawn from pinBuffer only when exactly four were found. For example, with
        // pinBuffer "12", boxes one and two show 1 and 2, and boxes three and four are blanked.
        if (smsCodeViews.size() == 4) {
            int length = pinBuffer.length();
            for (int i = 0; i < 4; i++) {
                if (i < length) {
                    smsCodeViews.get(i).setText(String.valueOf(pinBuffer.charAt(i)));
                } else {
                    smsCodeViews.get(i).setText("");
                }
            }
        }
    }

    /**
     * The number view is hidden even without a code layout, but the stage flag, status text and
     * countdown change only when smsLayout exists.
     */
    private void showSmsStage() {
        if (phoneNumView != null) {
            phoneNumView.setVisibility(GONE);
        }
        if (smsLayout != null) {

            smsLayout.setVisibility(VISIBLE);
            isSmsStage = true;

            setLoginStatus(getResources().getString(R.string.send_sms_pls_input));
            startCountdown();
        }
    }

    /**
     * Goes back to phone entry and clears the typed code; the number keeps its text because it
     * was only hidden.
     */
    private void showPhoneStage() {
        // The code is reset before any view check, so an old partial code never carries over to
        // the next send.
        pinBuffer = new StringBuffer();
        refreshSmsCodeBoxes();
        if (phoneNumView != null) {
            phoneNumView.setVisibility(VISIBLE);
            // The stage flags are reset only when the number view exists.
            isSmsStage = false;
            canResendSms = false;
        }
        if (smsLayout != null) {
            smsLayout.setVisibility(GONE);
        }
        if (smsCodeButton != null)
            smsCodeButton.setText(R.string.get_sms_code);

        //清空状态
        setLoginStatus("");
    }

    public void showError(String errorMsg) {
        setLoginErrorStatus(errorMsg);
    }

    /**
     * Sends the number with an empty third argument. A reply that contains "status" counts as a
     * refusal and only toasts its non-empty "msg"; any other reply moves to the SMS stage. Request
     * errors do nothing.
     */
    public void requestSmsCode(String phoneNum) {
        ApiClient.sendSmsCode(getContext(), phoneNum, "", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.has("status")) {
                    String msg = result.optString("msg", "");
                    if (!TextUtils.isEmpty(msg))
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    showSmsStage();
                }
            }

            @Override
            public void onError(int code, Throwable e) {
            }
        });
    }

    /**
     * Starts a self-reposting tick on the request button; each run shows remainingSeconds, then
     * decrements it.
     */
    private void startCountdown() {
        if (smsCodeButton != null) {
            smsCodeButton.post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    // With 180 ticks, the first run shows 180 and leaves 179, and the run that
                    // shows 1 leaves 0. That last run swaps the text, resets the counter to 180
                    // and allows going back to phone entry, about 179 seconds after the first
                    // tick.
                    smsCodeButton.setText(remainingSeconds + "秒后重新输入手机号");
                    remainingSeconds -= 1;
                    // The button stays non-clickable on every tick and becomes clickable only on
                    // the final one.
                    smsCodeButton.setClickable(remainingSeconds == 0);
                    if (remainingSeconds == 0) {
                        smsCodeButton.setText(R.string.pls_re_input_phone);
                        remainingSeconds = countdownSeconds;
                        canResendSms = true;
                    } else {
                        // The next tick is posted only while time remains, so the chain stops by
                        // itself at zero.
                        smsCodeButton.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    public void setSmsCodeCallback(SmsCodeCallback callback) {
        this.smsCodeCallback = callback;
    }

    /**
     * Called once per completed four-digit code, with the phone number and the code, both as
     * strings.
     */
    public interface SmsCodeCallback {
        void onSmsCodeEntered(String phoneNum, String smsCode);
    }
}
