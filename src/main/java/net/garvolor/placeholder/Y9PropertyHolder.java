/*
 * Keeps the current thread's base URL in a TransmittableThreadLocal that is written by the request
 * filter and read by Y9PropertySource; it has only static members.
 */
package net.garvolor.placeholder;

import com.alibaba.ttl.TransmittableThreadLocal;

public abstract class Y9PropertyHolder {
    private static final TransmittableThreadLocal<String> baseUrlHolder = new TransmittableThreadLocal<>();

    public static void clear() {
        baseUrlHolder.remove();
    }

    public static String getBaseUrl() {
        return baseUrlHolder.get();
    }

    public static void setBaseUrl(String baseUrl) {
        baseUrlHolder.set(baseUrl);
    }
}
