/*
 * Static entry points that forward each call to a native helper: audio goes to CocosAudioManager
 * by url, while video, recording, login, permissions and other services go to Cocos. The channel
 * comes from ChannelKt, and transparency and privacy or service pages are requested through
 * EventBus posts. The only state is a weak MainFragment reference, set by setMainFragment and read
 * by destroy. Most arguments pass through unchanged, except the reordered seek arguments and the
 * int-to-boolean flag in startRecording.
 */
package com.pridenia.english;

import com.google.gson.Gson;
import com.pridenia.english.app.ChannelKt;
import com.pridenia.english.cocos.ChangeTransparent;
import com.pridenia.english.cocos.Cocos;
import com.pridenia.english.cocos.CocosAudioManager;
import com.pridenia.english.cocos.OpenPrivacy;
import com.pridenia.english.cocos.OpenService;
import com.pridenia.english.cocos.ShowType;
import com.pridenia.english.page.main.MainFragment;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class Util {

    /**
     * Every audio call uses the single CocosAudioManager.INSTANCE, and apart from this one each
     * call names its target by url alone.
     */
    public static void initSoundWithTimeInfo(String timeInfo, String url, String moduleId) {
        CocosAudioManager.INSTANCE.init(timeInfo, url, moduleId);
    }

    /**
     * The manager takes the url first and then the time, the reverse of this method's order.
     */
    public static void playSoundSeekTime(int seekTime, String url) {
        CocosAudioManager.INSTANCE.seek(url, seekTime);
    }

    public static void pauseNativeSound(String url) {
        CocosAudioManager.INSTANCE.pause(url);
    }

    public static void resumeNativeSound(String url) {
        CocosAudioManager.INSTANCE.resume(url);
    }

    public static void stopNativeSound(String url) {
        CocosAudioManager.INSTANCE.stop(url);
    }

    public static void showMyCourses(int courseId) {
        Cocos.openMyCourses(courseId);
    }

    public static void showCourseLevelSwitch() {
        Cocos.openSelectCourse();
    }

    /**
     * Held weakly so this static field does not keep the fragment alive; destroy treats a
     * reference that was never set or has been cleared as no fragment.
     */
    private static WeakReference<MainFragment> fRef;

    public static void setMainFragment(MainFragment fragment) {
        fRef = new WeakReference<>(fragment);
    }

    public static void setGLSurfaceView(boolean isTransparent) {
        Timber.i("setGLSurfaceView-!%s", isTransparent);
        EventBus.getDefault().post(new ChangeTransparent(isTransparent));
    }

    public static boolean checkPermission(int type) {
        return Cocos.checkPermission(type);
    }

    public static void getPermission(int type) {
        Cocos.requestPermissions(type);
    }

    public static void setupPlayerWithUrl(String videoUrl, int currentTime, int type) {
        Cocos.setupPlayerWithUrl(videoUrl, currentTime, type);
    }

    public static void changePlayerQuality(String videoUrl) {
        Cocos.changePlayerQuality(videoUrl);
    }

    public static void play() {
        Cocos.play();
    }

    public static void replay() {
        Cocos.replay();
    }

    public static void pauseWithIsHidden(boolean isHidden) {
        Cocos.pauseWithIsHidden(isHidden);
    }

    public static void videoFastForward(int seekTime) {
        Cocos.seekTo(seekTime);
    }

    /**
     * Immutable pair of the current position and the total length as longs; the fields are
     * package-private, so only this package reads them directly.
     */
    public static class VideoInfo {
        final long currentTime;
        final long totalTime;

        public VideoInfo(long currentTime, long totalTime) {
            this.currentTime = currentTime;
            this.totalTime = totalTime;
        }
    }

    /**
     * The show type is read before resetVideo runs, so destroyVideo gets the value from before the
     * reset. With no live fragment, the video is still reset but nothing is posted and null is
     * returned; otherwise the result is JSON text.
     */
    public static String destroy() {
        ShowType showType = Cocos.getShowType();
        Cocos.resetVideo();
        MainFragment fragment;
        if (fRef != null) {
            fragment = fRef.get();
        } else {
            fragment = null;
        }
        if (fragment == null) {
            Timber.i("destroy: MainFragment is null");
            return null;
        }

        // Posts the same event that setGLSurfaceView(false) posts, and only once a live fragment
        // has been found.
        EventBus.getDefault().post(new ChangeTransparent(false));
        // Gson turns a null from destroyVideo into the string "null", not a null reference.
        String videoInfoJson = new Gson().toJson(fragment.destroyVideo(showType));
        Timber.i("destroy: %s", videoInfoJson);
        return videoInfoJson;
    }

    public static void showGamesWithNodeInfo(String nodeInfo, int moduleType, String moduleId) {
        Cocos.showGamesWithNodeInfo(nodeInfo, moduleType, moduleId);
    }

    public static void gameFinish(String moduleId) {
        Cocos.gameFinish(moduleId);
    }

    /**
     * Inverts the flag: isSentence 1 gives false, and any other value, such as 0 or 2, gives true.
     */
    public static void startRecording(int isSentence, String quizId, String text) {
        Cocos.startRecording(isSentence != 1, quizId, text);
    }

    public static void endRecording(String quizId, boolean isBookDetail) {
        Cocos.stopRecording(quizId, isBookDetail);
    }

    public static void uploadFile(int recordType, String quizId) {
        Cocos.uploadFile(recordType, quizId);
    }

    public static void wechatAuthLogin() {
        Cocos.loginByWeChat();
    }

    public static void phoneLogin() {
        Cocos.loginByPhone();
    }

    public static void userCenter() {
        Cocos.openUserCenter();
    }

    public static void wexinNavigateToMiniProgram(String appId, String filePath, String extraData, int type) {
        Cocos.openMiniProgram(appId, filePath, extraData, type);
    }

    public static void studyReportInfo(String studyProgressJSON) {
        Cocos.openStudyReport(studyProgressJSON);
    }

    public static void playRemoteSound(String fileURL) {
        Cocos.playAudio(fileURL);
    }

    public static void getRemoteJson(String url) {
        Cocos.getRemoteJson(url);
    }

    public static boolean needUpdateVersion() {
        return Cocos.checkUpdateVersion();
    }

    public static void ymEvent(String id) {
        Cocos.ymEvent(id);
    }

    public static String networkStatus() {
        return Cocos.networkStatus();
    }

    public static String getHost() {
        return Cocos.getHost();
    }

    /**
     * The channel comes from a Kotlin top-level function and not from Cocos.
     */
    public static String getAppChannel() {
        return ChannelKt.getChannel();
    }

    public static void preloadRemoteAudio(String jsonString) {
        Cocos.preloadRemoteAudio(jsonString);
    }

    public static void clearPreloadAudio() {
        Cocos.clearPreloadAudio();
    }

    public static String getAppHeaders() {
        return Cocos.getHeaders();
    }

    public static void privatePolicy() {
        EventBus.getDefault().post(OpenPrivacy.INSTANCE);
    }

    public static void userProtocol() {
        EventBus.getDefault().post(OpenService.INSTANCE);
    }
}
