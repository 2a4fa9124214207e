/*
 * Builds the per-service option objects from JSON configuration files in the app's assets.
 * newDefaultOptions reads each asset in the assets root whose name matches the pattern, in sorted
 * order, and merges them into one JSON object. Then, for each key under "services", it creates the
 * matching options class by reflection and stores it in a map that sub() reads by service name.
 * IO, JSON and reflection failures are printed and leave the options partly or wholly empty. The
 * "_unpackage" file instead aborts with IllegalStateException.
 */
package com.tencent.tac.option;

import android.content.Context;

import com.tencent.qcloud.core.logger.QCloudLogger;
import com.tencent.qcloud.core.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TACApplicationOptions {
    /**
     * Group 1 captures the optional suffix. For example, "tac_service_configurations_debug.json"
     * gives "_debug", and the plain name gives null.
     */
    private static final String TAC_CONFIG_FILE_PATTERN = "^tac_service_configurations(_\\S+)?.json$";

    private static final String TAC_LOG_TAG = "tac";

    /**
     * This flag is ORed with the logger's tag check in isEnableLogging.
     */
    private boolean isLoggingEnabled;
    private Map<String, Object> services = new HashMap<>();

    private TACApplicationOptions() {
    }

    public static TACApplicationOptions newDefaultOptions(Context context) {
        TACApplicationOptions options = new TACApplicationOptions();
        try {
            JSONObject config = readConfigFile(context);
            if (config != null) {
                options.initAllServiceOptions(context, config);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return options;
    }

    public <T> T sub(String serviceName) {
        // The cast is unchecked, so the caller's target type decides. An unknown service returns
        // null, and a wrong type fails with ClassCastException at the caller.
        return (T) services.get(serviceName);
    }

    /**
     * Returns true if the given log tag is enabled for the log priority,
     * false otherwise
     *
     * @return true if logging is enabled
     */
    public boolean isEnableLogging() {
        // Logging counts as enabled when either the flag is set or QCloudLogger reports the "tac"
        // tag as loggable. So setLoggingEnable(false) cannot turn off logging that the tag
        // enables.
        return isLoggingEnabled || QCloudLogger.isTagLoggable(TAC_LOG_TAG);
    }

    /**
     * Set the logger enable status.
     *
     * @param enable true for enable, false for disable
     */
    public void setLoggingEnable(boolean enable) {
        isLoggingEnabled = enable;
    }

    private static JSONObject readConfigFile(Context context) throws IOException, JSONException {
        JSONObject configObject = null;
        // Only the root of the assets folder is listed; subfolders are not searched.
        String[] fileNames = context.getAssets().list("");
        // Sorting fixes the merge order. '.' sorts before '_', so
        // "tac_service_configurations.json" comes before any suffixed file and becomes the base
        // that the others merge into.
        Arrays.sort(fileNames);
        for (String file : fileNames) {
            if (!file.matches(TAC_CONFIG_FILE_PATTERN)) {
                continue;
            }
            // Throw exception for tac_service_configurations_unpackage.json.
            Matcher matcher = Pattern.compile(TAC_CONFIG_FILE_PATTERN).matcher(file);
            if (matcher.matches()) {
                String suffix = matcher.group(1);
                if ("_unpackage".equals(suffix)) {
                    throw new IllegalStateException("PLEASE REMOVE 'tac_service_configurations_unpackage.json' from your application ASSETS folder !");
                }
            }

            // Load configurations.
            JSONObject o;
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(file);
                // The whole file is read as UTF-8 text. The finally block closes the stream even
                // when parsing throws.
                String json = IOUtils.toString(inputStream, "UTF-8");
                o = new JSONObject(json);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            if (configObject == null) {
                configObject = o;
            } else {
                // The newer file is the source and the accumulated object is the target, so later
                // files win for scalar values.
                deepMerge(o, configObject);
            }
        }
        return configObject;
    }

    /**
     * 合并两个Json，deepMerge会对source和target进行列表的合并
     *
     * @param source 新json
     * @param target 旧json
     * @return 合并后的json
     * @throws JSONException 解析异常
     */
    private static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
        // The target is changed in place and returned; the source is only read.
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            if (!target.has(key)) {
                // new value for "key":
                target.put(key, value);
            } else {
                Object pValue = target.get(key);
                // A value of a different class replaces the old one outright. For example, a
                // string replaces an object, and Long 5000000000 replaces Integer 5.
                if (value.getClass() != pValue.getClass()) {
                    target.put(key, value);
                    continue;
                }
                // existing value for "key" - recursively deep merge:
                if (value instanceof JSONObject) {
                    // Nested objects are merged recursively into the target's own object.
                    deepMerge((JSONObject) value, target.getJSONObject(key));
                } else if (value instanceof JSONArray) { // 列表只合并一层
                    JSONArray pArray = (JSONArray) pValue;
                    JSONArray nArray = (JSONArray) value;

                    for (int i = 0; i < nArray.length(); i++) {
                        Object nItem = nArray.get(i);
                        boolean newOne = true;
                        // Only scalar items are deduplicated, using equals, so [1,2] merged with
                        // [2,3] gives [1,2,3]. Objects and arrays inside lists are always
                        // appended.
                        if (nItem instanceof Long ||nItem instanceof Integer || nItem instanceof Double ||
                              nItem instanceof Boolean || nItem instanceof String) {
                            for (int j = 0; j < pArray.length(); j++) {
                                Object pItem = pArray.get(j);
                                if (pItem.equals(nItem)) {
                                    newOne = false;
                                    break;
                                }
                            }
                        }

                        if (newOne) {
                            pArray.put(nItem);
                        }
                    }
                } else {
                    // Remaining same-class scalars are overwritten by the newer value.
                    target.put(key, value);
                }
            }
        }
        return target;
    }

    /**
     * A missing "services" node or a non-object service entry throws JSONException.
     * newDefaultOptions catches it, and services not yet processed stay unset.
     */
    private void initAllServiceOptions(Context context, JSONObject config) throws JSONException {
        //读取services内的服务配置
        JSONObject servicesNode = config.getJSONObject("services");
        Iterator<String> iService = servicesNode.keys();
        while (iService.hasNext()) {
            String serviceName = iService.next();
            JSONObject serviceConfig = servicesNode.getJSONObject(serviceName);
            initServiceOptionByName(serviceName, context, serviceConfig);
        }
    }

    /**
     * Only the first character is uppercased, so "fooBar" maps to TACFooBarOptions. An empty
     * service name throws StringIndexOutOfBoundsException, which is not caught.
     */
    private void initServiceOptionByName(String serviceName, Context context, JSONObject serviceConfig) {
        // e.g. "analytics" -> com.tencent.tac.analytics.TACAnalyticsOptions
        String optionClassFullName = "com.tencent.tac." + serviceName + ".TAC"
              + serviceName.toUpperCase().charAt(0) + serviceName.substring(1)
              + "Options";
        try {
            Class serviceOptionClass = Class.forName(optionClassFullName);
            // The class must declare a (Context, JSONObject) constructor. setAccessible lets a
            // private one, like TACAnalyticsOptions', be called.
            Constructor privateCons = serviceOptionClass.getDeclaredConstructor(Context.class, JSONObject.class);
            privateCons.setAccessible(true);
            Object options = privateCons.newInstance(context, serviceConfig);
            // A service is stored only when every reflective step succeeds. Otherwise the error is
            // printed, and sub returns null for that name.
            services.put(serviceName, options);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
