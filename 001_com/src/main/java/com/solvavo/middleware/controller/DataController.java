package com.solvavo.middleware.controller;

import com.wellato.adapter.model.Context;
import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.config.DataControllerConfigDocument;
import com.solvavo.middleware.controller.impl.DataControllerImpl;
import com.solvavo.middleware.exceptions.ControllerException;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.sequence.Sequence;

/**
 * {@code DataController} processes the service requests by delegating them to Processor implementations.
 * <br/>
 * The instance is obtained via the static method {@code InstanceManager.getInstance()}
 */
public interface DataController {

    public void init() throws ControllerInitializationException;

    public void init(String resourceLocation) throws ControllerInitializationException;

    public boolean isInitialized();

    public void reloadConfig() throws ControllerInitializationException;

    /**
     * processes a Data Service request
     * 
     * @param dcRequest <b>DataControllerRequest</b> request object
     * @return <b>DataControllerResponse</b> result of the service request
     * @throws ControllerException
     */
    public DataControllerResponse processDataRequest(DataControllerRequest dcRequest) throws ControllerException;

    /**
     * processes a Data Service request in an asynchronous manner
     * 
     * @param dcRequest <b>DataControllerRequest</b> request object
     * @param context context of the call
     */
    public void processDataRequest(DataControllerRequest dcRequest, Context context);

    /**
     * 
     * @param processorName Name of the processor implementation
     * @return Processor instance
     * @throws ControllerException
     */
    public Processor getProcessor(String processorName) throws ControllerException;

    /**
     * Get the processor configuration corresponding to the processor name
     * 
     * @param processorName
     * @return ProcessorConfiguration The Processor configuration object corresponding to the processor name
     * @throws ControllerException
     */
    public DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration getProcessorConfiguration(
            String processorName) throws ControllerException;

    /**
     * Provides the sequence from the sequence name
     * 
     * @param sequenceName name of the sequence
     * @return Sequence instance for the sequence name
     * @throws ControllerException
     */
    public Sequence getSequence(String sequenceName) throws ControllerException;

    /**
     * Lazily creates the single {@code DataController} instance using double-checked locking.
     */
    static final class InstanceManager {
        /**
         * Null until the first getInstance call, then shared by all callers.
         */
        private static volatile DataController controller;

        public static DataController getInstance() {
            // This first check skips locking once the instance exists.
            if (null == controller) {
                // Locks on MiddlewareClassloaderFactory.class, not on this class, so any other
                // code synchronizing on that class shares this lock.
                synchronized (MiddlewareClassloaderFactory.class) {
                    // Rechecked under the lock so that threads which both passed the first check
                    // still create only one instance.
                    if (null == controller) {
                        // Only constructs the instance; init() is not called here, so callers may
                        // still need to call it.
                        controller = new DataControllerImpl();
                    }
                }
            }
            return controller;
        }

        /**
         * Not instantiable; access goes through getInstance.
         */
        private InstanceManager() {
        }
    }

}
