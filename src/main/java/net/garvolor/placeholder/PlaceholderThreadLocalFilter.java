/*
 * Derives the scheme, host and port of each incoming HTTP request and stores them in
 * Y9PropertyHolder for the current thread while the rest of the chain runs. The value is removed
 * afterwards, even if the chain throws.
 */
package net.garvolor.placeholder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class PlaceholderThreadLocalFilter implements Filter {

    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;

        try {
            String url = request.getRequestURL().toString();
            String uri = request.getRequestURI();
            String baseUrl = url.substring(0, url.length() - uri.length());
            Y9PropertyHolder.setBaseUrl(baseUrl);
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            // Pooled threads would otherwise keep the previous request's value. Outside a request
            // the property source answers with its default.
            Y9PropertyHolder.clear();
        }
    }

}
