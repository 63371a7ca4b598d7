package org.zj2.lite.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the tasks given to it one at a time, in the order given, on a daemon thread of its own.
 */
public class TaskWorker {
    private final ExecutorService executor;

    private TaskWorker(String name) {
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name);
            // Daemon, so an idle worker does not keep the JVM running after the other threads end.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static TaskWorker[] createWorkers(int size) {
        TaskWorker[] workers = new TaskWorker[size];
        for (int i = 0; i < size; i++) {
            // The name carries the index, e.g. task-worker-0, so each worker can be told apart in
            // thread dumps.
            workers[i] = new TaskWorker("task-worker-" + i);
        }
        return workers;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
