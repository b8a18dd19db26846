/*
 * Implements Scheduler by moving each event off the caller's thread. schedule hands the work to
 * the executor. scheduleEvent looks up the backend named by the transport context and lets it
 * decorate the event. persistEvent then stores the event and schedules upload work inside the
 * synchronization guard. The outcome goes to the callback: null on success, or the exception
 * otherwise.
 */
package app.transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class TransportScheduler implements Scheduler {
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler workScheduler;
    private final EventStore eventStore;
    private final SynchronizationGuard guard;
    /**
     * Logs under the TransportRuntime class name rather than under this class.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());


    public TransportScheduler(Executor executor, BackendRegistry backends, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    /**
     * Returns null only to fit the value-returning critical-section call; the store write and the
     * work scheduling run together under the guard.
     */
    private Object persistEvent(TransportContext transportContext, EventInternal transportEvent){
        eventStore.persist(transportContext,transportEvent);
        // Asks the work scheduler to process this context, passing 1 as the attempt number.
        workScheduler.schedule(transportContext,1);
        return null;
    }

    private void scheduleEvent(TransportContext transportContext,TransportScheduleCallback callback, EventInternal transportEvent){
        try{
            TransportBackend backend = backends.get(transportContext.getBackendName());
            // An unknown backend name is reported through the callback as an
            // IllegalArgumentException, not thrown, and nothing is stored.
            if (backend == null) {
                String errorMsg = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMsg);
                callback.onSchedule(new IllegalArgumentException(errorMsg));
            } else {
                EventInternal decorated = backend.decorate(transportEvent);
                // The write only goes to the guard here, so callback.onSchedule(null) runs before the
                // event is stored. The event stored is the one returned by backend.decorate, not
                // the incoming one.
                guard.runCriticalSection(() -> this.persistEvent(transportContext,decorated));
                callback.onSchedule(null);
            }
        }catch (Exception e){
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }


    @Override
    public void schedule(TransportContext transportContext, EventInternal transportEvent, TransportScheduleCallback callback) {
        // Returns at once; the callback is invoked later on the executor's thread.
        executor.execute(() -> this.scheduleEvent(transportContext,callback, transportEvent));
    }
}
