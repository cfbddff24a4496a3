package custom;

import com.solvavo.middleware.common.CustomBackendRequestProvider;

/**
 * The sample custom data provider of a published jar.
 */
public class SampleProvider implements CustomBackendRequestProvider {
}
