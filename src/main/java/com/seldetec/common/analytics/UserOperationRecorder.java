/*
 * Keeps a per-app log of two-character button keys in SharedPreferences and later sends it with a
 * snapshot of device and account details. Callers take the singleton from getInstance and must
 * call init with a Context first; until then the initialized flag makes every public method do
 * nothing. recordOperation reads the stored comma-separated list, appends the key and writes the
 * list back. uploadOperations rebuilds the list, concatenates it into the "va" parameter next to
 * the fields from buildUploadParams, and passes the map to ParamUploader. Its callback clears the
 * log and the stored order id on both success and failure.
 */
package com.seldetec.common.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldetec.common.http.callback.ApiCallback;
import com.seldetec.common.util.ChannelUtils;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.FileUtils;

import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 记录用户的按键操作，并连同设备信息一起上传统计。
 */

public class UserOperationRecorder  {

    /**
     * Points to the preference file "<package>_user_operations", which holds the log under the
     * single key "user_operation".
     */
    private SharedPreferences preferences;
    /**
     * One editor is reused for every write. Each write ends with apply, so changes reach disk
     * asynchronously.
     */
    private SharedPreferences.Editor editor;
    private static UserOperationRecorder instance;
    /**
     * Set only by init. It gates every read and write, so nothing touches the preferences or
     * editor before they exist.
     */
    private boolean initialized;

    private UserOperationRecorder() {
    }

