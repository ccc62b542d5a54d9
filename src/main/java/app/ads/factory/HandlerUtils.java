/*
 * Holds two shared Handlers: one on the main looper, and one on a background thread that starts
 * when the class loads. It also offers a clock check for minute zero of the hour. postDelayed
 * always schedules on the background thread.
 */
package app.ads.factory;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Calendar;

/**
 * 工具类，用于管理应用程序中的主线程和后台线程的Handler。
 * 提供了延迟执行任务的功能。
 */
public class HandlerUtils {

    /**
     * 主线程的Handler，用于在主线程上执行任务。
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 后台线程的Handler，用于在后台线程上执行任务。
     * 使用@NonNull注解表明该字段不应为null。
     */
    @NonNull
    public static Handler backgroundHandler;

    /**
     * 静态初始化块，在类加载时创建并启动一个后台线程，并初始化后台线程的Handler。
     */
    static {
        HandlerThread handlerThread = new HandlerThread("BackgroundHandlerThread");
        // The thread is started before getLooper is called, because getLooper blocks until a
        // started thread has its looper. backgroundHandler is therefore usable once class
        // initialization ends.
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }


    /**
     * 判断当前是否处于整点后的第一分钟，即当前时间的分钟是否为0。
     *
     * @return boolean 当前分钟为0时返回true，否则返回false。
     */
    public static boolean isTopOfHour() {
        // 获取当前时间的日历对象
        Calendar calendar = Calendar.getInstance();
        // 获取当前分钟
        int minutes = calendar.get(Calendar.MINUTE);
        // 读取当前秒数（结果未使用）
        calendar.get(Calendar.SECOND);
        // 判断分钟是否为0
        return minutes == 0;
    }


    /**
     * 在指定的延迟时间后执行给定的Runnable。
     *
     * @param runnable 要执行的Runnable对象。
     * @param delay 延迟执行的毫秒数。
     */
    public static void postDelayed(Runnable runnable, long delay) {
        // The delay is in milliseconds, and the runnable runs on the background thread, so UI work
        // belongs on mainHandler.
        backgroundHandler.postDelayed(runnable, delay);
    }



}
