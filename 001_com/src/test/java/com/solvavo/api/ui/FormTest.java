package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The form screen, scroll boxes, the tab pane and the segment views, from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	private KonyMain main;

	/** Plays a JS callback: keeps the arguments of each call. */
	static class JsCallback extends Function {
		final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

		@Override
		public Object[] execute(Object[] args) {
			calls.add(args);
			return null;
		}

		Object[] next() throws InterruptedException {
			return calls.poll(5, TimeUnit.SECONDS);
		}
	}

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	/** Plays a model: hands a JS callback its arguments on the JS thread. */
	static void callJs(Function callback, Serializable... args) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle();
		for (int i = 0; i < args.length; i++) {
			data.putSerializable("key" + i, args[i]);
		}
		msg.setData(data);
		KonyMain.getHandler().sendMessage(msg);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView label(String text, int height) {
		TextView view = new TextView(main);
		view.setText(text);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}

	/** A box widget's view marked as the form's header or footer, as the box model builds it. */
	private PinnableView box(boolean header, String text) {
		PinnableView box = new PinnableView(main);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setIsHeader(header);
		box.setIsFooter(!header);
		box.addChildView(label(text, 60));
		box.applyLayoutParams();
		return box;
	}

	/** A form as the form model builds it: a scrolling body, header and footer pinned outside the body. */
	private FormLayout form(String id, String title, int bodyType) {
		FormLayout form = new FormLayout(main);
		form.setFormId(id);
		form.setBodyType(bodyType);
		form.setHeaderAttached(false);
		form.setHeaderPinned(false);
		form.setFooterPinned(false);
		form.setTitle(title);
		form.setFormHeightListener(new CustomScrollView.FormHeightListener() {
			@Override
			public void onFormHeightChanged(int formHeight) {
				bodyHeight = formHeight;
			}
		});
		return form;
	}

	/** The height that the form reports for its body, as the form model takes it. */
	private int bodyHeight = -1;

	private View content() {
		return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void formShowsTitleHeaderBodyAndFooterAndASecondFormReplacesIt() {
		FormLayout form = form("frmOrders", "Orders", 0);
		PinnableView header = box(true, "Header");
		PinnableView footer = box(false, "Footer");
		form.addContent(header);
		TextView[] body = {label("one", 100), label("two", 100), label("three", 100)};
		for (TextView widget : body) {
			form.addContent(widget);
		}
		form.addContent(footer);
		final boolean[] hidden = {false};
		form.setHideCallback(new FormLayout.HideCallback() {
			@Override
			public void onHide() {
				hidden[0] = true;
			}
		});
		form.show();
		idle();

		assertSame(form, content());
		assertEquals("frmOrders", main.getCurrentFormId());
		TextView title = (TextView) ((ViewGroup) form.findViewById(FormLayout.titleLayoutId)).getChildAt(0);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Orders", title.getText().toString());
		// header below the title, the body's widgets stacked below the header, the footer at the form's bottom
		int[] headerAt = new int[2];
		int[] firstAt = new int[2];
		int[] thirdAt = new int[2];
		int[] footerAt = new int[2];
		header.getLocationInWindow(headerAt);
		body[0].getLocationInWindow(firstAt);
		body[2].getLocationInWindow(thirdAt);
		footer.getLocationInWindow(footerAt);
		assertTrue(headerAt[1] >= title.getBottom());
		assertEquals(headerAt[1] + header.getHeight(), firstAt[1]);
		assertEquals(firstAt[1] + 200, thirdAt[1]);
		assertEquals(form.getHeight(), footer.getBottom() + ((View) footer.getParent()).getTop());
		assertTrue(footerAt[1] > thirdAt[1]);
		assertEquals(form.getHeight() - ((View) title.getParent()).getHeight() - header.getHeight() - footer.getHeight(), bodyHeight);

		FormLayout second = form("frmDetails", "Details", 0);
		second.addContent(label("detail", 100));
		second.show();
		idle();
		assertSame(second, content());
		assertEquals("frmDetails", main.getCurrentFormId());
		assertTrue(hidden[0]);
	}

	@Test
	public void pagedBodyShowsOnePageAtATimeAndReportsThePage() {
		FormLayout form = form("frmPages", null, 1);
		for (String page : new String[]{"p1", "p2", "p3"}) {
			form.addContent(label(page, 100));
		}
		final int[] shown = {-1};
		form.setPagedBodyListener(new PagedFormBody.PageListener() {
			@Override
			public void onPageChanged(int page) {
				shown[0] = page;
			}
		});
		form.show();
		idle();
		form.setBodyPosition(2);
		idle();

		PagedFormBody body = (PagedFormBody) form.getBodyGroup();
		assertEquals(form.getWidth(), body.getContentLayout().getChildAt(1).getWidth());
		assertEquals(2, shown[0]);
		assertEquals(2 * form.getWidth(), form.getBodyScrollX());
	}

	@Test
	public void backKeyRunsTheFormsBackHandlerAndWithoutOneLeaves() throws Exception {
		FormLayout form = form("frmOrders", "Orders", 0);
		final JsCallback onDeviceBack = new JsCallback();
		form.setBackHandler(new FormLayout.BackHandler() {
			@Override
			public boolean handleBack() {
				callJs(onDeviceBack, "frmOrders");
				return true;
			}
		});
		form.show();
		idle();
		main.onBackPressed();
		assertArrayEquals(new Object[]{"frmOrders"}, onDeviceBack.next());
		assertTrue(!main.isFinishing());

		form.setBackHandler(null);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void scrollBoxKeepsItsHeaderAndScrollsToItsThirdChildAfterLayout() {
		ScrollableBox box = new ScrollableBox(main);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setScrollMode(ScrollableBox.AXIS_HORIZONTAL);
		PinnableView header = box(true, "Header");
		box.addChildView(header);
		TextView[] children = new TextView[5];
		for (int i = 0; i < children.length; i++) {
			children[i] = label("row " + i, 100);
			box.addChildView(children[i]);
		}
		box.setHeight(250);
		box.scrollToView(children[2]);
		View root = box.buildView();
		FormLayout form = form("frmScroll", null, 0);
		form.addContent(root);
		form.show();
		idle();

		ChildWrapperView container = box.scrollContainer;
		assertNotNull(container);
		assertSame(box, container.getChildAt(0));
		assertEquals(children[2].getTop(), container.getScrollY());
		assertEquals(200, container.getScrollY());
		assertTrue(header.getParent() != box);
		assertEquals(View.VISIBLE, header.getVisibility());

		// once laid out, a scroll is animated
		box.scrollToEdge(ScrollableBox.AXIS_HORIZONTAL);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(box.getHeight() - container.getHeight(), container.getScrollY());
	}
}
