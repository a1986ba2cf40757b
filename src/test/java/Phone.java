import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet in MicroEmulator's headless host (one per test JVM, with an in-memory
 * record store) and reads the state the game keeps private.
 */
final class Phone {
    static GameState start() {
        // GameMIDlet runs on the system class loader, which the tests also use to reach GameState
        // and the other game classes.
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        return (GameState) GameState.getInstance();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Waiting gives up after 90 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // The owner is an object, or a class for a static field.
    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            // getDeclaredField sees only fields declared on that exact class, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
