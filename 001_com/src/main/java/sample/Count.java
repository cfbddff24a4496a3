package sample;

import com.solvavo.middleware.common.DataPostProcessor2;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

/**
 * The sample app's Java post-processor, a class of the web app that the middleware class loader
 * finds: adds the count of the result's params.
 */
public class Count implements DataPostProcessor2 {

    @Override
    public Object execute(Result result, DataControllerRequest request, DataControllerResponse response) {
        result.setParam(new Param("params", String.valueOf(result.getParamList().size()), "int"));
        return result;
    }
}
