package app.transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import k2.o_2;
import k2.t_2;

import l2.m_2;

import app.transport.e_2;

import r2.x_2;

import t2.b_2;

public class TransportScheduler implements e_2 {
    private final Executor executor;
    private final l2.e_2 backends;
    private final x_2 eventStore;
    private final s2.d_2 writer;
    private final b_2 scheduler;
    private static final Logger logger = Logger.getLogger(t_2.class.getName());


    public TransportScheduler(Executor executor, l2.e_2 backends, x_2 eventStore, s2.d_2 writer,  b_2 scheduler) {
        this.executor = executor;
        this.backends = backends;
        this.eventStore = eventStore;
        this.writer = writer;
        this.scheduler = scheduler;
    }

    private Object persistEvent(o_2 transportContext, k2.i_2 transportEvent){
        writer.J(transportContext,transportEvent);
        eventStore.b(transportContext,1);
        return null;
    }

    /**
     * Runs on the executor thread. The callback gets null on success or the exception on failure.
     * A backend that is not registered is reported as an IllegalArgumentException, not thrown.
     */
    private void scheduleEvent(o_2 transportContext,i2.h_2 callback, k2.i_2 transportEvent){
        try{
            m_2 backend = backends.a(transportContext.b());
            if (backend == null) {
                String errorMsg = String.format("Transport backend '%s' is not registered", transportContext.b());
                logger.warning(errorMsg);
                callback.a(new IllegalArgumentException(errorMsg));
            } else {
                k2.i_2 callbackInvoked = backend.b(transportEvent);
                // The write only goes to the scheduler here, so callback.a(null) runs before the
                // event is stored. The event stored is the one returned by backend.b, not the
                // incoming one.
                scheduler.y(() -> this.persistEvent(transportContext,callbackInvoked));
                callback.a(null);
            }
        }catch (Exception e){
            logger.warning("Error scheduling event " + e.getMessage());
            callback.a(e);
        }
    }


    @Override
    public void a(o_2 transportContext, k2.i_2 transportEvent, i2.h_2 callback) {
        // Returns at once. Lookup, scheduling and the callback all run later on the executor.
        executor.execute(() -> this.scheduleEvent(transportContext,callback, transportEvent));
    }
}
