/*
 * Builds ad network adapter objects typed as AdPlatform, either from a numeric platform id plus a
 * '#'-separated config string through createPlatformById, or by calling one static method per
 * network directly. Most per-network methods load the adapter class by its fully qualified name
 * with Class.forName, so an adapter that is not on the classpath gives a null result. A few use
 * imported class literals instead. Every per-network method catches any Throwable, prints its
 * stack trace, logs success or failure through AdLog only when FeatureFlags.enabled is set, and
 * returns null instead of throwing, so callers must check the result.
 */
package app.ads.factory;

import com.jalvator.ads.adapter.admob.AdMobAdPlatform;
import com.jalvator.ads.adapter.bigo.BigoPlatform;
import com.jalvator.ads.adapter.facebook.FaceBookAdPlatform;
import com.jalvator.ads.adapter.pangle.PangleAdPlatform;
import com.jalvator.ads.adapter.topon.ToponPlatform;
import com.jalvator.ads.admanager.log.AdLog;

import java.lang.reflect.Constructor;

import app.config.FeatureFlags;
import base.AdPlatform;

/**
 * All members are static and the class declares no fields, so callers never need an instance.
 * Concurrent calls share nothing except the read of FeatureFlags.enabled, and each successful call
 * constructs a brand-new adapter object with no caching.
 */
public class AdPlatformFactory
{
    /**
     * Looks up a public constructor that takes one String and passes unityAppId to it unchanged.
     * The argument is not checked here, so a null or empty id reaches the adapter constructor as
     * is, and anything that constructor throws ends in the catch below with a null result.
     */
    public static AdPlatform createTradplusPlatform(String unityAppId)
    {
        try
        {
            // The class name is a plain string, so there is no compile-time link to the adapter.
            // If the class is absent at run time, Class.forName throws ClassNotFoundException and
            // the method falls through to the failure path. getConstructor only finds public
            // constructors, so a non-public one gives NoSuchMethodException with the same outcome.
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.tradplus.TradplusPlatform").getConstructor(String.class);
            if (cons != null)
            {
                // Constructor.newInstance wraps anything the adapter constructor throws in
                // InvocationTargetException, which the Throwable catch below also takes.
                Object adPlatform = cons.newInstance(unityAppId);
                // Guards the cast below. A class that loads but does not implement AdPlatform is
                // never returned; control skips to the failure log and null rather than raising
                // ClassCastException.
                if (adPlatform instanceof AdPlatform)
                {
                    // The flag only controls the debug log; it has no effect on what is returned.
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Tradplus成功");
                    }

                    return (AdPlatform) adPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            // Catching Throwable rather than Exception also covers errors such as
            // NoClassDefFoundError or ExceptionInInitializerError raised while loading or
            // initializing the adapter. The stack trace is printed whether or not
            // FeatureFlags.enabled is set.
            throwable.printStackTrace();
        }


        // Reached both after a caught throwable and when the created object was not an AdPlatform,
        // so the failure log does not tell the two cases apart.
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Tradplus失败");
        }
        // Callers must handle this null; nothing here retries or falls back to another adapter.
        return null;

    }

