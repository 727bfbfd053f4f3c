/*
 * Declares the one injection entry point; AppComponentImpl implements it by filling
 * DrumPadMachineApplication through ApplicationInjector.
 */
package com.melvatia.drumpadmachine.injection.component;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;

import javax.inject.Singleton;

@Singleton
public interface AppComponent {
    void inject(DrumPadMachineApplication application);
}
