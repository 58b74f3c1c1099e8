package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the parts of the game that every loader shares: the render thread and its task
 * queue, the launcher's options, loading the mod and applying its mixins the way the loader and
 * Mixin would, and writing what the game would draw. Not the game: only what our mod's code and
 * the launchers call.
 */
public final class Game {

    private static volatile Thread renderThread;
    private static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<>();

    private Game() {
    }

    /** Makes the calling thread the render thread, with an empty task queue. */
    public static void start() {
        renderThread = Thread.currentThread();
        TASKS.clear();
    }

    public static boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /** Queues a task for the render thread. */
    public static void execute(Runnable task) {
        TASKS.add(task);
    }

    /** Runs the queued render-thread tasks, as the game does once a frame. */
    public static void runTasks() {
        for (Runnable task; (task = TASKS.poll()) != null; ) {
            task.run();
        }
    }

    /** The launcher's command line: {@code [--mod <jar>] [--ticks <n>] <gameDir> <name>[=<uuid>] ...}. */
    public static final class Options {
        public File mod;
        public int ticks = 60;
        public File gameDir;
        public final List<GameProfile> players = new ArrayList<>();

        public static Options parse(String[] args) {
            Options o = new Options();
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("--mod")) {
                    o.mod = new File(args[++i]);
                } else if (args[i].equals("--ticks")) {
                    o.ticks = Integer.parseInt(args[++i]);
                } else if (o.gameDir == null) {
                    o.gameDir = new File(args[i]);
                } else {
                    String[] p = args[i].split("=", 2);
                    o.players.add(new GameProfile(p.length > 1 ? UUID.fromString(p[1]) : null, p[0]));
                }
            }
            if (o.gameDir == null) {
                throw new IllegalArgumentException("usage: [--mod <jar>] [--ticks <n>] <gameDir> <name>[=<uuid>] ...");
            }
            return o;
        }
    }

    /** A launcher's step, which may fail. */
    public interface Step<T> {
        void accept(T value) throws Exception;
    }

    /** The launcher's game loop: every player joins, then {@code ticks} ticks run 50 ms apart (20 a second). */
    public static void play(Options options, Step<GameProfile> join, Step<Integer> tick) throws Exception {
        for (GameProfile profile : options.players) {
            join.accept(profile);
        }
        for (int i = 0; i < options.ticks; i++) {
            tick.accept(i);
            Thread.sleep(50);
        }
    }

    /** The loader for the mod: its jar, or, without one, the launcher's own class path. */
    public static ClassLoader modLoader(File jar) throws IOException {
        return jar == null ? Game.class.getClassLoader()
                : new URLClassLoader(new URL[] {jar.toURI().toURL()}, Game.class.getClassLoader());
    }

    /** A text resource of the mod, or null when it has none. */
    public static String text(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name)) {
            return in == null ? null : new String(bytes(in), StandardCharsets.UTF_8);
        }
    }

    /** The manifest of the jar or folder that holds {@code resource}. */
    public static Manifest manifest(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = new URL(root(loader, resource) + "META-INF/MANIFEST.MF").openStream()) {
            return new Manifest(in);
        }
    }

    /** The classes beside {@code resource} (in its jar or folder) carrying {@code annotation}, as Forge's scan finds them. */
    public static List<Class<?>> annotated(ClassLoader loader, String resource, Class<? extends Annotation> annotation)
            throws Exception {
        String root = root(loader, resource);
        List<String> names = new ArrayList<>();
        if (root.startsWith("jar:")) {
            try (JarFile jar = new JarFile(new File(new URI(root.substring(4, root.length() - 2))))) {
                for (Enumeration<? extends java.util.zip.ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    names.add(e.nextElement().getName());
                }
            }
        } else {
            Path base = Paths.get(new URI(root));
            try (Stream<Path> files = Files.walk(base)) {
                files.forEach(f -> names.add(base.relativize(f).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith(".class") && !name.contains("-")) {
                Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                if (c.isAnnotationPresent(annotation)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    private static String root(ClassLoader loader, String resource) throws IOException {
        URL url = loader.getResource(resource);
        if (url == null) {
            throw new IOException("the mod has no " + resource);
        }
        String s = url.toString();
        return s.substring(0, s.length() - resource.length());
    }

    /** The mixins a mixin config lists, by the name of the class each targets. */
    public static Map<String, Class<?>> mixins(ClassLoader loader, String config) throws Exception {
        String text = text(loader, config);
        if (text == null) {
            throw new IOException("the mod has no mixin config " + config);
        }
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        Map<String, Class<?>> byTarget = new HashMap<>();
        for (String side : new String[] {"mixins", "client"}) {
            if (json.has(side)) {
                for (JsonElement e : json.getAsJsonArray(side)) {
                    Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + e.getAsString(), false, loader);
                    byTarget.put(target(mixin), mixin);
                }
            }
        }
        return byTarget;
    }

    /** The class named by a mixin's {@code @Mixin}, read from its bytecode (the annotation isn't kept at run time). */
    private static String target(Class<?> mixin) throws IOException {
        String[] found = new String[1];
        new ClassReader(bytes(mixin)).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String n, Object value) {
                                found[0] = ((Type) value).getClassName();
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }

    /**
     * Applies a mixin whose target is an interface: an object of a class that extends the mixin
     * and implements the target, whose GameProfile getters answer {@code profile}.
     */
    public static Object player(Class<?> mixin, Class<?> target, GameProfile profile) throws Exception {
        String name = Type.getInternalName(mixin) + "$Applied";
        String desc = Type.getDescriptor(GameProfile.class);
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, Type.getInternalName(mixin),
                new String[] {Type.getInternalName(target)});
        cw.visitField(Opcodes.ACC_PRIVATE, "profile", desc, null, null);
        MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(" + desc + ")V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(mixin), "<init>", "()V", false);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitVarInsn(Opcodes.ALOAD, 1);
        init.visitFieldInsn(Opcodes.PUTFIELD, name, "profile", desc);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        for (Method m : target.getMethods()) {
            if (Modifier.isAbstract(m.getModifiers()) && m.getReturnType() == GameProfile.class) {
                MethodVisitor get = cw.visitMethod(Opcodes.ACC_PUBLIC, m.getName(), "()" + desc, null, null);
                get.visitVarInsn(Opcodes.ALOAD, 0);
                get.visitFieldInsn(Opcodes.GETFIELD, name, "profile", desc);
                get.visitInsn(Opcodes.ARETURN);
                get.visitMaxs(0, 0);
            }
        }
        return define(mixin, name, cw.toByteArray()).getConstructor(GameProfile.class).newInstance(profile);
    }

    /**
     * Applies a mixin whose target is a class: a new object of a subclass of the target that holds
     * the mixin's members, its {@code @Shadow} fields being the target's own.
     */
    public static Object mixedInto(Class<?> mixin, Class<?> target) throws Exception {
        String name = Type.getInternalName(mixin) + "$Applied";
        ClassNode node = new ClassNode();
        new ClassReader(bytes(mixin)).accept(new ClassRemapper(node, new SimpleRemapper(Type.getInternalName(mixin), name)), 0);
        node.superName = Type.getInternalName(target);
        node.access = Opcodes.ACC_PUBLIC;
        node.fields.removeIf(Game::shadow);
        node.methods.removeIf(m -> m.name.equals("<init>"));
        MethodVisitor init = node.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, node.superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(cw);
        return define(mixin, name, cw.toByteArray()).getConstructor().newInstance();
    }

    private static boolean shadow(FieldNode f) {
        return f.visibleAnnotations != null && f.visibleAnnotations.stream()
                .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Shadow;"));
    }

    private static Class<?> define(Class<?> beside, String internalName, byte[] bytes) {
        return new ClassLoader(beside.getClassLoader()) {
            Class<?> define() {
                return defineClass(internalName.replace('/', '.'), bytes, 0, bytes.length);
            }
        }.define();
    }

    /**
     * Calls the {@code @Inject} handler for {@code method} as Mixin injects it: with a
     * cancellable CallbackInfoReturnable, whose return value, when set, replaces the vanilla one.
     */
    @SuppressWarnings("unchecked")
    public static <R> R inject(Object self, String method, R vanilla) throws Exception {
        Method handler = handler(self, "Inject", method);
        if (handler.getParameterTypes()[0] == CallbackInfo.class) {
            handler.invoke(self, new CallbackInfo(method, false));
            return vanilla;
        }
        CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, true);
        handler.invoke(self, cir);
        return cir.isCancelled() ? cir.getReturnValue() : vanilla;
    }

    /** Calls the {@code @ModifyReturnValue} handler for {@code method} with the vanilla value. */
    @SuppressWarnings("unchecked")
    public static <R> R modifyReturnValue(Object self, String method, R vanilla) throws Exception {
        return (R) handler(self, "ModifyReturnValue", method).invoke(self, vanilla);
    }

    private static Method handler(Object self, String kind, String method) throws Exception {
        for (Class<?> c = self.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                for (Annotation a : m.getAnnotations()) {
                    if (a.annotationType().getSimpleName().equals(kind)) {
                        for (String t : (String[]) a.annotationType().getMethod("method").invoke(a)) {
                            if (t.equals(method) || t.startsWith(method + "(")) {
                                m.setAccessible(true);
                                return m;
                            }
                        }
                    }
                }
            }
        }
        throw new NoSuchMethodException("no @" + kind + " handler for " + method);
    }

    /** Writes a texture's ARGB pixels to {@code <gameDir>/<id>.png}; returns the line to print. */
    public static String report(File gameDir, Object id, int width, int height, int[] argb, int uploads) throws IOException {
        File file = new File(gameDir, id.toString().replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, argb, 0, width);
        ImageIO.write(image, "png", file);
        return "  " + id + ": " + width + "x" + height + ", " + uploads + " upload(s) -> " + file.getPath();
    }

    /** ABGR pixels, as a native image holds them, turned to ARGB. */
    public static int[] argb(int[] abgr) {
        int[] out = new int[abgr.length];
        for (int i = 0; i < abgr.length; i++) {
            int c = abgr[i];
            out[i] = (c & 0xFF00FF00) | (c & 0xFF) << 16 | (c >> 16 & 0xFF);
        }
        return out;
    }

    private static byte[] bytes(Class<?> c) throws IOException {
        try (InputStream in = c.getClassLoader().getResourceAsStream(Type.getInternalName(c) + ".class")) {
            return bytes(in);
        }
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
