/*
 * Robolectric gives each distinct InstrumentationConfiguration its own sandbox. This runner wraps
 * the default configuration in a copy that also acquires javax.microedition classes and that
 * equals only itself. The copy is made field by field through reflection, so it keeps everything
 * Robolectric computed for the method.
 */
package work.mainzy;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the J2ME stand-ins (javax.microedition.*) load inside the
 * sandbox like the rest of the app (Robolectric leaves every javax.* class to the outer class
 * loader, where they would reach the uninstrumented Android classes and another copy of the
 * game's statics), and that each test gets a sandbox of its own: the game keeps its state in
 * statics, so every test starts the program afresh.
 */
public class GameTestRunner extends RobolectricTestRunner {

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new StandInConfiguration(super.createClassLoaderConfig(method));
	}

	private static class StandInConfiguration extends InstrumentationConfiguration {

		StandInConfiguration(InstrumentationConfiguration c) {
			// The nine private fields of the base configuration are copied by name; if a field
			// were missing, field() would throw IllegalStateException and the runner would fail.
			super((Map<String, String>) field(c, "classNameTranslations"), (Collection) field(c, "interceptedMethods"),
					(Collection<String>) field(c, "instrumentedPackages"), (Collection<String>) field(c, "instrumentedClasses"),
					(Collection<String>) field(c, "classesToNotAcquire"), (Collection<String>) field(c, "packagesToNotAcquire"),
					(Collection<String>) field(c, "classesToNotInstrument"), (Collection<String>) field(c, "packagesToNotInstrument"),
					(String) field(c, "classesToNotInstrumentRegex"));
		}

		@Override
		public boolean shouldAcquire(String name) {
			// Because && binds tighter than ||, the khronos classes are excluded from the extra
			// rule and left to the default decision.
			return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
					|| super.shouldAcquire(name);
		}

		// never equal to another, so no two tests share a sandbox
		@Override
		public boolean equals(Object o) {
			// Identity equality makes every method's configuration unique, and hashCode follows it
			// so the two stay consistent.
			return this == o;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}

		private static Object field(InstrumentationConfiguration c, String name) {
			try {
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(c);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
