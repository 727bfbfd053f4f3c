/*
 * Checks the A/B test module: a second init keeps the same instance, a known test gets a non-empty
 * group, and an unknown test yields the empty string. setGroup changes the observed group and
 * stores all groups as JSON in shared preferences.
 */
package com.lorrafen.abtest;

import com.lorrafen.Modules;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbTestModuleTest {

    @Test
    public void groupsFromTheBundledConfigAndSetGroupPersists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Modules.start(app);
        AbTestModule.init(app);
        AbTestModule module = AbTestModule.getInstance();
        AbTestModule.init(app);
        assertEquals("the second init changes nothing", module, AbTestModule.getInstance());

        // The first emission may be the empty string before groups are loaded, so empty values are
        // skipped and the wait is capped at 5 s.
        assertEquals("ab_test_content_light", module.observeGroup("ab_test_content")
                .filter(group -> !group.isEmpty()).timeout(5, TimeUnit.SECONDS).blockingFirst());
        assertEquals("", module.observeGroup("unknown_test").blockingFirst());

        module.setGroup("ab_test_content", "ab_test_content_out");
        assertEquals("ab_test_content_out", module.observeGroup("ab_test_content").blockingFirst());
        assertEquals("{\"ab_test_content\":\"ab_test_content_out\"}", app.getSharedPreferences("com.lorrafen.ads.SETTINGS", Context.MODE_PRIVATE)
                .getString("current_ab_groups", null));
    }
}
