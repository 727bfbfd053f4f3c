/*
 * Checks that the application Robolectric creates from the manifest is the app's singleton. Once
 * started, it must have its lifecycle, consent and config modules, the support SDK and the bundled
 * default preset in place. Every @Inject field of the application is read by reflection and must
 * be non-null, so a newly added injected field is covered without changing the test.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrafen.config.ConfigManager;
import com.lorrafen.consent.ConsentManager;
import com.lorrafen.lifecycle.LifecycleManager;
import com.melvatia.drumpadmachine.presets.PresetRepository;

import java.lang.reflect.Field;

import javax.inject.Inject;

import zendesk.core.Zendesk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromTheManifestStartsTheModulesAndIsInjected() throws Exception {
        DrumPadMachineApplication app = (DrumPadMachineApplication) RuntimeEnvironment.getApplication();
        assertSame(app, DrumPadMachineApplication.getInstance());
        assertNotNull(LifecycleManager.getSessionManagerGlobal());
        assertNotNull(ConsentManager.getInstance());
        assertNotNull(ConfigManager.getInstance());
        for (Field field : DrumPadMachineApplication.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                // setAccessible is needed for private injected fields. The field's name is the
                // failure message, so a failure names the field left unset.
                field.setAccessible(true);
                assertNotNull(field.getName(), field.get(app));
            }
        }
        assertTrue(Zendesk.INSTANCE.isInitialized()); // the support SDK, among the services started
        PresetRepository presets = app.getPresetManager();
        assertNotNull(presets.getPreset(ApiUrls.DEFAULT_PRESET_ID));
    }
}
