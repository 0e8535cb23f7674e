/*
 * Applies keyframe animation values to one widget and its Android view. Keyframes are grouped
 * first by property code, then by time, then by keyframe. applyKeyframes picks one time per
 * property and turns length values into pixels or percent through resolveUnit and toPixels. It
 * pushes each value through the widget's flex setters, can record it in the widget's table through
 * setWidgetProperty, and finally refreshes a collection parent and the widget params.
 * getLayoutValue runs the parent's flex algorithm to find what layout alone would give a property,
 * and createInterpolator maps a number or a cubic-bezier table to an Android Interpolator.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.FlexMath;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the per-widget animation state that the helper methods share: widget, view, keyframes,
 * animationMode, base sizes and original weight must be set before applyKeyframes or
 * getLayoutValue run.
 */
public class WidgetAnimator {
  
  protected LuaWidget widget;
  protected View view;

  /**
   * Outer key is the property code (0 height, 1 width, 3 top, 4 left and so on, as mapped in
   * applyKeyframes); the TreeMap sorts times ascending, so its first and last keys are the
   * earliest and latest keyframe times.
   */
  protected SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes;
  protected int animationDuration;

  /**
   * Read only by setWidgetProperty: mode 3 never writes the widget table, mode 0 skips writes in
   * stateFirst, mode 1 skips writes in stateSecond, and any other mode always writes.
   */
  protected int animationMode;
  protected Object startValue;
  protected Object targetValue;
  protected Object originalValue;
  /**
   * Returned by toPixels for UNIT_BASE keyframes on width (code 1) and height (code 0).
   */
  protected int baseWidth, baseHeight;
  /**
   * Weight keyframes (code 2) are a percentage of this: a value of 50 with originalWeight 2 sets
   * weight 1.0.
   */
  protected float originalWeight;

  protected int lastPhase;
  protected int lastAction;

  /**
   * Compared against the state argument of setWidgetProperty to decide whether an applied value is
   * also stored in the widget table.
   */
  protected int stateFirst = 1;
  protected int stateSecond = 2;
  
  protected int widgetType;
  
  /**
   * A number selects by its truncated int value: 1 linear, 2 accelerate, 3 decelerate, and 0, 4 or
   * anything else accelerate-decelerate; 2.7 truncates to 2 and gives AccelerateInterpolator. Any
   * other input falls back to accelerate-decelerate.
   */
  protected final Interpolator createInterpolator(Object value)
  {
    if ((value instanceof Double))
    {
      switch (((Double)value).intValue())
      {
      default: 
        return new AccelerateDecelerateInterpolator();
      case 0:
        return new AccelerateDecelerateInterpolator();
      case 1: 
        return new LinearInterpolator();
      case 2: 
        return new AccelerateInterpolator();
      case 3: 
        return new DecelerateInterpolator();
      case 4: 
        return new AccelerateDecelerateInterpolator();
      }
    }
    
    if ((value instanceof LuaTable))
    {
      LuaTable table = (LuaTable)value;
      Object bezier = table.getTable("cubicBezier");
      // With no "cubicBezier" entry the table itself is read as the point list; in both cases
      // exactly four points are needed, otherwise the default at the end is returned.
      if (bezier != LuaNil.nil)
      {
        Vector points = ((LuaTable)bezier).list;
        if ((points != null) && (points.size() == 4)) {
          return createBezierInterpolator(points);
        }
      }
      else
      {
        Vector points = table.list;
        if ((points != null) && (points.size() == 4)) {
          return createBezierInterpolator(points);
        }
      }
    }
    return new AccelerateDecelerateInterpolator();
  }
  
