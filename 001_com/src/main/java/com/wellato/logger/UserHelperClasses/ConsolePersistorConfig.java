package com.wellato.logger.UserHelperClasses;

/** Configuration of the console (Logcat) persister, which has no properties. */
public class ConsolePersistorConfig implements IPersistor {

	@Override
	public int getType() {
		return 2;
	}
}
