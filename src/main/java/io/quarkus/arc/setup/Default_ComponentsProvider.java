/*
 * Describes sixteen singleton beans to the bean container: eight synthetic ones whose instances
 * come from suppliers in ArcRecorder.supplierMap, and eight library classes built by reflection.
 * Both kinds are Bean objects that differ only in their Supplier. Bean.get hands creation to the
 * container's singleton context, which calls back into Bean.create. Reflective creation fills
 * @Inject fields from MicroProfile Config or from the container itself, so a managed bean can only
 * be created once configuration and the container are up, and a synthetic bean only once a
 * supplier is registered under its key.
 */
package io.quarkus.arc.setup;

import io.quarkus.arc.Arc;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.hibernate.validator.runtime.jaxrs.ResteasyConfigSupport;
import io.quarkus.jackson.runtime.JacksonConfigSupport;
import io.quarkus.netty.BossEventLoopGroup;
import io.quarkus.netty.MainEventLoopGroup;
import io.quarkus.runtime.annotations.CommandLineArguments;
import io.quarkus.smallrye.openapi.runtime.OpenApiDocumentService;
import io.quarkus.vertx.http.runtime.CurrentVertxRequest;
import io.quarkus.vertx.http.runtime.security.BasicAuthenticationMechanism;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.context.SmallRyeManagedExecutor;
import io.smallrye.health.AsyncHealthCheckFactory;
import io.smallrye.health.SmallRyeHealthReporter;
import io.smallrye.health.registry.LivenessHealthRegistry;
import io.smallrye.health.registry.ReadinessHealthRegistry;
import io.smallrye.health.registry.StartupHealthRegistry;
import io.smallrye.health.registry.WellnessHealthRegistry;
import io.netty.channel.EventLoopGroup;
import io.vertx.core.Vertx;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;

/**
 * The bean container's components: the synthetic beans whose suppliers the startup steps hand to
 * ArcRecorder, and the library beans that the health, OpenAPI and REST handlers look up.
 */
public class Default_ComponentsProvider implements ComponentsProvider {

    @Override
    public Components getComponents() {
        // List.of gives an immutable list that rejects nulls. The three qualified synthetic beans
        // (boss and main EventLoopGroup, command-line String[]) get no @Default, so an unqualified
        // lookup matches none of them, and the two EventLoopGroup beans are told apart only by
        // their qualifier.
        List<InjectableBean<?>> beans = List.of(
            synthetic("io_quarkus_jackson_runtime_JacksonConfigSupport_97d170e1550eee4afc0af065b78cda302a97674c", JacksonConfigSupport.class),
            synthetic("io_quarkus_hibernate_validator_runtime_jaxrs_ResteasyConfigSupport_97d170e1550eee4afc0af065b78cda302a97674c", ResteasyConfigSupport.class),
            synthetic("io_vertx_core_Vertx_97d170e1550eee4afc0af065b78cda302a97674c", Vertx.class),
            synthetic("io_smallrye_context_SmallRyeManagedExecutor_97d170e1550eee4afc0af065b78cda302a97674c", SmallRyeManagedExecutor.class),
            synthetic("io_quarkus_vertx_http_runtime_security_BasicAuthenticationMechanism_97d170e1550eee4afc0af065b78cda302a97674c", BasicAuthenticationMechanism.class),
            synthetic("io_netty_channel_EventLoopGroup_6dfeb892fe74673f0da1d912091f4301b010770d", EventLoopGroup.class, BossEventLoopGroup.Literal.INSTANCE),
            synthetic("io_netty_channel_EventLoopGroup_680c87c5b8808c6f92499240dd1a2c28387f21e0", EventLoopGroup.class, MainEventLoopGroup.Literal.INSTANCE),
            synthetic("java_lang_Object_378331e485730beeab5690cc37406fbaf5d47707", String[].class, new AnnotationLiteral<CommandLineArguments>() {
            }),
            managed(SmallRyeHealthReporter.class),
            managed(AsyncHealthCheckFactory.class),
            managed(LivenessHealthRegistry.class),
            managed(ReadinessHealthRegistry.class),
            managed(WellnessHealthRegistry.class),
            managed(StartupHealthRegistry.class),
            managed(OpenApiDocumentService.class),
            managed(CurrentVertxRequest.class));
        // Only the bean list is filled; the other three arguments are empty.
        return new Components(beans, List.of(), List.of(), Map.of());
    }

    /**
     * The supplier map is read on every creation, not when the Bean is built, so supplierMap only
     * needs the key by the first time the container creates the bean. type.cast turns a supplier
     * of the wrong type into a ClassCastException there rather than at the injection point.
     */
    private static <T> Bean<T> synthetic(String key, Class<T> type, Annotation qualifier) {
        return new Bean<>(key, type, Set.of(qualifier, Any.Literal.INSTANCE), () -> type.cast(ArcRecorder.supplierMap.get(key).get()));
    }

