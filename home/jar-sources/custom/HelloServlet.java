/*
 * Answers GET /custom/hello with a JSON object whose hello field is the name query parameter; the
 * name is concatenated into the text, so a missing name gives {"hello":"null"}.
 */
package custom;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sample custom servlet of a published jar: answers {"hello":"<name>"} at /custom/hello.
 */
@WebServlet(urlPatterns = "/custom/hello")
public class HelloServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json");
        response.getWriter().write("{\"hello\":\"" + request.getParameter("name") + "\"}");
    }
}
