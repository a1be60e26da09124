// Stand-in for ModLauncher's TransformingClassLoader: the game's class loader, which passes each class through Mixin.
package cpw.mods.modlauncher;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game, the stand-ins, the mod and their libraries from the ordinary class path, but
 * defines them itself (child-first), so that Mixin can change their bytes first. The JDK, Mixin,
 * ASM, SLF4J, Google's libraries, LWJGL (its natives bind to one loader), JUnit and this launcher
 * package ({@code cpw.mods.modlauncher}) come from the parent, as ModLauncher's own boot layer does.
 * Create it through {@link Launcher#classLoader()}.
 */
public final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.slf4j.", "com.google.", "org.lwjgl.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "cpw.mods.modlauncher.",
    };

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                // Classes of the JDK's modules (jrt:) stay with the parent.
                c = url != null && url.getProtocol().equals("jrt") ? getParent().loadClass(name) : define(name, url);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        // A class Mixin makes up (no file of its own) is generated; otherwise Mixin applies its mixins.
        bytes = bytes == null ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
                : transformer.transformClassBytes(name, name, bytes);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length, domain(name, url));
    }

    /** The class path entry (directory or jar) a class came from, for code that looks for its own files. */
    private ProtectionDomain domain(String name, URL url) {
        if (url == null) {
            return null;
        }
        String entry = url.toString();
        entry = entry.substring(0, entry.length() - (name.length() + ".class".length()));
        if (entry.startsWith("jar:") && entry.endsWith("!/")) {
            entry = entry.substring("jar:".length(), entry.length() - 2);
        }
        try {
            return new ProtectionDomain(new CodeSource(URI.create(entry).toURL(), (Certificate[]) null), null, this, null);
        } catch (MalformedURLException | IllegalArgumentException e) {
            return null;
        }
    }
}
