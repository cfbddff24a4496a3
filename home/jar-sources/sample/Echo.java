package sample;

import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

import java.util.Map;

/**
 * The sample app's custom Java service (service echo): the sum of inputs a and b, and the class
 * loader it was loaded by. Built into a jar published in the admin database's jar_module table.
 */
public class Echo implements JavaService {

    @Override
    public Object invoke(String methodID, Object[] inputs) {
        Map<?, ?> in = (Map<?, ?>) inputs[1];
        Result result = new Result();
        int sum = Integer.parseInt((String) in.get("a")) + Integer.parseInt((String) in.get("b"));
        result.setParam(new Param("sum", String.valueOf(sum), "int"));
        result.setParam(new Param("loader", getClass().getClassLoader().getClass().getSimpleName()));
        return result;
    }
}
