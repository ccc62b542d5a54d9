// Written by hand in the style of Pigeon's Java output (the generated file is not in the repo):
// the ad plugin's channels between the native side and Dart. Host APIs answer Dart on
// "dev.flutter.pigeon.<Api>.<method>" with [result] (or [error, message, details]); Flutter APIs
// call Dart on the same kind of names.
package ads.flutter;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups the wire data classes, their codec, the host interfaces Dart calls and the senders that
 * call into Dart. Every channel built here uses the one codec from getCodec, so native and Dart
 * code must agree on each class's slot order and type tag.
 */
public class FlutterAdChannels {

  /**
   * A size crosses the channel as its index, not its name: TYPE_320_50 is 0 and TYPE_300_250 is 1.
   */
  public enum BannerSizeType {
    TYPE_320_50(0),
    TYPE_300_250(1);

    /**
     * The number written for this size. It must equal the constant's ordinal, because
     * BannerRequestParam.fromList maps it back through values() rather than by searching for a
     * matching index.
     */
    final int index;

    BannerSizeType(int index) {
      this.index = index;
    }
  }

  /**
   * A placement request as Dart sends it: a one-slot list holding the placement id.
   */
  public static final class AdRequestParam {
    private String placementId;

    public String getPlacementId() { return placementId; }

    public void setPlacementId(String setterArg) { this.placementId = setterArg; }

    ArrayList<Object> toList() {
      return new ArrayList<Object>(Arrays.asList(placementId));
    }

    /**
     * Reads slot 0 only; a non-String there throws ClassCastException, and an empty list throws
     * IndexOutOfBoundsException.
     */
    static AdRequestParam fromList(ArrayList<Object> list) {
      AdRequestParam result = new AdRequestParam();
      result.setPlacementId((String) list.get(0));
      return result;
    }
  }

  /**
   * A banner request: the placement id in slot 0 and the size's index in slot 1, which is null
   * when no size was chosen.
   */
  public static final class BannerRequestParam {
    private String placementId;
    private BannerSizeType optBannerType;

    public String getPlacementId() { return placementId; }

    public void setPlacementId(String setterArg) { this.placementId = setterArg; }

    public BannerSizeType getOptBannerType() { return optBannerType; }

    public void setOptBannerType(BannerSizeType setterArg) { this.optBannerType = setterArg; }

    ArrayList<Object> toList() {
      // The size is written as its Integer index so that Dart sees a plain int; a null size stays
      // null.
      return new ArrayList<Object>(Arrays.asList(placementId, optBannerType == null ? null : optBannerType.index));
    }

    static BannerRequestParam fromList(ArrayList<Object> list) {
      BannerRequestParam result = new BannerRequestParam();
      result.setPlacementId((String) list.get(0));
      // Slot 1 is cast to Integer and used as a values() position. For example, a 1 yields
      // TYPE_300_250, while an index past the last constant throws ArrayIndexOutOfBoundsException.
      Object type = list.get(1);
      result.setOptBannerType(type == null ? null : BannerSizeType.values()[(Integer) type]);
      return result;
    }
  }

  /**
   * Describes one ad to Dart's listeners. It is filled through AdInfoDataBuilder and sent as a
   * ten-slot list in field order.
   */
  public static final class AdInfoData {
    private String placementId;
    private String instanceId;
    private String adId;
    /**
     * The numeric ids are Long because Dart ints can arrive as Integer or Long; fromList
     * normalises them through toLong.
     */
    private Long platformId;
    private Long adType;
    /**
     * fromList casts this slot straight to Double, so Dart must send it as a double, not an int.
     */
    private Double ecpm;
    private Long precision;
    private String currency;
    private String positionId;
    private Boolean isAdmob;

    public String getPlacementId() { return placementId; }

    public String getInstanceId() { return instanceId; }

    public String getAdId() { return adId; }

    public Long getPlatformId() { return platformId; }

    public Long getAdType() { return adType; }

    public Double getEcpm() { return ecpm; }

    public Long getPrecision() { return precision; }

    public String getCurrency() { return currency; }

    public String getPositionId() { return positionId; }

    public Boolean getIsAdmob() { return isAdmob; }

    /**
     * Fills a single AdInfoData in place. build hands back the builder's own instance rather than
     * a copy, so setter calls made after build still change that object.
     */
    public static final class AdInfoDataBuilder {
      private final AdInfoData data = new AdInfoData();

      public AdInfoDataBuilder placementId(String v) { data.placementId = v; return this; }

