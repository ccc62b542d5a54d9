/*
 * Watches every system setting change and turns each one into a music-stream volume ratio computed
 * by the supplied provider. The ratio goes to the listener only when it differs from the last
 * value. register reports the current ratio once before it starts observing.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * 音量观察辅助器
 * 负责监听系统音量变化并计算当前音量比率
 */
public final class VolumeObserver extends ContentObserver {
    public final Context context;
    public final AudioManager audioManager;
    public final VolumeRatioProvider ratioProvider;
    public final VolumeChangeListener changeListener;
    /**
     * Last ratio sent to the listener; set by register and updated in onChange.
     */
    public float volumeRatio;

    public VolumeObserver(Handler handler, Context context,
                           VolumeRatioProvider ratioProvider,
                           VolumeChangeListener changeListener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.ratioProvider = ratioProvider;
        this.changeListener = changeListener;
    }

    /**
     * 获取当前音量比率
     */
    public final float getCurrentVolumeRatio() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return ratioProvider.computeRatio(volume, maxVolume);
    }

    /**
     * 检查音量是否发生变化
     */
    public final boolean isVolumeChanged(float newRatio) {
        // Exact float comparison, so any difference in the provider's result counts as a change.
        return newRatio != volumeRatio;
    }

    /**
     * 通知音量变化
     */
    public final void notifyVolumeChanged() {
        changeListener.onVolumeChanged(volumeRatio);
    }

    public void register() {
        volumeRatio = getCurrentVolumeRatio();
        notifyVolumeChanged();
        // The true flag also delivers changes from URIs beneath the system settings URI, so
        // onChange fires for unrelated settings and relies on the ratio check to filter them out.
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float newRatio = getCurrentVolumeRatio();
        if (isVolumeChanged(newRatio)) {
            volumeRatio = newRatio;
            notifyVolumeChanged();
        }
    }
}
