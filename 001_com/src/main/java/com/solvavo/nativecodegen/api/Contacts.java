/*
 * Static facade over ContactsLib, built once in initialize with the application context, along
 * with its function-name-to-id table. add, find and delete resolve their id by name, execute it
 * with the caller's array, and return the first result element.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ContactsLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.util.HashMap;

import runtime.RuntimeUtils;

public class Contacts {

    private static HashMap functionIds = null;
    private static Library contactsLibrary = null;

    private Contacts() {
    }

    public static void initialize() {
        if (contactsLibrary != null) {
            return;
        }

        // A repeat call returns early, so the first context passed in is kept.
        contactsLibrary = new ContactsLib(KonyMain.getAppContext());
        functionIds = RuntimeUtils.getFunctionIds(contactsLibrary);
    }

    public static Object add(final Object[] inputArray) {
        final Library ContactsLibrary = contactsLibrary;
        final int functionId_add =  (Integer) functionIds.get("add");
        // add and find index the result directly, so a null or empty result array throws instead
        // of returning nil.
        return ContactsLibrary.execute(functionId_add,inputArray)[0];
    }

    public static Object find(final Object[] inputArray) {
        final Library ContactsLibrary = contactsLibrary;
        final int functionId_find =  (Integer) functionIds.get("find");
        return ContactsLibrary.execute(functionId_find,inputArray)[0];
    }

    public static Object delete(final Object[] inputArray) {
        final Library ContactsLibrary = contactsLibrary;
        final int functionId_delete =  (Integer) functionIds.get("delete");
        final Object[] returnArray = ContactsLibrary.execute(functionId_delete,inputArray);
        // delete maps a null or empty result to LuaNil.nil and otherwise returns the first
        // element.
        return ( (returnArray == null) || (returnArray.length == 0) )? LuaNil.nil : returnArray[0];
    }

}