      public AdInfoDataBuilder instanceId(String v) { data.instanceId = v; return this; }

      public AdInfoDataBuilder adId(String v) { data.adId = v; return this; }

      public AdInfoDataBuilder platformId(Long v) { data.platformId = v; return this; }

      public AdInfoDataBuilder adType(Long v) { data.adType = v; return this; }

      public AdInfoDataBuilder ecpm(Double v) { data.ecpm = v; return this; }

      public AdInfoDataBuilder precision(Long v) { data.precision = v; return this; }

      public AdInfoDataBuilder currency(String v) { data.currency = v; return this; }

      public AdInfoDataBuilder positionId(String v) { data.positionId = v; return this; }

      public AdInfoDataBuilder isAdmob(Boolean v) { data.isAdmob = v; return this; }

      public AdInfoData build() { return data; }
    }

    /**
     * This slot order is the wire contract: placementId sits at 0 and isAdmob at 9, and fromList
     * and the Dart side read the same positions.
     */
    ArrayList<Object> toList() {
      return new ArrayList<Object>(Arrays.asList(placementId, instanceId, adId, platformId, adType, ecpm,
          precision, currency, positionId, isAdmob));
    }

    /**
     * Long slots go through toLong so that both Integer and Long decode; every other slot is a
     * plain cast, so a slot of the wrong type throws ClassCastException.
     */
    static AdInfoData fromList(ArrayList<Object> list) {
      return new AdInfoDataBuilder().placementId((String) list.get(0)).instanceId((String) list.get(1))
          .adId((String) list.get(2)).platformId(toLong(list.get(3))).adType(toLong(list.get(4)))
          .ecpm((Double) list.get(5)).precision(toLong(list.get(6))).currency((String) list.get(7))
          .positionId((String) list.get(8)).isAdmob((Boolean) list.get(9)).build();
    }
  }

  /**
   * An error for Dart's listeners, sent as [code, message, thirdErrorCode]; both codes decode
   * through toLong.
   */
  public static final class AdErrorData {
    private Long code;
    private String message;
    private Long thirdErrorCode;

    public Long getCode() { return code; }

    public String getMessage() { return message; }

    public Long getThirdErrorCode() { return thirdErrorCode; }

    public static final class AdErrorDataBuilder {
      private final AdErrorData data = new AdErrorData();

      public AdErrorDataBuilder code(Long v) { data.code = v; return this; }

      public AdErrorDataBuilder message(String v) { data.message = v; return this; }

      public AdErrorDataBuilder thirdErrorCode(Long v) { data.thirdErrorCode = v; return this; }

      public AdErrorData build() { return data; }
    }

    ArrayList<Object> toList() {
      return new ArrayList<Object>(Arrays.asList(code, message, thirdErrorCode));
    }

    static AdErrorData fromList(ArrayList<Object> list) {
      return new AdErrorDataBuilder().code(toLong(list.get(0))).message((String) list.get(1))
          .thirdErrorCode(toLong(list.get(2))).build();
    }
  }

  /** The settings Dart starts the ad SDK with; every field may be absent. */
  public static final class SdkConfigData {
    /**
     * The fields sit in the same order as the slots that toList writes and fromList reads.
     */
    private String appId;
    private String appKey;
    private String appName;
    private Long appIconId;
    private Boolean debug;
    private String channel;
    private Boolean mute;
    private Boolean enableLog;
    private String language;
    private String localConfig;
    private String useIp;
    private Boolean disableAutoLoadInBackground;
    private String mediaSource;
    private String campaign;
    private List<String> filterForegroundActivity;
    private String adUrl;
    private String adEventUrl;

    public String getAppId() { return appId; }

    public String getAppKey() { return appKey; }

    public String getAppName() { return appName; }

    public Long getAppIconId() { return appIconId; }

    public Boolean getDebug() { return debug; }

    /**
     * Only debug, mute and adUrl have setters; every other field is fixed once fromList has run.
     */
    public void setDebug(Boolean v) { debug = v; }

    public String getChannel() { return channel; }

    public Boolean getMute() { return mute; }

    public void setMute(Boolean v) { mute = v; }

    public void setAdUrl(String v) { adUrl = v; }

    public Boolean getEnableLog() { return enableLog; }

    public String getLanguage() { return language; }

    public String getLocalConfig() { return localConfig; }

    public String getUseIp() { return useIp; }

    public Boolean getDisableAutoLoadInBackground() { return disableAutoLoadInBackground; }

    public String getMediaSource() { return mediaSource; }

    public String getCampaign() { return campaign; }

