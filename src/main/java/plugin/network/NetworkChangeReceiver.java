/*
 * Pushes network-type updates to an event sink while a stream listener is attached. onListen
 * stores the sink, then registers a default-network callback on API 24 and up, or registers itself
 * for connectivity broadcasts below that. onCancel undoes whichever registration onListen made.
 * Callback events go through the main-thread handler before reaching the sink, while broadcasts
 * are sent directly from onReceive.
 */
package plugin.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import channel.EventChannelApi;

/**
 * 网络变化监听器
 * 使用 BroadcastReceiver（API < 24）或 ConnectivityManager.NetworkCallback（API >= 24）
 * 并通过事件通道将网络类型变化推送出去
 */
public class NetworkChangeReceiver extends BroadcastReceiver implements EventChannelApi.StreamHandlerApi {
    public final Context context;
    public final ConnectivityHelper connectivityHelper;
    public EventChannelApi.EventSink eventSink;  // 事件 sink，用于推送网络变化事件
    /**
     * Bound to the main looper, so posted sends run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onCancel can unregister the same instance; null when no callback is registered.
     */
    public ConnectivityManager.NetworkCallback networkCallback;

    public NetworkChangeReceiver(Context context, ConnectivityHelper connectivityHelper) {
        this.context = context;
        this.connectivityHelper = connectivityHelper;
    }

    @Override
    public void onListen(Object arguments, EventChannelApi.EventSink events) {
        this.eventSink = events;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24+ 使用 NetworkCallback，回调参数含具体 Network 对象
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    postCurrentStatus();
                }

                @Override
                public void onLost(Network network) {
                    // A lost default network is reported as the literal "none" instead of asking
                    // the helper again.
                    postStatus("none");
                }
            };
            connectivityHelper.getConnectivityManager().registerDefaultNetworkCallback(networkCallback);
        } else {
            // API < 24 使用广播方式
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (networkCallback != null) {
                connectivityHelper.getConnectivityManager().unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        } else {
            // Unregistering a receiver that was never registered throws, so the exception is
            // swallowed, for example when onCancel comes without an earlier onListen.
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 切到主线程发送当前网络状态（NetworkCallback 回调在子线程，需切回主线程）
     */
    public final void postCurrentStatus() {
        handler.post(this::sendCurrentStatus);
    }

    /**
     * 切到主线程发送指定网络状态
     */
    public final void postStatus(String status) {
        handler.post(() -> sendStatus(status));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check covers a broadcast that arrives before onListen has set the sink.
        if (eventSink != null) {
            eventSink.success(connectivityHelper.getNetworkType());
        }
    }

    private void sendCurrentStatus() {
        eventSink.success(connectivityHelper.getNetworkType());
    }

    private void sendStatus(String status) {
        eventSink.success(status);
    }
}