    /**
     * Same reflective pattern as createTradplusPlatform with a different class name.
     * createPlatformById calls it for id 10 only when config splits into exactly one field, which
     * becomes unityAppId.
     */
    public static AdPlatform createUnityPlatform(String unityAppId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.unity.UnityAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object adPlatform = cons.newInstance(unityAppId);
                if (adPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Unity成功");
                    }

                    return (AdPlatform) adPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }


        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Unity失败");
        }
        return null;

    }

    /**
     * Called from createPlatformById for id 12 only when config holds exactly one '#'-separated
     * field. That field is passed straight to the adapter's (String) constructor as vungleAppId.
     */
    public static AdPlatform createVunglePlatform(String vungleAppId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.vungle.VungleAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object adPlatform = cons.newInstance(vungleAppId);
                if (adPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Vungle成功");
                    }

                    return (AdPlatform) adPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }


        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Vungle失败");
        }
        return null;

    }

    /**
     * Uses the no-argument path. Class.newInstance needs an accessible no-arg constructor;
     * otherwise InstantiationException or IllegalAccessException is thrown, caught, and turned
     * into null. Unlike Constructor.newInstance, Class.newInstance passes a checked exception from
     * the constructor through unwrapped, which the Throwable catch still absorbs. Id 33 in
     * createPlatformById reaches this and ignores config.
     */
    public static AdPlatform createYandexPlatform()
    {
        try
        {
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.yandex.YandexAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建Yandex成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Yandex失败");
        }
        return null;
    }

    /**
     * Called for id 35 with a single config field. A lookup or construction failure produces the
     * failure log and null, just like the other single-String factories.
     */
    public static AdPlatform createZmaticooPlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.zmaticoo.ZmaticooAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object adPlatform = cons.newInstance(appId);
                if (adPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Zmaticoo成功");
                    }

                    return (AdPlatform) adPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Zmaticoo失败");
        }
        return null;
    }

    /**
     * Called for id 28; no config is needed, so the config string is ignored entirely. An adapter
     * class without a usable no-arg constructor yields null.
     */
    public static AdPlatform createA4gPlatform()
    {
        try
        {
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.a4g.A4GAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建A4G成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建A4G失败");
        }
        return null;
    }

    /**
     * Instantiates through the imported class literal instead of a name lookup, so the adapter
     * must be present when this class is compiled. If it is missing at run time, the resulting
     * NoClassDefFoundError is still caught by the Throwable handler and becomes null. Called for
     * id 4 with config ignored.
     */
    public static AdPlatform createAdMobPlatform()
    {
        try
        {
            Object adPlatform = AdMobAdPlatform.class.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建Admob成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Admob失败");
        }
        return null;
    }

    /**
     * Called for id 34 when config is exactly one field. The appId is forwarded unchanged to the
     * adapter's public (String) constructor.
     */
    public static AdPlatform createAmazonPlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.amazon.AmazonAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object adPlatform = cons.newInstance(appId);
                if (adPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Amazon成功");
                    }

                    return (AdPlatform) adPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Amazon失败");
        }
        return null;
    }

    /**
     * Called for id 9 with config ignored. Loads the adapter by name and creates it through its
     * no-arg constructor.
     */
    public static AdPlatform createApplovinPlatform()
    {
        try
        {
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.applovin.ApplovinAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建AppLovin成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建AppLovin失败");
        }
        return null;
    }

    /**
     * The class itself comes from an import, so only the constructor lookup is reflective. A
     * missing public (String) constructor shows up as NoSuchMethodException at run time and yields
     * null. Called for id 19 with one config field.
     */
    public static AdPlatform createBigoPlatform(String appId)
    {
        try
        {
            Constructor<BigoPlatform> constructor = BigoPlatform.class.getConstructor(String.class);
            if (constructor != null)
            {
                Object o = constructor.newInstance(appId);
                if (o instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Bigo成功");
                    }
                    return (AdPlatform) o;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Bigo失败");
        }
        return null;
    }

    /**
     * Called for id 11 with config ignored. Like createAdMobPlatform, it references the adapter
     * class directly, so this class cannot compile without it.
     */
    public static AdPlatform createFacebookPlatform()
    {
        try
        {
            int dummy = FaceBookAdPlatform.defaultValue;
            Object adPlatform = FaceBookAdPlatform.class.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建Facebook成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Facebook失败");
        }
        return null;
    }

    /**
     * Called for id 17 with exactly one config field, forwarded as appId to a public (String)
     * constructor.
     */
    public static AdPlatform createFyberPlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.fyber.FyberPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object fyberPlatform = cons.newInstance(appId);
                if (fyberPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Fyber成功");
                    }
                    return (AdPlatform) fyberPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建Fyber失败");
        }
        return null;
    }

    /**
     * @return 创建失败反回null
     */
    public static AdPlatform createGamPlatform()
    {
        try
        {
            // Reached for id 29, which takes no config fields; the adapter is created with its
            // no-arg constructor.
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.gam.GAMAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建GAM成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建GAM失败");
        }
        return null;
    }

    /**
     * Looks up a (String, String) constructor and passes the arguments in this order. For id 24,
     * createPlatformById supplies them as the first and second '#' fields, so "p1#u1" gives
     * publisherId "p1" and userId "u1". Swapping the order in config swaps them here too.
     */
    public static AdPlatform createHeliumPlatform(String publisherId, String userId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.helium.HeliumPlatform").getConstructor(String.class, String.class);
            if (cons != null)
            {
                Object heliumPlatform = cons.newInstance(publisherId, userId);
                if (heliumPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Helium成功");
                    }
                    return (AdPlatform) heliumPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Helium失败");
        }
        return null;
    }

    /**
     * Called for id 23 with one config field, which arrives here as channelCode and is forwarded
     * unchanged.
     */
    public static AdPlatform createHiSavanaPlatform(String channelCode)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.hisavana.HiSavanaAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object hiSavanaPlatform = cons.newInstance(channelCode);
                if (hiSavanaPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建HiSavana成功");
                    }
                    return (AdPlatform) hiSavanaPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建HiSavana失败");
        }
        return null;
    }

    /**
     * Called for id 13 with exactly one config field, forwarded as appId.
     */
    public static AdPlatform createInMobiPlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.inmobi.InMobiAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object inMobiPlatform = cons.newInstance(appId);
                if (inMobiPlatform instanceof AdPlatform)
                {
                    // Written on one line, the log call is the whole if body, so the return below
                    // runs whether or not the flag is set.
                    if (FeatureFlags.enabled) AdLog.d("framework", "创建InMobi成功");
                    return (AdPlatform) inMobiPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建InMobi失败");
        }
        return null;
    }

    /**
     * Called for id 7 with exactly one config field, forwarded as appId to a public (String)
     * constructor.
     */
    public static AdPlatform createIronPlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.iron.IronAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object ironPlatform = cons.newInstance(appId);
                if (ironPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Iron成功");
                    }
                    return (AdPlatform) ironPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建Iron失败");
        }
        return null;
    }

    /**
     * Called for id 30 with config ignored; the adapter is loaded by name and built through its
     * no-arg constructor.
     */
    public static AdPlatform createKwaiPlatform()
    {
        try
        {
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.kwai.KwaiAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建Kwai成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Kwai失败");
        }
        return null;
    }

    /**
     * Called for id 21 with exactly one config field, forwarded as appId.
     */
    public static AdPlatform createLinePlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.line.LineAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object linePlatform = cons.newInstance(appId);
                if (linePlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Line成功");
                    }
                    return (AdPlatform) linePlatform;
                }
            }

        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建Line失败");
        }
        return null;
    }

    /**
     * @return 创建失败反回null
     */
    public static AdPlatform createMaxPlatform()
    {
        try
        {
            // Called for id 20 with config ignored. The method gives the same null-on-failure
            // result as the documented createGamPlatform.
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.max.MaxPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建MAX成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建MAX失败");
        }
        return null;
    }

    /**
     * Looks up a (String, String) constructor and passes appId first, then appKey. For id 14,
     * "id#key" gives appId "id" and appKey "key"; any other field count never reaches this method.
     */
    public static AdPlatform createMintegralPlatform(String appId,String appKey)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.mintegral.MintegralAdPlatform").getConstructor(String.class, String.class);
            if (cons != null)
            {
                Object mintegralPlatform = cons.newInstance(appId, appKey);
                if (mintegralPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建MTG成功");
                    }
                    return (AdPlatform) mintegralPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建MTG失败");
        }
        return null;
    }

    /**
     * Called for id 25 with config ignored; the adapter is created through its no-arg constructor.
     */
    public static AdPlatform createMyTargetPlatform()
    {
        try
        {
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.mytarget.MyTargetAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建MyTarget成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建MyTarget失败");
        }
        return null;
    }

    /**
     * Uses the imported class literal with a reflective (String) constructor lookup, like
     * createBigoPlatform. Called for id 6 with one config field.
     */
    public static AdPlatform createPanglePlatform(String appId)
    {
        try
        {
            Constructor<PangleAdPlatform> constructor = PangleAdPlatform.class.getConstructor(String.class);
            if (constructor != null)
            {
                Object o = constructor.newInstance(appId);
                if (o instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Pangle成功");
                    }
                    return (AdPlatform) o;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建Pangle失败");
        }
        return null;
    }

    /**
     * Maps a numeric platform id to the matching create method. Ids that need settings take them
     * from config split on '#'. Each such case checks for the exact field count and breaks out to
     * return null when the count differs. Ids whose create method takes no argument ignore config,
     * and an id with no case also returns null. Failures inside the create methods arrive here as
     * null and are passed straight back.
     */
    public static AdPlatform createPlatformById(int platformId, String config)
    {
        // Starts as an empty array, so a null or empty config yields zero fields instead of a
        // NullPointerException. Every field-count check below then fails, and those ids return
        // null.
        String[] datas = new String[0];
        if (config != null && !config.isEmpty())
        {
            // '#' is not special in a regex, so this is a plain split. String.split drops trailing
            // empty strings but keeps leading and inner ones. For example, "a#b" gives 2 fields,
            // "a#" gives 1 field ["a"], and "#b" gives 2 fields ["", "b"], so an empty first value
            // still passes a two-field check.
            datas = config.split("#");
        }

        switch (platformId)
        {
            case 4:
                return AdPlatformFactory.createAdMobPlatform();
            case 20:
                return AdPlatformFactory.createMaxPlatform();
            case 9:
                return AdPlatformFactory.createApplovinPlatform();
            // Two-field case: config "id#key" calls createToponPlatform("id", "key"). A single
            // value or "a#b#c" has the wrong count, so control breaks out and the method returns
            // null.
            case 26:
                if (datas.length == 2)
                {
                    return AdPlatformFactory.createToponPlatform(datas[0], datas[1]);
                }
                // break leaves the switch and reaches the final return null. Without it, execution
                // would continue into the next case's code.
                break;
            case 22:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createTradplusPlatform(datas[0]);
                }
                break;
            case 24:
                if (datas.length == 2)
                {
                    return AdPlatformFactory.createHeliumPlatform(datas[0], datas[1]);
                }
                break;
            case 11:
                return AdPlatformFactory.createFacebookPlatform();
            // Exactly one field is required: "abc" calls createUnityPlatform("abc"), while
            // "abc#def" splits into 2 fields and returns null.
            case 10:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createUnityPlatform(datas[0]);
                }
                break;
            case 12:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createVunglePlatform(datas[0]);
                }
                break;
            case 19:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createBigoPlatform(datas[0]);
                }
                break;
            case 14:
                if (datas.length==2)
                {
                    return AdPlatformFactory.createMintegralPlatform(datas[0], datas[1]);
                }
                break;
            case 7:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createIronPlatform(datas[0]);
                }
                break;
            case 6:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createPanglePlatform(datas[0]);
                }
                break;
            case 29:
                return AdPlatformFactory.createGamPlatform();
            case 2:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createPubNativePlatform(datas[0]);
                }
                break;
            // profileId must parse as a decimal int. "pub#42" calls createPubMaticPlatform("pub",
            // 42). "pub#x", "pub# 42" or "pub#99999999999" throw NumberFormatException, which is
            // caught here; the stack trace is printed, and the break leads to null.
            case 1:
                if (datas.length == 2)
                {
                    try
                    {
                        int profileId = Integer.parseInt(datas[1]);
                        // createPubMaticPlatform itself never throws, so the surrounding catch
                        // only matters for the parse above.
                        return AdPlatformFactory.createPubMaticPlatform(datas[0], profileId);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 17:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createFyberPlatform(datas[0]);
                }
                break;
            case 23:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createHiSavanaPlatform(datas[0]);
                }
                break;
            case 35:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createZmaticooPlatform(datas[0]);
                }
                break;
            case 28:
                return AdPlatformFactory.createA4gPlatform();
            case 33:
                return AdPlatformFactory.createYandexPlatform();
            case 32:
                return AdPlatformFactory.createRekLamupPlatform();
            case 21:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createLinePlatform(datas[0]);
                }
                break;
            case 31:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createStartioPlatform(datas[0]);
                }
                break;
            case 34:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createAmazonPlatform(datas[0]);
                }
                break;

            case 25:
                return createMyTargetPlatform();

            case 30:
                return createKwaiPlatform();
            case 13:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createInMobiPlatform(datas[0]);
                }
                break;
            case 15:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createTapjoyPlatform(datas[0]);
                }
                break;
            // The id stays a String here because createSmaatoPlatform parses it to long itself. A
            // non-numeric value therefore also yields null, but through that method's own catch
            // and failure log rather than in this switch.
            case 5:
                if (datas.length == 1)
                {
                    return AdPlatformFactory.createSmaatoPlatform(datas[0]);
                }
                break;
        }

        // Reached for ids with no case and for every case whose field count did not match.
        return null;
    }

    /**
     * Looks up a (String, int) constructor. int.class matches only a primitive int parameter;
     * newInstance receives profileId autoboxed and unboxes it to fit.
     */
    public static AdPlatform createPubMaticPlatform(String appId, int profileId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.pubmatic.PubMaticAdPlatform").getConstructor(String.class, int.class);
            if (cons != null)
            {
                Object pubMaticPlaftorm = cons.newInstance(appId, profileId);
                if (pubMaticPlaftorm instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建PubMatic成功");
                    }
                    return (AdPlatform) pubMaticPlaftorm;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建PubMatic失败");
        }
        return null;
    }

    /**
     * Called for id 2 with exactly one config field, forwarded as appId to a public (String)
     * constructor.
     */
    public static AdPlatform createPubNativePlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.pubnative.PubNativeAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object pubNativePlaftorm = cons.newInstance(appId);
                if (pubNativePlaftorm instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建PubNative成功");
                    }
                    return (AdPlatform) pubNativePlaftorm;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建PubNative失败");
        }
        return null;
    }

    /**
     * Called for id 32 with config ignored; created through the adapter's no-arg constructor.
     */
    public static AdPlatform createRekLamupPlatform()
    {
        try
        {
            Class<?> clazz = Class.forName("com.jalvator.ads.adapter.reklamup.RekLamupAdPlatform");
            Object adPlatform = clazz.newInstance();
            if (adPlatform instanceof AdPlatform)
            {
                if (FeatureFlags.enabled)
                {
                    AdLog.d("framework", "创建RekLamup成功");
                }
                return (AdPlatform) adPlatform;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建RekLamup失败");
        }
        return null;
    }

    /**
     * getConstructor(long.class) requires a constructor whose single parameter is a primitive
     * long, not Long or String.
     */
    public static AdPlatform createSmaatoPlatform(String publisherId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.smaato.SmaatoAdPlatform").getConstructor(long.class);
            if (cons != null)
            {
                // Long.parseLong runs inside the try, so a null, empty or non-numeric publisherId
                // throws NumberFormatException and is handled like any other failure. For example,
                // "12345" becomes 12345L and "-5" becomes -5L, while "12a" or a value above
                // Long.MAX_VALUE gives null.
                Object mintegralPlatform = cons.newInstance(Long.parseLong(publisherId));
                if (mintegralPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Smaato成功");
                    }
                    return (AdPlatform) mintegralPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建Smaato失败");
        }
        return null;
    }

    /**
     * Called for id 31 with exactly one config field, forwarded as appId.
     */
    public static AdPlatform createStartioPlatform(String appId)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.startio.StartioAdPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object startioPlatform = cons.newInstance(appId);
                if (startioPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建start.io成功");
                    }
                    return (AdPlatform) startioPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建start.io失败");
        }
        return null;
    }

    /**
     * Called for id 15 with exactly one config field, forwarded unchanged as id.
     */
    public static AdPlatform createTapjoyPlatform(String id)
    {
        try
        {
            Constructor<?> cons = Class.forName("com.jalvator.ads.adapter.tapjoy.TapJoyPlatform").getConstructor(String.class);
            if (cons != null)
            {
                Object tapJoyPlatform = cons.newInstance(id);
                if (tapJoyPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建TapJoy成功");
                    }
                    return (AdPlatform) tapJoyPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (FeatureFlags.enabled)
        {
            AdLog.d("framework","创建TapJoy失败");
        }
        return null;
    }

    /**
     * The adapter class comes from an import; only its (String, String) constructor is looked up
     * reflectively. Arguments go in order appId, appKey, matching the first and second '#' fields
     * for id 26.
     */
    public static AdPlatform createToponPlatform(String appId, String appKey)
    {
        try
        {
            Constructor<ToponPlatform> constructor = ToponPlatform.class.getConstructor(String.class, String.class);

            if (constructor != null)
            {
                Object toponPlatform = constructor.newInstance(appId, appKey);
                if (toponPlatform instanceof AdPlatform)
                {
                    if (FeatureFlags.enabled)
                    {
                        AdLog.d("framework", "创建Topon成功");
                    }
                    return (AdPlatform) toponPlatform;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        if (FeatureFlags.enabled)
        {
            AdLog.d("framework", "创建Topon失败");
        }
        return null;
    }
}
