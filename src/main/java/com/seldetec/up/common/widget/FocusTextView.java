/*
 * A button-like layout around one PointTextView label, with two modes. Normal mode shows
 * normalText or focusText depending on focus. Progress mode shows an animated waiting word.
 * applyFocus restyles the label and background for the current mode, showDownloading and
 * showPreparing enter progress mode, reset leaves it, and setProgress fills a bar that onDraw
 * paints from the left.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldetec.up.R;
import com.lovesport.lc.AutoRelativeLayout;
import com.lovesport.lc.DensityUtil;

public class FocusTextView extends AutoRelativeLayout {

    /***
     * 获取焦点时的文字
     */
    private String focusText;
    /***
     * 未获取焦点时的文字
     */
    private String normalText;

    private PointTextView titleView;

    public FocusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating into this layout adds the layout's views as children; the label is then looked
        // up by its id text.
        initViews();
        backgroundColor = context.getResources().getColor(R.color.white10);
        progressColor = context.getResources().getColor(R.color.white30);
        paint = new Paint();
    }

    public FocusTextView(Context context) {
        this(context, null);
    }

    public FocusTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 准备文字的宽度
     **/
    private int preparingWidth;
    /***
     * 下载文字的宽度
     **/
    private int downloadingWidth;

    private Paint paint;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_text, this);
        titleView = (PointTextView)findViewById(R.id.text);

        // Both widths come from integer resources, scaled by DensityUtil.scaleSize.
        preparingWidth = DensityUtil.scaleSize(this.getResources().getInteger(R.integer.preparing_txt_length));
        downloadingWidth = DensityUtil.scaleSize(this.getResources().getInteger(R.integer.downloading_txt_length));
    }

    /**
     * Stays true from showDownloading or showPreparing until reset; while it is true, applyFocus
     * keeps the waiting text instead of swapping texts.
     */
    private boolean progressMode;//进度显示模式
    /**
     * A fraction of the width to fill; -1 means no bar is drawn.
     */
    private float progress = -1;
    private int backgroundColor;
    private int progressColor;
    private boolean focused = false;

    public void applyFocus(boolean focus) {
        focused = focus;
        // In progress mode only the color, background and size change; the text stays whatever the
        // waiting animation last set.
        if (progressMode) {
            if (focused) {
                titleView.setTextColor(getContext().getResources().getColor(R.color.white));
                ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.detail_play_btn_bg_focused));
            } else {
                titleView.setTextColor(getContext().getResources().getColor(R.color.white50));
                ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.shape_btn_bg));
            }
            // Both focus states use size 24 here, unlike normal mode, where focus drops the size
            // to 23.
            titleView.setAutoTextSize(24);
            setSize(titleView, preparingWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Focused shows focusText at size 23, and unfocused shows normalText at 24; the text
            // stays white in both, and only the background differs.
            if (focused) {
                titleView.setAutoTextSize(23);
                titleView.setTextColor(getContext().getResources().getColor(R.color.white));
                titleView.setText(focusText);
                ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.detail_play_btn_bg_focused));
            } else {
                titleView.setText(normalText);
                titleView.setAutoTextSize(24);
                titleView.setTextColor(getContext().getResources().getColor(R.color.white));
                ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.shape_btn_bg));
            }
            setSize(titleView, preparingWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setNormalText(String normalText) {
        this.normalText = normalText;
        titleView.setText(normalText);
    }

    /**
     * Shows focusText at once, replacing any normal text on screen until applyFocus runs.
     */
    public void setFocusText(String focusText) {
        this.focusText = focusText;
        titleView.setText(this.focusText);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Uses preparingWidth, while showPreparing uses downloadingWidth; each passes its string to
     * the label's showDownloadingText.
     */
    public void showDownloading() {
        progressMode = true;
        setSize(titleView, preparingWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.showDownloadingText(getContext().getString(R.string.point_downloading));
    }

    public void showPreparing() {
        progressMode = true;
        setSize(titleView, downloadingWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.showDownloadingText(getContext().getString(R.string.point_prepare));
    }

    /**
     * Does nothing when the view has no layout params yet.
     */
    private void setSize(View view, int width, int height) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setDimensions(View view) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Not clamped; for example, 0.25 on a 200-pixel-wide view fills 50 pixels in onDraw.
     */
    public void setProgress(float p) {
        progress = p;
        invalidate();
    }

    public void reset() {
        // Clears the bar, switches the label to its final text through showLetsGo, and returns the
        // label to wrap-content size.
        progressMode = false;
        progress = -1;
        titleView.showLetsGo();
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        setDimensions(titleView);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in onDraw, the bar lies over the background and under the child label, spanning
        // from the left edge to progress times the measured width.
        if (progress != -1) {
            paint.setColor(progressColor);
            canvas.drawRect(0, 0, progress * (float)getMeasuredWidth(), (float)getMeasuredHeight(), paint);
        }
    }


}
