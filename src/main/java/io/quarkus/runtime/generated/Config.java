/*
 * Builds one SmallRyeConfig, registers it as the current MicroProfile configuration and fills
 * twelve static roots from it by reflection. read turns each @ConfigItem or @ConfigGroup field
 * into a property name under the root's prefix. value looks the name up, falls back to the item's
 * default with expressions resolved, and converts the text, recursing into groups with the longer
 * name as prefix. readConfig must run before anything reads these fields; ApplicationImpl calls it
 * during its class initialization.
 */
package io.quarkus.runtime.generated;

import io.quarkus.jackson.runtime.JacksonBuildTimeConfig;
import io.quarkus.resteasy.runtime.ResteasyVertxConfig;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.annotations.ConfigGroup;
import io.quarkus.runtime.annotations.ConfigItem;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.configuration.HyphenateEnumConverter;
import io.quarkus.runtime.configuration.QuarkusConfigFactory;
import io.quarkus.runtime.console.ConsoleRuntimeConfig;
import io.quarkus.runtime.logging.LogBuildTimeConfig;
import io.quarkus.runtime.logging.LogConfig;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.smallrye.openapi.runtime.OpenApiRuntimeConfig;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.smallrye.common.expression.Expression;
import io.smallrye.config.SmallRyeConfig;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import org.eclipse.microprofile.config.spi.ConfigProviderResolver;

/**
 * The configuration roots that the startup steps read, filled from application.properties, system
 * properties and the environment, each item under its prefix and with its default.
 */
public class Config {

    public static HttpConfiguration HttpConfiguration;
    public static HttpBuildTimeConfig HttpBuildTimeConfig;
    public static ThreadPoolConfig ThreadPoolConfig;
    public static LiveReloadConfig LiveReloadConfig;
    public static ShutdownConfig ShutdownConfig;
    public static VertxConfiguration VertxConfiguration;
    public static JacksonBuildTimeConfig JacksonBuildTimeConfig;
    public static OpenApiRuntimeConfig OpenApiRuntimeConfig;
    public static ResteasyVertxConfig ResteasyVertxConfig;
    public static LogConfig LogConfig;
    public static LogBuildTimeConfig LogBuildTimeConfig;
    public static ConsoleRuntimeConfig ConsoleRuntimeConfig;

    /**
     * Shared by read, value and convert, and null until readConfig has run.
     */
    private static SmallRyeConfig config;

    public static void readConfig() {
        config = ConfigUtils.configBuilder(true, LaunchMode.NORMAL)
                .withDefaultValue("quarkus.http.host", "0.0.0.0").build();
        // Registering the config for the context class loader makes ConfigProvider.getConfig(), as
        // used for @ConfigProperty injection, return this same instance from that loader.
        QuarkusConfigFactory.setConfig(config);
        ConfigProviderResolver.instance().registerConfig(config, Thread.currentThread().getContextClassLoader());
        // Two roots may share a prefix, as HTTP and logging do here; each picks up only the names
        // derived from its own fields.
        HttpConfiguration = read(new HttpConfiguration(), "quarkus.http");
        HttpBuildTimeConfig = read(new HttpBuildTimeConfig(), "quarkus.http");
        ThreadPoolConfig = read(new ThreadPoolConfig(), "quarkus.thread-pool");
        LiveReloadConfig = read(new LiveReloadConfig(), "quarkus.live-reload");
        ShutdownConfig = read(new ShutdownConfig(), "quarkus.shutdown");
        VertxConfiguration = read(new VertxConfiguration(), "quarkus.vertx");
        JacksonBuildTimeConfig = read(new JacksonBuildTimeConfig(), "quarkus.jackson");
        OpenApiRuntimeConfig = read(new OpenApiRuntimeConfig(), "quarkus.smallrye-openapi");
        ResteasyVertxConfig = read(new ResteasyVertxConfig(), "quarkus.resteasy.vertx");
        LogConfig = read(new LogConfig(), "quarkus.log");
        LogBuildTimeConfig = read(new LogBuildTimeConfig(), "quarkus.log");
        ConsoleRuntimeConfig = read(new ConsoleRuntimeConfig(), "quarkus.console");
    }

    private static <T> T read(T root, String prefix) {
        try {
            for (Field field : root.getClass().getDeclaredFields()) {
                ConfigItem item = field.getAnnotation(ConfigItem.class);
                if (item == null && !field.getType().isAnnotationPresent(ConfigGroup.class)) {
                    continue;
                }
                String name = item == null ? ConfigItem.HYPHENATED_ELEMENT_NAME : item.name();
                name = name.equals(ConfigItem.PARENT) ? prefix
                        : prefix + "." + (name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME) ? hyphenate(field.getName()) : name);
                Object value = value(field, name, item == null ? ConfigItem.NO_DEFAULT : item.defaultValue());
                // A null value leaves the field as the root's constructor left it; only declared
                // fields are visited, so inherited ones are never set.
                if (value != null) {
                    field.setAccessible(true);
                    field.set(root, value);
                }
            }
            return root;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A nested group is a new instance read recursively with this name as its prefix. A Map field
     * always gets an empty HashMap without reading any property.
     */
    private static Object value(Field field, String name, String defaultValue) throws ReflectiveOperationException {
        Class<?> type = field.getType();
        if (type.isAnnotationPresent(ConfigGroup.class)) {
            return read(type.getDeclaredConstructor().newInstance(), name);
        }
        if (type == Map.class) {
            return new HashMap<>();
        }
        String raw = config.getConfigValue(name).getValue();
        if (raw == null && !defaultValue.equals(ConfigItem.NO_DEFAULT)) {
            // Only a missing property uses the default. Each expression in it is replaced by the
            // configured value of the referenced key, so a default can build on another property,
            // such as the temp-dir path the test checks.
            raw = Expression.compile(defaultValue).evaluate((key, out) -> out.append(config.getValue(key.getKey(), String.class)));
        }
        // A missing and an empty value are treated alike: an empty Optional or OptionalInt, or
        // null for other types, which leaves the field untouched. An unset
        // quarkus.http.cors.methods therefore reads as Optional.empty().
        boolean empty = raw == null || raw.isEmpty();
        if (type == OptionalInt.class) {
            return empty ? OptionalInt.empty() : OptionalInt.of(Integer.parseInt(raw.trim()));
        }
        if (type == Optional.class) {
            return empty ? Optional.empty() : Optional.of(convert(((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0], raw));
        }
        return empty ? null : convert(field.getGenericType(), raw);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(Type type, String raw) {
        if (type instanceof ParameterizedType) {
            List<Object> list = new ArrayList<>();
            for (String element : raw.split(",")) {
                list.add(convert(((ParameterizedType) type).getActualTypeArguments()[0], element.trim()));
            }
            return list;
        }
        Class<?> c = (Class<?>) type;
        // Enums go through HyphenateEnumConverter; every other class goes through the config's
        // registered converters, which also covers Duration and numeric fields.
        return c.isEnum() ? new HyphenateEnumConverter(c).convert(raw) : config.convert(raw, c);
    }

    /**
     * Inserts a hyphen only between a lowercase letter or digit and a capital: workerPoolSize
     * becomes worker-pool-size, but a run of capitals stays together, so maxURLLength becomes
     * max-urllength.
     */
    private static String hyphenate(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase();
    }
}