    public List<String> getFilterForegroundActivity() { return filterForegroundActivity; }

    public String getAdUrl() { return adUrl; }

    public String getAdEventUrl() { return adEventUrl; }

    /**
     * Seventeen slots in declaration order. Because fromList reads them back by position, a new
     * field has to be appended at the same index in both methods.
     */
    ArrayList<Object> toList() {
      return new ArrayList<Object>(Arrays.asList(appId, appKey, appName, appIconId, debug, channel, mute,
          enableLog, language, localConfig, useIp, disableAutoLoadInBackground, mediaSource, campaign,
          filterForegroundActivity, adUrl, adEventUrl));
    }

    /**
     * Only appIconId goes through toLong. filterForegroundActivity is an unchecked cast, so its
     * elements are not checked as Strings until something reads them.
     */
    @SuppressWarnings("unchecked")
    static SdkConfigData fromList(ArrayList<Object> list) {
      SdkConfigData r = new SdkConfigData();
      r.appId = (String) list.get(0);
      r.appKey = (String) list.get(1);
      r.appName = (String) list.get(2);
      r.appIconId = toLong(list.get(3));
      r.debug = (Boolean) list.get(4);
      r.channel = (String) list.get(5);
      r.mute = (Boolean) list.get(6);
      r.enableLog = (Boolean) list.get(7);
      r.language = (String) list.get(8);
      r.localConfig = (String) list.get(9);
      r.useIp = (String) list.get(10);
      r.disableAutoLoadInBackground = (Boolean) list.get(11);
      r.mediaSource = (String) list.get(12);
      r.campaign = (String) list.get(13);
      r.filterForegroundActivity = (List<String>) list.get(14);
      r.adUrl = (String) list.get(15);
      r.adEventUrl = (String) list.get(16);
      return r;
    }
  }

  /** The app's id as Dart answers the SDK's id request. */
  public static final class IdData {
    private String id;
    private String idType;

    public String getId() { return id; }

    public String getIdType() { return idType; }

    /**
     * Sent as [id, idType] under tag 132. AdEventSender.fetchIdData receives it through the same
     * codec.
     */
    ArrayList<Object> toList() {
      return new ArrayList<Object>(Arrays.asList(id, idType));
    }

    static IdData fromList(ArrayList<Object> list) {
      IdData r = new IdData();
      r.id = (String) list.get(0);
      r.idType = (String) list.get(1);
      return r;
    }
  }

  /** StandardMessageCodec plus the data classes above, each written as its field list. */
  public static class FlutterAdChannelsCodec extends StandardMessageCodec {
    /**
     * The single shared instance; getCodec gives it to every channel in this class.
     */
    public static final FlutterAdChannelsCodec INSTANCE = new FlutterAdChannelsCodec();

    private FlutterAdChannelsCodec() {}

