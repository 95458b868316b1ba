/*
 * Reads the JVM's default locale to answer region and language questions, looks up the object
 * tracker and its target finder through the tracking SDK's manager singleton, and fills a
 * caller-supplied map with fixed per-target JSON metadata. Every method is static and the class
 * has no fields. Each locale query calls Locale.getDefault() again, so a change of default locale
 * shows up on the next call. getTargetFinder is built on getObjectTracker, and both return null
 * rather than throwing when the tracker can't be obtained. addLocalKoreaMetadata only writes into
 * the map it is given, so readers of that map see the entries once it returns.
 */
package com.solvovex.utils;

import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TrackerManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A holder for static helpers with no fields and no constructor logic, so nothing done by one call
 * is remembered for the next.
 */
public class Utils {

    /**
     * Returns true when the default locale's country matches mainland China or Taiwan, comparing
     * without regard to case. For a locale of zh_TW, getISO3Country gives "TWN" and the result is
     * true; for en_US it gives "USA" and the result is false.
     */
    public static boolean deviceLanguageIsChinese() {
        String iso3CountryCode;

        // getISO3Country throws MissingResourceException when the country has no three-letter
        // form, so the lookup and the log call share one try block and the method falls back to
        // false.
        try {
            // For a locale with no country at all this is the empty string, which matches none of
            // the four codes below and so yields false.
            iso3CountryCode = Locale.getDefault().getISO3Country();

            LogService.log("devicelang--", "iso3country=" + iso3CountryCode);
        } catch (MissingResourceException e) {
            // A country that can't be mapped is treated as not Chinese rather than passing the
            // exception on to callers.
            return false;
        }

        // Both the two-letter and the three-letter spellings are accepted for each region, so the
        // test holds whichever form the string takes.
        return iso3CountryCode.equalsIgnoreCase("CN") || iso3CountryCode.equalsIgnoreCase("CHN") || iso3CountryCode.equalsIgnoreCase("TW") || iso3CountryCode.equalsIgnoreCase("TWN");
    }

    /**
     * Same lookup and logging as deviceLanguageIsChinese, but only the mainland China codes count.
     * zh_TW, which gives "TWN", returns false here while zh_CN, which gives "CHN", returns true.
     */
    public static boolean deviceLanguageIsChineseExcludingTaiwan() {
        String iso3CountryCode;

        // As above, the lookup sits inside the try so that a missing three-letter code ends in
        // false instead of an exception.
        try {
            iso3CountryCode = Locale.getDefault().getISO3Country();

            LogService.log("devicelang--", "iso3country=" + iso3CountryCode);
        } catch (MissingResourceException e) {
            return false;
        }

        // Taiwan's codes are left out on purpose relative to the sibling method; any other
        // country, or an empty one, gives false.
        return iso3CountryCode.equalsIgnoreCase("CN") || iso3CountryCode.equalsIgnoreCase("CHN");
    }

    /**
     * Returns the default locale's country when it is exactly two characters long, and the literal
     * "default" in every other case. For en_US the result is "US"; for a bare "en" locale the
     * country is empty and the result is "default"; a three-digit region code such as "419" is
     * also turned into "default".
     */
    public static String getDeviceCountry() {
        try {
            String countryCode = Locale.getDefault().getCountry();
            // The length test alone already rejects the empty string; together they ensure callers
            // only ever get a two-character code or the fallback, never an empty value.
            if (countryCode.isEmpty() || countryCode.length() != 2) {
                return "default";
            }

            // Returned as the locale stores it, which is uppercase for standard locales, so
            // callers that compare should expect that case.
            return countryCode;
        } catch (MissingResourceException e) {
            // Any MissingResourceException from the lookup gives the same fallback as a bad
            // length, so callers see one sentinel value for every failure.
            return "default";
        }
    }

    /**
     * Returns the default locale's language code, with the legacy Hebrew code rewritten. For a
     * locale built as "iw_IL" the result is "he"; for "en_US" it is "en".
     */
    public static String getDeviceLanguageCode() {
        // Unlike the country helpers this call has no try block, so the method does not catch
        // MissingResourceException.
        String result =  Locale.getDefault().getLanguage();

        // The comparison ignores case, so "IW" and "iw" both become "he". Only this one code is
        // rewritten; any other language code, including an empty one for a locale with no
        // language, is returned unchanged.
        if (result.equalsIgnoreCase("iw"))
            result = "he"; // iw is a legacy code that has been replaced by he

        return result;
    }

