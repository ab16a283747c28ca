/*
 * Stores lesson history rows through Sugar ORM, guarded by the inherited open flag: reads return
 * null when the database is not open or the query throws. Saving upserts by lesson id and, for
 * logged-in users, also uploads the record. getCurrentLesson and getCurrentClipPath fall back when
 * the latest lesson's clip file is not on disk. Reset clears the server copy first and the local
 * table only if that succeeded, and replaceLessonHistory swaps the whole table for a server list.
 */
package com.seldetec.common.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.orm.SugarRecord;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.widget.Bus;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LessonHistoryStore extends DbManager {

    public static boolean saveLessonHistory(Context context, LessonHistoryModel model) {
        boolean result = false;
        // Nothing is saved unless the database is open and the model has a non-empty lessonid; the
        // result reflects only the local save, not the upload.
        if (isOpened() && model != null && !TextUtils.isEmpty(model.lessonid)) {
            result = saveLocally(context, model);
            if (UserSession.isLoggedIn(context) && LessonOnlineHelper.isOnlineEnabled()) {
                // The upload runs with a no-op callback, so its outcome never changes the returned
                // value.
                LessonOnlineHelper.uploadLocalLessons(context, model, new LessonOnlineHelper.SyncCallback() {
                    @Override
                    public void onComplete(boolean success) {
                    }
                });
            }
        }
        return result;
    }

    private static boolean saveLocally(Context context, LessonHistoryModel model) {
        boolean result = false;

        // Reusing the id of an existing valid row with the same lessonid makes save() update that
        // row instead of inserting a duplicate.
        LessonHistoryModel queryData = getLessonById(context, model.lessonid);
        if (queryData != null) {
            model.setId(queryData.getId());
        }

        try {
            model.save();
            // Any exception from save() is swallowed and reported as false.
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    public static LessonHistoryModel getLatestLesson(Context context) {
        LessonHistoryModel result = null;
        if (isOpened()) {
            try {
                // Only rows with IS_VALID = 1 count, newest LAST_DATE first, so the first row is
                // the latest lesson.
                List<LessonHistoryModel> results = LessonHistoryModel.find(LessonHistoryModel.class, "IS_VALID = 1 order by LAST_DATE desc");
                if (results == null || results.isEmpty()) {
                    return result;
                }

                result = results.get(0);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static List<LessonHistoryModel> getAllLessons(Context context) {
        List<LessonHistoryModel> results = null;
        if (isOpened()) {
            try {
                // Returns null, not an empty list, when the database is closed or the query
                // throws.
                results = LessonHistoryModel.find(LessonHistoryModel.class, "IS_VALID = 1 order by LAST_DATE desc");
            } catch (Exception e) {

            }
        }
        return results;
    }

    public static LessonHistoryModel getLessonById(Context context, String lessonId) {
        LessonHistoryModel result = null;
        if (!TextUtils.isEmpty(lessonId) && isOpened()) {
            try {
                // If several valid rows share the id, the first one returned is used.
                List<LessonHistoryModel> results = LessonHistoryModel.find(LessonHistoryModel.class, "LESSONID = ? AND IS_VALID = 1 ", lessonId);
                if (results == null || results.isEmpty()) {
                    return result;
                }

                result = results.get(0);
            } catch (Exception e) {

            }
        }

        return result;
    }

    public static LessonHistoryModel getCurrentLesson(Context context) {
        LessonHistoryModel result = getLatestLesson(context);
        if (result == null) {
            result = createDefaultLesson();
        } else {
            // The latest lesson is kept only if it has an id, a clip reference and a clip file
            // that exists locally; otherwise the built-in default lesson is returned, so this
            // method never returns null.
            File f = FileUtils.getHashedFile(context, result.clips);
            if(result == null || TextUtils.isEmpty(result.lessonid) || TextUtils.isEmpty(result.clips) || f == null || !f.exists()){
                result = createDefaultLesson();
            }
        }

        return result;
    }

    /**
     * Fixed fallback lesson used when no playable history exists.
     */
    private static LessonHistoryModel createDefaultLesson() {
        return new LessonHistoryModel(
                "15天显著提升形体气质",
                "堪比芭蕾舞的形体提升课程。坚持练习不仅可以挺拔腰背、塑造优美体态，还可以由内而外打造易瘦体质",
                "217",
                "",
                "https://media.example/yoga/hash/f58eb379aa2ea03bb9abdd988a8b2599.png",
                "164Cal",
                "1422880");
    }

    public static String getCurrentClipPath(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        LessonHistoryModel historyModel = getLatestLesson(context);
        if (historyModel == null || TextUtils.isEmpty(historyModel.clips)) {
            return result;
        }
        File f = FileUtils.getHashedFile(context, historyModel.clips);

        // An empty string is returned unless the hashed clip file exists and is non-empty.
        if (f != null && f.exists() && f.length() > 0) {
            result = f.getAbsolutePath();
        }

        return result;
    }

    public static void resetLessonHistory(Context context, LessonOnlineHelper.SyncCallback callback) {
        if (context != null) {
            if (LessonOnlineHelper.isOnlineEnabled()) {
                // With online sync on, local rows are deleted only after the server clear
                // succeeds, and the caller's callback gets the server result either way.
                LessonOnlineHelper.clearLessonOnline(context, new LessonOnlineHelper.SyncCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            clearLocalLessonHistory2();
                        }
                        if (callback != null) {
                            callback.onComplete(success);
                        }
                    }
                });
            } else {
                clearLocalLessonHistory2();
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        }
    }

    public static void clearLocalLessonHistory2() {
        Log.i("lesson_online", "clearLocalLessonHistory() start");
        // The delete runs on Schedulers.io(), and the LessonChangedEvent is posted on the main
        // thread.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Deletes every LessonHistoryModel row, valid or not.
                    SugarRecord.deleteAll(LessonHistoryModel.class);
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The event is posted only after a successful delete; errors are only logged.
                Bus.getOttoBus().post(new LessonOnlineHelper.LessonChangedEvent());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.i("lesson_online", "clearLocalLessonHistory() error: " + throwable.getMessage());
            }
        });
    }

    public static void replaceLessonHistory(List<LessonHistoryModel> histories) {
        // The old rows are deleted before the new list is saved in one transaction, so an empty
        // list leaves the table empty.
        if (SugarRecord.isSugarEntity(LessonHistoryModel.class)) {
            SugarRecord.deleteAll(LessonHistoryModel.class);
        }
        SugarRecord.saveInTx(histories);
    }
}
