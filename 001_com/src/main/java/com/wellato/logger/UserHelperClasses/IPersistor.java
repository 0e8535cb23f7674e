package com.wellato.logger.UserHelperClasses;

/** The configuration of one persister; its type is the persister's bit: 1 file, 2 console, 4 network. */
public interface IPersistor {
	int getType();
}
