package com.wellato.sdk.services.integration;

import com.wellato.sdk.callback.IntegrationServiceCallback;

import java.util.Map;

public interface IntegrationService
{
    /**
     * Invokes an integration operation in background.
     * <p>
     * The callback executes on background thread, users are supposed to take care of UI updates
     * Users can also invoke this function on a background thread, to eliminate any logic to handle the callback.
     *
     * @param operationId    The operationID can either be Javascript function name as configured in the project, or it can be a function fully qualified with the object type and object name
     * @param parameters     A Map object with the key and values as the parameters defined in the integration function
     * @param headers        A Map of additional headers to be sent along with the request
     * @param konyCallback   IntegrationServiceCallback object, which is invoked, when the invocation completes
     */
    void invokeOperationInBackground(String operationId,
                                            Map parameters,
                                            Map headers,
                                            IntegrationServiceCallback konyCallback);
}
