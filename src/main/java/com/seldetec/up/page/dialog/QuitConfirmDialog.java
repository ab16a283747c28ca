/*
 * Exit confirmation that also shows three of the user's saved coupons. onCreateView wires the two
 * buttons, then parses the coupon JSON from UserSession. It inflates one coupon card into each of
 * three fixed slots, choosing a used or a usable card layout for each coupon. Clicks go to a
 * QuitListener and always dismiss the dialog, and onStart stretches the window to the full screen.
 */
package com.seldetec.up.page.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.lesson.Coupon;
import com.seldetec.up.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuitConfirmDialog extends DialogFragment implements View.OnClickListener {
    private QuitListener listener;
    /**
     * Assigned in onCreateView before loadCoupons runs; bindCoupon depends on it being set.
     */
    private LayoutInflater inflater;

    public static QuitConfirmDialog newInstance() {
        return new QuitConfirmDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        getDialog().getWindow().setLayout(point.x, point.y);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Stores the activity's inflater for bindCoupon, while the dialog view itself is inflated
        // with the inflater parameter, which shadows this field.
        this.inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_quit_confirm, container, false);

        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        loadCoupons(view);

        return view;
    }


    // Shows the first three stored coupons, only when at least three exist
    private void loadCoupons(View view) {
        try {
            // A stored string that is not a JSON array throws JSONException, which is caught below
            // and leaves every slot as laid out. For example, five coupons fill the slots with
            // items 0 to 2, while two coupons fill none.
            List<Coupon> coupons = Coupon.parseCoupons(new JSONArray(UserSession.getCoupon(getActivity())));
            if (coupons.size() >= 3) {
                RelativeLayout coupon1 = (RelativeLayout) view.findViewById(R.id.quit_confirm_coupon1);
                RelativeLayout coupon2 = (RelativeLayout) view.findViewById(R.id.quit_confirm_coupon2);
                RelativeLayout coupon3 = (RelativeLayout) view.findViewById(R.id.quit_confirm_coupon3);
                bindCoupon(coupon1, coupons.get(0));
                bindCoupon(coupon2, coupons.get(1));
                bindCoupon(coupon3, coupons.get(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindCoupon(ViewGroup container, Coupon coupon) {
        // Inflated with attachToRoot false and then added explicitly, so the container's layout
        // params apply to the card.
        View view = inflater.inflate(coupon.used ? R.layout.coupon_item_used : R.layout.coupon_item_useable, container, false);
        container.addView(view);

        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView expireTime = (TextView) view.findViewById(R.id.expire_time);
        amount.setText(String.valueOf(coupon.amount));
        desc.setText(coupon.desc);
        try {
            // expiredAt must be in yyyy-MM-dd form. Any other form throws ParseException and
            // leaves the expiry text as laid out, though amount and description are already set.
            Date expireDate = new SimpleDateFormat("yyyy-MM-dd").parse(coupon.expiredAt);
            // Non-Latin characters in the pattern are copied literally, so only yyyy, MM and dd
            // are replaced by parts of the date.
            expireTime.setText(new SimpleDateFormat("有效期至yyyy年MM月dd日").format(expireDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss whether or not a listener is set.
        switch (v.getId()) {
            case R.id.dialog_ok:
                if (listener != null) {
                    listener.onConfirmClick();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.dialog_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    public void setListener(QuitListener listener) {
        this.listener = listener;
    }


    public interface QuitListener {
        void onConfirmClick();

        void onCancelClick();
    }
}