    @SuppressLint("CommitPrefEdits")
    public UserOperationRecorder init(Context context) {
        Context ctx = context.getApplicationContext();
        preferences = ctx.getSharedPreferences(ctx.getPackageName() + "_user_operations", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        this.initialized = true;
        return this;
    }

    /**
     * Creates the single instance with a double check under the class lock. Initialization is
     * separate and is not done here.
     */
    public static UserOperationRecorder getInstance() {
        if (instance == null) {
            synchronized (UserOperationRecorder.class) {
                if (instance == null) {
                    instance = new UserOperationRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * 记录用户的按钮操作；
     * 连续的 "0d" 操作只记录一次
     */
    public void recordOperation(String key) {
        if (initialized && !TextUtils.isEmpty(key)) {
            // Keys must be exactly two characters, such as "0d". Longer or shorter keys are logged
            // and dropped.
            if (key.length() != 2) {
                logDebug("user operation key is illegal .");
            } else {
                OperationList list = getOperationList();
                // When a log exists, the key is appended unless both it and the last entry are
                // "0d". With "0a,0d" stored, recording "0d" changes nothing, while recording "0b"
                // gives "0a,0d,0b".
                if (list != null && list.size() > 0) {
                    String lastOperation = list.getLast();
                    if (!key.equals("0d") || !lastOperation.equals("0d")) {
                        list.add(key);
                        logDebug(list.toString());
                        saveOperationList(list);
                    } else {
                        logDebug("filter same dpad key action");
                    }
                } else {
                    // An empty log is started by writing the key alone, which matches the CSV of a
                    // one-element list.
                    editor.putString("user_operation", key).apply();
                }
            }
        }
    }

    /**
     * Returns a fresh list parsed from preferences on every call, so edits to it reach storage
     * only through saveOperationList.
     */
    private OperationList getOperationList() {
        if (initialized && preferences != null) {
            return loadOperationList();
        }
        return null;
    }

    /**
     * Clears the whole preference file, not just the log key.
     */
    public void clearOperations() {
        if (initialized && editor != null) {
            editor.clear().apply();
        }
    }

    /**
     * 上传用户操作；
     * 上传后，清空用户记录
     */
    public void uploadOperations(Context context) {
        // Nothing is sent when the stored log is empty, because its concatenation is then "".
        if (initialized) {
            OperationList operationList = getOperationList();
            if (operationList != null) {
                String value = operationList.toString();
                if (!TextUtils.isEmpty(value)) {
                    HashMap<String, String> data = buildUploadParams(context);
                    // "va" uses toString, which joins the keys without commas, so ["0a","0d"]
                    // becomes "0a0d".
                    data.put("va", value);
                    ParamUploader.upload(context, data, new ApiCallback() {
                        @Override
                        public void onError(int statusCode, Throwable e) {
                            logDebug("clear action after upload failure");
                            clearOperations(); // clear record whether upload successfully
                            UserSession.setOrderId(context, "");
                        }

                        @Override
                        public void onSuccess(Object result) {
                            logDebug("clear action after upload successfully");
                            clearOperations();
                            UserSession.setOrderId(context, "");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Only HTTP 200 counts as success. Any other status, or a null
                            // response, is routed to onError with status 404.
                            if (response != null && response.code() == 200) {
                                onSuccess(response);
                            } else {
                                onError(404, new RuntimeException("user action on failure"));
                            }
                        }

                    });
                }
            }
        }
    }

    private HashMap<String, String> buildUploadParams(Context context) {
        HashMap<String, String> param = new HashMap<>();
        // A null context yields an empty map, and uploadOperations then adds only "va".
        if (context != null) {
            // Account fields are added unconditionally. "f" is always sent as an empty string.
            param.put("c", ChannelUtils.getChannel(context));
            param.put("v", String.valueOf(FileUtils.getVersionCode(context)));
            param.put("f", "");
            param.put("deviceid",  DeviceIdUtils.getDeviceId(context));
            param.put("uid", String.valueOf(UserSession.getUserId(context)));
            param.put("isPayed", String.valueOf(UserSession.isPayed(context)));
            param.put("isLogined", String.valueOf(UserSession.isLoggedIn(context)));
            param.put("isSubscribed", String.valueOf(UserSession.hasActiveSubscription(context)));

            // The order id is sent only when one is stored. The upload callback resets it to ""
            // afterward.
            String orderId = UserSession.getOrderId(context);
            if (!TextUtils.isEmpty(orderId)) {
                param.put("orderid", orderId);
            }

            // Device fields are added only when known: numbers must be positive and strings
            // non-empty, because DeviceInfo returns 0 or "" on failure. A disk size of -1 for
            // unmounted external storage fails the same test.
            long availableMemory = DeviceInfo.getAvailableMemory(context);
            if (availableMemory > 0) {
                param.put("available_memory", String.valueOf(availableMemory));
            }
            long totalMemory = DeviceInfo.getTotalMemory(context);
            if (totalMemory > 0){
                param.put("total_memory", String.valueOf(totalMemory));
            }
            String brand = DeviceInfo.getEncodedBrand();
            if (!TextUtils.isEmpty(brand)) {
                param.put("brand", brand);
            }
            String abi = DeviceInfo.getEncodedCpuAbi();
            if (!TextUtils.isEmpty(abi)) {
                param.put("cpu_abi", abi);
            }
            long cpuMaxFreq = DeviceInfo.getMaxCpuFreq();
            if (cpuMaxFreq > 0) {
                param.put("cpu_max_freq", String.valueOf(cpuMaxFreq));
            }
            long cpuMinFreq = DeviceInfo.getMinCpuFreq();
            if (cpuMinFreq > 0) {
                param.put("cpu_min_freq", String.valueOf(cpuMinFreq));
            }
            String cpuName = DeviceInfo.getEncodedCpuArch();
            if (!TextUtils.isEmpty(cpuName)) {
                param.put("cpu_name", cpuName);
            }
            String drive = DeviceInfo.getEncodedDevice();
            if (!TextUtils.isEmpty(drive)) {
                param.put("drive", drive);
            }
            String host = DeviceInfo.getEncodedHost();
            if (!TextUtils.isEmpty(host)) {
                param.put("host", host);
            }
            String model = DeviceInfo.getEncodedModel();
            if (!TextUtils.isEmpty(model)) {
                param.put("model", model);
            }
            String kernel = DeviceInfo.getEncodedKernelInfo();
            if (!TextUtils.isEmpty(kernel)) {
                param.put("kernel_info", kernel);
            }
            String encodedMac = DeviceIdUtils.getEncodedMac();
            if (!TextUtils.isEmpty(encodedMac)) {
                param.put("sammi", encodedMac);
            }
            String osVer = DeviceInfo.getEncodedOsVersion();
            if (!TextUtils.isEmpty(osVer)) {
                param.put("os_ver", osVer);
            }
            String product = DeviceInfo.getEncodedProduct();
            if (!TextUtils.isEmpty(product)) {
                param.put("product", product);
            }
            String sdkVer = DeviceInfo.getEncodedSdkVersion();
            if (!TextUtils.isEmpty(sdkVer)) {
                param.put("sdk_ver", sdkVer);
            }
            String serial = DeviceInfo.getEncodedSerial();
            if (!TextUtils.isEmpty(serial)) {
                param.put("serial_num", serial);
            }
            long totalDiskSize = DeviceInfo.getTotalDiskSize();
            if (totalDiskSize > 0) {
                param.put("total_disk_size", String.valueOf(totalDiskSize));
            }
            long availableDiskSize = DeviceInfo.getAvailableDiskSize();
            if (availableDiskSize > 0) {
                param.put("available_disk_size", String.valueOf(availableDiskSize));
            }
        }
        return param;
    }

    /**
     * Reads the stored CSV with a default of "", so a missing key yields an empty list rather than
     * null.
     */
    private OperationList loadOperationList() {
        if (!initialized) {
            return null;
        }
        return OperationList.fromString(preferences.getString("user_operation", ""));
    }

    /**
     * 以逗号分隔保存用户的按钮操作记录
     */
    private void saveOperationList(OperationList operationList) {
        if (initialized) {
            // Stores the list with toCsv so that fromString can split it on the commas again.
            editor.putString("user_operation", operationList.toCsv()).apply();
        }
    }

    private void logDebug(String message) {
    }

    /**
     * A LinkedList of keys with two string forms: toCsv for storage and toString for upload.
     */
    public static class OperationList extends LinkedList<String> {
        static OperationList fromString(String data) {
            OperationList operations = new OperationList();
            if (!TextUtils.isEmpty(data)) {
                // Empty pieces are skipped, so "0a,,0d," yields ["0a","0d"]. This keeps getLast
                // from returning an empty entry.
                String[] records = data.split(",");
                for (String m : records) {
                    if (!TextUtils.isEmpty(m)) {
                        operations.add(m);
                    }
                }
            }
            return operations;
        }

        public String toCsv() {
            StringBuilder sb = new StringBuilder();
            for (String string : this) {
                sb.append(string);
                sb.append(",");
            }
            // Trims the last comma: ["0a","0d"] builds "0a,0d," and becomes "0a,0d". An empty list
            // gives "".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            // Concatenates with no separator, so ["0a","0d"] gives "0a0d". recordOperation stores
            // only two-character keys, so each key takes exactly two characters of the result.
            String ret = "";
            for (String string : this) {
                ret += string;
            }
            return ret;
        }
    }

}
