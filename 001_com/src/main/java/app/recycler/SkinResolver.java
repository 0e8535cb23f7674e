package app.recycler;

import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.LuaNil;

/**
 * Turns the skin that JS hands in into a {@link Skin}: a Skin as it is, or a table of its properties
 * (backgroundColor, fontColor, borderColor as "RRGGBB[TT]"; fontSize, borderWidth, cornerRadius; backgroundImage).
 */
public final class SkinResolver {

	private SkinResolver() {
	}

	/** The skin, or null for anything that is no skin. */
	public static Skin resolve(Object value) {
		if (value instanceof Skin) {
			return (Skin) value;
		}
		if (!(value instanceof LuaTable)) {
			return null;
		}
		LuaTable table = (LuaTable) value;
		Skin skin = new Skin();
		Object o = table.getTable("backgroundColor");
		if (o != LuaNil.nil) {
			skin.backgroundColor = ColorUtils.parseColor(o.toString());
		}
		o = table.getTable("fontColor");
		if (o != LuaNil.nil) {
			skin.fontColor = ColorUtils.parseColor(o.toString());
		}
		o = table.getTable("borderColor");
		if (o != LuaNil.nil) {
			skin.borderColor = ColorUtils.parseColor(o.toString());
		}
		o = table.getTable("fontSize");
		if (o instanceof Number) {
			skin.fontSize = ((Number) o).intValue();
		}
		o = table.getTable("borderWidth");
		if (o instanceof Number) {
			skin.borderWidth = ((Number) o).intValue();
		}
		o = table.getTable("cornerRadius");
		if (o instanceof Number) {
			skin.cornerRadius = ((Number) o).intValue();
		}
		o = table.getTable("backgroundImage");
		if (o instanceof String) {
			skin.backgroundImage = (String) o;
		}
		return skin;
	}
}
