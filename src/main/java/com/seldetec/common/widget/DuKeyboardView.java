/*
 * On-screen keyboard that edits a target EditText directly. Every leaf view in the inflated layout
 * is a key, and its String tag decides the action: named tags run commands, and any other tag is
 * inserted as text. capsState chooses which of the lowercase, uppercase and symbol layouts is
 * visible. Command keys and BACK are reported to one KeyCallback. Two animation listeners update
 * visibility and animState and notify a KeyAnimListener.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.common.R2;
import com.lovesport.lc.AutoRelativeLayout;

/**
 * 自定义英文键盘，替代系统键盘
 */

public class DuKeyboardView extends AutoRelativeLayout implements View.OnClickListener, View.OnKeyListener {
    /**
     * 0 shows the lowercase layout, 1 uppercase and 2 symbols. Only switchLayout changes it.
     */
    private int capsState = 0;//初始状态
    /**
     * 0 hidden, 2 animating, 1 shown. Only the two animation listeners below set it.
     */
    private int animState = 0;//初始状态
    private EditText targetEditText;
    private View lowerCaseLayout;
    private View upperCaseLayout;
    private View symbolLayout;
    private TextView actionButton;
    private KeyCallback keyCallback;
    private KeyAnimListener keyAnimListener;
    private KeyActionListener keyActionListener;
    private DoneActionListener doneActionListener;

    /**
     * Makes the view visible and calls onShown when the show animation starts, not when it ends.
     */
    private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animState = 2;//动画开始
            setVisibility(VISIBLE);
            if (keyAnimListener != null) {
                keyAnimListener.onShown();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animState = 1;//显示
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Calls onHidden when the hide animation starts, but the view becomes GONE only when it ends.
     */
    private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animState = 2;//动画开始
            if (keyAnimListener != null) {
                keyAnimListener.onHidden();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animState = 0;//隐藏
            setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public DuKeyboardView(Context context) {
        this(context, null);
    }

    public DuKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R2.Layout.kb_keyboard_view_layout, this);

        setVisibility(VISIBLE);

        lowerCaseLayout = findViewById(R2.Id.lower_case_layout);
        upperCaseLayout = findViewById(R2.Id.upper_case_layout);
        symbolLayout = findViewById(R2.Id.symbol_layout);
        actionButton = (TextView) findViewById(R2.Id.kb_action_btn);

        //为根节点的元素绑定事件响应
        setOnClickListenerForChildView(this);
    }

    public void setCallBack(KeyCallback callback) {
        this.keyCallback = callback;
    }