    private static <T> Bean<T> synthetic(String key, Class<T> type) {
        // Without an explicit qualifier a synthetic bean is @Default, plus the @Any that every
        // bean here carries.
        return synthetic(key, type, Default.Literal.INSTANCE);
    }

    private static <T> Bean<T> managed(Class<T> type) {
        Set<Annotation> qualifiers = new HashSet<>(qualifiers(type.getAnnotations()));
        if (qualifiers.isEmpty()) {
            qualifiers.add(Default.Literal.INSTANCE);
        }
        qualifiers.add(Any.Literal.INSTANCE);
        return new Bean<>(type.getName(), type, qualifiers, () -> create(type));
    }

    // Creates the bean with its no-argument constructor, fills its @Inject fields and calls its @PostConstruct methods
    private static <T> T create(Class<T> type) {
        try {
            T instance = type.getDeclaredConstructor().newInstance();
            // Walks from type up to, but not including, Object, so inherited @Inject fields are
            // filled too. Every field is set before any @PostConstruct method runs, so those
            // methods see their dependencies.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        field.setAccessible(true);
                        field.set(instance, inject(field));
                    }
                }
            }
            // getDeclaredMethods covers only methods declared on type itself, not those of its
            // superclasses.
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(PostConstruct.class)) {
                    method.setAccessible(true);
                    method.invoke(instance);
                }
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown inside a @PostConstruct method
            // (wrapped as InvocationTargetException), surfaces as an unchecked exception from the
            // bean's supplier.
            throw new IllegalStateException(e);
        }
    }

    private static Object inject(Field field) {
        ConfigProperty property = field.getAnnotation(ConfigProperty.class);
        if (property != null) {
            SmallRyeConfig config = (SmallRyeConfig) ConfigProvider.getConfig();
            // The property is read as text, falls back to the annotation's defaultValue when
            // absent, and is then converted to the field's declared type by the same
            // SmallRyeConfig converters the rest of the config uses.
            return config.convert(config.getOptionalValue(property.name(), String.class).orElse(property.defaultValue()), field.getType());
        }
        // Only the field's qualifier annotations are passed on, so @Inject and @ConfigProperty
        // themselves are never used as lookup qualifiers.
        Annotation[] qualifiers = qualifiers(field.getAnnotations()).toArray(new Annotation[0]);
        if (field.getType() == Instance.class) {
            // For an Instance<X> field the container is asked for a lazy handle to X. The cast
            // requires X to be a plain class; a parameterized X such as List<String> fails with
            // ClassCastException.
            return Arc.container().select((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0], qualifiers);
        }
        // Any other field is resolved eagerly, using its full generic type, at creation time.
        return Arc.container().instance(field.getGenericType(), qualifiers).get();
    }

    private static List<Annotation> qualifiers(Annotation[] annotations) {
        List<Annotation> qualifiers = new ArrayList<>();
        for (Annotation annotation : annotations) {
            // An annotation counts as a qualifier only if its own type is meta-annotated with
            // @Qualifier.
            if (annotation.annotationType().isAnnotationPresent(Qualifier.class)) {
                qualifiers.add(annotation);
            }
        }
        return qualifiers;
    }

    private static void addTypes(Class<?> type, Set<Type> types) {
        // Set.add returning false stops the walk at a type already seen, so an interface reached
        // along two paths is visited once. A null superclass, from Object or an interface, ends
        // that branch.
        if (type != null && types.add(type)) {
            addTypes(type.getSuperclass(), types);
            for (Class<?> i : type.getInterfaces()) {
                addTypes(i, types);
            }
        }
    }

    /** A singleton bean of a type, its supertypes and the given qualifiers, created by a supplier. */
    static class Bean<T> implements InjectableBean<T> {

        private final String identifier;
        private final Class<T> type;
        private final Set<Annotation> qualifiers;
        private final Supplier<T> creator;

        Bean(String identifier, Class<T> type, Set<Annotation> qualifiers, Supplier<T> creator) {
            this.identifier = identifier;
            this.type = type;
            this.qualifiers = qualifiers;
            this.creator = creator;
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public Set<Type> getTypes() {
            // A fresh set is built on each call. For the interface EventLoopGroup the walk never
            // reaches Object, which is why Object is added explicitly. For String[] the result is
            // String[], Object, Cloneable and Serializable.
            Set<Type> types = new HashSet<>();
            addTypes(type, types);
            types.add(Object.class);
            return types;
        }

        @Override
        public Set<Annotation> getQualifiers() {
            return qualifiers;
        }

        @Override
        public Class<? extends Annotation> getScope() {
            return Singleton.class;
        }

        @Override
        public Class<?> getBeanClass() {
            return type;
        }

        @Override
        public T create(CreationalContext<T> context) {
            return creator.get();
        }

        @Override
        public T get(CreationalContext<T> context) {
            // The singleton context decides whether to call create or return an instance it
            // already holds, so creator.get normally runs once per bean.
            return Arc.container().getActiveContext(Singleton.class).get(this, context);
        }
    }
}
