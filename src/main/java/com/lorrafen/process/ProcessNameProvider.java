/*
 * Contract for one way of looking up a process name by pid; ProcessNameProviders supplies three
 * implementations.
 */
package com.lorrafen.process;

import android.content.Context;

/**
 * One way of finding a process's name.
 */
public interface ProcessNameProvider {

    String getName();

    /**
     * @return the name of process pid, or null / empty when this way can't tell
     */
    String getProcessName(Context context, int pid) throws Exception;
}
