/*
 * Holds a container widget's children and the gestures bound to it, keyed first by finger count
 * and then by a slot number. registerGesture creates a GestureDispatcher or MultiFingerTracker for
 * each call, stores it and returns a key of the form fingers-slot-type, which removeGestureBinding
 * parses to find and drop that listener again. Detectors reach the view through the abstract bind
 * methods, either at once when the widget is in the restore state or later through bindGestures.
 * Child lists also drive the recursive table clearing, animation checks, swipe resets and template
 * cloning.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import app.recycler.ContainerView;
import app.recycler.GestureDispatcher;
import app.recycler.MultiFingerTracker;
import app.recycler.TouchListener;
import app.recycler.ValueConverter;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public abstract class WidgetBase extends LuaWidget
{
    //Type of gestures    
    private static Integer TAP_TYPE = 1;
    private static Integer SWIPE_TYPE = 2;
    private static Integer LONG_PRESS_TYPE = 3;
    private static Integer FLING_TYPE = 4;
    /**
     * Left unset here and assigned 6 in the static block; registerGesture and removeGestureBinding
     * compare the incoming type against these boxed values after unboxing.
     */
    private static Integer MULTI_FINGER_TYPE;
    
    /**
     * The values 100 and 101 both count as swipe mode, and only 101 counts as strict swipe mode.
     */
    protected int interactionMode;
    /**
     * Walked by clearChildTables, cleanAnimations, hasAnimationInTree and createClone.
     */
    public ArrayList<LuaWidget> childWidgets = new ArrayList();
    public ArrayList<LuaWidget> pendingWidgets = new ArrayList();
    protected boolean swiping = false;
    private Object attachedObject = null;
    /**
     * The outer key is the finger count and the inner key is the slot that registerGesture hands
     * out; the fling bindings stored here are also listed in gestureHandlers.
     */
    public SparseArray<SparseArray<GestureWrapper>> singleFingerGestures;
    public SparseArray<SparseArray<MultiFingerBinding>> multiFingerGestures;
    private String swipeTargetId = "";
    /**
     * IDs of the children whose swipe move resetSwipeChildren undoes; addSwipeChild keeps each ID
     * at most once.
     */
    private Vector<String> swipeChildIds;
    /** Feeds gestureHandlers (the pans) with the touches that the view hands it, and reports a pan's end. */
    public final TouchListener touchDispatcher = new TouchDispatcher(this);
    
    static {
        Integer.valueOf(5);
        MULTI_FINGER_TYPE = 6;
    }
    
    /**
     * Each constructor builds the gesture maps and the swipe list itself, because no field
     * initializer creates them, so any new constructor must do the same.
     */
    public WidgetBase() {
        this.singleFingerGestures = new SparseArray<>();
        this.multiFingerGestures = new SparseArray<>();
        this.swipeTargetId = "";
        this.swipeChildIds = new Vector<>();
    }
    
    public WidgetBase(final int widgetId, final int dummy1, final float anchorPoint, final boolean containerFlag) {
        // Only dummy1 reaches the superclass; the other arguments are replaced by 0, 1.0f and
        // true.
        super(0, dummy1, 1.0f, true);
        this.singleFingerGestures = new SparseArray<>();
        this.multiFingerGestures = new SparseArray<>();
        this.swipeTargetId = "";
        this.swipeChildIds = new Vector<>();
    }
    
    public WidgetBase(LuaTable luaTable, final Hashtable hashtable) {
        super(luaTable, hashtable);
        this.singleFingerGestures = new SparseArray<>();
        this.multiFingerGestures = new SparseArray<>();
        this.swipeTargetId = "";
        this.swipeChildIds = new Vector<>();
    }
    
    public final void setAttachedObject(final Object attachedObject) {
        this.attachedObject = attachedObject;
    }
    
    public final Object getAttachedObject() {
        return this.attachedObject;
    }
    /*
     * Clears the entries of all descendant widgets, by their IDs, in the given widget's table.
     */
    public final void clearChildTables(final LuaWidget luaWidget) {
    	// Returns at once when the list is null; otherwise each child's ID entry in the given
    	// widget's table is set to null.
    	final ArrayList<LuaWidget> childWidgets = this.childWidgets;
    	if (childWidgets == null) {
    		return;
    	}
    	final int size = childWidgets.size();
    	for (int i = 0; i < size; ++i) {
    		final LuaWidget luaWidget2 = this.childWidgets.get(i);
    		luaWidget.setTable(luaWidget2.getID(), null);
    		
    		// Recurses with the same target widget, so grandchildren are cleared from that one
    		// table too.
    		if (luaWidget2 instanceof WidgetBase) {
    			((WidgetBase) luaWidget2).clearChildTables(luaWidget);
    		}
    	}
    }
    
    /**
     * Ignores null, nil and non-widget arguments, and any object that isChildWidget rejects.
     */
    public synchronized void detachChild(final Object o, final Object o2) {
        if (o != null) {
	        if (o == LuaNil.nil || !(o instanceof LuaWidget)) {
	            return;
	        }
	        if (this.isChildWidget(o)) {
	        	
	        	// Set the parent attribute of the child to nil.
	        	((LuaTable) o).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
	        	
	        	// The parent attribute is cleared in every state, but the callback is posted only
	        	// in the restore state, and DelayedChildDetach checks the state again because it
	        	// may change before the main thread runs the task.
	        	if (widgetState == KONY_WIDGET_RESTORE) {
					// Post the detach callback; it checks the state again when run.
					KonyMain.runOnMainThread(new DelayedChildDetach(this, o, o2));
	        	}
	        }
        }
    }
    
    public final void setInteractionMode(final int interactionMode) {
        this.interactionMode = interactionMode;
    }
    
    public final boolean isSwipeMode() {
        final int interactionMode = this.interactionMode;
        return (interactionMode == 101) || (interactionMode == 100);
    }
    
    public final boolean isStrictSwipeMode() {
        return this.interactionMode == 101;
    }
    
    /**
     * Reads defaultUnitSize and converts it, then matches it without regard to case: "%", "dp" and
     * "px" each select their own unit constant. Nil, null or any other text keeps
     * FlexMath.DEFAULT.
     */
    public final long getDefaultUnitSize() {
        final Object table = super.getTable("defaultUnitSize");
        long n = ContainerView.FlexMath.DEFAULT;
        final Object unitValue = ValueConverter.convert(table, 2);
        if (unitValue != LuaNil.nil && unitValue != null) {
            final String value = (String)unitValue;
            if (value.equalsIgnoreCase("%")) {
                n = 536870912L;
            }
            else if (value.equalsIgnoreCase("dp")) {
                n = 268435456L;
            }
            else if (value.equalsIgnoreCase("px")) {
                n = 805306368L;
            }
        }
        return n;
    }
    
    /**
     * The tapCount parameter is the gesture type. The finger count comes from the argument's
     * "fingers" entry and defaults to 1 when the argument or the entry is nil.
     */
    public String registerGesture(final int tapCount, final Object argument, final Object listener) {
        String key = null;
        int fingers;
        Object taps;
        if (tapCount == MULTI_FINGER_TYPE) {
            fingers = 1;
            if (argument != LuaNil.nil) {
                taps = ((LuaTable)argument).getTable("fingers");
                if (taps != LuaNil.nil) {
                    fingers = ((Double)taps).intValue();
                }
            }
            final MultiFingerTracker multiFingerTracker = new MultiFingerTracker(fingers);
            multiFingerTracker.setOwner((LuaWidget)this);
            final MultiFingerBinding multiFingerBinding = new MultiFingerBinding(fingers, multiFingerTracker);
            SparseArray<MultiFingerBinding> bindings;
            if (this.multiFingerGestures.indexOfKey(fingers) < 0) {
                bindings = new SparseArray<MultiFingerBinding>();
            }
            else {
                bindings = this.multiFingerGestures.get(fingers);
            }
            // A new slot is one past the highest key in use, so slots are not reused while a later
            // one exists. For example, with slots 0 and 1 registered and slot 0 removed, only key
            // 1 is left and the next gesture gets slot 2.
            final int size = bindings.size() == 0 ? 0 : bindings.keyAt(bindings.size() - 1) + 1;
            bindings.put(size, multiFingerBinding);
            this.multiFingerGestures.put(fingers, bindings);
            // Outside the restore state the detector is bound later by bindGestures.
            if (this.widgetState == WidgetBase.KONY_WIDGET_RESTORE) {
                this.bindScaleListener(multiFingerBinding.detector, multiFingerBinding.mode);
            }
            final MultiFingerTracker tracker = multiFingerBinding.tracker;
            // The listener and its argument are stored under the multi-finger type itself.
            tracker.listeners.put(new Integer(tapCount), listener);
            tracker.arguments.put(new Integer(tapCount), argument);
            key = fingers + "-" + size + "-" + MultiFingerTracker.MULTI_FINGER_TYPE.toString();
        }
        else {
            fingers = 1;
            if (argument != LuaNil.nil) {
           		taps = ((LuaTable)argument).getTable("fingers");
                if (taps != LuaNil.nil) {
                    fingers = ((Double)taps).intValue();
                }
            }
            final GestureDispatcher gestureDispatcher = new GestureDispatcher(fingers);
            gestureDispatcher.setOwner((LuaWidget)this);
            final GestureWrapper singleFingerBinding = new GestureWrapper(fingers, gestureDispatcher);
            SparseArray<GestureWrapper> singleFingerBinding2;
            if (this.singleFingerGestures.indexOfKey(fingers) < 0) {
                singleFingerBinding2 = new SparseArray<GestureWrapper>();
            }
            else {
                singleFingerBinding2 = this.singleFingerGestures.get(fingers);
            }
            final int size2 = singleFingerBinding2.size() == 0 ? 0 : singleFingerBinding2.keyAt(singleFingerBinding2.size() - 1) + 1;
            singleFingerBinding2.put(size2, singleFingerBinding);
            this.singleFingerGestures.put(fingers, singleFingerBinding2);
            // A fling binding is placed in gestureHandlers instead of being bound to a detector,
            // and bindGestures skips it for the same reason.
            if (tapCount == WidgetBase.FLING_TYPE) {
                this.gestureHandlers.add(singleFingerBinding);
            } else if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                this.bindGestureListener(singleFingerBinding.detector, singleFingerBinding.mode);
            }
            final GestureDispatcher dispatcher = singleFingerBinding.dispatcher;
            if (tapCount == WidgetBase.TAP_TYPE) {
            	// Any "taps" value other than 1, such as 2 or 3, takes the double-tap branch.
            	int tapsCount = 1;
                if (argument != LuaNil.nil) {
                    taps = ((LuaTable)argument).getTable("taps");
                    if (taps != LuaNil.nil) {
                        tapsCount = ((Double)taps).intValue();
                    }
                }
                if (tapsCount == 1) {
                    // A single tap is stored under type 0 (tapCount - 1), while a multiple tap is
                    // stored under type 1.
                    dispatcher.listeners.put(new Integer(tapCount - 1), listener);
                    dispatcher.arguments.put(new Integer(tapCount - 1), argument);
                    key = fingers + "-" + size2 + "-" + GestureDispatcher.SINGLE_TAP_TYPE.toString();
                }
                else {
                    dispatcher.listeners.put(new Integer(tapCount), listener);
                    dispatcher.arguments.put(new Integer(tapCount), argument);
                    key = fingers + "-" + size2 + "-" + GestureDispatcher.DOUBLE_TAP_TYPE.toString();
                }
            }
            else if (tapCount == WidgetBase.SWIPE_TYPE) {
                if (argument != LuaNil.nil) {
                    Object swipeDistance = ((LuaTable)argument).getTable("swipedistance");
                    if (swipeDistance != LuaNil.nil) {
                        // The distance and the velocity are Lua numbers and are truncated to int.
                        dispatcher.setSwipeDistance(((Double)swipeDistance).intValue());
                    }
                    swipeDistance = ((LuaTable)argument).getTable("swipevelocity");
                    if (swipeDistance != LuaNil.nil) {
                        dispatcher.setSwipeVelocity(((Double)swipeDistance).intValue());
                    }
                }
                dispatcher.listeners.put(new Integer(tapCount), listener);
                dispatcher.arguments.put(new Integer(tapCount), argument);
                key = fingers + "-" + size2 + "-" + GestureDispatcher.SWIPE_TYPE.toString();
            }
            else if (tapCount == WidgetBase.LONG_PRESS_TYPE) {
                dispatcher.listeners.put(new Integer(tapCount), listener);
                dispatcher.arguments.put(new Integer(tapCount), argument);
                key = fingers + "-" + size2 + "-" + GestureDispatcher.LONG_PRESS_TYPE.toString();
            }
            else if (tapCount == WidgetBase.FLING_TYPE) {
                dispatcher.listeners.put(new Integer(tapCount), listener);
                dispatcher.arguments.put(new Integer(tapCount), argument);
                key = fingers + "-" + size2 + "-" + GestureDispatcher.FLING_TYPE.toString();
            }
        }
        // A type that matches no branch still has its binding stored in singleFingerGestures, but
        // the method returns null.
        return key;
    }
    
    /**
     * Expects the key from registerGesture and ignores any text that does not split into exactly
     * three parts; a non-numeric finger or slot part makes Integer.parseInt throw.
     */
    public final void removeGestureBinding(final Object o) {
        final String[] split = o.toString().split("-");
        if (split.length != 3) {
            return;
        }
        final int fingers = Integer.parseInt(split[0]);
        final int position = Integer.parseInt(split[1]);
        // The type is parsed as a double and truncated, so "4" and "4.0" both select the fling
        // type.
        final int gestureType = (int)Double.parseDouble(split[2].toString());
        if (gestureType == WidgetBase.MULTI_FINGER_TYPE.intValue()) {
            final SparseArray<MultiFingerBinding> multiBindings = this.multiFingerGestures.get(fingers);
            if (multiBindings == null) {
                return;
            }
            final MultiFingerBinding multiBinding = multiBindings.get(position);
            if (multiBinding == null) {
                return;
            }
            final MultiFingerTracker tracker = multiBinding.tracker;
            if (tracker == null) {
                return;
            }
            if (tracker.listeners.get(gestureType) != null) {
                tracker.listeners.remove(gestureType);
                tracker.arguments.remove(gestureType);
            }
            // Once the tracker has no listeners left, the whole binding is torn down: its detector
            // is unbound in the restore state, its references are cleared, and its slot is
            // removed, followed by the finger entry when that becomes empty.
            if (tracker.listeners.isEmpty()) {
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    this.unbindScaleListener(multiBinding.detector, fingers);
                }
                multiBinding.detector = null;
                multiBinding.tracker = null;
                if (this.multiFingerGestures.indexOfKey(fingers) >= 0) {
                    this.multiFingerGestures.get(fingers).remove(position);
                    if (this.multiFingerGestures.get(fingers).size() == 0) {
                        this.multiFingerGestures.remove(fingers);
                    }
                }
            }
        }
        else {
            final SparseArray<GestureWrapper> singleBindings = this.singleFingerGestures.get(fingers);
            if (singleBindings == null) {
                return;
            }
            final GestureWrapper singleBinding = singleBindings.get(position);
            if (singleBinding == null) {
                return;
            }
            final GestureDispatcher dispatcher = singleBinding.dispatcher;
            if (dispatcher == null) {
                return;
            }
            if (o instanceof Double && gestureType == 1 && dispatcher.listeners.get(gestureType - 1) != null) {
                dispatcher.listeners.remove(gestureType - 1);
                dispatcher.arguments.remove(gestureType - 1);
            }
            // Removing a fling also recycles the dispatcher's velocity tracker and clears the
            // field.
            if (gestureType == WidgetBase.FLING_TYPE && dispatcher.mVelocityTracker != null) {
                dispatcher.mVelocityTracker.recycle();
                dispatcher.mVelocityTracker = null;
            }
            if (dispatcher.listeners.get(gestureType) != null) {
                dispatcher.listeners.remove(gestureType);
                dispatcher.arguments.remove(gestureType);
            }
            // The same teardown as for multi-finger bindings, plus removal from gestureHandlers so
            // that touchDispatcher no longer feeds it.
            if (dispatcher.listeners.isEmpty()) {
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    this.unbindGestureListener(singleBinding.detector, fingers);
                }
                this.gestureHandlers.remove(singleBinding);
                singleBinding.detector = null;
                singleBinding.dispatcher = null;
                if (this.singleFingerGestures.indexOfKey(fingers) >= 0) {
                    this.singleFingerGestures.get(fingers).remove(position);
                    if (this.singleFingerGestures.get(fingers).size() == 0) {
                        this.singleFingerGestures.remove(fingers);
                    }
                }
            }
        }
    }
    
    /** Binds the gestures registered so far to the view just built; a pan's detector is fed by touchDispatcher. */
    protected final void bindGestures() {
        // Bindings listed in gestureHandlers are skipped, so a fling is never bound to a detector
        // here, while every multi-finger binding is bound.
        for (int i = 0; i < this.singleFingerGestures.size(); ++i) {
            final SparseArray<GestureWrapper> bindings = this.singleFingerGestures.valueAt(i);
            for (int j = 0; j < bindings.size(); ++j) {
                if (!this.gestureHandlers.contains(bindings.valueAt(j))) {
                    this.bindGestureListener(bindings.valueAt(j).detector, bindings.valueAt(j).mode);
                }
            }
        }
        for (int i = 0; i < this.multiFingerGestures.size(); ++i) {
            final SparseArray<MultiFingerBinding> bindings = this.multiFingerGestures.valueAt(i);
            for (int j = 0; j < bindings.size(); ++j) {
                this.bindScaleListener(bindings.valueAt(j).detector, bindings.valueAt(j).mode);
            }
        }
    }
    
    public abstract void bindGestureListener(final GestureDetector p0, final int p1);
    
    public abstract void unbindGestureListener(final GestureDetector p0, final int p1);
    
    public abstract void bindScaleListener(final ScaleGestureDetector p0, final int p1);
    
    public abstract void unbindScaleListener(final ScaleGestureDetector p0, final int p1);
    
    protected abstract boolean isChildWidget(final Object p0);
    
    protected abstract void onChildDetached(final Object p0, final Object p1);
    
    @Override
    public void cleanAnimations(final boolean b) {
        // Children are cleaned depth-first before this widget's own animations are cleaned through
        // super.
        final int size = this.childWidgets.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                final LuaWidget luaWidget = this.childWidgets.get(i);
                if (luaWidget instanceof WidgetBase) {
                    ((WidgetBase)luaWidget).cleanAnimations(b);
                }
                else {
                    luaWidget.cleanAnimations(b);
                }
            }
        }
        super.cleanAnimations(b);
    }
    
    /**
     * The loop body runs only once. It returns true for this widget's own animation first, and
     * otherwise for the first child or descendant animation it finds.
     */
    public final boolean hasAnimationInTree() {
    	WidgetBase parent = this;
    	while (true) {
    		if (parent.getAnimationObject() != null) {
    			// Animation present.
    			return true;
    		}
    		// Check the children for any animation.
			int size = parent.childWidgets.size();
			for (int i = 0; i < size; ++i) {
				final LuaWidget widet = parent.childWidgets.get(i);
				if (widet instanceof WidgetBase) {
					if (((WidgetBase) widet).hasAnimationInTree()) {
						return true;
					}
				} else if (widet.getAnimationObject() != null) {
					// Animation present.
					return true;
				}
			}
			return false;
    	}
    }
    
	public boolean isFlingEnabled() {
		return false;
	}
	
	public boolean isScaleEnabled() {
		return false;
	}
	
    public final void setPendingSwipeId(final String swipeTargetId) {
        this.swipeTargetId = swipeTargetId;
    }
    
    public final String getPendingSwipeId() {
        return this.swipeTargetId;
    }
    
    public final void addSwipeChild(final LuaWidget luaWidget) {
        // Null widgets are ignored, as are IDs already in the list.
        if (luaWidget != null && !this.swipeChildIds.contains((Object)luaWidget.getID())) {
            this.swipeChildIds.add(luaWidget.getID());
        }
    }
    
    public final void removeSwipeChild(final LuaWidget luaWidget) {
        if (luaWidget != null && this.swipeChildIds.contains((Object)luaWidget.getID())) {
            this.swipeChildIds.remove(luaWidget.getID());
        }
    }
    
    /**
     * Each stored ID resets the child with that ID; when no such child exists and the ID matches
     * this widget's own "id" (ignoring case), this widget resets itself. Other IDs are skipped,
     * and the list is emptied afterwards.
     */
    public final void resetSwipeChildren() {
        if (this.swipeChildIds.size() == 0) {
            return;
        }
        for (final String childId : this.swipeChildIds) {
            final LuaWidget childWidget = this.getChildWidget(childId);
            if (childWidget != null) {
                childWidget.resetSwipeMove();
            }
            else if (this.getTable("id").toString().equalsIgnoreCase(childId)) {
                this.resetSwipeMove();
            }
        }
        this.swipeChildIds.clear();
    }

	public void initialize() {
	}
	
	public int getDefaultFingerCount() {
		return 0;
	}
	
	public boolean canScroll() {
		return false;
	}
	
	public boolean canZoom() {
		return false;
	}
	
	public boolean isGestureEnabled() {
		return false;
	}
	
    public void attachToViewGroup(final ViewGroup viewGroup) {
    }
    
    /**
     * A copy of this template for a row of a list (also called e, createCopy): a widget of the same class made by
     * its (LuaTable) constructor from these properties, with a copy of each child; its cloneId is the template's id.
     */
    public LuaWidget createClone(final LuaWidget parent) {
        // Each child is copied in turn: container children recursively through createClone, leaf
        // children through copyOf.
        final WidgetBase copy = (WidgetBase) copyOf(this);
        for (final LuaWidget child : this.childWidgets) {
            final LuaWidget childCopy = child instanceof WidgetBase ? ((WidgetBase) child).createClone(copy) : copyOf(child);
            copy.childWidgets.add(childCopy);
            childCopy.parentWidget = copy;
            // Each child copy points to the new copy through both the field and the table
            // attribute, while the top copy's ATTR_WIDGET_PARENT entry keeps the value copied from
            // the template's map.
            childCopy.setTable(ATTR_WIDGET_PARENT, copy);
        }
        copy.parentWidget = parent;
        return copy;
    }

    private static LuaWidget copyOf(final LuaWidget widget) {
        try {
            // Every widget class that gets copied must declare a constructor taking a single
            // LuaTable; otherwise the reflective failure comes out as IllegalStateException.
            final Constructor<? extends LuaWidget> constructor = widget.getClass().getDeclaredConstructor(LuaTable.class);
            constructor.setAccessible(true);
            final LuaTable properties = new LuaTable();
            // The copy is built from a new table that holds every entry of the template's property
            // map.
            properties.map.putAll(widget.map);
            final LuaWidget copy = constructor.newInstance(properties);
            // The cloneId entry is what isJsObjectCloneCreated checks to tell a copy from its
            // template.
            copy.cloneId = widget.getID();
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no copy of " + widget.getClass().getName(), e);
        }
    }

    /** Whether this widget is a copy of a template that its list releases with its rows. */
    public boolean isJsObjectCloneCreated() {
        return this.cloneId != null;
    }

    public abstract void applyArguments(final Object[] p0, final boolean p1);
    
    /** This widget's instance for an owner (a toast, a page of a WidgetController): a copy of it as a template. */
    public abstract LuaWidget resolveWidget(final LuaWidget p0);

    /** The widget's skin, null when it has none. */
    public Skin getSkin() {
        // Any value that is not a Skin, nil included, gives null.
        Object skin = getTable(ATTR_WIDGET_SKIN);
        return skin instanceof Skin ? (Skin) skin : null;
    }

    /** The skin that the widget shows while it has the focus, null when it has none. */
    public Skin getFocusSkin() {
        Object skin = getTable(ATTR_WIDGET_FOCUS_SKIN);
        return skin instanceof Skin ? (Skin) skin : null;
    }
}
