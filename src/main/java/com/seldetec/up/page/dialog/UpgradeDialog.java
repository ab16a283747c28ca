/*
 * Full-screen promotional image that opens the upgrade pay page when clicked. The image URL is set
 * before showing. If it is empty, the dialog dismisses itself as soon as its views are set up.
 * Otherwise Glide loads the image sized to the screen and the click handler is attached.
 */
package com.seldetec.up.page.dialog;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.widget.BaseDialogFragment;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;

public class UpgradeDialog extends BaseDialogFragment {
    private ImageView imageView;
    private String imageUrl;

    public static UpgradeDialog newInstance() {
        return new UpgradeDialog();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_view:
                    NavigationRouter.canOpenUpgradePay(getActivity());
                    dismissAllowingStateLoss();
                    AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_AFTER_PLAY_CLICK");
                    break;
            }
        }
    };

    /**
     * Returns this so it can be chained after newInstance; it must be called before initViews
     * runs, because the URL is read there.
     */
    public UpgradeDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.notify_upgrade_dialog;
    }

    @Override
    public void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.requestFocus();
        // Logged before loadImage, so a show event is recorded even when an empty URL makes the
        // dialog dismiss at once.
        AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_AFTER_PLAY_SHOW");
        loadImage();
    }

    private void loadImage() {
        // Without an image there is nothing to show.
        if (TextUtils.isEmpty(imageUrl)) {
            dismissAllowingStateLoss();
            return;
        }
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // override asks Glide to decode at the screen's pixel size, and dontAnimate shows the
        // image without a transition.
        Glide.with(getActivity()).load(imageUrl).override(width, height).dontAnimate().into(imageView);
        // Attached only on this path, so with an empty URL the image never becomes clickable.
        imageView.setOnClickListener(clickListener);
    }
}
