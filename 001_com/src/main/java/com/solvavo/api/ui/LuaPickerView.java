package com.solvavo.api.ui;

/** The PickerView widget; its property names are the common ones. */
public abstract class LuaPickerView extends LuaWidget {
}