  /**
   * Points are read in the order p1x, p1y, p2x, p2y; each is converted with ValueConverter mode 1,
   * and a null result leaves that coordinate at 0, so {0.25, 0.1, 0.25, 1} builds
   * BezierInterpolator(0.25, 0.1, 0.25, 1).
   */
  private static Interpolator createBezierInterpolator(Vector points)
  {
    float p1x = 0.0F;
    float p1y = 0.0F;
    float p2x = 0.0F;
    float p2y = 0.0F;
    Object coordinate = ValueConverter.convert(points.get(0), 1);
    if (coordinate != null) {
      p1x = ((Double)coordinate).floatValue();
    }
    coordinate = ValueConverter.convert(points.get(1), 1);
    if (coordinate != null) {
      p1y = ((Double)coordinate).floatValue();
    }
    coordinate = ValueConverter.convert(points.get(2), 1);
    if (coordinate != null) {
      p2x = ((Double)coordinate).floatValue();
    }
    coordinate = ValueConverter.convert(points.get(3), 1);
    if (coordinate != null) {
      p2y = ((Double)coordinate).floatValue();
    }
    return new BezierInterpolator(p1x, p1y, p2x, p2y);
  }
  
  /**
   * Does nothing here; instant is ignored.
   */
  public void cleanAnimations(boolean instant) {
  }
  
  /**
   * Does nothing here; the arguments are ignored.
   */
  public void onAnimationEvent(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> frames, boolean flag, Object firstValue, Object secondValue) {
  }
  
  /** Whether the keyframes animate that property. */
  public final boolean animates(int property) {
    return keyframes != null && keyframes.get(property) != null;
  }

  /**
   * Always null here.
   */
  public Object getValue() {
    return null;
  }
  
  /**
   * Returns NaN when the view's params are not FlexLayoutParams, when the widget has no flex
   * FlexContainer parent, or when the algorithm leaves no resolved values. The live params are
   * never changed: edits go to a new FlexLayoutParams built from them, which is never assigned
   * back to the view.
   */
  protected final float getLayoutValue(float progress, int property)
  {
    if (!(this.view.getLayoutParams() instanceof FlexLayoutParams)) {
      return Float.NaN;
    }
    FlexLayoutParams params = new FlexLayoutParams((FlexLayoutParams)this.view.getLayoutParams());
    FlexContainer container = null;
    if ((this.widget.isParentTypeFlex()) && ((this.widget.getWidget().getParent() instanceof FlexContainer))) {
      container = (FlexContainer)this.widget.getWidget().getParent();
    }
    if ((container == null) || (this.view == null)) {
      return Float.NaN;
    }
    // Each animated property contributes only a keyframe stored at exactly this progress key,
    // because TreeMap.get needs an equal Float. Only the first keyframe at that time is used, and
    // properties without one keep the view's current values.
    for (int i = 0; i < this.keyframes.size(); i++)
    {
      int j = this.keyframes.keyAt(i);
      TreeMap<Float, SparseArray<Keyframe2>> frames = this.keyframes.get(j);
      SparseArray<Keyframe2> frame = frames.get(Float.valueOf(progress));
      if (frame != null)
      {
        Keyframe2 keyframe = frame.valueAt(0);
        
        // raw bits of Double.NaN: no value set
        long encoded = 9221120237041090560L;
        // Length is converted to pixels and encoded with the pixel flag; a NaN keyframe value
        // keeps the NaN bit pattern instead.
        float pixels = toPixels(keyframe.value, keyframe);
        if (!Float.isNaN(keyframe.value)) {
          encoded = FlexMath.encode(Double.valueOf(Float.valueOf(pixels).floatValue()), 805306368L);
        }
        
        // Only length codes are written (0, 1, 3 to 6, 21 to 26); weight, transform, opacity and
        // the other codes leave the params unchanged.
        if (keyframe.propertyName == 0) {
          params.flexHeight = encoded;
        } else if (keyframe.propertyName == 1) {
          params.flexWidth = encoded;
        } else if (keyframe.propertyName == 3) {
          params.flexTop = encoded;
        }
        else if (keyframe.propertyName == 4) {
          params.flexLeft = encoded;
        } else if (keyframe.propertyName == 5) {
          params.flexBottom = encoded;
        } else if (keyframe.propertyName == 6) {
          params.flexRight = encoded;
        } else if (keyframe.propertyName == 24) {
          params.flexMaxHeight = encoded;
        } else if (keyframe.propertyName == 23) {
          params.flexMinHeight = encoded;
        } else if (keyframe.propertyName == 22) {
          params.flexMaxWidth = encoded;
        } else if (keyframe.propertyName == 21) {
          params.flexMinWidth = encoded;
        } else if (keyframe.propertyName == 25) {
          params.flexCenterX = encoded;
        } else if (keyframe.propertyName == 26) {
          params.flexCenterY = encoded;
        }
        
      }
      
    }
    
    // The algorithm is chosen by the container's layout type and is expected to fill
    // params.resolved, which is read below.
    FlexAlgorithm.forLayoutType(((ContainerView) container).getLayoutType()).prepareChild(container, this.view, params);
    if (params.resolved == null) {
      return Float.NaN;
    }
    long result;
    // Reads the resolved value for the requested property; a code outside the length set returns 0
    // rather than NaN.
    if (property == 0) {
      result = params.resolved.flexHeight;
    } else if (property == 1) {
      result = params.resolved.flexWidth;
    } else if (property == 3) {
      result = params.resolved.flexTop;
    } else if (property == 4) {
      result = params.resolved.flexLeft;
    } else if (property == 5) {
      result = params.resolved.flexBottom;
    } else if (property == 6) {
      result = params.resolved.flexRight;
    } else if (property == 24) {
      result = params.resolved.flexMaxHeight;
    } else if (property == 23) {
      result = params.resolved.flexMinHeight;
    } else if (property == 22) {
      result = params.resolved.flexMaxWidth;
    } else if (property == 21) {
      result = params.resolved.flexMinWidth;
    } else if (property == 25) {
      result = params.resolved.flexCenterX;
    } else if (property == 26) {
      result = params.resolved.flexCenterY;
    } else {
      return 0.0F;
    }

    return result;
  }
  
