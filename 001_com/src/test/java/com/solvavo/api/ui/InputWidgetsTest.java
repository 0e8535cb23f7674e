/*
 * Robolectric tests that start KonyMain and drive the input widgets with taps, committed text and
 * key events, then check their text, colours, checked state and what reaches JS. A widget callback
 * is wired by a test to callJs, which posts a Message to KonyMain's handler. A JSCallback then
 * gives the arguments back through next(), or poll(), which returns null when no call arrives.
 * Each widget is attached to its container and set as the activity content before its assertions.
 * idle() runs the main looper's queued work after each show and tap. callJs and tap are also used
 * by FormTest.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.recycler.BitmapBackground;

import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The input widgets (button, text boxes, slider, radio group, list box, switch), from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {

	/**
	 * Recreated before every test by launch() from the app's own launch intent, and set up through
	 * create, start and resume.
	 */
	private KonyMain main;

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	/** Plays a native view's model: hands a JS callback its arguments on the JS thread. */
	static void callJs(Function callback, Serializable... args) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle();
		// Arguments go into the Bundle as key0, key1 and so on in call order, so the receiver can
		// rebuild the list in the same order. Each argument has to be Serializable.
		for (int i = 0; i < args.length; i++) {
			data.putSerializable("key" + i, args[i]);
		}
		msg.setData(data);
		// The callback travels in the message's obj, and the arguments travel in its data.
		KonyMain.getHandler().sendMessage(msg);
	}

	/** The model's text watcher: each change of the text goes to JS. */
	private static TextWatcher reportTo(Function onTextChange) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the after-change hook reports, once per edit and with the whole text. A
				// field cleared in one step therefore sends a single empty string.
				callJs(onTextChange, s.toString());
			}
		};
	}

	private void show(View view) {
		main.setContentView(view);
		// Runs the layout pass so sizes are known before the widget is tapped or measured.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Skin skin(int fontColor, int backgroundColor) {
		Skin skin = new Skin();
		skin.fontColor = fontColor;
		skin.backgroundColor = backgroundColor;
		return skin;
	}

	private static int backgroundColor(View view) {
		// Works only for views whose background is a GradientDrawable. It returns the colour used
		// for the default state.
		return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
	}

	static void tap(View view) {
		long time = SystemClock.uptimeMillis();
		// The centre is in the view's own coordinates, which is what dispatchTouchEvent expects
		// when called on the view itself.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
		// Up comes 30 after down, well under the long-press timeout, so the pair counts as a
		// click.
		MotionEvent up = MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	/** Types text as the keyboard does: each character committed into the field's editable, through its filters. */
	private static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			// A new input connection commits each character on its own, so the field's filters
			// judge each one separately. With the numeric filter, "12a-3.4" keeps only 1, 2, 3 and
			// 4.
			field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
		}
	}

	/** The arguments of the last of the calls that a callback got. */
	private static Object last(JSCallback callback) throws InterruptedException {
		// Waits for the first call with next(), then keeps the latest arguments until poll(200)
		// returns null. Typing "12a-3.4" sends several reports, and this returns the first
		// argument of the final one.
		Object[] args = callback.next();
		for (Object[] more = callback.poll(200); more != null; more = callback.poll(200)) {
			args = more;
		}
		return args[0];
	}

	@Test
	public void buttonClickReachesJsWithSkinsPerStateAndDisabledButtonDoesNot() throws Exception {
		KonyButton button = new KonyButton(main);
		button.setFocusSkin(skin(Color.BLUE, Color.WHITE));
		button.setNormalSkin(skin(Color.RED, Color.YELLOW));
		button.setDisabledSkin(skin(Color.GRAY, Color.LTGRAY));
		button.setText("OK");
		button.attachContainer();
		JSCallback onClick = new JSCallback();
		// The listener sends "button" to JS, so a click that reaches it can be seen as a call on
		// onClick.
		button.setOnClickListener(v -> callJs(onClick, "button"));
		show(button.getContainer());

		assertTrue(button.getWidth() > 0);
		assertTrue(button.getBackground() instanceof StateListDrawable);
		// Blue is the font colour of the focus skin.
		assertEquals(Color.BLUE, button.getCurrentTextColor());
		tap(button);
		assertEquals("button", onClick.next()[0]);

		// A non-interactive button takes the disabled skin's grey font. A tap then sends nothing,
		// so poll returns null.
		button.setInteractive(false);
		assertEquals(Color.GRAY, button.getCurrentTextColor());
		tap(button);
		assertNull(onClick.poll(200));
	}

	@Test
	public void buttonShowsTheImageAtAUriAsItsBackground() throws Exception {
		File file = new File(main.getFilesDir(), "background.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 40 × 20 PNG into the app's files directory, so the button has a real file
			// at the URI.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		KonyButton button = new KonyButton(main);
		button.setImageUri(Uri.fromFile(file));
		button.attachContainer();
		show(button.getContainer());

		// getCurrent picks the state list's drawable for the current state. A width of 40 shows it
		// was decoded from that file.
		Drawable shown = button.getBackground().getCurrent();
		assertTrue(shown instanceof BitmapBackground);
		assertEquals(40, ((BitmapBackground) shown).getBitmap().getWidth());
	}

	@Test
	public void numericTextBoxKeepsDigitsReportsChangesAndShowsItsKeyboard() throws Exception {
		TextBoxView box = new TextBoxView(main, 0);
		box.setMode(1);
		box.setKeyFilter(8);
		box.setHintText("PIN");
		Skin hint = skin(Color.GRAY, Color.YELLOW);
		box.setHintStyle(hint);
		box.setUnfocusedStyle(skin(Color.BLACK, Color.WHITE));
		JSCallback onTextChange = new JSCallback();
		box.addTextWatcher(reportTo(onTextChange));
		box.attachToLayout();
		show(box);
		EditText field = (EditText) box.getEditText();

		type(field, "12a-3.4");
		assertEquals("1234", box.getCharacters());
		assertEquals("1234", last(onTextChange));
		// While there is text, the field uses the unfocused style's white background.
		assertEquals(Color.WHITE, backgroundColor(field));

		field.getText().clear();
		assertEquals("", onTextChange.next()[0]);
		// Once the text is empty, the field switches to the hint style's yellow background.
		assertEquals(Color.YELLOW, backgroundColor(field));

		InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		box.setFocus();
		idle();
		assertTrue(field.hasFocus());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		// Getting ready for a dialog must hide the soft keyboard that setFocus opened.
		main.prepareForDialog();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void keyFiltersKeepSignDecimalAndDialKeysAndDropForbiddenCharacters() {
		TextBoxView signed = new TextBoxView(main, 0);
		signed.setMode(1);
		signed.setKeyFilter(7);
		signed.attachToLayout();
		type((EditText) signed.getEditText(), "-12.5.3-x");
		// Only the leading minus and the first point are kept. The second '.', the trailing '-'
		// and the 'x' are dropped: "-12.5.3-x" becomes "-12.53".
		assertEquals("-12.53", signed.getCharacters());

		TextBoxView dial = new TextBoxView(main, 0);
		dial.setMode(1);
		dial.setKeyFilter(12);
		dial.attachToLayout();
		type((EditText) dial.getEditText(), "+1 (555) 12x#");
		// The digits, '+', spaces, parentheses and '#' stay, and only the 'x' is dropped.
		assertEquals("+1 (555) 12#", dial.getCharacters());

		TextBoxView text = new TextBoxView(main, 0);
		text.setMode(2);
		text.setForbiddenChars("<>");
		text.attachToLayout();
		type((EditText) text.getEditText(), "a<b>c");
		// Every character listed in setForbiddenChars is refused: "a<b>c" becomes "abc".
		assertEquals("abc", text.getCharacters());

		TextInputView v1 = new TextInputView(main, false);
		v1.setMode(1);
		v1.applyInputFlag(5);
		v1.attachViews();
		type((EditText) v1.getEditView(), "-4.2");
		// Under flag 5 the minus stays but the point is dropped: "-4.2" becomes "-42".
		assertEquals("-42", v1.getCharacters());
	}

	@Test
	public void sliderSnapsToItsStepAndReportsTheSteppedValue() throws Exception {
		SliderWidget slider = new SliderWidget(main);
		slider.setMinimum(10);
		slider.setMaximum(80);
		slider.setKeyIncrement(20);
		slider.setProgressValue(47);
		slider.setProgressFillSpec(skin(Color.BLACK, Color.BLUE));
		slider.setLeftLabelText("10");
		slider.setRightLabelText("90");
		slider.attach();
		JSCallback onSlide = new JSCallback();
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					callJs(onSlide, (double) slider.getSteppedProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		show(slider.getContainer());

		// From the expected values: 47 with minimum 10 and step 20 reads as raw progress 40 and
		// stepped value 50.
		assertEquals(40, slider.getProgress());
		assertEquals(50, slider.getSteppedProgress());
		assertTrue(slider.getProgressDrawable() instanceof ThicknessLayerDrawable);

		slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// One right-key press moves one step, and the stepped value 70 arrives as a double because
		// the listener casts it.
		assertEquals(70.0, onSlide.next()[0]);

		slider.setProgress(59);
		// Raw progress 59 still steps to 50, so a value between steps does not round up to the
		// next one.
		assertEquals(50, slider.getSteppedProgress());
	}

	@Test
	public void radioGroupChecksByKeyAndRestylesTheCheckedItem() {
		KonyRadioGroup group = new KonyRadioGroup(main);
		group.setNormalStyle(skin(Color.BLACK, Color.WHITE));
		group.setSelectedStyle(skin(Color.WHITE, Color.BLUE));
		group.addItem(group.new RadioItem("a", "Apple"));
		group.addItem(group.new RadioItem("b", "Banana"));
		group.addItem(group.new RadioItem("c", "Cherry"));
		group.attachToContainer();
		show(group.getContainer());
		RadioButton banana = (RadioButton) group.getChildAt(1);
		RadioButton cherry = (RadioButton) group.getChildAt(2);

		// Checking by key restyles the items: the checked item gets the selected style's blue
		// background, and the rest keep white.
		group.checkByKey("b");
		assertEquals("b", group.getCheckedItem().key);
		assertEquals(Color.BLUE, backgroundColor(banana));
		assertEquals(Color.WHITE, backgroundColor(cherry));

		// Tapping another item moves the check and swaps the two backgrounds.
		tap(cherry);
		assertEquals("c", group.getCheckedItem().key);
		assertFalse(banana.isChecked());
		assertEquals(Color.WHITE, backgroundColor(banana));
		assertEquals(Color.BLUE, backgroundColor(cherry));
	}

	@Test
	public void multiSelectListBoxReturnsTheSelectedKeys() throws Exception {
		ListBoxView list = new ListBoxView(main);
		list.setInvertedColors(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.addItems(new ListBoxView.ListItem[]{new ListBoxView.ListItem("a", "Apple"),
				new ListBoxView.ListItem("b", "Banana"), new ListBoxView.ListItem("c", "Cherry")});
		JSCallback onSelection = new JSCallback();
		list.setStateListener((key, value) -> {
			LuaTable keys = new LuaTable();
			// The state value is taken to be the list of selected items, and their keys are copied
			// into a LuaTable for JS.
			for (ListBoxView.ListItem item : (List<ListBoxView.ListItem>) value) {
				keys.add(item.key);
			}
			callJs(onSelection, key, keys);
		});
		list.selectByKey("a");
		// selectByKey already reports through the listener. Taking that call here means the later
		// next() returns the dialog's report.
		onSelection.next();
		list.attachToWrapper();
		show(list.getWrapper());

		// A click on the header opens the selection dialog.
		list.headerLayout.performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Position 2 is Cherry, so Apple and Cherry are now selected.
		list.performItemClick(null, 2, 2);

		Object[] reported = onSelection.next();
		assertEquals(ListBoxView.stateKey, reported[0]);
		assertEquals(2, ((LuaTable) reported[1]).list.size());
		List<String> keys = new ArrayList<>();
		for (ListBoxView.ListItem item : list.getSelectedItems()) {
			keys.add(item.key);
		}
		assertEquals(List.of("a", "c"), keys);
		// After Cherry is checked, the header shows "Cherry".
		assertEquals("Cherry", list.headerText.getText().toString());
	}

	@Test
	public void multiSelectListBoxTapOnACheckedItemUnchecksIt() {
		ListBoxView list = new ListBoxView(main);
		list.setInvertedColors(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.addItems(new ListBoxView.ListItem[]{new ListBoxView.ListItem("a", "Apple"),
				new ListBoxView.ListItem("b", "Banana")});
		list.selectByKey("a");
		list.selectByKey("b");
		list.attachToWrapper();
		show(list.getWrapper());

		list.headerLayout.performClick();
		idle();
		// Banana, at position 1, was already checked, so the tap unchecks it and only Apple stays
		// selected.
		list.performItemClick(null, 1, 1);

		assertFalse(list.isItemChecked(1));
		assertEquals(1, list.getSelectedItems().size());
		assertEquals("a", list.getSelectedItems().get(0).key);
		assertEquals("Apple", list.headerText.getText().toString());
	}

	@Test
	public void switchToggledFiresOnSlideWithTheNewIndex() throws Exception {
		JSCallback onSlide = new JSCallback();
		LuaTable properties = new LuaTable();
		// The switch is built from a property table, as JS would pass it: id, onSlide callback,
		// side texts and haptic feedback.
		properties.setTable(LuaWidget.ATTR_WIDGET_ID, "switch");
		properties.setTable(SwitchWidget.onSlide, onSlide);
		properties.setTable("leftSideText", "On");
		properties.setTable("rightSideText", "Off");
		properties.setTable("enableHapticFeedback", true);
		SwitchWidget widget = new SwitchWidget(properties);
		show(widget.getWidget());
		SwitchView view = (SwitchView) widget.getViewForAutomation();
		assertFalse(view.isChecked());
		// An unchecked switch has selectedIndex 1.0.
		assertEquals(1.0, widget.getTable(SwitchWidget.selectedIndex));

		tap(view);
		assertTrue(view.isChecked());
		assertSame(widget, onSlide.next()[0]);
		// After a tap the switch is checked, onSlide gets the widget itself, and selectedIndex
		// becomes 0.0.
		assertEquals(0.0, widget.getTable(SwitchWidget.selectedIndex));
		// With haptic feedback on, the tap performs long-press feedback on the widget's view.
		assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(widget.getWidget()).lastHapticFeedbackPerformed());

		// Setting the index from code unchecks the view without calling onSlide.
		widget.setTable(SwitchWidget.selectedIndex, 1.0);
		assertFalse(view.isChecked());
		assertNull(onSlide.poll(200));
		// The left side text becomes the switch's on text.
		assertEquals("On", view.getTextOn().toString());
	}
}
