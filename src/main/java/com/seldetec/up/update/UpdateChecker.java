/*
 * Asks the server for the latest release and parses the reply into VersionInfo. If its version
 * number is above the installed one, it opens UpdateActivity with that info. Network errors, parse
 * failures and a collected context all end the check with no action. VersionInfo is Parcelable so
 * it can travel as an intent extra.
 */
package com.seldetec.up.update;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.FileUtils;
import com.seldetec.up.page.UpdateActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    public static void checkForUpdate(final Context context) {
        // No request is made when canOpenUpdate returns true.
        if (NavigationRouter.canOpenUpdate(context)) {
            return;
        }
        // The callback holds only a weak reference, so a pending request does not keep the context
        // alive. If the context has been collected by the time the reply arrives, the result is
        // dropped.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        ApiClient.checkUpdate(context, new JsonCallback() {
            @Override
            public void onError(int i, Throwable e) {
                //do nothing
            }

            @Override
            public void onSuccess(JSONObject json) {
                VersionInfo info = null;
                try {
                    // A reply missing any of version, md5, addr or stores throws here and leaves
                    // info null.
                    info = parseVersionInfo(json);
                } catch (JSONException e) {
                    //ignore
                }
                if (info != null && contextRef.get() != null) {
                    promptIfNewer(contextRef.get(), info);
                }
            }
        });
    }

    private static void promptIfNewer(Context context, VersionInfo info) {
        int versionCode = FileUtils.getVersionCode(context);
        // The comparison is strictly greater: server 12 against installed 11 opens the update
        // page, while 11 against 11 does nothing.
        if (info.version > versionCode) {
            startUpdateActivity(context, info);
        }
    }

    private static void startUpdateActivity(Context context, VersionInfo versionInfo) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The info travels under this key, so the receiving activity has to read it back by the
        // same key.
        intent.putExtra("keyupdateinfo", versionInfo);
        context.startActivity(intent);
    }

    public static VersionInfo parseVersionInfo(JSONObject json) throws JSONException {
        VersionInfo info = new VersionInfo();
        info.version = json.getInt("version");
        info.md5 = json.getString("md5");
        info.addr = json.getString("addr");
        JSONArray jsonArray = json.getJSONArray("stores");
        info.stores = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            info.stores.add(jsonArray.getString(i));
        }
        return info;
    }

    public static class VersionInfo implements Parcelable {
        public String md5;
        public int version;
        public ArrayList<String> stores;
        public String addr;

        /**
         * Fields are read in the order writeToParcel writes them: md5, version, stores, addr.
         * Changing one order without the other corrupts the rebuilt object.
         */
        protected VersionInfo(Parcel in) {
            md5 = in.readString();
            version = in.readInt();
            stores = in.createStringArrayList();
            addr = in.readString();
        }

        public VersionInfo() {
        }

        public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
            public VersionInfo createFromParcel(Parcel source) {
                return new VersionInfo(source);
            }

            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(md5);
            dest.writeInt(version);
            dest.writeStringList(stores);
            dest.writeString(addr);
        }
    }
}
