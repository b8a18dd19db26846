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
    private final WorkScheduler eventStore;
    private final EventStore writer;
    private final SynchronizationGuard scheduler;
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());


    public TransportScheduler(Executor executor, BackendRegistry backends, WorkScheduler eventStore, EventStore writer,  SynchronizationGuard scheduler) {
        this.executor = executor;
        this.backends = backends;
        this.eventStore = eventStore;
        this.writer = writer;
        this.scheduler = scheduler;
    }

    private Object persistEvent(TransportContext transportContext, EventInternal transportEvent){
        writer.persist(transportContext,transportEvent);
        eventStore.schedule(transportContext,1);
        return null;
    }

    /**
     * Runs on the executor thread. The callback gets null on success or the exception on failure.
     * A backend that is not registered is reported as an IllegalArgumentException, not thrown.
     */
    private void scheduleEvent(TransportContext transportContext,TransportScheduleCallback callback, EventInternal transportEvent){
        try{
            TransportBackend backend = backends.get(transportContext.getBackendName());
            if (backend == null) {
                String errorMsg = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMsg);
                callback.onSchedule(new IllegalArgumentException(errorMsg));
            } else {
                EventInternal callbackInvoked = backend.decorate(transportEvent);
                // The write only goes to the scheduler here, so callback.onSchedule(null) runs before the
                // event is stored. The event stored is the one returned by backend.b, not the
                // incoming one.
                scheduler.runCriticalSection(() -> this.persistEvent(transportContext,callbackInvoked));
                callback.onSchedule(null);
            }
        }catch (Exception e){
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }


    @Override
    public void schedule(TransportContext transportContext, EventInternal transportEvent, TransportScheduleCallback callback) {
        // Returns at once. Lookup, scheduling and the callback all run later on the executor.
        executor.execute(() -> this.scheduleEvent(transportContext,callback, transportEvent));
    }
}
