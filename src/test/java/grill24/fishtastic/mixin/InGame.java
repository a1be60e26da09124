/*
 * Gives the mixin tests reflective access to game classes loaded by the launcher's class loader.
 * type resolves names in that loader, create, call and callStatic pick the first public
 * constructor or method whose arity and argument types fit, and constant reads public static
 * fields. An InGame instance starts a test server, takes its overworld and joins one player, and
 * place sets blocks in that level. item, stack, pile and describe build and read item stacks and
 * pile contents through the same helpers.
 */
package grill24.fishtastic.mixin;

import cpw.mods.modlauncher.Launcher;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reflective access to the game inside the launcher's class loader (where the mixins apply), for the
 * tests of this package, whose own classes Mixin keeps out of that loader.
 */
final class InGame {
    /**
     * The loader is read once, when this class is initialised, and every lookup below goes through
     * it.
     */
    private static final ClassLoader GAME = Launcher.classLoader();

    /** A test server (with the mod's content registered) and the first player on it. */
    final Object testServer;
    /**
     * The test server's overworld, reached through its public server field.
     */
    final Object level;
    /**
     * A player named Angler, joined through the test server's join method.
     */
    final Object player;

    InGame(Path world) throws Exception {
        testServer = create("grill24.fishtastic.server.TestServer", world, 1L);
        level = call(testServer.getClass().getField("server").get(testServer), "overworld");
        player = call(testServer, "join", "Angler", false);
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        // Passing true initialises the class as it loads, so its static initialisers run inside
        // the game's loader.
        return Class.forName(name, true, GAME);
    }

    static Object create(String className, Object... args) throws Exception {
        // getConstructors lists only public constructors, in no guaranteed order, and the first
        // one that accepts the arguments is used.
        for (Constructor<?> constructor : type(className).getConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + ".<init>");
    }

    static Object constant(String className, String field) throws Exception {
        // The target is null because only static fields are read this way.
        return type(className).getField(field).get(null);
    }

    static Object call(Object target, String method, Object... args) throws Exception {
        // Methods are looked up on the target's runtime class, which includes public methods
        // inherited from its supertypes.
        return invoke(target.getClass(), target, method, args);
    }

    static Object callStatic(String className, String method, Object... args) throws Exception {
        return invoke(type(className), null, method, args);
    }

    private static Object invoke(Class<?> type, Object target, String name, Object[] args) throws Exception {
        for (Method method : type.getMethods()) {
            // A static method matches only a null target and an instance method only a non-null
            // one, so callStatic never reaches an instance method and call never reaches a static
            // one.
            if (method.getName().equals(name) && (target == null) == Modifier.isStatic(method.getModifiers())
                    && accepts(method.getParameterTypes(), args)) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) return false;
        for (int i = 0; i < args.length; i++) {
            // A primitive parameter is compared as its wrapper class, because reflection hands
            // primitives in as boxed objects; for example BlockPos(0, 64, 0) receives three
            // Integers and matches int, int, int.
            Class<?> p = parameters[i].isPrimitive() ? MethodType.methodType(parameters[i]).wrap().returnType() : parameters[i];
            // A null argument is accepted for any parameter.
            if (args[i] != null && !p.isInstance(args[i])) return false;
        }
        return true;
    }

    static Object item(String id) throws Exception {
        Object items = constant("net.minecraft.core.registries.BuiltInRegistries", "ITEM");
        // The id string is parsed into an Identifier first, and that Identifier is then looked up
        // in the game's item registry.
        return call(items, "getValue", callStatic("net.minecraft.resources.Identifier", "parse", id));
    }

    static Object stack(String id, int count) throws Exception {
        // count arrives boxed as an Integer and matches the constructor's int parameter.
        return create("net.minecraft.world.item.ItemStack", item(id), count);
    }

    /** A pile of fish holding these stacks, in order, each given as id then count. */
    static Object pile(Object... idsAndCounts) throws Exception {
        List<Object> templates = new ArrayList<>();
        // Arguments are read in pairs, and an odd count makes idsAndCounts[i + 1] run past the end
        // and throw. For example, pile("minecraft:cod", 1, "fishtastic:bluegill", 2) gives two
        // templates, cod then bluegill.
        for (int i = 0; i < idsAndCounts.length; i += 2) {
            templates.add(create("net.minecraft.world.item.ItemStackTemplate", item((String) idsAndCounts[i]),
                    idsAndCounts[i + 1], Map.of()));
        }
        Object pile = create("net.minecraft.world.item.ItemStack",
                call(constant("grill24.fishtastic.FishtasticItems", "PILE_OF_FISH"), "value"), 1);
        callStatic("grill24.fishtastic.FishtasticItemData", "setBundleContents", pile,
                create("net.minecraft.world.item.component.BundleContents", templates));
        return pile;
    }

    /** A stack as "count id", followed by what a pile of fish holds, each as "count id". */
    static List<String> describe(Object stack) throws Exception {
        // The list is mutable so that the contents can be appended after the stack's own entry.
        List<String> text = new ArrayList<>(List.of(stack.toString()));
        Object contents = callStatic("grill24.fishtastic.FishtasticItemData", "bundleContentsOrEmpty", stack);
        for (Object template : (List<?>) call(contents, "items")) {
            // Each template is turned back into a stack with create, so it prints in the same
            // "count id" form as the outer stack.
            text.add(call(template, "create").toString());
        }
        return text;
    }

    Object place(String block, int x, int y, int z) throws Exception {
        // The coordinates are boxed and matched to BlockPos's int constructor through accepts.
        Object pos = create("net.minecraft.core.BlockPos", x, y, z);
        Object state = call(constant("net.minecraft.world.level.block.Blocks", block), "defaultBlockState");
        call(level, "setBlockAndUpdate", pos, state);
        // The position is returned so that callers can fetch the block state or block entity
        // placed there.
        return pos;
    }
}
