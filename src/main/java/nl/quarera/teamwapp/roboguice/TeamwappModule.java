/*
 * Guice module whose configure method declares no bindings of its own.
 */
package nl.quarera.teamwapp.roboguice;

import com.google.inject.AbstractModule;

public class TeamwappModule extends AbstractModule {

	@Override
	protected void configure() {
	}

}
