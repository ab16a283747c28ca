/*
 * Shows a full-screen, translucent overlay with a message and an icon by adding an inflated layout
 * directly to the WindowManager instead of going through a Dialog. The constructor inflates the
 * view and builds the window parameters once. show and hide then add or remove that same view, and
 * a showing flag turns repeated calls into no-ops.
 */
package com.seldetec.up.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.up.R;

public class NextPreviousDialog {

    private View view;
    private TextView messageText;
    private ImageView messageIcon;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private boolean showing;

    public NextPreviousDialog(Context context) {
        this.context = context;
        createView();
        initLayoutParams();
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window is not focusable, so key input keeps going to the window underneath while the
        // overlay is visible.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    @SuppressLint("InflateParams")
    public View createView() {
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // window params built in initLayoutParams size it instead.
        view = LayoutInflater.from(context).inflate(R.layout.next_previous_dialog, null, false);
        messageText = (TextView) view.findViewById(R.id.next_previous_text);
        messageIcon = (ImageView) view.findViewById(R.id.next_previous_image);
        return view;
    }

    public void show() {
        if (!showing) {
            // If addView throws, the exception is swallowed and showing stays false, so a later
            // call to show tries again.
            try {
                windowManager.addView(view, layoutParams);
                showing = true;
            } catch (Exception e) {
                showing = false;
            }
        }
    }

    public void hide() {
        if (view != null && showing) {
            try {
                windowManager.removeView(view);
                showing = false;
            } catch (Exception e) {
                showing = true;
            }
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setIcon(int resourceId) {
        messageIcon.setImageResource(resourceId);
    }
}
