package sample;

import com.solvavo.middleware.common.DataPostProcessor2;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.session.Session;

/**
 * The sample app's session post-processor: counts the calls of the client in its session
 * attribute visits and adds the count to the result.
 */
public class Visits implements DataPostProcessor2 {

    @Override
    public Object execute(Result result, DataControllerRequest request, DataControllerResponse response) {
        Session session = request.getSession();
        Object visits = session.getAttribute("visits");
        int count = visits == null ? 1 : Integer.parseInt(visits.toString()) + 1;
        session.setAttribute("visits", String.valueOf(count));
        result.setParam(new Param("visits", String.valueOf(count), "int"));
        return result;
    }
}