    /**
     * Asks the SDK's TrackerManager singleton for the tracker registered under the object
     * tracker's class type and casts it to ObjectTracker. Callers must handle a null result, which
     * comes back when the lookup returns null or when anything in the lookup or cast throws.
     */
    public static ObjectTracker getObjectTracker() {
        // Starts as null so that a lookup which returns null flows straight through to the return
        // below.
        ObjectTracker objectTracker = null;

        // The lookup and the cast share one try block, so a failure in getInstance, in getTracker,
        // or a ClassCastException from the cast all end the same way.
        try {
            objectTracker = (ObjectTracker) TrackerManager
                    .getInstance().getTracker(
                            ObjectTracker.getClassType());

        } catch (Exception e) {
            // Every Exception is swallowed here and turned into null; the cause is neither logged
            // nor passed on, so callers can't tell a failure apart from an absent tracker.
            return null;
        }

        return objectTracker;
    }

    /**
     * Returns the target finder owned by the object tracker, or null when getObjectTracker gives
     * null. Each call looks the tracker up again rather than keeping it in a field.
     */
    public static TargetFinder getTargetFinder() {

        ObjectTracker tracker = getObjectTracker();

        // This null check is what keeps the call below from throwing a NullPointerException when
        // the tracker is missing.
        if (tracker == null)
            return null;

        // Whatever the tracker returns is passed straight back unchecked, so callers still need to
        // allow for this value being null.
        return tracker.getTargetFinder();
    }

