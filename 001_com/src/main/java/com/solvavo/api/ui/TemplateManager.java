package com.solvavo.api.ui;

import java.util.HashMap;
import java.util.Map;

/** Which widget (a toast, a segment) shows each template widget: the template's parent while it is attached. */
public final class TemplateManager {

	private final Map<LuaWidget, LuaWidget> owners = new HashMap<>();

	public synchronized void attachTemplate(LuaWidget owner, LuaWidget template) {
		owners.put(template, owner);
		template.setParent(owner);
	}

	public synchronized void detachTemplate(LuaWidget owner, LuaWidget template) {
		if (owners.get(template) == owner) {
			owners.remove(template);
			template.setParent(null);
		}
	}
}
