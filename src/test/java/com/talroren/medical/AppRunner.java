/*
 * Changes only the class-loader setup Robolectric builds for each test method, starting from the
 * default configuration and adding one package exclusion.
 */
package com.talroren.medical;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the server stand-in loaded once for every sandbox, so one runs for all tests. */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot limits the exclusion to classes inside the standin package, not to any
		// name that merely begins with those letters.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin.").build();
	}
}
