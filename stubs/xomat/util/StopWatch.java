/*
 * Stand-in for the outside utility library xomat, which no registry serves: a small working
 * replacement with only the members that beanstore calls.
 */
package xomat.util;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Nested timers: stop() ends the newest open timer and logs its label with the time it took.
 */
public class StopWatch {

    private static final Log log = LogFactory.getLog(StopWatch.class);

    private static final Deque<String> labels = new ArrayDeque<String>();

    private static final Deque<Long> startTimes = new ArrayDeque<Long>();

    public static synchronized void start(String label) {
        labels.push(label);
        startTimes.push(System.currentTimeMillis());
    }

    public static synchronized void stop() {
        long millis = System.currentTimeMillis() - startTimes.pop();
        log.info(labels.pop() + ": " + millis + " ms");
    }
}
