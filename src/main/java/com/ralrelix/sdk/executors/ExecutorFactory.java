/*
 * Builds a single-thread fixed pool whose thread factory gets the caller's name, so submitted
 * tasks run one at a time in order.
 */
package com.ralrelix.sdk.executors;

import com.ralrelix.sdk.device.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {

    public static ExecutorService newNamedExecutor(String name) {
        return Executors.newFixedThreadPool(1, new NamedThreadFactory(name, "{0}"));
    }
}
