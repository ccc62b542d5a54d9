/*
 * Answers the "check" method call with the current network type from the helper; any other method
 * name is reported as not implemented.
 */
package plugin.network;

import androidx.annotation.NonNull;

import channel.MethodCallData;
import channel.MethodChannelApi;

/**
 * 网络方法通道处理器
 * 处理网络相关的方法调用
 */
public class NetworkMethodHandler implements MethodChannelApi.CallHandler {
    public final ConnectivityHelper networkHelper;

    /**
     * 构造函数
     * @param networkHelper 网络连接辅助类实例
     */
    public NetworkMethodHandler(ConnectivityHelper networkHelper) {
        this.networkHelper = networkHelper;
    }

    /**
     * 处理方法调用
     * @param call 方法调用对象，包含方法名和参数
     * @param result 方法调用结果回调
     */
    @Override
    public void onMethodCall(MethodCallData call, @NonNull MethodChannelApi.Result result) {
        // The literal comes first, so a null method name falls through to notImplemented instead
        // of throwing.
        if ("check".equals(call.method)) {
            result.success(networkHelper.getNetworkType());
        } else {
            result.notImplemented();
        }
    }
}
