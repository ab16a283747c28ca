/*
 * Plays a looping video while the first row of the main list is selected, and shows cover images
 * for whichever subject or lesson card is selected in other rows. It listens to selection in the
 * outer vertical list and the two horizontal card lists. Choosing row 0 starts or resumes the
 * video and fades the overlay view away; other rows pause it, fade the overlay back and load the
 * focused card's cover into the overlay image. The video comes from a raw resource copied to the
 * cache on a background task, or from the current lesson's cached clip, and onPrepared marks the
 * source loaded. The owner calls resume and pause with its lifecycle, since most work is skipped
 * while inactive, and calls release when done.
 */
package com.seldetec.up.page.main;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.common.db.LessonHistoryStore;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.FileUtils;
import com.seldetec.up.R;
import com.seldetec.up.common.course.CourseItem;
import com.seldetec.up.holder.ItemViewHolder;
import com.seldetec.up.page.player.ijk.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MainVideoController extends OnChildViewHolderSelectedListener implements IMediaPlayer.OnPreparedListener {
    private Activity activity;
    private VideoView videoView;
    private String videoPath;
    /**
     * Set true by the first onPrepared that runs while the fade has not paused playback; release
     * clears it. While false, playMainVideo2 starts a copy task instead of playing.
     */
    private boolean sourceLoaded;
    private ImageView overlayPic;
    private View overlayView;
    /**
     * Tracks the last value passed through toggleOverlay while active, so repeated selections of
     * the same kind do not restart the fade.
     */
    private boolean overlayVisible = false;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * True between resume and pause; toggleOverlay, showCoverImage and the copy task result all do
     * nothing while it is false.
     */
    private boolean active;
    /**
     * Set when the fade-in ends and pauses the video. prepareVideoSource restarts playback only
     * when it is set, and onPrepared skips marking the source loaded while it holds.
     */
    private boolean videoPausedForAnimation;

    public MainVideoController(Activity activity) {
        this.activity = activity;

        // These views must exist in the activity's layout at construction time.
        videoView = (VideoView)activity.findViewById(R.id.videoView);
        overlayView = activity.findViewById(R.id.mengceng);
        overlayPic = (ImageView) activity.findViewById(R.id.mengceng_pic);
        // Kept out of focus and clicks so that focus stays on the lists.
        videoView.setFocusable(false);
        videoView.setFocusableInTouchMode(false);
        videoView.setClickable(false);

        videoView.setOnPreparedListener(this);
        logText = (TextView) activity.findViewById(R.id.tv_log_text);
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        super.onChildViewHolderSelected(parent, child, position, subposition);
        // Only the outer list with id container_list and the two card lists are handled;
        // selections in other grids are ignored.
        if (parent instanceof VerticalGridView && parent.getId() == R.id.container_list) {
            if (position == 0) {
                playMainVideo2((ItemViewHolder)child);

                if (!overlayVisible) {
                    log("position 0 show = true");
                    toggleOverlay(true);
                }

                // 通知主界面是否获得焦点
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChanged(true);
                }
            } else {
                if (overlayVisible) {
                    log("position not 0 show = false");
                    toggleOverlay(false);
                }

                ItemViewHolder viewHolder = (ItemViewHolder)child;
                HorizontalGridView items = (HorizontalGridView) viewHolder.findView(R.id.main_subject_item_recyclerview);
                if (items != null) {
                    // The selected row's holder gives no item directly, so the cover comes from
                    // whichever card inside it already holds focus; a card whose isMore is true
                    // clears the image instead.
                    View itemFocused = items.findFocus();
                    if (itemFocused != null) {
                        Object tag = itemFocused.getTag();
                        if (tag != null) {
                            CourseItem courseItem = (CourseItem) tag;
                            if (courseItem.isMore()) {
                                overlayPic.setImageDrawable(null);
                            } else {
                                showCoverImage(courseItem.cover);
                            }
                        }
                    }
                }

                HorizontalGridView lessonGrid = (HorizontalGridView) viewHolder.findView(R.id.main_lesson_item_recyclerview);
                if (lessonGrid != null) {
                    View lessonFocused = lessonGrid.findFocus();
                    if (lessonFocused != null) {
                        Object tag = lessonFocused.getTag();
                        if (tag != null) {
                            LessonSummary item = (LessonSummary) tag;
                            showCoverImage(item.image);
                        }
                    }
                }

                // 通知主界面是否获得焦点
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChanged(false);
                }
            }
        } else if (parent instanceof HorizontalGridView && parent.getId() == R.id.main_subject_item_recyclerview) {
            // Moving along a card row pauses the video; the overlay is faded back only if it was
            // marked visible.
            pauseVideo();

            if (overlayVisible) {
                log("main_subject_item_recyclerview show = false");
                toggleOverlay(false);
            }

            ItemViewHolder viewHolder = (ItemViewHolder) child;
            if (viewHolder != null && viewHolder.tag instanceof CourseItem) {
                // Only a card whose root currently has focus updates the cover image.
                if (viewHolder.getRootView().hasFocus()) {
                    CourseItem courseItem = (CourseItem) viewHolder.tag;
                    if (courseItem.isMore()) {
                        overlayPic.setImageDrawable(null);
                    } else {
                        showCoverImage(courseItem.cover);
                    }
                }
            }
        } else if (parent instanceof HorizontalGridView && parent.getId() == R.id.main_lesson_item_recyclerview) {
            pauseVideo();

            if (overlayVisible) {
                toggleOverlay(false);
                log("main_lesson_item_recyclerview show = false");
            }

            ItemViewHolder viewHolder = (ItemViewHolder) child;
            if (viewHolder != null && viewHolder.tag instanceof LessonSummary) {
                if (viewHolder.getRootView().hasFocus()) {
                    LessonSummary item = (LessonSummary) viewHolder.tag;
                    showCoverImage(item.image);
                }
            }
        }
    }

    /**
     * Loads nothing after release has nulled the image view or while inactive; the url is passed
     * to GlideLoader as given.
     */
    public void showCoverImage(String url) {
        if (overlayPic != null && this.active) {
            GlideLoader.loadUrlIntoImageView(activity, url, overlayPic);
        }
    }

    /**
     * Binds the current lesson's name and description into the first row when a holder is given,
     * records its cached clip path, then either copies the raw video or restarts playback. A clip
     * counts only if its cached file exists and is non-empty.
     */
    private void playMainVideo2(ItemViewHolder itemOne) {
        log("playMainVideo()");
        String name = "";
        String des = "";

        LessonHistoryModel lessonInfo = LessonHistoryStore.getCurrentLesson(activity);
        if (lessonInfo != null && !TextUtils.isEmpty(lessonInfo.lessonid)) {
            name = lessonInfo.name;
            des = lessonInfo.des;

            if (!TextUtils.isEmpty(lessonInfo.clips)) {
                File videoFile = FileUtils.getHashedFile(activity, lessonInfo.clips);
                if (videoFile != null && videoFile.exists() && videoFile.length() > 0) {
                    videoPath = videoFile.getAbsolutePath();
                    log("videoPath: " + videoPath);
                }
            }

            if (itemOne != null) {
                itemOne.setText(R.id.main_title, name)
                        .setText(R.id.main_des, des)
                .setTag(R.id.main_go, lessonInfo);
            }
        }

        if (videoView != null) {
            // Before the first prepare, the raw video is copied off the main thread; the copy's
            // result sets the video URI, which leads to onPrepared.
            if (!sourceLoaded) {
                log("PlayRawVideoTask()");
                RawVideoCopyTask videoCopyTask = new RawVideoCopyTask();
                videoCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                videoView.start();
            }

            videoView.setOnPreparedListener(this);
            // Once loaded, a stored clip path that is empty or differs from videoPath starts
            // another copy task of the raw resource; an equal path just resumes playback.
            if (videoView != null && sourceLoaded) {
                String path = LessonHistoryStore.getCurrentClipPath(activity);
                log("clip path : " +path);
                if (!TextUtils.isEmpty(path) && path.equals(videoPath)) {
                    log("old path equal new path: " +videoPath);
                    videoView.start();
                } else {
                    log("old path not equal new path: " +videoPath);
                    if (videoView != null) {
                        log("PlayRawVideoTask()");
                        RawVideoCopyTask videoCopyTask = new RawVideoCopyTask();
                        videoCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }
        }
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Drops the view references and the loaded flag; later video work is skipped through the null
     * checks on videoView and overlayPic.
     */
    public void release() {
        videoView = null;
        overlayPic = null;
        sourceLoaded = false;
    }

    /**
     * Passing null skips binding lesson text, since there is no row holder here.
     */
    public void resume(boolean playVideo) {
        active = true;
        if (playVideo) {
            playMainVideo2(null);
        }
    }

    public void pause() {
        active = false;
        pauseVideo();
    }


    /**
     * Runs on the thread pool. Every task asks FileUtils.getHashedFile for the same fixed name, so
     * a completed copy is found and reused by later tasks.
     */
    private class RawVideoCopyTask extends AsyncTask {
        private File videoFile;

        @Override
        protected Object doInBackground(Object[] params) {
            return copyRawVideo((Void[])params);
        }

        @Override
        protected void onPostExecute(Object param) {
            onCopyResult((Boolean) param);
        }

        protected Boolean copyRawVideo(Void... voids) {
            Boolean result = false;
            videoFile = FileUtils.getHashedFile(activity, "my_video_file.mp4");
            // Each copy is written to its own temporary file and renamed when whole, so an existing
            // cache file is a complete copy.
            if (videoFile != null && videoFile.exists()) {
                result = true;
            } else {
                InputStream sourceStream = activity.getResources().openRawResource(R.raw.my_video_file);
                try {
                    File part = File.createTempFile("my_video_file", ".part", videoFile.getParentFile());
                    // Succeeds only if the stream copy, the rename and the final existence check
                    // all pass; an IOException leaves the result false.
                    result = FileUtils.copyStreamToFile(sourceStream, part) && part.renameTo(videoFile) && videoFile.exists();
                } catch (IOException ex) {
                    log("Exception:" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            return result;
        }

        protected void onCopyResult(Boolean param) {
            log("onPostExecute: " +param);
            // A copy that finishes after pause is discarded, and a failed copy leaves the player
            // untouched.
            if (!active) {
                log("onPostExecute: is resume : " + active);
            } else {
                if (param && videoView != null) {
                    videoPath = videoFile.getAbsolutePath();
                    log("PlayRawTask : " +videoPath);

                    videoView.setVideoURI(Uri.parse(videoPath));
                }
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Looping is set on every prepare; the overlay is toggled and the source marked loaded
        // only on the first prepare that happens while not paused by the fade.
        mp.setLooping(true);
        if (videoView != null && !videoPausedForAnimation) {
            if (!sourceLoaded) {
                toggleOverlay(true);
                sourceLoaded = true;
                log("onPrepared : " +(videoView != null) + " == " + videoPausedForAnimation);
            }
        }
    }

    /**
     * Does nothing while inactive, and starts a fade only when show differs from the recorded
     * state: show true followed by true again runs one fade.
     */
    private void toggleOverlay(boolean show) {
        if (active) {
            if (overlayVisible != show) {
                overlayVisible = show;

                if (show) {
                    showOverlay();
                } else {
                    hideOverlay();
                }

            }
            log("videoShowOrHideAnimator : " +show);
        }
    }


    /**
     * Loads the fade-out animation once and reuses it with a 2000 ms duration. The video source is
     * settled before the fade starts; when the fade ends, the overlay is removed and the video
     * view shown.
     */
    private void showOverlay() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_alpha_out);
            fadeOutAnimation.setDuration(2 * 1000);
            fadeOutAnimation.setAnimationListener(fadeOutListener);
        }

        prepareVideoSource();
        overlayView.startAnimation(fadeOutAnimation);
        overlayView.setVisibility(View.VISIBLE);
    }

    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }

            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Reverse of showOverlay: the fade-in runs for 2000 ms, and when it ends the overlay is
     * visible again and the video is paused, setting videoPausedForAnimation.
     */
    private void hideOverlay() {
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_alpha_in);
            fadeInAnimation.setDuration(2 * 1000);
            fadeInAnimation.setAnimationListener(fadeInListener);
        }

        overlayView.startAnimation(fadeInAnimation);
        overlayView.setVisibility(View.GONE);
    }

    private Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }

            if (videoView != null) {
                videoView.pause();
                videoPausedForAnimation = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Compares the current lesson's cached clip with videoPath. For example, if the fade left the
     * video paused and the path matches, playback restarts and the flag clears; a different
     * non-empty file replaces the source.
     */
    private void prepareVideoSource() {
        Log.d("JaneRoe --> ", "loadVideoWhenAnimation()");
        LessonHistoryModel lessonInfo = LessonHistoryStore.getCurrentLesson(activity);
        File videoFile = lessonInfo != null ? FileUtils.getHashedFile(activity, lessonInfo.clips) : null;
        // With no current-lesson clip in the cache, or the same path already loaded, playback
        // resumes only if the fade paused it; a new path resets the player and loads it.
        if (videoFile == null || videoFile.length() == 0 || videoFile.getAbsolutePath().equals(videoPath)) {
            if (videoView != null && videoPausedForAnimation) {
                videoView.start();
                videoPausedForAnimation = false;
            }
        } else {
            if (videoView != null) {

                videoPath = videoFile.getAbsolutePath();
                Log.e("jroe", "mVideoPath playMainVideo3 set: " +videoPath);
                videoView.resetPlayer();
                videoView.setVideoPath(videoPath);
                videoView.start();
                videoPausedForAnimation = false;
            }
        }
    }

    /**
     * Told true when row 0 of the outer list is selected and false for any other row.
     */
    private VideoVisibilityListener visibilityListener;
    public void setVisibilityListener(VideoVisibilityListener listener) {
        visibilityListener = listener;
    }
    public interface VideoVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private TextView logText;

    // Debug logging is disabled.
    public void log(String txt) {
    }
}