    /**
     * Walks the view tree recursively and attaches this view as click and key listener to every
     * non-ViewGroup descendant. ViewGroups get no listener, so each key must be a leaf view.
     */
    private void setOnClickListenerForChildView(ViewGroup rootView) {
        final int childNum = rootView.getChildCount();
        for (int i = 0; i < childNum; i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup) {
                setOnClickListenerForChildView((ViewGroup) child);
            } else {
                child.setOnClickListener(this);
                child.setOnKeyListener(this);
            }
        }
    }

    /**
     * Moves the selected highlight from the previous target to the new one, so editText must not
     * be null. The action key shows DONE when the field has no next-focus-down id and NEXT
     * otherwise. Its tag is set to the same word so onClick can route it.
     */
    public void setTargetEditText(EditText editText) {
        //取消之前editText的选中状态
        if (targetEditText != null) {
            targetEditText.setSelected(false);
        }

        //设置当前的editText为选中状态
        targetEditText = editText;
        targetEditText.setSelected(true);

        targetEditText.setTextIsSelectable(true);

        //根据焦点的状态设置键盘的动作按钮
        if (targetEditText.getNextFocusDownId() == EditText.NO_ID) {
            actionButton.setText("DONE");
            actionButton.setTag("DONE");
        } else {
            actionButton.setText("NEXT");
            actionButton.setTag("NEXT");
        }
    }

    @Override
    public void onClick(View v) {
        if (targetEditText == null) {
            return;
        }

        if (targetEditText.getText() == null) {
            return;
        }

        final Editable editable = targetEditText.getText();
        // Text is inserted at the selection start, and DELETE removes the one character just
        // before it.
        int selectIndex = targetEditText.getSelectionStart();

        Object tag = v.getTag();

        // Views without a String tag do nothing. Any tag other than the named commands is inserted
        // literally, so a letter key's tag is its text.
        if (tag instanceof String) {
            switch ((String) tag) {
                case "DELETE":
                    if (selectIndex > 0) {
                        editable.delete(selectIndex - 1, selectIndex);
                    }
                    // The DELETE callback fires only once the field is empty, which includes
                    // DELETE pressed on a field that is already empty.
                    if (editable.length() == 0 && keyCallback != null) {
                        keyCallback.onKeyAction(this, "DELETE");
                    }
                    break;
                case "DONE":
                    if (keyCallback != null) {
                        keyCallback.onKeyAction(this, "DONE");
                    }
                    return;
                case "NEXT":
                    if (keyCallback != null) {
                        keyCallback.onKeyAction(this, "NEXT");
                    }
                    return;
                case "SPACE":
                    editable.insert(selectIndex, " ");
                    break;
                case "CAPITAL":
                case "SYMBOL":
                    switchLayout((String) tag);
                    return;
                default:
                    editable.insert(selectIndex, (String) tag);
                    break;
            }
        }
    }

    /**
     * Hides all three layouts, then shows one. Pressing the active mode's key again returns to
     * lowercase, and pressing the other key switches straight to its mode. Example: from symbols
     * (2), CAPITAL gives uppercase (1), and CAPITAL again gives lowercase (0).
     */
    private void switchLayout(String tag) {
        lowerCaseLayout.setVisibility(GONE);
        upperCaseLayout.setVisibility(GONE);
        symbolLayout.setVisibility(GONE);

        switch (tag) {
            case "CAPITAL":
                if (capsState != 1) {
                    capsState = 1;
                    upperCaseLayout.setVisibility(VISIBLE);
                } else {
                    capsState = 0;
                    lowerCaseLayout.setVisibility(VISIBLE);
                }
                break;
            case "SYMBOL":
                if (capsState != 2) {
                    capsState = 2;
                    symbolLayout.setVisibility(VISIBLE);
                } else {
                    capsState = 0;
                    lowerCaseLayout.setVisibility(VISIBLE);
                }
                break;
        }

        updateCapsIcons();
    }

    /**
     * Needs an ImageView tagged CAPITAL and a view tagged SYMBOL in the inflated layout. The
     * CAPITAL icon and selected state follow capsState 1, and the SYMBOL selected state follows
     * capsState 2.
     */
    private void updateCapsIcons() {
        //设置大小写按钮状态
        final ImageView view = (ImageView) findViewWithTag("CAPITAL");
        view.setImageResource((capsState == 1 ? R2.Drawable2.kb_swift_upper_selector : R2.Drawable2.kb_swift_selector));
        view.setSelected(capsState == 1);

        //设置符号按钮状态
        findViewWithTag("SYMBOL").setSelected(capsState == 2);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean stopPropagation = false;
        // Consumes BACK only when a callback is set, so that it can close the keyboard; the press
        // is reported once, on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyCallback != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyCallback.onKeyAction(this, "BACK");
            }
            stopPropagation = true;
        }

        return stopPropagation;
    }

    public void setKeyboardAnimListener(KeyAnimListener listener) {
        this.keyAnimListener = listener;
    }

    public void setKeyboardActionListener(KeyActionListener listener) {
        this.keyActionListener = listener;
    }

    public void setKeyboardDoneActionListener(DoneActionListener listener) {
        this.doneActionListener = listener;
    }

    // --------------- interfaces  ---------------

    public interface KeyAnimListener {
        void onShown();

        void onHidden();
    }

    /**
     * Has an empty default, so subclasses override it only when they want the action strings
     * DELETE, DONE, NEXT and BACK.
     */
    public static abstract class KeyCallback {
        public void onKeyAction(DuKeyboardView keyboardView, String action) {
        }
    }

    public interface KeyActionListener {

    }

    public interface DoneActionListener {

    }
}
