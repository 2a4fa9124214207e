/*
 * Checks how TACApplicationOptions builds per-service options from JSON configuration assets. load
 * gives newDefaultOptions a context whose assets are a Mockito mock that lists the given names and
 * serves the given text. sub then returns a service's options object, or null. The cases cover
 * manifest meta-data, merging a variant file over the base one, a refused variant, missing or
 * malformed content, and unknown services.
 */
package com.tencent.tac.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.tencent.tac.TACApplication;
import com.tencent.tac.option.TACApplicationOptions;
import com.tencent.tac.probe.TACProbeOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TACApplicationOptionsTest {

    /** Loads options from the given assets, named by file name, then content. */
    private static TACApplicationOptions load(String... files) throws IOException {
        AssetManager assets = mock(AssetManager.class);
        // Arguments come in name, content pairs; an odd last argument is dropped by the integer
        // halving.
        String[] names = new String[files.length / 2];
        for (int i = 0; i < names.length; i++) {
            String json = files[2 * i + 1];
            names[i] = files[2 * i];
            // thenAnswer builds a new stream on each open, so the same file can be read more than
            // once.
            when(assets.open(names[i])).thenAnswer(call -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        }
        // The root listing names the files in argument order.
        when(assets.list("")).thenReturn(names);
        // Only getAssets is replaced; every other call goes to the real Robolectric application.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        return TACApplicationOptions.newDefaultOptions(context);
    }

    @Test
    public void configureLoadsTheMergedAnalyticsOptions() {
        TACApplication.configure(RuntimeEnvironment.getApplication());
        TACAnalyticsOptions options = TACApplication.options().sub("analytics");
        assertEquals("RELEASE-APP-KEY", options.appKey);
        assertEquals("demo-store", options.channel);

        // A numeric channel is kept by the platform as a number.
        Application app = RuntimeEnvironment.getApplication();
        // This edits the package meta-data that the next configure reads. The int 2024 must come
        // back as the channel string "2024".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.tencent.tac.channel", 2024);
        TACApplication.configure(app);
        assertEquals("2024", ((TACAnalyticsOptions) TACApplication.options().sub("analytics")).channel);
    }

    @Test
    public void laterVariantsAreMergedOverEarlierOnes() throws Exception {
        // The release file is listed first, yet it is merged over the base file. key becomes b.
        // list keeps the base items, skips the repeated 'x' and the second 'y', but appends the
        // equal-looking {o:1} again. type is replaced because an array meets an object. kept
        // survives from the base. other.json is not a configuration name, and its broken text
        // causes no failure.
        TACApplicationOptions options = load(
                "tac_service_configurations_release.json",
                "{services:{probe:{key:'b', list:['x','y','y',{o:1}], type:[1]}}}",
                "tac_service_configurations.json",
                "{services:{probe:{key:'a', list:[1,'x',{o:1}], type:{a:1}, kept:true}}}",
                "other.json", "not json");
        TACProbeOptions probe = options.sub("probe");
        // Keys keep the base file's order, with release values taking the place of base ones.
        assertEquals("{\"key\":\"b\",\"list\":[1,\"x\",{\"o\":1},\"y\",{\"o\":1}],\"type\":[1],\"kept\":true}",
                probe.config.toString());
    }

    @Test
    public void unpackageConfigurationIsRefused() {
        // The unpackage variant alone is enough to make loading throw.
        assertThrows(IllegalStateException.class, () -> load("tac_service_configurations_unpackage.json", "{}"));
    }

    @Test
    public void missingOrBrokenConfigurationGivesNoServiceOptions() throws Exception {
        // With no assets at all, no service options exist.
        assertNull(load().sub("analytics"));
        // JSON without a services node also gives no analytics options.
        assertNull(load("tac_service_configurations.json", "{analytics:{appKey:'k'}}").sub("analytics"));
    }

    @Test
    public void serviceWithoutOptionsClassIsSkipped() throws Exception {
        TACApplicationOptions options = load("tac_service_configurations.json",
                "{services:{nosuch:{}, analytics:{appKey:'k'}}}");
        // nosuch has no matching options class, yet loading goes on and analytics is still built.
        // The test-only TACProbeOptions is built as well, although its only constructor is
        // private.
        assertNull(options.sub("nosuch"));
        assertNotNull(options.sub("analytics"));
    }
}
