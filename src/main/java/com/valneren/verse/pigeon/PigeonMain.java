// Written by hand in the style of Pigeon's Java output (the generated file is not in the repo):
// the app's main channels between the native side and Dart.
package com.valneren.verse.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Holds both directions of the app's message channels with Dart. FlutterMain sends calls to Dart
 * and passes the answers on, and NativeMain is the set of calls Dart makes into this side.
 */
public class PigeonMain {

  /** Calls into Dart. Each call is sent on "dev.flutter.pigeon.FlutterMain.<method>". */
  public static class FlutterMain {
    /**
     * Shared by every send. Each call builds a fresh channel on it from the method name, so the
     * object keeps no per-call state.
     */
    private final BinaryMessenger binaryMessenger;

    public FlutterMain(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * The standard codec carries null, Boolean, String, List and Map values, which covers every
     * argument and reply here.
     */
    static MessageCodec<Object> getCodec() {
      return StandardMessageCodec.INSTANCE;
    }

    /**
     * Takes null for the no-argument calls and a one-element list otherwise. channelReply receives
     * Dart's decoded answer.
     */
    private void send(String method, Object arguments, BasicMessageChannel.Reply<Object> channelReply) {
      new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterMain." + method, getCodec())
          .send(arguments, channelReply);
    }

    @SuppressWarnings("unchecked")
    public void queryResidentInfo(Reply<Map<String, Object>> callback) {
      // The cast is unchecked because generics are erased: any Map passes it, and a key that is
      // not a String only fails when code reads it as one.
      send("queryResidentInfo", null, channelReply -> callback.reply((Map<String, Object>) channelReply));
    }

    public void getRandomPushImgPath(Reply<String> callback) {
      send("getRandomPushImgPath", null, channelReply -> callback.reply((String) channelReply));
    }

    public void isTodayMorningAmen(Reply<Boolean> callback) {
      // Casting null to Boolean yields null, so a null answer reaches the callback as null, and
      // unboxing it there throws NullPointerException. A non-Boolean answer throws
      // ClassCastException here.
      send("isTodayMorningAmen", null, channelReply -> callback.reply((Boolean) channelReply));
    }

    public void isTodayEnterMorningWish(Reply<Boolean> callback) {
      send("isTodayEnterMorningWish", null, channelReply -> callback.reply((Boolean) channelReply));
    }

    public void isTodayNightAmen(Reply<Boolean> callback) {
      send("isTodayNightAmen", null, channelReply -> callback.reply((Boolean) channelReply));
    }

    public void isTodayEnterNightWish(Reply<Boolean> callback) {
      send("isTodayEnterNightWish", null, channelReply -> callback.reply((Boolean) channelReply));
    }

    public void isPlanOn(Reply<Boolean> callback) {
      send("isPlanOn", null, channelReply -> callback.reply((Boolean) channelReply));
    }

    @SuppressWarnings("unchecked")
    public void getNotificationPlanInfo(Reply<Map<String, Object>> callback) {
      send("getNotificationPlanInfo", null, channelReply -> callback.reply((Map<String, Object>) channelReply));
    }

    public void onPushShow(String typeArg, Reply<Void> callback) {
      // The single argument is wrapped in a one-element list, so onPushShow(t) sends [t]. Dart's
      // answer is dropped and the callback gets null, which only marks that the call came back.
      send("onPushShow", new ArrayList<Object>(Arrays.asList(typeArg)), channelReply -> callback.reply(null));
    }

    /** The extras of the push the user opened: push_host_type, push_nav_from, push_nav_to, push_id, push_other_params. */
    public void onPushClick(Map<String, Object> paramsArg, Reply<Void> callback) {
      send("onPushClick", new ArrayList<Object>(Arrays.asList(paramsArg)), channelReply -> callback.reply(null));
    }

    public void onUnlockScreen(Reply<Void> callback) {
      send("onUnlockScreen", null, channelReply -> callback.reply(null));
    }

    public void onEnterForeground(Reply<Void> callback) {
      send("onEnterForeground", null, channelReply -> callback.reply(null));
    }

    public void onExitForeground(Reply<Void> callback) {
      send("onExitForeground", null, channelReply -> callback.reply(null));
    }

    public void onConsentStatus(Boolean grantedArg, Reply<Void> callback) {
      // A null grantedArg still goes out as the list [null], since Arrays.asList wraps the single
      // Boolean in a one-element array.
      send("onConsentStatus", new ArrayList<Object>(Arrays.asList(grantedArg)), channelReply -> callback.reply(null));
    }
  }

  /** Called from Dart on "dev.flutter.pigeon.NativeMain.<method>". */
  public interface NativeMain {
    /** Dart's main() has run: the FlutterMain calls now have handlers. */
    void mainRunCompleted();

    /** Flutter's "Me" page opens the permission manager screen. */
    void openPermissionManager();

    /** Shows the notification permission guide dialog. */
    void showNotificationGuide();

    /** Shows the auto-start guide dialog. */
    void showAutoStartGuide();

    /**
     * Binds one handler per channel name on the messenger. Calling setup again with another api
     * replaces these handlers, because a messenger keeps a single handler per name.
     */
    static void setup(BinaryMessenger binaryMessenger, NativeMain api) {
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
            binaryMessenger, "dev.flutter.pigeon.NativeMain.mainRunCompleted", StandardMessageCodec.INSTANCE);
        // The incoming message is ignored, since none of these calls takes arguments.
        channel.setMessageHandler((message, reply) -> {
          api.mainRunCompleted();
          // The answer is a one-element list holding null, the wrapped empty result, and it is
          // sent only after the api method has returned.
          reply.reply(new ArrayList<Object>(Arrays.asList((Object) null)));
        });
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
            binaryMessenger, "dev.flutter.pigeon.NativeMain.openPermissionManager", StandardMessageCodec.INSTANCE);
        channel.setMessageHandler((message, reply) -> {
          api.openPermissionManager();
          reply.reply(new ArrayList<Object>(Arrays.asList((Object) null)));
        });
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
            binaryMessenger, "dev.flutter.pigeon.NativeMain.showNotificationGuide", StandardMessageCodec.INSTANCE);
        channel.setMessageHandler((message, reply) -> {
          api.showNotificationGuide();
          reply.reply(new ArrayList<Object>(Arrays.asList((Object) null)));
        });
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
            binaryMessenger, "dev.flutter.pigeon.NativeMain.showAutoStartGuide", StandardMessageCodec.INSTANCE);
        channel.setMessageHandler((message, reply) -> {
          api.showAutoStartGuide();
          reply.reply(new ArrayList<Object>(Arrays.asList((Object) null)));
        });
      }
    }
  }
}
