/*
 * Checks RecordingUtils with fixed inputs. Folder paths are built from RequestData fields and a
 * suffix, and files are written from a base path plus a suffix. RECORD_FILE_LOCATION is set as a
 * system property before each path call. Expected paths are written with '/' and converted by
 * path, so the assertions hold on any file separator.
 */
package com.solvavo.middleware.tool;

import static org.junit.Assert.assertEquals;

import com.solvavo.middleware.request.parser.RequestData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Where recorded calls go: folders by app and service (or object and method) with safe names,
 * under the setting RECORD_FILE_LOCATION or the user's home; a recorded file is never rewritten.
 */
public class RecordingRulesTest {

    @Test
    public void recordFolderIsByAppAndServiceOrObjectAndMethodWithSafeNames() {
        System.setProperty("RECORD_FILE_LOCATION", "/rec");
        RequestData service = new RequestData(null);
        service.setAppId("my app");
        // The space in the app id and the slash in the service id both become underscores. The
        // last two path parts repeat app, service and suffix: my_app_a_b_42.
        service.setServiceId("a/b");
        assertEquals(path("/rec/RecordedFiles/my_app/a_b/my_app_a_b_42/my_app_a_b_42"),
                RecordingUtils.getRecordFolderPathByRequestData(service, "42"));
        RequestData object = new RequestData(null);
        object.setAppId("A");
        // With an objectID parameter, the object and the HTTP method take the place of the
        // service. A negative suffix such as -7 is used as it is.
        object.putParam("objectID", "O");
        object.setRequestedMethod("GET");
        assertEquals(path("/rec/RecordedFiles/A/O/GET/A_O_GET_-7/A_O_GET_-7"),
                RecordingUtils.getRecordFolderPathByRequestData(object, "-7"));
        RequestData method = new RequestData(null);
        method.setAppId("A");
        method.setRequestedMethod("POST");
        // A blank location falls back to user.home.
        System.setProperty("RECORD_FILE_LOCATION", " ");
        assertEquals(path(System.getProperty("user.home") + "/RecordedFiles/A/POST/A_POST_1/A_POST_1"),
                RecordingUtils.getRecordFolderPathByRequestData(method, "1"));
    }

    @Test
    public void firstRecordingOfAPathStays() throws Exception {
        // The folders under the temp directory are not created here, so writeDataToFile must
        // create them for the read below to succeed.
        Path base = Files.createTempDirectory("rec").resolve("A/S/A_S_1/A_S_1");
        RecordingUtils.writeDataToFile("first", base.toString(), "_inputs.json");
        RecordingUtils.writeDataToFile("second", base.toString(), "_inputs.json");
        assertEquals("first", Files.readString(Path.of(base + "_inputs.json")));
    }

    private static String path(String slashed) {
        return slashed.replace('/', File.separatorChar);
    }
}
