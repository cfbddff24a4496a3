package custom;

import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * The sample custom filter of a published jar: marks the answers under /custom/ with the header
 * X-Custom-Filter.
 */
@IntegrationCustomFilter(filterOrder = 100, urlPatterns = "/custom/*")
public class TagFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        ((HttpServletResponse) response).setHeader("X-Custom-Filter", "1");
        // The header is set before the chain runs, while the response is not yet committed; set
        // afterwards, it would be ignored once the servlet had sent the body.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }
}
