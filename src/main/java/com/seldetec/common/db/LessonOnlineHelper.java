/*
 * Keeps lesson history in step with the server through ApiClient and reports each outcome to a
 * SyncCallback. uploadLocalLessons sends one lesson's id, play mode and progress; syncFromOnline
 * downloads the user's history and replaces the local table with it; clearLessonOnline deletes the
 * server history. syncOnLogin chains these: it uploads each valid local lesson, then, once all
 * uploads finish, pulls the server list and posts a LessonChangedEvent on the Otto bus.
 * isOnlineEnabled returns true, so the online paths always run.
 */
package com.seldetec.common.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.lesson.LessonHistoryProvider;
import com.seldetec.common.widget.Bus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LessonOnlineHelper {

    public static void uploadLocalLessons(Context context, LessonHistoryProvider localProvider, final SyncCallback callback) {
        // The early exits call callback without a null check, so callers must pass a non-null
        // callback; noopCallback supplies one.
        if (context == null || localProvider == null) {
            callback.onComplete(false);
            return;
        }

        // Sync being off or the user being logged out counts as success, since there is nothing to
        // upload.
        if (!isOnlineEnabled() || !UserSession.isLoggedIn(context)) {
            callback.onComplete(true);
            return;
        }

        // The record to send comes from getLessonHistory(-1, 0); a null record or an empty
        // lessonid is reported as failure.
        LessonHistoryModel lessonHistoryModel = localProvider.getLessonHistory(-1, 0);

        if (lessonHistoryModel == null || TextUtils.isEmpty(lessonHistoryModel.lessonid)) {
            callback.onComplete(false);
            return;
        }

        Log.i("lesson_online", "上传用户课程信息到线上");
        ApiClient.addHistory(context, lessonHistoryModel.lessonid, lessonHistoryModel.playMode, lessonHistoryModel.progress, new JsonCallback() {
            @Override
            public void onError(int statuscode,Throwable throwable) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Success needs a non-null response whose "success" field is true; optBoolean
                // yields false when the field is missing.
                if (response != null && response.optBoolean("success")) {
                    Log.i("lesson_online", "上传用户课程信息到线上，成功");
                    callback.onComplete(true);
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                        Log.i("lesson_online", "上传用户课程信息到线上，失败");
                    }
                }
            }
        });
    }

    /**
     * A logged-out user returns without calling callback, and a null context also returns without
     * calling it.
     */
    public static void syncFromOnline(final Context context, final SyncCallback callback) {
        if (context == null) {
            return;
        }

        if (!isOnlineEnabled()) {
            // With online sync off this reports success at once and leaves the local table as it
            // is.
            callback.onComplete(true);
            return;
        } else if (!UserSession.isLoggedIn(context)) {
            Log.i("lesson_online", "准备从线上同步数据，但是未登录，暂时不需要同步");
            return;
        }
        Log.i("lesson_online", "准备从线上同步数据，已登录用户，准备同步线上");
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
                    @Override
                    public void call(final Subscriber<? super JSONObject> subscriber) {
                        // The getHistory callback is bridged into the stream: success emits the
                        // response and completes, failure emits an error.
                        ApiClient.getHistory(context, new JsonCallback() {
                            @Override
                            public void onError(int statuscode,Throwable throwable) {
                                Log.i("lesson_online", "从线上同步课程数据，获取数据，onFailure");
                                // The error goes to the subscriber's onError, which reports
                                // false to callback.
                                subscriber.onError(new Throwable("Synchronous users online course error information"));
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                Log.i("lesson_online", "从线上同步课程数据，获取数据，onSuccess");
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject jsonObject) {
                        // Turns the "history" array into models and replaces the local table. It
                        // emits false without touching the table when the response is null or has
                        // no array, and true after replacing, even for an empty array.
                        if (jsonObject != null) {
                            JSONArray historyList = jsonObject.optJSONArray("history");
                            List<LessonHistoryModel> lessons = new ArrayList<>();
                            if (historyList != null) {
                                for (int i = 0; i < historyList.length(); i++) {
                                    JSONObject historyJson = historyList.optJSONObject(i);
                                    LessonHistoryModel lessonHistoryModel = new LessonHistoryModel();
                                    lessonHistoryModel.isValid = true;
                                    lessonHistoryModel.lessonid = historyJson.optString("lesson_id");
                                    lessonHistoryModel.name = historyJson.optString("lesson_title");
                                    lessonHistoryModel.des = historyJson.optString("lesson_desc");
                                    lessonHistoryModel.clips = historyJson.optString("clips");
                                    lessonHistoryModel.isValid = true;
                                    lessonHistoryModel.pic = historyJson.optString("image");
                                    lessonHistoryModel.calorie = historyJson.optString("calorie");
                                    lessonHistoryModel.duration = historyJson.optString("duration");
                                    lessonHistoryModel.locked = historyJson.optBoolean("locked");

                                    // updated_timestamp is taken as milliseconds since the epoch,
                                    // as Date(long) expects; a missing field gives 0, the epoch
                                    // itself.
                                    long updatedTimestamp = historyJson.optLong("updated_timestamp");
                                    Date lastModifyTime = new Date(updatedTimestamp);
                                    lessonHistoryModel.lastDate = lastModifyTime;

                                    lessons.add(lessonHistoryModel);
                                }

                                Log.i("lesson_online", "准备使用线上数据替换本地数据，当前同步数据 ：" + lessons.size());
                                // replaceLessonHistory deletes all local rows before saving this
                                // list, so lessons that exist only locally are dropped.
                                LessonHistoryStore.replaceLessonHistory(lessons);
                                return true;
                            }
                        }
                        return false;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    // Holds the single value emitted by the map, read when the stream completes.
                    private boolean replaced;

                    @Override
                    public void onCompleted() {
                        Log.i("lesson_online", "准备使用线上数据替换本地数据，完成");
                        // Runs only after a successful map; callback gets the map's result.
                        callback.onComplete(replaced);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("lesson_online", "准备使用线上数据替换本地数据，出错 ： " + e.getMessage());
                        callback.onComplete(false);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        replaced = aBoolean;
                    }
                });
    }

    public static void clearLessonOnline(final Context context, final SyncCallback callback) {
        if (context == null) {
            return;
        }
        if (!isOnlineEnabled()) {
            // With online sync off the clear is reported as done without any request; a null
            // context returns without calling callback.
            callback.onComplete(true);
        } else {
            Log.i("lesson_online", "LessonOnlineHelper.clearLessonOnline() start");
            ApiClient.cleanHistory(context, new JsonCallback() {
                @Override
                public void onError(int statuscode,Throwable throwable) {
                    if (callback != null) {
                        callback.onComplete(false);
                        Log.i("lesson_online", "LessonOnlineHelper.clearLessonOnline() onFailure");
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Any non-null response is treated as success; its contents are not checked.
                    if (response != null) {
                        if (callback != null) {
                            Log.i("lesson_online", "LessonOnlineHelper.clearLessonOnline() onSuccess");
                            callback.onComplete(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false);
                            Log.i("lesson_online", "LessonOnlineHelper.clearLessonOnline() onFailure");
                        }
                    }
                }
            });
        }
    }

    /**
     * Marker event posted on the Otto bus after the lesson history changes; it carries no data.
     */
    public static class LessonChangedEvent {
    }

    public static interface SyncCallback {
        public void onComplete(boolean success);
    }

    /**
     * Callback that ignores the result, for callers that need a non-null SyncCallback.
     */
    public static SyncCallback noopCallback() {
        return new SyncCallback() {
            public void onComplete(boolean success) {
            }
        };
    }

    public static boolean isOnlineEnabled() {
        return true;
    }

    public static void syncOnLogin(final Context context) {
        if (context == null) {
            return;
        }

        Log.i("lesson_online", "登录完成，同步当前用户本地数据到线上");

        Observable.create(new Observable.OnSubscribe<LessonHistoryModel>() {
            @Override
            public void call(Subscriber<? super LessonHistoryModel> subscriber) {
                // The loop needs a non-null list; getAllLessons returns null when the database is
                // not open or the query throws.
                for (LessonHistoryModel item : LessonHistoryStore.getAllLessons(context)) {
                    subscriber.onNext(item);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .filter(new Func1<LessonHistoryModel, Boolean>() {
                    @Override
                    public Boolean call(LessonHistoryModel model) {
                        // Only lessons that have an id and are marked valid are uploaded.
                        return !TextUtils.isEmpty(model.lessonid) && model.isValid;
                    }
                })
                .flatMap(new Func1<LessonHistoryModel, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final LessonHistoryModel model) {
                        // Each lesson becomes a one-item stream that emits the upload result when
                        // uploadLocalLessons calls back; flatMap lets these uploads overlap.
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                Log.i("lesson_online", "同步用户课程信息，id ：" + model.lessonid);
                                uploadLocalLessons(context, model, new SyncCallback() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        Log.i("lesson_online", "同步用户课程信息，id ：" + model.lessonid);
                                        // onNext then onCompleted ends this lesson's inner stream,
                                        // which flatMap needs before the outer stream can
                                        // complete.
                                        subscriber.onNext(success);
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Log.i("lesson_online", "同步用户课程信息到线上，完成");
                        // Runs once, after every inner upload stream has completed, so local
                        // changes reach the server before the pull from the server replaces the
                        // local table.
                        syncFromOnline(context, new SyncCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                Log.i("lesson_online", "从线上获取最新的用户数据，完成");
                                // The event is posted whatever the sync result, so listeners
                                // reload even after a failed pull.
                                Bus.getOttoBus().post(new LessonChangedEvent());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error anywhere in the chain ends it here, and the pull from the
                        // server is skipped.
                        Log.i("lesson_online", "登录上传本地数据，为null ，error：" + throwable.getMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Log.i("lesson_online", "从线上获取最新的用户数据，onNext : " + aBoolean);
                    }
                });
    }
}
