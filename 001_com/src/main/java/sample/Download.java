package sample;

import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.wellato.middleware.custom.utilities.PassThroughUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The sample app's pass-through Java service (service download), a class of the web app: the file
 * named by input {@code name} in {@code <middleware.home>/files} (a name leading outside it is
 * refused as a missing file). With the param {@code type}
 * {@code file} or {@code bytes} its bytes are streamed to the client, else the answer is its size.
 */
public class Download implements JavaService {

    @Override
    public Object invoke(String methodID, Object[] inputs) throws IOException {
        Map<?, ?> in = (Map<?, ?>) inputs[1];
        DataControllerRequest request = (DataControllerRequest) inputs[2];
        DataControllerResponse response = (DataControllerResponse) inputs[3];
        Path folder = Paths.get(System.getProperty("middleware.home", "home"), "files").toAbsolutePath().normalize();
        Path file = folder.resolve((String) in.get("name")).normalize();
        if (!file.startsWith(folder)) {
            throw new NoSuchFileException(file.toString(), null, "not in " + folder);
        }
        Result result = new Result();
        if (PassThroughUtil.isResponsePassthrough((HttpServletRequest) request.getOriginalRequest())) {
            PassThroughUtil.addHeaderToResponse(response, "Content-Type", "application/octet-stream");
            PassThroughUtil.setStreamToResponse(response, Files.newInputStream(file));
        } else {
            result.setParam(new Param("size", String.valueOf(Files.size(file)), "int"));
        }
        return result;
    }
}