    @SuppressWarnings("unchecked")
    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      // Tags 128 to 133 mark this class's data types, each followed by its field list as an
      // ordinary value. Any other tag falls through to StandardMessageCodec, so these tags must
      // stay clear of its own tags and match writeValue's exactly.
      switch (type) {
        // For example, a byte 131 followed by the list ["p1", 1] decodes to a BannerRequestParam
        // for placement p1 with size TYPE_300_250.
        case (byte) 128: return AdErrorData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129: return AdInfoData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130: return AdRequestParam.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131: return BannerRequestParam.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132: return IdData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133: return SdkConfigData.fromList((ArrayList<Object>) readValue(buffer));
        default: return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
      // Each data type is written as its tag and then its field list, which goes back through
      // writeValue. The list elements therefore come back here too, so an AdInfoData inside an
      // argument list also gets its tag.
      if (value instanceof AdErrorData) {
        stream.write(128);
        writeValue(stream, ((AdErrorData) value).toList());
      } else if (value instanceof AdInfoData) {
        stream.write(129);
        writeValue(stream, ((AdInfoData) value).toList());
      } else if (value instanceof AdRequestParam) {
        stream.write(130);
        writeValue(stream, ((AdRequestParam) value).toList());
      } else if (value instanceof BannerRequestParam) {
        stream.write(131);
        writeValue(stream, ((BannerRequestParam) value).toList());
      } else if (value instanceof IdData) {
        stream.write(132);
        writeValue(stream, ((IdData) value).toList());
      } else if (value instanceof SdkConfigData) {
        stream.write(133);
        writeValue(stream, ((SdkConfigData) value).toList());
      } else {
        // Strings, numbers, lists, maps and null are left to StandardMessageCodec, which throws
        // IllegalArgumentException for a type it does not know.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Both setUpMethod and FlutterApi.send take their codec from here, so host channels and Flutter
   * channels encode alike.
   */
  static MessageCodec<Object> getCodec() {
    return FlutterAdChannelsCodec.INSTANCE;
  }

  /** Dart's int arrives as Integer or Long. */
  static Long toLong(Object number) {
    // A null stays null and any Number is widened; for example, Integer 7 becomes 7L.
    return number == null ? null : ((Number) number).longValue();
  }

  /**
   * Builds the three-slot error reply: the exception's toString, its simple class name, and null
   * details. For example, new IllegalStateException("x") becomes
   * ["java.lang.IllegalStateException: x", "IllegalStateException", null].
   */
  static ArrayList<Object> wrapError(Throwable exception) {
    return new ArrayList<Object>(Arrays.asList(exception.toString(), exception.getClass().getSimpleName(), null));
  }

  /**
   * The body of one host method: it takes the decoded argument list and returns the value to send
   * back, which is null for void methods.
   */
  private interface Handler {
    Object handle(ArrayList<Object> args);
  }

  /** Sets the handler of one host-API method; a null api clears it. */
  @SuppressWarnings("unchecked")
  private static void setUpMethod(BinaryMessenger messenger, String api, String method, Object impl, Handler handler) {
    // A new channel object is made for each method. The messenger keys handlers by channel name,
    // so registering the same name again replaces the earlier handler.
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon." + api + "." + method, getCodec());
    // With no implementation the handler is removed, and this side no longer answers Dart's calls
    // on this name.
    if (impl == null) {
      channel.setMessageHandler(null);
      return;
    }
    channel.setMessageHandler((message, reply) -> {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        // A void method's null result still goes into the list, so a success reply is always the
        // one-element list [result].
        wrapped.add(handler.handle((ArrayList<Object>) message));
      } catch (Throwable exception) {
        // Any throwable from the body replaces the reply with wrapError's three-slot list. That
        // includes a ClassCastException from a wrongly typed argument and an
        // IndexOutOfBoundsException from a short argument list.
        wrapped = wrapError(exception);
      }
      // One reply is sent per message, whether the body returned or threw.
      reply.reply(wrapped);
    });
  }

  // ---- Host APIs (called from Dart) ----

  public interface MediationSdkApi {
    Boolean isInitialized();

    Boolean isMuted();

    Boolean checkInitialize();

    Boolean isDebug();

    void loadConfig(String adAppId, String adAppKey, String adUrl, String adEventUrl, String language,
        Boolean isDebug, SdkConfigData optAdSdkConfig);

    void initialize(SdkConfigData optAdSdkConfig);

    void clearCaches();

    void initMax();

    /**
     * Registers the eight methods under the MediationSdkApi name; passing a null api clears all
     * eight handlers.
     */
    static void setUp(BinaryMessenger m, MediationSdkApi api) {
      String n = "MediationSdkApi";
      setUpMethod(m, n, "isInitialized", api, args -> api.isInitialized());
      setUpMethod(m, n, "isMuted", api, args -> api.isMuted());
      setUpMethod(m, n, "checkInitialize", api, args -> api.checkInitialize());
      setUpMethod(m, n, "isDebug", api, args -> api.isDebug());
      // Seven positional arguments in the interface's order. Slot 6 is an SdkConfigData that the
      // codec has already decoded from tag 133.
      setUpMethod(m, n, "loadConfig", api, args -> {
        api.loadConfig((String) args.get(0), (String) args.get(1), (String) args.get(2), (String) args.get(3),
            (String) args.get(4), (Boolean) args.get(5), (SdkConfigData) args.get(6));
        return null;
      });
      // The void methods still answer, with [null], once the call has returned.
      setUpMethod(m, n, "initialize", api, args -> { api.initialize((SdkConfigData) args.get(0)); return null; });
      setUpMethod(m, n, "clearCaches", api, args -> { api.clearCaches(); return null; });
      setUpMethod(m, n, "initMax", api, args -> { api.initMax(); return null; });
    }
  }

  public interface PlatformNameProvider {
    String getPlatformName(Long platform);

    static void setUp(BinaryMessenger m, PlatformNameProvider api) {
      // The platform number goes through toLong, since Dart may send it as an Integer.
      setUpMethod(m, "PlatformNameProvider", "getPlatformName", api, args -> api.getPlatformName(toLong(args.get(0))));
    }
  }

  public interface AdTypeNameProvider {
    String getAdTypeName2(Long adType);

    static void setUp(BinaryMessenger m, AdTypeNameProvider api) {
      setUpMethod(m, "AdTypeNameProvider", "getAdTypeName2", api, args -> api.getAdTypeName2(toLong(args.get(0))));
    }
  }

  public interface ViewDestroyCallback {
    void destroyView(String id);

    static void setUp(BinaryMessenger m, ViewDestroyCallback api) {
      setUpMethod(m, "ViewDestroyCallback", "destroyView", api, args -> { api.destroyView((String) args.get(0)); return null; });
    }
  }

  public interface TestToolApi {
    void launchTestTool(String deviceHashId);

    void launchTestToolDefault();

    static void setUp(BinaryMessenger m, TestToolApi api) {
      setUpMethod(m, "TestToolApi", "launchTestTool", api, args -> { api.launchTestTool((String) args.get(0)); return null; });
      setUpMethod(m, "TestToolApi", "launchTestToolDefault", api, args -> { api.launchTestToolDefault(); return null; });
    }
  }

  /**
   * Has the same method set as the placement APIs on AdRequestParam. It is registered method by
   * method because its parameter is a BannerRequestParam, which setUpCommon's call shapes do not
   * take.
   */
  public interface BannerAdApi {
    Boolean isLoadComplete(BannerRequestParam param);

    void loadAd(BannerRequestParam param, Boolean autoLoad, String configId);

    void destroy(BannerRequestParam param);

    AdInfoData isReady(BannerRequestParam param, String positionId);

    void shouldShow(BannerRequestParam param, String positionId);

    void stopAutoLoad(BannerRequestParam param);

    static void setUp(BinaryMessenger m, BannerAdApi api) {
      String n = "BannerAdApi";
      setUpMethod(m, n, "isLoadComplete", api, args -> api.isLoadComplete((BannerRequestParam) args.get(0)));
      setUpMethod(m, n, "loadAd", api, args -> {
        api.loadAd((BannerRequestParam) args.get(0), (Boolean) args.get(1), (String) args.get(2));
        return null;
      });
      setUpMethod(m, n, "destroy", api, args -> { api.destroy((BannerRequestParam) args.get(0)); return null; });
      // Answers Dart with the AdInfoData that isReady returns, encoded under tag 129, or with
      // null.
      setUpMethod(m, n, "isReady", api, args -> api.isReady((BannerRequestParam) args.get(0), (String) args.get(1)));
      setUpMethod(m, n, "shouldShow", api, args -> {
        api.shouldShow((BannerRequestParam) args.get(0), (String) args.get(1));
        return null;
      });
      setUpMethod(m, n, "stopAutoLoad", api, args -> { api.stopAutoLoad((BannerRequestParam) args.get(0)); return null; });
    }
  }

  public interface MixBannerNativeApi {
    Boolean isLoadComplete(AdRequestParam param);

    void loadAd(AdRequestParam param, Boolean autoLoad, String configId);

    void destroy(AdRequestParam param);

    AdInfoData isReady(AdRequestParam param, String positionId);

    void shouldShow(AdRequestParam param, String positionId);

    void stopAutoLoad(AdRequestParam param);

    static void setUp(BinaryMessenger m, MixBannerNativeApi api) {
      // Each lambda adapts one interface method to a setUpCommon call shape; the channel names
      // come out as dev.flutter.pigeon.MixBannerNativeApi.<method>.
      setUpCommon(m, "MixBannerNativeApi", api, p -> api.isLoadComplete(p), (p, a, c) -> api.loadAd(p, a, c),
          p -> api.destroy(p), (p, s) -> api.isReady(p, s), (p, s) -> api.shouldShow(p, s), p -> api.stopAutoLoad(p));
    }
  }

  public interface AppOpenAdApi {
    Boolean isLoadComplete(AdRequestParam param);

    void loadAd(AdRequestParam param, Boolean autoLoad, String configId);

    void destroy(AdRequestParam param);

    AdInfoData isReady(AdRequestParam param, String positionId);

    void shouldShow(AdRequestParam param, String positionId);

    void stopAutoLoad(AdRequestParam param);

    void show(AdRequestParam param, String positionId);

    static void setUp(BinaryMessenger m, AppOpenAdApi api) {
      setUpCommon(m, "AppOpenAdApi", api, p -> api.isLoadComplete(p), (p, a, c) -> api.loadAd(p, a, c),
          p -> api.destroy(p), (p, s) -> api.isReady(p, s), (p, s) -> api.shouldShow(p, s), p -> api.stopAutoLoad(p));
      // show is the one method beyond the shared six, and it answers Dart with null.
      setUpMethod(m, "AppOpenAdApi", "show", api, args -> {
        api.show((AdRequestParam) args.get(0), (String) args.get(1));
        return null;
      });
    }
  }

  public interface InterstitialAdApi {
    Boolean isLoadComplete(AdRequestParam param);

    void loadAd(AdRequestParam param, Boolean autoLoad, String configId);

    void destroy(AdRequestParam param);

    AdInfoData isReady(AdRequestParam param, String positionId);

    void shouldShow(AdRequestParam param, String positionId);

    void stopAutoLoad(AdRequestParam param);

    /**
     * Unlike the other show methods, both interstitial shows return a String that goes back to
     * Dart as the reply.
     */
    String show(AdRequestParam param, String positionId);

    String showWithMode(AdRequestParam param, String positionId, Boolean isCacheFirstMode);

    static void setUp(BinaryMessenger m, InterstitialAdApi api) {
      String n = "InterstitialAdApi";
      setUpCommon(m, n, api, p -> api.isLoadComplete(p), (p, a, c) -> api.loadAd(p, a, c), p -> api.destroy(p),
          (p, s) -> api.isReady(p, s), (p, s) -> api.shouldShow(p, s), p -> api.stopAutoLoad(p));
      setUpMethod(m, n, "show", api, args -> api.show((AdRequestParam) args.get(0), (String) args.get(1)));
      // isCacheFirstMode is read from slot 2, and a null from Dart is passed on unchanged.
      setUpMethod(m, n, "showWithMode", api,
          args -> api.showWithMode((AdRequestParam) args.get(0), (String) args.get(1), (Boolean) args.get(2)));
    }
  }

  public interface NativeAdApi {
    Boolean isLoadComplete(AdRequestParam param);

    /**
     * The third loadAd argument is named positionId here and configId on other APIs; setUpCommon
     * passes slot 2 either way.
     */
    void loadAd(AdRequestParam param, Boolean autoLoad, String positionId);

    AdInfoData getReadyInfo(AdRequestParam param, String positionId);

    void stopAutoLoad(AdRequestParam param);

    void shouldShow(AdRequestParam param, String positionId);

    void destroy(AdRequestParam param);

    static void setUp(BinaryMessenger m, NativeAdApi api) {
      // getReadyInfo fills setUpCommon's isReady slot, so Dart reaches it at NativeAdApi.isReady.
      setUpCommon(m, "NativeAdApi", api, p -> api.isLoadComplete(p), (p, a, c) -> api.loadAd(p, a, c),
          p -> api.destroy(p), (p, s) -> api.getReadyInfo(p, s), (p, s) -> api.shouldShow(p, s), p -> api.stopAutoLoad(p));
    }
  }

  public interface RewardAdApi {
    Boolean isLoadComplete(AdRequestParam param);

    void loadAd(AdRequestParam param, Boolean autoLoad, String positionId);

    AdInfoData getReadyInfo(AdRequestParam param, String positionId);

    void show(AdRequestParam param, String positionId);

    void stopAutoLoad(AdRequestParam param);

    void shouldShow(AdRequestParam param, String positionId);

    void destroy(AdRequestParam param);

    static void setUp(BinaryMessenger m, RewardAdApi api) {
      setUpCommon(m, "RewardAdApi", api, p -> api.isLoadComplete(p), (p, a, c) -> api.loadAd(p, a, c),
          p -> api.destroy(p), (p, s) -> api.getReadyInfo(p, s), (p, s) -> api.shouldShow(p, s), p -> api.stopAutoLoad(p));
      // show is registered after the shared six and answers Dart with null.
      setUpMethod(m, "RewardAdApi", "show", api, args -> {
        api.show((AdRequestParam) args.get(0), (String) args.get(1));
        return null;
      });
    }
  }

  public interface RewardInterstitialAdApi {
    Boolean isLoadComplete(AdRequestParam param);

    void loadAd(AdRequestParam param, Boolean autoLoad, String positionId);

    AdInfoData getReadyInfo(AdRequestParam param, String positionId);

    void show(AdRequestParam param, String positionId);

    void stopAutoLoad(AdRequestParam param);

    void shouldShow(AdRequestParam param, String positionId);

    void destroy(AdRequestParam param);

    static void setUp(BinaryMessenger m, RewardInterstitialAdApi api) {
      setUpCommon(m, "RewardInterstitialAdApi", api, p -> api.isLoadComplete(p), (p, a, c) -> api.loadAd(p, a, c),
          p -> api.destroy(p), (p, s) -> api.getReadyInfo(p, s), (p, s) -> api.shouldShow(p, s), p -> api.stopAutoLoad(p));
      // As on RewardAdApi, only show is added here; the other six come from setUpCommon.
      setUpMethod(m, "RewardInterstitialAdApi", "show", api, args -> {
        api.show((AdRequestParam) args.get(0), (String) args.get(1));
        return null;
      });
    }
  }

  /**
   * These call shapes let setUpCommon take each API's methods as lambdas, since the placement
   * interfaces share no common supertype.
   */
  private interface ParamCall<R> {
    R call(AdRequestParam param);
  }

  private interface ParamAction {
    void call(AdRequestParam param);
  }

  private interface LoadCall {
    void call(AdRequestParam param, Boolean autoLoad, String id);
  }

  private interface PositionCall<R> {
    R call(AdRequestParam param, String positionId);
  }

  private interface PositionAction {
    void call(AdRequestParam param, String positionId);
  }

  /** The methods the placement APIs on AdRequestParam share; "isReady" is getReadyInfo's channel too. */
  private static void setUpCommon(BinaryMessenger m, String n, Object api, ParamCall<Boolean> isLoadComplete,
      LoadCall loadAd, ParamAction destroy, PositionCall<AdInfoData> isReady, PositionAction shouldShow,
      ParamAction stopAutoLoad) {
    // api is passed only for setUpMethod's null check; every call goes through the lambdas.
    setUpMethod(m, n, "isLoadComplete", api, args -> isLoadComplete.call((AdRequestParam) args.get(0)));
    setUpMethod(m, n, "loadAd", api, args -> {
      loadAd.call((AdRequestParam) args.get(0), (Boolean) args.get(1), (String) args.get(2));
      return null;
    });
    setUpMethod(m, n, "destroy", api, args -> { destroy.call((AdRequestParam) args.get(0)); return null; });
    // Whatever the PositionCall returns, an AdInfoData or null, is sent back as the reply's only
    // element.
    setUpMethod(m, n, "isReady", api, args -> isReady.call((AdRequestParam) args.get(0), (String) args.get(1)));
    setUpMethod(m, n, "shouldShow", api, args -> {
      shouldShow.call((AdRequestParam) args.get(0), (String) args.get(1));
      return null;
    });
    setUpMethod(m, n, "stopAutoLoad", api, args -> { stopAutoLoad.call((AdRequestParam) args.get(0)); return null; });
  }

  // ---- Flutter APIs (calls into Dart) ----

  /** The base of the Dart-side APIs: each call is sent on "dev.flutter.pigeon.<Api>.<method>". */
  abstract static class FlutterApi {
    private final BinaryMessenger binaryMessenger;
    private final String name;

    FlutterApi(BinaryMessenger binaryMessenger, String name) {
      this.binaryMessenger = binaryMessenger;
      this.name = name;
    }

    /**
     * A new channel is made per call. A null argument list is sent as null; otherwise it is copied
     * into a new ArrayList before sending, and channelReply gets Dart's raw reply.
     */
    void send(String method, List<Object> arguments, BasicMessageChannel.Reply<Object> channelReply) {
      new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon." + name + "." + method, getCodec())
          .send(arguments == null ? null : new ArrayList<>(arguments), channelReply);
    }
  }

  /**
   * Runs when Dart has answered a call; the Void senders always pass null here, whatever Dart
   * replied.
   */
  public interface Reply<T> {
    void reply(T reply);
  }

  /**
   * Load events sent to Dart under the AdLoadListener2 name, each method on its own channel.
   */
  public static class AdLoadListener2 extends FlutterApi {
    public AdLoadListener2(BinaryMessenger argBinaryMessenger) {
      super(argBinaryMessenger, "AdLoadListener2");
    }

    public void concurrencyLoad(Reply<Void> callback) {
      // Takes no arguments, so the message body is null rather than an empty list.
      send("concurrencyLoad", null, channelReply -> callback.reply(null));
    }

    public void loadEnd(String statusArg, AdInfoData infoArg, AdErrorData errorArg, String placementIdArg,
        Reply<Void> callback) {
      // The four arguments go in this order, and a null argument is sent as a null slot.
      send("loadEnd", Arrays.asList(statusArg, infoArg, errorArg, placementIdArg), channelReply -> callback.reply(null));
    }

    public void loadFirst(AdInfoData infoArg, Reply<Void> callback) {
      // The cast to Object makes Arrays.asList produce the List<Object> that send takes.
      send("loadFirst", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }
  }

  /**
   * Show-side events; every method sends the ad's AdInfoData first.
   */
  public static class AdShowListener extends FlutterApi {
    public AdShowListener(BinaryMessenger argBinaryMessenger) {
      super(argBinaryMessenger, "AdShowListener");
    }

    public void click(AdInfoData infoArg, Reply<Void> callback) {
      send("click", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }

    public void close(AdInfoData infoArg, Reply<Void> callback) {
      send("close", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }

    public void reward(AdInfoData infoArg, Long rewardArg, Reply<Void> callback) {
      // rewardArg is a Long, so Dart receives it as an int.
      send("reward", Arrays.asList(infoArg, rewardArg), channelReply -> callback.reply(null));
    }

    public void showFailed(AdInfoData infoArg, AdErrorData errorArg, Reply<Void> callback) {
      send("showFailed", Arrays.asList(infoArg, errorArg), channelReply -> callback.reply(null));
    }

    public void showSuccess(AdInfoData infoArg, Reply<Void> callback) {
      send("showSuccess", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }

    public void pingBack(AdInfoData infoArg, Reply<Void> callback) {
      send("pingBack", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }
  }

  /**
   * Shares several method names with AdShowListener but uses its own RenderCallbackApi prefix, so
   * Dart receives them on separate channels.
   */
  public static class RenderCallbackApi extends FlutterApi {
    public RenderCallbackApi(BinaryMessenger argBinaryMessenger) {
      super(argBinaryMessenger, "RenderCallbackApi");
    }

    public void click(AdInfoData infoArg, Reply<Void> callback) {
      send("click", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }

    public void delayReady(String placementIdArg, Reply<Void> callback) {
      // Carries only the placement id, with no ad info.
      send("delayReady", Arrays.asList((Object) placementIdArg), channelReply -> callback.reply(null));
    }

    public void refresh(AdInfoData infoArg, String placementIdArg, Reply<Void> callback) {
      send("refresh", Arrays.asList(infoArg, placementIdArg), channelReply -> callback.reply(null));
    }

    public void reward(AdInfoData infoArg, Long rewardArg, Reply<Void> callback) {
      send("reward", Arrays.asList(infoArg, rewardArg), channelReply -> callback.reply(null));
    }

    public void showFailed(AdInfoData infoArg, AdErrorData errorArg, Reply<Void> callback) {
      send("showFailed", Arrays.asList(infoArg, errorArg), channelReply -> callback.reply(null));
    }

    public void showSuccess(AdInfoData infoArg, Reply<Void> callback) {
      send("showSuccess", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }

    public void pingBack(AdInfoData infoArg, Reply<Void> callback) {
      send("pingBack", Arrays.asList((Object) infoArg), channelReply -> callback.reply(null));
    }
  }

  /**
   * Two argument-less notices, each sent with a null body.
   */
  public static class AdEndListener extends FlutterApi {
    public AdEndListener(BinaryMessenger argBinaryMessenger) {
      super(argBinaryMessenger, "AdEndListener");
    }

    public void viewFirst(Reply<Void> callback) {
      send("viewFirst", null, channelReply -> callback.reply(null));
    }

    public void viewSecond(Reply<Void> callback) {
      send("viewSecond", null, channelReply -> callback.reply(null));
    }
  }

  /** The SDK's calls back into Dart: start the SDK again, and the ad config has loaded. */
  public static class InterstitialEventSender extends FlutterApi {
    public InterstitialEventSender(BinaryMessenger argBinaryMessenger) {
      super(argBinaryMessenger, "InterstitialEventSender");
    }

    public void initSdk(Reply<Void> callback) {
      send("initSdk", null, channelReply -> callback.reply(null));
    }

    public void registerConfigListener(Reply<Object> callback) {
      // Unlike the Void senders, this passes Dart's reply object straight through to the callback.
      send("registerConfigListener", null, callback::reply);
    }
  }

  public static class AdEventSender extends FlutterApi {
    public AdEventSender(BinaryMessenger argBinaryMessenger) {
      super(argBinaryMessenger, "AdEventSender");
    }

    public void fetchIdData(Reply<IdData> callback) {
      // Dart's reply is decoded by the codec, where tag 132 gives an IdData, and then cast; a
      // reply of any other non-null type fails the cast.
      send("fetchIdData", null, channelReply -> callback.reply((IdData) channelReply));
    }
  }
}
