// Stand-in for ModLauncher's Launcher: boots Mixin once and hands out the game's class loader.
package cpw.mods.modlauncher;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * The one entry point: {@link #classLoader()} boots Mixin with the mixin configs that the mods
 * declare (first call only) and returns the game's class loader; {@link #run} calls a static method
 * of a class loaded inside it. Classes inside are distinct from the caller's own (same names, other
 * loader), so the caller drives them reflectively, or through the JDK's types (Runnable, Supplier, String ...).
 */
public final class Launcher {
    private static volatile TransformingClassLoader loader;

    private Launcher() {
    }

    /**
     * The game's class loader, in which the mixins are applied of every {@code [[mixins]]} config that
     * a {@code META-INF/mods.toml} on the class path declares; a config that is not on the class path is
     * left out with a warning. A config's package must hold nothing but mixins (Mixin refuses to load
     * any other class in it), hence one config per mixin package.
     */
    public static synchronized ClassLoader classLoader() {
        if (loader == null) {
            MixinBootstrap.init();
            ClassLoader parent = Launcher.class.getClassLoader();
            try {
                for (URL toml : Collections.list(parent.getResources("META-INF/mods.toml"))) {
                    try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                        List<Config> mixins = new TomlParser().parse(reader).getOrElse("mixins", List.of());
                        for (Config mixin : mixins) {
                            String config = mixin.get("config");
                            if (parent.getResource(config) != null) {
                                Mixins.addConfiguration(config);
                            } else {
                                LoggerFactory.getLogger("mixin").warn("Mixin config {} is not on the class path, left out", config);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModLauncherMixinService service = (ModLauncherMixinService) MixinService.getService();
            loader = new TransformingClassLoader(parent, service.startDefaultPhase());
        }
        return loader;
    }

    static ClassLoader gameLoader() {
        return loader;
    }

    /**
     * Calls {@code className.method(args)} (a public static method, found by name and argument
     * count) inside the game's class loader, with it as the thread's context class loader.
     * Arguments and the result should be of JDK types.
     */
    public static Object run(String className, String method, Object... args) throws Exception {
        ClassLoader game = classLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            for (Method m : Class.forName(className, true, game).getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        return m.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof Error error) {
                            throw error;
                        }
                        throw e.getCause() instanceof Exception cause ? cause : e;
                    }
                }
            }
            throw new NoSuchMethodException(className + "." + method);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