  // unit flags: 805306368L pixels, 536870912L percent
  protected final void applyKeyframes(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> frames, int innerProgress, int state)
  {
    // Each property is handled on its own. innerProgress 0 takes its last time (the end state).
    // innerProgress 1 takes its first time. Any other value looks up time 0.
    for (int j = 0; j < frames.size(); j++)
    {
      int k = frames.keyAt(j);
      TreeMap<Float, SparseArray<Keyframe2>> timeline = frames.get(k);
      if (timeline.size() == 0) {
        continue;
      }
      Object[] times = timeline.keySet().toArray();
      float time = 0.0F;
      // false: reset to the value computed by the layout instead of the keyframe's
      boolean applyKeyframe;
      float resetValue;
      if (innerProgress == 0)
      {
        time = (Float)times[(times.length - 1)];
        resetValue = 0.0F;
        applyKeyframe = true;
      }
      else if (innerProgress == 1)
      {
        time = (Float)times[0];
        
        // The int cast truncates, so a first time of 0.4 counts as 0 and the keyframe is applied,
        // while a first time of 10 resets the property to its layout-computed value at time 0,
        // which may be NaN.
        if ((int) time != 0) {
          resetValue = getLayoutValue(0.0F, k);
          applyKeyframe = false;
        } else {
          resetValue = 0.0F;
          applyKeyframe = true;
        }
        
      }
      else
      {
        resetValue = 0.0F;
        applyKeyframe = true;
      }
      
      // Every keyframe stored at the chosen time is applied, in ascending key order of the inner
      // array.
      SparseArray<Keyframe2> keyframesAtTime = timeline.get(time);
      for (int m = 0; m < keyframesAtTime.size(); m++)
      {
        Keyframe2 keyframe = keyframesAtTime.get(keyframesAtTime.keyAt(m));
        if (keyframe != null)
        {
          float f1 = keyframe.value;
          // Unit is resolved once per keyframe; unit 0 can become the parent's default unit here.
          int unit = resolveUnit(keyframe);
          
          // Each length branch has the same shape: the reset path writes resetValue as pixels and
          // does not record it. Otherwise a percent unit passes the raw value with the percent
          // flag (50 means 50%), any other unit goes through toPixels with the pixel flag, and the
          // object value is then offered to setWidgetProperty.
          if (k == 0)
          {
            if (!applyKeyframe)
            {
              this.widget.setFlexHeight(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexHeight(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexHeight(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_HEIGHT, keyframe.objectValue, state);
            }
           
          }
          else if (k == 1) {
            if (!applyKeyframe)
            {
              this.widget.setFlexWidth(resetValue, 805306368L);
            }
            else
            {
              Integer.valueOf((int) f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexWidth(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexWidth(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_WIDTH, keyframe.objectValue, state);
            }
           
          }
          else if (k == 3) {
            if (!applyKeyframe)
            {
              this.widget.setFlexTop(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexTop(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexTop(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_TOP, keyframe.objectValue, state);
            }
          }
          else if (k == 4) {
            if (!applyKeyframe)
            {
              this.widget.setFlexLeft(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexLeft(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexLeft(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_LEFT, keyframe.objectValue, state);
            }
           
          }
          else if (k == 2)
          {
            // Weight ignores applyKeyframe and is never recorded in the table; a value of 200 with
            // originalWeight 1.5 gives 3.0.
            Float weight = Float.valueOf(f1 / 100.0F * this.originalWeight);
            this.widget.setWeight(weight.floatValue());
          }
          else if (k == 5) {
            if (!applyKeyframe)
            {
              this.widget.setFlexBottom(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexBottom(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexBottom(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_BOTTOM, keyframe.objectValue, state);
            }
          }
          else if (k == 6) {
            if (!applyKeyframe)
            {
              this.widget.setFlexRight(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexRight(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexRight(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_RIGHT, keyframe.objectValue, state);
            }
          }
          else if (k == 24) {
            if (!applyKeyframe)
            {
              this.widget.setFlexMaxHeight(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexMaxHeight(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexMaxHeight(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, keyframe.objectValue, state);
            }
          }
          else if (k == 23) {
            if (!applyKeyframe)
            {
              this.widget.setFlexMinHeight(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexMinHeight(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexMinHeight(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, keyframe.objectValue, state);
            }
          }
          else if (k == 22) {
            if (!applyKeyframe)
            {
              this.widget.setFlexMaxWidth(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexMaxWidth(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexMaxWidth(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_MAX_WIDTH, keyframe.objectValue, state);
            }
          }
          else if (k == 21) {
            if (!applyKeyframe)
            {
              this.widget.setFlexMinWidth(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexMinWidth(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexMinWidth(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_MIN_WIDTH, keyframe.objectValue, state);
            }
          }
          else if (k == 25)
          {
            if (!applyKeyframe)
            {
              this.widget.setFlexCenterX(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexCenterX(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexCenterX(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_CENTERX, keyframe.objectValue, state);
            }
          }
          else if (k == 26)
          {
            if (!applyKeyframe)
            {
              this.widget.setFlexCenterY(resetValue, 805306368L);
            }
            else
            {
              Float.valueOf(f1);
              if (unit == Keyframe2.UNIT_PERCENT) {
                this.widget.setFlexCenterY(keyframe.value, 536870912L);
              } else {
                this.widget.setFlexCenterY(toPixels(keyframe.value, keyframe), 805306368L);
              }
              setWidgetProperty(LuaWidget.ATTR_WIDGET_CENTERY, keyframe.objectValue, state);
            }
          }
          else if (k == 27) {
            // Opacity and z-index use the numeric keyframe value directly, without unit
            // conversion.
            this.widget.setOpacity(Float.valueOf(f1));
            setWidgetProperty(LuaWidget.ATTR_WIDGET_OPACITY, keyframe.objectValue, state);
          }
          else if (k == 28) {
            this.widget.setZIndex(Float.valueOf(f1));
            setWidgetProperty(LuaWidget.ATTR_WIDGET_ZINDEX, keyframe.objectValue, state);
          }
          else if (k == 7)
          {
            Float.valueOf(f1);
            TransformState transform;
            // On the reset path a fresh TransformState(true) is applied; otherwise objectValue
            // must be a TransformState or the cast throws.
            if (!applyKeyframe) {
              transform = new TransformState(true);
            } else {
              transform = (TransformState)keyframe.objectValue;
            }
            this.widget.setTransform(transform);
            setWidgetProperty(LuaWidget.ATTR_WIDGET_TRANSFORM, transform, state);
          }
          else if (k == 29) {
            // A table is applied as a gradient and a string as a solid color; a string that fails
            // to parse is dropped without changing the widget or its table, and other object types
            // are ignored.
            if ((keyframe.objectValue instanceof LuaTable))
            {
              LuaTable gradient = buildGradientTable(keyframe.objectValue);
              this.widget.setGradientBackground(gradient.getTable("colors"), ((Double)gradient.getTable("angle")).intValue(), gradient.getTable("colorStops"));
              setWidgetProperty(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, gradient, state);
            }
            else if ((keyframe.objectValue instanceof String))
            {
              try
              {
                int color = ColorUtils.parseColor(keyframe.objectValue);
                this.widget.setBackgroundColor(color);
                setWidgetProperty(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, keyframe.objectValue, state);
              }
              catch (Exception e) {}
            }
          }
          else if (k == 30) {
            this.widget.setAnchorPointValues(keyframe.objectValue);
            setWidgetProperty(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, keyframe.objectValue, state);
          }
          else if (k == 31) {
            // Unlike code 29, the border gradient is built without checking the type of
            // objectValue.
            LuaTable gradient = buildGradientTable(keyframe.objectValue);
            this.widget.setGradientBorder(gradient.getTable("colors"), ((Double)gradient.getTable("angle")).intValue(), gradient.getTable("colorStops"));
            setWidgetProperty(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, gradient, state);
          }
          else if (k == 32) {
            Double borderWidth = Double.valueOf(f1);
            this.widget.setBorderWidth(borderWidth);
            setWidgetProperty(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, borderWidth, state);
          }
          else if (k == 33)
          {
            // A parse failure is swallowed, and the raw object value is still recorded in the
            // table on the next line.
            try
            {
              int color = ColorUtils.parseColor(keyframe.objectValue);
              this.widget.setBorderColor(color);
            } catch (Exception e) {
            }
            setWidgetProperty(LuaWidget.ATTR_WIDGET_BORDER_COLOR, keyframe.objectValue, state);
          }
          else if (k == 34)
          {
            // Corner radius and border width are stored as Double both on the widget and in the
            // table.
            Double cornerRadius = Double.valueOf(f1);
            this.widget.setCornerRadius(cornerRadius);
            setWidgetProperty(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, cornerRadius, state);
          }
          
        }
        
      }
      
    }
    
    // intern() returns the canonical instance, so == matches the literal exactly as equals would;
    // a collection parent is refreshed once, after every property has been set.
    if ((this.widget.getParent() != null) && (this.widget.getParent().getType().intern() == "CollectionView")) {
      ((CollectionContainer)this.widget.getParent()).refreshChild(this.widget);
    }
    // Called once after all setters instead of once per property.
    this.widget.setWidgetParams();
  }
  
  /**
   * Example: with animationMode 0, state 1 equals stateFirst and nothing is written, while state 2
   * writes the value; with mode 3 no state writes.
   */
  private void setWidgetProperty(String property, Object value, int state){
    if (((animationMode == 3) || (animationMode == 0 && (state == stateFirst))) ||
      ((animationMode == 1 && (state == stateSecond)))){
       return;
    }
    
    this.widget.setTable(property, value);
  }
  
  /**
   * Only a stored unit of 0 under a flex WidgetBase parent is remapped: the parent's default unit
   * is used, or the widget's own when it is a FlexContainer2. Flag 268435456 maps to dp, 805306368
   * to px and 536870912 to percent; any other flag leaves unit 0.
   */
  private int resolveUnit(Keyframe2 keyframe) {
    int unit = keyframe.unit;
    
    // unit 0 follows the default unit of the flex parent or of the widget itself
    if (keyframe.unit == 0 && this.widget.isParentTypeFlex() && ((this.widget.getParent() instanceof WidgetBase))) {
      long defaultUnit = ((WidgetBase) this.widget.getParent()).getDefaultUnitSize();
      LuaWidget widget = this.widget;
      if ((widget instanceof FlexContainer2))
        defaultUnit = ((WidgetBase) widget).getDefaultUnitSize();
      if (defaultUnit == 268435456L)
        unit = Keyframe2.UNIT_DP;
      else if (defaultUnit == 805306368L)
        unit = Keyframe2.UNIT_PX;
      else if (defaultUnit == 536870912L)
        unit = Keyframe2.UNIT_PERCENT;
    }
    return unit;
  }
  
  /**
   * Despite its name, progress is the keyframe value. Dp and px values are truncated first, so
   * 10.7 dp converts as 10 dp. Base units return the stored base width or height, or 0 for other
   * properties, and an unknown unit returns 0.
   */
  protected final float toPixels(float progress, Keyframe2 keyframe) {
    int unit = resolveUnit(keyframe);
    
    if (unit == Keyframe2.UNIT_DP){
      return Skin.dpToPx((int) progress);
    }
    else if (unit == Keyframe2.UNIT_PX){
      return (int) progress;
    }
    else if (unit == Keyframe2.UNIT_BASE){
      if (keyframe.propertyName == 1){
        return baseWidth;
      }
      else if (keyframe.propertyName == 0){
        return baseHeight;
      }
      else return 0;
    }
    else if (unit == Keyframe2.UNIT_PERCENT) {
      // i is the reference height and j the reference width: a flex ContainerView parent gives its
      // content size, any other parent its measured size, and no parent gives 0 for both.
      int i = 0;
      int j;

      if (this.widget.isParentTypeFlex() && (this.widget.getWidget() != null)
              && ((this.widget.getWidget().getParent() instanceof ContainerView))) {
        i = ((ContainerView) this.widget.getWidget().getParent()).getContentHeight();
        j = ((ContainerView) this.widget.getWidget().getParent())
                .getContentWidth();
      } else if ((this.widget.getWidget() != null)
              && (this.widget.getWidget().getParent() != null)) {
        i = ((ViewGroup) this.widget.getWidget().getParent())
                .getMeasuredHeight();
        j = ((ViewGroup) this.widget.getWidget().getParent())
                .getMeasuredWidth();
      } else {
        j = 0;
      }

      long defaultUnit;
      // stays -2 when no parent unit is known
      float f1 = -2.0F;
      
      // Vertical properties (height, top, bottom, centerY, max and min height) resolve against the
      // height i; the horizontal set below uses the width j.
      if ((keyframe.propertyName == 0) || (keyframe.propertyName == 3) ||
              (keyframe.propertyName == 5) || (keyframe.propertyName == 26) ||
              (keyframe.propertyName == 24) || (keyframe.propertyName == 23)) {

        // The value is encoded as a percent and converted by FlexMath using the parent's default
        // unit; when the parent is neither a WidgetBase nor a CollectionView, f1 stays -2.
        long encoded = FlexMath.encode(Double.valueOf(Float.valueOf(progress).floatValue()), 536870912L);

        if (this.widget.getParent() instanceof WidgetBase) {
          defaultUnit = ((WidgetBase) this.widget.getParent()).getDefaultUnitSize();
          f1 = FlexMath.toPixels(encoded, defaultUnit, i);
        }
        else if ((this.widget.getParent() != null)
                && (this.widget.getParent().getType().intern() == "CollectionView")) {
          defaultUnit = ((CollectionContainer) this.widget.getParent()).getDefaultUnit();
          f1 = FlexMath.toPixels(encoded, defaultUnit, i);
        }

        LuaWidget widget = this.widget;
        // A FlexContainer2 widget uses its own default unit, which replaces any parent-based
        // result.
        return widget instanceof FlexContainer2 ? FlexMath.toPixels(encoded, ((FlexContainer2) widget).getDefaultUnitSize(), i) : f1;
      }
      else if ((keyframe.propertyName == 1)
              || (keyframe.propertyName == 4)
              || (keyframe.propertyName == 6)
              || (keyframe.propertyName == 25)
              || (keyframe.propertyName == 22)
              || (keyframe.propertyName == 21)) {
        long encoded = FlexMath.encode(Double.valueOf(Float.valueOf(progress).floatValue()), 536870912L);

        if (this.widget.getParent() instanceof WidgetBase) {
          defaultUnit = ((WidgetBase) this.widget.getParent()).getDefaultUnitSize();
          f1 = FlexMath.toPixels(encoded, defaultUnit, j);
        }
        else if ((this.widget.getParent() != null)
                && (this.widget.getParent().getType().intern() == "CollectionView")) {
          defaultUnit = ((CollectionContainer) this.widget.getParent()).getDefaultUnit();
          f1 = FlexMath.toPixels(encoded, defaultUnit, j);
        }

        LuaWidget widget = this.widget;
        return widget instanceof FlexContainer2 ? FlexMath.toPixels(encoded, ((FlexContainer2) widget).getDefaultUnitSize(), j) : f1;
      } 
    }
    // Reached by unknown units and by percent keyframes whose property code is outside both length
    // groups.
    return 0;
  }
  
  /**
   * Message.obtain takes a message from Android's pool; what is 1 and obj is the caller's object,
   * and the message goes to the application's main handler. key2 is whole seconds by integer
   * division, so 1500 ms gives 1 and 999 ms gives 0.
   */
  protected final void sendAnimationMessage(Object obj, int time){
    Message message = Message.obtain();
    message.what = 1;
    message.obj = obj;
    Bundle data = new Bundle(1);
    data.putSerializable("hideProgress", Boolean.valueOf(true));
    data.putSerializable("keepVKBOpen", Boolean.valueOf(true));
    data.putSerializable("key0",this.widget);
    data.putSerializable("key1", null);
    data.putSerializable("key2", time/1000);
    message.setData(data);
    KonyMain.getHandler().sendMessage(message);
  }
  
  /**
   * The widget parses colors, stops and angle from the value; null colors or stops and an angle of
   * -1 fall back to the widget skin's gradient. The angle is stored as a double because
   * applyKeyframes reads it back as Double.
   */
  private LuaTable buildGradientTable(Object value)
  {
    int[] colors = this.widget.getGradientBackgroundColors(value);
    float[] colorStops = this.widget.getGradientBackgroundColorStops(value);
    int angle = this.widget.getGradientBackgroundAngle(value);
    if (colors == null) {
      colors = this.widget.widgetSkin.getGradientColors();
    }
    if (colorStops == null) {
      colorStops = this.widget.widgetSkin.getGradientColorStops();
    }
    if (angle == -1) {
      angle = this.widget.widgetSkin.getGradientAngle();
    }
    LuaTable table = new LuaTable();
    table.setTable("angle", (double) angle);
    table.setTable("colors", colors);
    table.setTable("colorStops", colorStops);
    return table;
  }
}
