/*
 * An on-screen keyboard that types into one EditText at a time. Every leaf child of the inflated
 * layout reports clicks and keys here. The String tag of the clicked view decides whether to
 * insert text, delete, switch between the lowercase, uppercase and symbol layouts, or notify a
 * listener. Keys do nothing until setTargetEditText is called, because onClick returns early while
 * there is no target. The animation listeners track a state in animState, and hide acts only in
 * the shown state, clearing the target when it does.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.common.R2;
import com.lovesport.lc.AutoRelativeLayout;

public class KeyboardView extends AutoRelativeLayout implements View.OnClickListener, View.OnKeyListener {

    private View lowerCaseLayout;
    private View upperCaseLayout;
    private View symbolLayout;
    private TextView actionButton;
    private EditText targetEditText;
    private AnimationSet hideAnimation;
    private OnAnimListener animListener;
    private OnDeleteListener deleteListener;
    private OnNextListener nextListener;
    private OnDoneListener doneListener;

    /**
     * Set only by switchMode: 0 means the lowercase layout, 1 uppercase and 2 symbols.
     */
    private int keyboardMode = 0;
    /**
     * 0 means hidden, 2 means a show or hide animation is running and 1 means shown; hide requires
     * 1.
     */
    private int animState = 0;

    private Animation.AnimationListener showListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Marks the view as animating, so hide is ignored until the show animation has ended.
            animState = 2;

            // Made visible at the start rather than the end, so the keyboard is seen while it
            // animates in.
            setVisibility(View.VISIBLE);

            if (animListener != null) {
                animListener.onShow();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animState = 1;
        }

    };

    private Animation.AnimationListener hideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animState = 2;

            if (animListener != null) {
                animListener.onHide();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animState = 0;

            // Set to GONE only after the fade, so the hidden keyboard stops taking layout space
            // once the animation is done.
            setVisibility(View.GONE);
        }

    };

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R2.Layout.kb_keyboard_view_layout, this);
        // Starts INVISIBLE, which keeps its layout space but draws nothing until it is shown.
        setVisibility(View.INVISIBLE);
        lowerCaseLayout = findViewById(R2.Id.lower_case_layout);
        upperCaseLayout = findViewById(R2.Id.upper_case_layout);
        symbolLayout = findViewById(R2.Id.symbol_layout);
        actionButton = (TextView) findViewById(R2.Id.kb_action_btn);

        setOnClickListenerForChildView(this);
    }

    /**
     * Recurses through nested groups and attaches listeners only to non-group views, so every key
     * at any depth routes to onClick and onKey while the containers get none.
     */
    private void setOnClickListenerForChildView(ViewGroup vgParent) {
        int iChildCount = vgParent.getChildCount();
        for (int i = 0; i < iChildCount; i++) {
            View vChild = vgParent.getChildAt(i);

            if (vChild instanceof ViewGroup) {
                setOnClickListenerForChildView((ViewGroup) vChild);
            } else {
                vChild.setOnClickListener(this);
                vChild.setOnKeyListener(this);
            }
        }
    }

    public void setTargetEditText(EditText editText) {
        if (targetEditText != null) {
            targetEditText.setSelected(false);
        }

        targetEditText = editText;
        // The previous target was deselected above, so only one field shows the selected state at
        // a time.
        targetEditText.setSelected(true);
        targetEditText.setTextIsSelectable(true);

    }

    @Override
    public void onClick(View v) {
        if (targetEditText == null || targetEditText.getText() == null) {
            return;
        }

        Editable editable = targetEditText.getText();

        // Insertion and deletion both work at the selection start, so a selected range is not
        // replaced.
        int start = targetEditText.getSelectionStart();

        Object obj = v.getTag();
        // Clicks on views without a String tag are ignored.
        if (!(obj instanceof String)) {
            return;
        }

        String input = (String) obj;
        switch (input) {
        case "CAPITAL":
        case "SYMBOL":
            switchMode(input);
            break;
        case "DELETE":
            // Removes the one character before the cursor, so start 5 deletes index 4. At start 0
            // nothing is deleted, but the delete listener is still notified.
            if (start > 0) {
                editable.delete(start - 1, start);
            }

            if (deleteListener != null) {
                deleteListener.onDelete();
            }

            break;
        case "DONE":
            if (doneListener != null) {
                doneListener.onDone();
            }
            hide();
            break;
        case "NEXT":
            if (nextListener != null) {
                nextListener.onNext();
            }
            break;
        case "SPACE":
            // There is no break here: the case falls through to default, so a space is inserted
            // like any other key.
            input = " ";

        default:
            // Inserts the tag text at the cursor: for "abc" with the cursor at 2, the tag "x"
            // gives "abxc".
            editable.insert(start, input);
            break;

        }

    }

    private void switchMode(String input) {
        // All three layouts are hidden first, so exactly one is visible after the switch below.
        lowerCaseLayout.setVisibility(View.GONE);
        upperCaseLayout.setVisibility(View.GONE);
        symbolLayout.setVisibility(View.GONE);

        switch (input) {
        case "CAPITAL":
            // Pressing CAPITAL while in uppercase returns to lowercase; pressing it from symbols
            // goes straight to uppercase.
            if (keyboardMode != 1) {
                keyboardMode = 1;
                upperCaseLayout.setVisibility(View.VISIBLE);

            } else {
                keyboardMode = 0;
                lowerCaseLayout.setVisibility(View.VISIBLE);
            }
            break;
        case "SYMBOL":
            if (keyboardMode != 2) {
                keyboardMode = 2;
                symbolLayout.setVisibility(View.VISIBLE);
            } else {
                keyboardMode = 0;
                lowerCaseLayout.setVisibility(View.VISIBLE);
            }
            break;

        }
        updateModeButtons();
    }

    private void updateModeButtons() {
        // Looks the buttons up by tag, so the layout must contain an ImageView tagged CAPITAL and
        // a view tagged SYMBOL.
        ImageView btnCaps = (ImageView) findViewWithTag("CAPITAL");

        btnCaps.setImageResource(keyboardMode == 1 ? R2.Drawable2.kb_swift_upper_selector
                : R2.Drawable2.kb_swift_selector);
        btnCaps.setSelected(keyboardMode == 1 ? true : false);

        View btnSymbol = findViewWithTag("SYMBOL");
        btnSymbol.setSelected(keyboardMode == 2 ? true : false);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean bDeal = false;

        // Only Back is consumed; any other key returns false so the default handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();

            bDeal = true;
        }

        return bDeal;
    }

    public void hide() {
        if (animState == 1 && targetEditText != null) {
            targetEditText.setSelected(false);

            // Focus goes back to the edit text, and the target is then nulled so that further key
            // clicks are ignored until a new target is set.
            targetEditText.requestFocus();
            targetEditText = null;

            startAnimation(hideAnimation);
        }
    }

    public void setKeyboardAnimListener(OnAnimListener listener) {
        animListener = listener;
    }

    public void setKeyboardActionListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setKeyboardDoneActionListener(OnDoneListener listener) {
        doneListener = listener;
    }

    public void setKeyboardNextActionListener(OnNextListener listener) {
        nextListener = listener;
    }

    public interface OnAnimListener {
        public void onShow();

        public void onHide();
    }

    public interface OnDeleteListener {
        public void onDelete();
    }

    public interface OnNextListener {
        public void onNext();
    }

    public interface OnDoneListener {
        public void onDone();
    }

}
