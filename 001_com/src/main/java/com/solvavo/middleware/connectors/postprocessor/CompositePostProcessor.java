/*
 * Groups the JavaScript, Java and rules post-processors into one composite step over a Result and
 * reports its outcome as a PostProcessorOutput event. Every instance shares one fixed list holding
 * them in the order JavaScript, Java, rules. The parent class receives that list along with the
 * default value and the event notifier, and calls back into notifyCore.
 */
package com.solvavo.middleware.connectors.postprocessor;

import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventNotifier;
import com.wellato.adapter.event.DataAdapterEventType;
import com.solvavo.middleware.connectors.prepostprocessor.CompositePrePostProcessor;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessor;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessorEventImpl;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessorInfo;
import com.solvavo.middleware.dataobject.Result;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CompositePostProcessor extends CompositePrePostProcessor<Result> {

    /**
     * Arrays.asList over the raw array yields a fixed-size list, so steps cannot be added or
     * removed at runtime.
     */
    private static final List<PrePostProcessor<Result>> POST_PROCESSORS = Arrays.asList(new PrePostProcessor[] {
            new JavaScriptPostProcessor(), new JavaPostProcessor(), new RulesPostProcessor() });

    CompositePostProcessor(Result defaultValue, DataAdapterEventNotifier eventNotifier) {
        super(PrePostProcessorInfo.COMPOSITE_POST_PROCESSOR, POST_PROCESSORS, defaultValue, eventNotifier);
    }

    @Override
    protected void notifyCore(String serviceId, Map<String, Object> inputMap, Result result, Result returnValue) {
        DataAdapterEvent postProcessorEvent = new DataAdapterEvent(DataAdapterEventType.PostProcessorOutput, serviceId);
        // The detail is keyed by this composite's name and records the value being returned, not
        // the incoming result.
        postProcessorEvent.addEventDetails(getName(), new PrePostProcessorEventImpl(inputMap, returnValue, null));
        getEventNotifier().notify(postProcessorEvent);
    }
}
