/*
 * Caches one instance per class in a concurrent map, so all callers share it.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Title:服务工厂</p>
 * Hands out one shared instance per service class, created on first use by its no-argument
 * constructor.
 */
public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> clazz) {
        // computeIfAbsent creates at most one instance per class, even when first calls run
        // concurrently; newInstance runs inside that computation, so a service constructor should
        // not itself call getService.
        return clazz.cast(SERVICES.computeIfAbsent(clazz, ServiceFactory::newInstance));
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            // Only an accessible no-argument constructor works; a missing, private or throwing
            // constructor ends in the IllegalStateException. Because nothing is stored in that
            // case, the next call tries again.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ServiceFactory: cannot create " + clazz.getName(), e);
        }
    }
}
