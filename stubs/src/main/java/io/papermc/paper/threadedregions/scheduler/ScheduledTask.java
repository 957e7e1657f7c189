// Paper API stand-in.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();
    /**
     * Paper's enum also has RUNNING, CANCELLED_ALREADY and other states.
     */
    enum CancelledState { CANCELLED_BY_CALLER }
}
