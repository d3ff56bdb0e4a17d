/*
 * Registers the base-URL filter for all request paths, ahead of other ordered filters. The bean
 * name doubles as the condition key, so an application bean with the same name replaces this one.
 */
package y9.autoconfiguration.placeholder;

import net.garvolor.placeholder.PlaceholderThreadLocalFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PlaceholderConfiguration {
    @Bean(value = "placeholderThreadLocalFilter")
    @ConditionalOnMissingBean(name = "placeholderThreadLocalFilter")
    public FilterRegistrationBean<PlaceholderThreadLocalFilter> placeholderThreadLocalFilter()  {
        FilterRegistrationBean<PlaceholderThreadLocalFilter> filterBean = new FilterRegistrationBean<>();
        filterBean.setFilter(new PlaceholderThreadLocalFilter());
        // Requests passing this filter can start async processing.
        filterBean.setAsyncSupported(true);
        // The lowest possible order puts it first, so later filters already see the request's base
        // URL when they resolve placeholders.
        filterBean.setOrder(Integer.MIN_VALUE);
        filterBean.addUrlPatterns("/*");
        return filterBean;
    }
}