    /**
     * Puts a fixed set of target-id to JSON-string pairs into the caller's map, changing it in
     * place and returning nothing. HashMap.put replaces any value already stored under the same
     * id, so calling this after other metadata has been loaded overwrites those entries, and
     * calling it twice leaves the map as after one call. A null map fails with a
     * NullPointerException at the first put, before any entry is written.
     */
    public static void addLocalKoreaMetadata(HashMap<String, String> targetsMetadata) {
        // Each value is a JSON object with the flags useHeadphones, minContentVersion and
        // extendedTracking, an integer width and height, and a languages map whose "default" entry
        // holds one video layer. That layer names a video file and gives position, rotation and
        // scale as comma-separated x,y,z strings. Most entries, this first one included, share
        // width 974, height 1506, position and rotation "0,0,0", and scale "0.72675,0.71574,1",
        // and differ only in the video filename.
        targetsMetadata.put(
                "5ff43a1a33754618aef10683",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"d7e98307-2f3e-4098-a5bf-2221a13729d3.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // Same layout and numbers as the first entry; only the id key and the video filename
        // change. The pattern repeats over the following entries.
        targetsMetadata.put(
                "5ff43a9c33754618aef1088d",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"f2d9039f-887c-49f8-b9f2-770972601858.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43a3933754618aef106ce",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"1deca188-e77b-45b1-8f55-61db84d5707b.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43a5833754618aef1075b",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"aa09317b-a37f-4397-abdd-45089d8e2928.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43a8233754618aef10808",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"f269ef9a-2330-4192-8751-6e2fe8b93e07.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43abf33754618aef1095c",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"70e038ab-8089-47ed-b14d-b95a04e31f92.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43b2a33754618aef10c41",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"894680ae-2271-47b6-a010-7ac4394ff113.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43b4f33754618aef10ce2",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"a7e90773-88d6-4311-9a2e-3b839857996d.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43b6e33754618aef10d86",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"2c7596a0-29cd-493d-b575-ed0cf4a5ccfe.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43b9033754618aef10e56",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"bc62c189-5d05-4545-a3ee-482910ec682f.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // The 974 by 1506 template keeps going through the entries here, still with a zero
        // position and identical scale, so a change to that shared layout has to be made in every
        // one of these strings.
        targetsMetadata.put(
                "5ff43be833754618aef1103f",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"14c7a7f0-ca69-4c28-9530-fac9a8fa0793.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43c7f33754618aef113d1",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"f63a3275-468c-4ce6-b5b6-d0265b7cf613.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43c9b33754618aef1145b",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"6dc7fc9a-e2e3-4c84-9e53-1775233d555d.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43c1233754618aef1111a",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"271186a1-b7d4-4cf3-b489-adec8b0db66b.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43c3433754618aef111d0",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"3a82e1c7-3713-48df-8d00-d087bfe08e11.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43c5833754618aef112f1",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"1bf17216-8940-4b1f-9ce1-63cc49a6423e.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43cbe33754618aef11519",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"866ea6f2-c90c-4a8c-aa75-7c98a32d053f.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43d6b33754618aef119c2",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"dea5f5d3-f3a2-4d67-be92-515c32783781.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43de433754618aef11e2d",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"1292c56c-c457-44b0-80c1-002f5d1671e9.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43dff33754618aef11e96",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"093828ac-1135-4f83-bae3-ff2c6865bb55.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43e1f33754618aef11f61",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"ca3369f2-42bf-401c-9150-34bf09df1f83.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43e4533754618aef1207d",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"a06958c8-1c57-4d38-bf1e-e75872d9cd47.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43e6233754618aef12107",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"25b8ff27-b974-4bdd-8018-af31547f1874.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43eb033754618aef1230a",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"5366cfc8-3ab7-44c5-8cee-6e49337e617d.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43fbb33754618aef129ce",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"789fba1c-a771-41e3-ac88-76c65255fc66.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff43fd533754618aef12a85",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"dc4b0b56-2c69-418b-af85-c7693716c1a1.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // This entry departs from the template: width 1069, height 1875, a non-zero position of
        // "-0.58,-11.29,0", and a scale of "0.72498,0.72499,1" whose x and y differ only in the
        // last digit.
        targetsMetadata.put(
                "5ff438a133754618aef0fd29",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":1069,\"height\":1875,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"5b816e1c-cace-401e-b585-84ac4df7ae94.mp4\",\"position\":\"-0.58,-11.29,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72498,0.72499,1\"}]}}}");
        // Back to the common 974 by 1506 template with a zero position.
        targetsMetadata.put(
                "5ff438bd33754618aef0fdbd",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"16b4e799-f9a6-421e-9726-cda8c48494e1.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // The second entry at 1069 by 1875; its position "0.42,-11.93,0" and scale
        // "0.72965,0.72966,1" are both its own, not copied from the entry two above.
        targetsMetadata.put(
                "5ff438da33754618aef0fece",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":1069,\"height\":1875,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"cbb11c84-801a-4c3d-8994-822801994bb6.mp4\",\"position\":\"0.42,-11.93,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72965,0.72966,1\"}]}}}");
        targetsMetadata.put(
                "5ff439c633754618aef10464",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"a4b3fae0-b2c5-48c9-ad3a-c93e6225016c.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff439fe33754618aef1061b",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"35ff3252-5e89-4a06-9783-4fd5709fd425.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // Starts a group whose sizes sit near 717 by 1072 and whose scales are near 0.694. Width,
        // height and scale change slightly from entry to entry here, so each string has to be read
        // on its own and not assumed to match its neighbours.
        targetsMetadata.put(
                "5ff442b433754618aef1400d",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":717,\"height\":1072,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"f534c81a-b6fd-4de1-8f75-714db90da621.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.69517,1\"}]}}}");
        targetsMetadata.put(
                "5ff442dc33754618aef14139",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":718,\"height\":1073,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"dcf5e025-fd14-421b-abbe-47122a29433c.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.69424,1\"}]}}}");
        targetsMetadata.put(
                "5ff443c533754618aef14788",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":718,\"height\":1070,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"cce1b38f-cf8a-4ec9-a4fe-0e4c5bdb1d37.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.69496,1\"}]}}}");
        targetsMetadata.put(
                "5ff443e633754618aef14842",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":718,\"height\":1072,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"868fbcb3-4734-498e-964a-7a09f1abd186.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.69553,1\"}]}}}");
        // In this entry the x scale, 0.71023, is the larger of the two, unlike the neighbouring
        // entries where x and y are both near 0.6944.
        targetsMetadata.put(
                "5ff444aa33754618aef14dd6",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":715,\"height\":1073,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"d3d02396-fe73-4a50-bbe5-fe7f8f9b4220.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.71023,0.69445,1\"}]}}}");
        // The 974 by 1506 template shows up again here, so entries of one shape are not grouped
        // together in the map; order has no effect because a HashMap does not keep insertion
        // order.
        targetsMetadata.put(
                "5ff4402d33754618aef12c2e",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"8996dcaf-5684-45e2-b601-566b7b771b08.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff4404f33754618aef12cf0",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"014c690f-ce59-4d74-b158-027308ac9ba6.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // Another entry of about 720 by 1070, with width 721 and height 1071 and a scale of
        // "0.69445,0.69439,1".
        targetsMetadata.put(
                "5ff4428f33754618aef13f15",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":721,\"height\":1071,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"529d99e9-49c9-425e-88eb-9d3fbf99bba9.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69445,0.69439,1\"}]}}}");
        targetsMetadata.put(
                "5ff4397533754618aef102a4",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"96e4c603-cb1b-4f26-b1cf-2d826acf0d3a.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff4407133754618aef12db5",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"a6006ed2-616e-48dd-b64e-90695aacce32.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        targetsMetadata.put(
                "5ff4409233754618aef12ecd",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":974,\"height\":1506,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"440003f5-af8d-4646-b1f8-fa913b3a55e7.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.72675,0.71574,1\"}]}}}");
        // The last run of entries of about 717 by 1070. Pairs such as this one and the one at
        // width 717, height 1070 further down share the same scale "0.69444,0.6946,1", and the two
        // 720 by 1072 entries share "0.69444,0.69533,1".
        targetsMetadata.put(
                "5ff4431433754618aef14281",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":717,\"height\":1070,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"7af434b9-70df-4d4d-91e5-842ca626fa91.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.6946,1\"}]}}}");
        targetsMetadata.put(
                "5ff4434333754618aef143e6",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":720,\"height\":1072,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"0025ab55-604d-416f-9bf2-1a956c819e0d.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.69533,1\"}]}}}");
        targetsMetadata.put(
                "5ff4437233754618aef14513",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":720,\"height\":1072,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"1383ec13-f7ce-4c33-9270-197bb8131a99.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.69533,1\"}]}}}");
        targetsMetadata.put(
                "5ff4439933754618aef1463d",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":717,\"height\":1070,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"d00ea5b1-28af-4319-918d-ffa0a47f396b.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.6946,1\"}]}}}");
        targetsMetadata.put(
                "5ff4440833754618aef14935",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":714,\"height\":1069,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"629bb72d-bc24-4c4f-93a9-cd5db32138c2.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69445,0.6948,1\"}]}}}");
        targetsMetadata.put(
                "5ff4442933754618aef14a11",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":716,\"height\":1073,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"cf991dd6-5731-4ca6-b314-3fea6a27a87b.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.69444,0.6948,1\"}]}}}");
        // Starts the final group, landscape sizes where width is greater than height, here 1600 by
        // 1125, with scales near 0.48. These ids have a different prefix from all the entries
        // above.
        targetsMetadata.put(
                "5ffdd0c0664f82012c6ec02e",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":1600,\"height\":1125,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"925c2a44-7882-476c-8145-c3acfa47ae77.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.48828,0.48889,1\"}]}}}");
        targetsMetadata.put(
                "5ffdd1c4664f82012c6eca05",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":1563,\"height\":1065,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"3d30a6d4-90f2-40bf-ba3a-da2566b65e5b.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.47348,0.47361,1\"}]}}}");
        targetsMetadata.put(
                "5ffdd29a664f82012c6ed24d",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":1636,\"height\":1120,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"3babbf18-48ec-44ea-80f0-5406fc52d415.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.48077,0.475,1\"}]}}}");
        // The last entry, 1644 by 1117 with scale "0.47349,0.47222,1"; after this put the method
        // returns, and the map holds these ids alongside whatever other keys the caller had
        // already stored.
        targetsMetadata.put(
                "5ffdd324664f82012c6ed773",
                "{\"useHeadphones\":0,\"minContentVersion\":2,\"extendedTracking\":0,\"width\":1644,\"height\":1117,\"languages\":{\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"isTransparent\":0,\"noFading\":0,\"filename\":\"d42f7aee-3910-4057-898c-4f9469367936.mp4\",\"position\":\"0,0,0\",\"rotation\":\"0,0,0\",\"scale\":\"0.47349,0.47222,1\"}]}}}");
    }
}
