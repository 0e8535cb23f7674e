/*
 * Runs keyframe animations of a LuaWidget's layout values, opacity, z-index, transform, anchor
 * point, background, border and corner radius on an Android ObjectAnimator. onAnimationEvent first
 * snapshots the widget's current values and raw attribute tables, then reads duration, delay, fill
 * mode, direction and iteration count from the config table. It then turns each property group's
 * percent-keyed Keyframe2 map into PropertyValuesHolders through buildKeyframes. During playback
 * KeyframeEvaluator interpolates between neighbouring Keyframe2 objects and writes each result
 * straight onto the widget, using this instance's transform fields and saved opacity and z-index
 * as shared state. playSection, applyFill and resetState apply start or end fill states, and
 * cleanAnimations applies the fill before it cancels and drops the animator, so the snapshot must
 * already exist when it runs.
 */
package app.recycler;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The inherited fields lastAction, animationMode, widgetType, lastPhase, targetValue, startValue
 * and originalValue are filled in onAnimationEvent from the direction, fill mode, iteration count,
 * delay, started, ended and iteration-end options, and the rest of the class reads them by those
 * names.
 */
public final class WidgetAnimator2 extends WidgetAnimator {
  /**
   * Start and end components of the transform being animated. KeyframeEvaluator rewrites them on
   * every transform frame from the two surrounding keyframes and then blends them into
   * transformState.
   */
  private float startZ;
  private float endZ;
  private float startOpacity;
  private float endOpacity;
  private float startRotation;
  private float endRotation;

    /**
     * Scale starts at 1 and translation at 0. A transform keyframe whose TransformState is not
     * valid is then read as no scaling and no shift.
     */
    private float startScaleX;
    private float startScaleY;
    private float endScaleX;
    private float endScaleY;
    private float startTranslateX;
    private float startTranslateY;
    private float endTranslateX;
    private float endTranslateY;
    /**
     * Anchor, opacity and z are not reset when a keyframe's TransformState is not valid, so in
     * that case they keep the values left by the previous frame.
     */
    private float startAnchorX;
    private float endAnchorX;
    private float startAnchorY;
    private float endAnchorY;
    /**
     * Created lazily on the first transform frame and reused for every later frame, so
     * setTransform receives the same instance again and again with updated fields.
     */
    private TransformState transformState;
  
  /**
   * Raw attribute values read with getTable before the animation starts. applyFill writes them
   * back only when the fill mode is 1, after the setters have run.
   */
  private Object widthTable;
  /**
   * Values read with the getters and a -1L mask at animation start. applyFill passes them back to
   * the setters with the same mask when the fill mode is 1 or 3.
   */
  private Object savedFlexWidth;
  private Object heightTable;
  private Object savedFlexHeight;
  private Object topTable;
  private Object savedFlexTop;
  private Object bottomTable;
  private Object savedFlexBottom;
  private Object leftTable;
  private Object savedFlexLeft;
  private Object rightTable;
  private Object savedFlexRight;
  private Object maxHeightTable;
  private Object savedFlexMaxHeight;
  /**
   * Read from the same max-height attribute as maxHeightTable. applyFill writes it after that
   * table, so this is the value that ends up stored.
   */
  private Object altMaxHeightTable;
  private Object minHeightTable;
  private Object savedFlexMinHeight;
  private Object altMinHeightTable;
  /**
   * Max width, min width and both centers are saved, but max and min width have no raw-table
   * counterpart. Fill mode 1 therefore restores those two only through their setters.
   */
  private Object savedFlexMaxWidth;
  private Object savedFlexMinWidth;
  private Object savedFlexCenterX;
  private Object centerXTable;
  private Object savedFlexCenterY;
  private Object centerYTable;
  /**
   * Also the fallback when an opacity keyframe value is NaN, so a missing end value animates back
   * to the opacity the widget had at start.
   */
  private float savedOpacity;
  private Object opacityTable;
  /**
   * Also the fallback when a z-index keyframe is NaN or -1.
   */
  private float savedZIndex;
  private Object zIndexTable;
  /**
   * Restored with setTransform on reset. The evaluator casts it to TransformState and sets enabled
   * on the first transform frame whose keyframes are enabled.
   */
  private Object savedTransform;
  private Object transformTable;
  /**
   * Starts as LuaNil.nil. onAnimationEvent replaces it only when the widget has a table or string
   * background, and applyFill restores it only if it is non-nil or the background is animated.
   */
  private Object savedBackgroundColor = LuaNil.nil;
  private Object backgroundColorTable;
  private Object anchorPointTable;
  private Object savedAnchorPoint;
  private Object gradientBorderTable;
  /**
   * Starts as LuaNil.nil but is overwritten with getGradientBorder() on each keyframe animation.
   * applyFill restores it when non-nil or when code 31 is animated.
   */
  private Object savedGradientBorder = LuaNil.nil;
  private Object borderWidthTable;
  private Object savedBorderWidth = LuaNil.nil;
  private Object borderColorTable;
  private Object savedBorderColor = LuaNil.nil;
  private Object cornerRadiusTable;
  private Object savedCornerRadius = LuaNil.nil;
  /**
   * Null until a keyframe animation builds at least one holder, and null again after
   * cleanAnimations. getValue hands this field out.
   */
  public ValueAnimator animator = null;
  /**
   * Set to true by cleanAnimations when it is asked to apply the fill state.
   */
  boolean animationsCleaned = false;
  /**
   * Puts the transform components at identity: scale 1, everything else 0. transformState stays
   * null until the evaluator needs it.
   */
  public WidgetAnimator2(LuaWidget widget) {
    this.startZ = 0F;
    this.endZ = 0F;
    this.startOpacity = 0F;
    this.endOpacity = 0F;
    this.startRotation = 0F;
    this.endRotation = 0F;
    this.startScaleX = 1F;
    this.startScaleY = 1F;
    this.endScaleX = 1F;
    this.endScaleY = 1F;
    this.startTranslateX = 0F;
    this.startTranslateY = 0F;
    this.endTranslateX = 0F;
    this.endTranslateY = 0F;
    this.startAnchorX = 0F;
    this.endAnchorX = 0F;
    this.startAnchorY = 0F;
    this.endAnchorY = 0F;
    this.transformState = null;
    this.widget = widget;
  }

  /**
   * Only under a flex parent: a NaN start value is replaced by getLayoutValue(0, propertyName).
   * Under other parents the NaN is kept, and KeyframeEvaluator applies its non-flex NaN rules to
   * it.
   */
  private void fillFlexDefault(Keyframe2 mockKeyframe) {
    if (this.widget.isParentTypeFlex()) {
      if (Float.isNaN(mockKeyframe.value)) {
        mockKeyframe.value = this.getLayoutValue(0.0F, mockKeyframe.propertyName);
      }
    }
  }

      /**
       * Builds one PropertyValuesHolder per animated property from a map of percent to the
       * keyframes at that percent, keyed by property code. Weight holders go through
       * Keyframe.ofFloat. Every other property stores the Keyframe2 itself as the keyframe value,
       * for KeyframeEvaluator to read. Holders are added to flexArrayList or widgetArrayList
       * depending on useFlex.
       */
      private void buildKeyframes(TreeMap<Float, SparseArray<Keyframe2>> keyframes,
              ArrayList<PropertyValuesHolder> widgetArrayList,
              ArrayList<PropertyValuesHolder> flexArrayList) {
          // Passed as the third Keyframe2 argument for every synthesized start frame.
          Integer optInt = 0;
          int type = 0;
          // Becomes 1 as soon as any non-weight property is seen and is never cleared in this
          // call. It then decides the target list for every holder this call builds.
          int useFlex = 0;
          int propertyName;
          Object easing = null;
          String event = null;
          // Keyframe lists per property name, for example "flexHeight". The same name becomes the
          // PropertyValuesHolder's property name.
          HashMap<String, ArrayList<Keyframe>> hashMap = new HashMap<>();
          // TreeMap keys come out in ascending percent order, so each property's list is filled in
          // increasing fraction order.
          Iterator<Float> percentIterator = keyframes.keySet().iterator();
          while(true) {
              if(!percentIterator.hasNext()) {
                  break;
              } else {
                  float percent = percentIterator.next().floatValue();
                  SparseArray<Keyframe2> map = keyframes.get(percent);
                  // SparseArray is walked by index. keyAt gives the stored key, and get looks the
                  // keyframe up by that key.
                  for(int i = 0; i < map.size(); i++){
                      Keyframe2 tempKeyframe = map.get(map.keyAt(i));
                      float lastValue = tempKeyframe.value;
                      propertyName = tempKeyframe.propertyName;
                      // Only weight (code 2) uses float keyframes. Every other code uses object
                      // keyframes evaluated by KeyframeEvaluator.
                      type = propertyName == 2 ? 1 : 0;
                      Object frameValue = null;

                      // the first keyframe does not start at 0%, so add a start frame from the current state
                      if(percent != 0.0F && hashMap.size() == 0) {
                          // hashMap is empty only while the very first keyframe of this call is
                          // processed, because every pass adds a frame to it. At most one start
                          // frame is synthesized, for that first keyframe's property.
                          Keyframe2 tempFrom = null;
                          Float weight = null;
                          switch (propertyName) {
                              case 0:
                                  // Layout start values are read in pixels and tagged UNIT_PX so
                                  // the keyframe's unit matches the number read. Under a flex
                                  // parent, fillFlexDefault turns a NaN into the current layout
                                  // value.
                                  tempFrom = new Keyframe2(0,
                                          (Double) this.widget.getFlexHeight(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexHeight";
                                  break;

                              case 1:
                                  tempFrom = new Keyframe2(1,
                                          (Double) this.widget.getFlexWidth(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexWidth";
                                  break;

                              case 22:
                                  tempFrom = new Keyframe2(22,
                                          (Double) this.widget.getFlexMaxWidth(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexMaxWidth";
                                  break;

                              case 21:
                                  tempFrom = new Keyframe2(21,
                                          (Double) this.widget.getFlexMinWidth(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexMinWidth";
                                  break;

                              case 3:
                                  tempFrom = new Keyframe2(3,
                                          (Double) this.widget.getFlexTop(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexTop";
                                  break;

                              case 4:
                                  tempFrom = new Keyframe2(4,
                                          (Double) this.widget.getFlexLeft(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexLeft";
                                  break;

                              case 5:
                                  tempFrom = new Keyframe2(5,
                                          (Double) this.widget.getFlexBottom(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexBottom";
                                  break;

                              case 6:
                                  tempFrom = new Keyframe2(6,
                                          (Double) this.widget.getFlexRight(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexRight";
                                  break;

                              case 24:
                                  tempFrom = new Keyframe2(24,
                                          (Double) this.widget.getFlexMaxHeight(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexMaxHeight";
                                  break;

                              case 23:
                                  tempFrom = new Keyframe2(23,
                                          (Double) this.widget.getFlexMinHeight(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexMinHeight";
                                  break;

                              case 25:
                                  tempFrom = new Keyframe2(25,
                                          (Double) this.widget.getFlexCenterX(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexCenterX";
                                  break;

                              case 26:
                                  tempFrom = new Keyframe2(26,
                                          (Double) this.widget.getFlexCenterY(Keyframe2.UNIT_PX), optInt);
                                  tempFrom.unit = Keyframe2.UNIT_PX;
                                  fillFlexDefault(tempFrom);
                                  event = "flexCenterY";
                                  break;

                              // Opacity and z-index start from the widget's live values, with no
                              // unit tag set.
                              case 27:
                                  tempFrom = new Keyframe2(27,
                                          Float.valueOf(this.widget.getOpacity()), optInt);
                                  event = "opacity";
                                  break;

                              case 28:
                                  tempFrom = new Keyframe2(28,
                                          Float.valueOf(this.widget.getZIndex()), optInt);
                                  event = "zIndex";
                                  break;

                              // Weight creates no Keyframe2. The current weight becomes the float
                              // value of the 0% frame below.
                              case 2:
                                  weight = this.widget.getWeight();
                                  event = "weight";
                                  type = 1;
                                  break;

                              case 7:
                                  // The transform start frame is an identity TransformState(true),
                                  // not the widget's current transform.
                                  TransformState identity = new TransformState(true);
                                  tempFrom = new Keyframe2(7, identity, optInt);
                                  event = "transform";
                                  break;
                              case 29:
                                  // Colour-like properties use the four-argument constructor with
                                  // false and carry their start value as an object.
                                  tempFrom = new Keyframe2(29, this.widget.getDefaultBackgroundColor(), optInt, false);

                                  event = "backgroundColor";
                                  break;
                              case 30:
                                  tempFrom = new Keyframe2(30, this.widget.getAnchorPointValues(), optInt, false);
                                 event = "anchorPoint";
                                  break;

                              case 31:
                                  tempFrom = new Keyframe2(31, this.widget.getDefaultGradientBorderColor(), optInt, false);

                                  event = "borderColorGradient";
                                  break;

                              case 32:
                                  // Border width and corner radius start from the widget skin's
                                  // integer values.
                                  tempFrom = new Keyframe2(32, Integer.valueOf(this.widget.widgetSkin.getBorderWidth()), optInt);
                                  event = "borderWidth";
                                  break;

                              case 33:
                                  tempFrom = new Keyframe2(33, Integer.valueOf(this.widget.widgetSkin.getBorderColor()), optInt, false);
                                  event = "borderColor";
                                  break;

                              case 34:
                                  tempFrom = new Keyframe2(34, Integer.valueOf(this.widget.widgetSkin.getCornerRadius()), optInt);
                                  event = "cornerRadius";
                                  break;
                          }

                          Keyframe startKeyframe;
                          if (type == 0) {
                              // The start frame sits at fraction 0. For weight, weight was set in
                              // case 2, so the unboxing has a value.
                              startKeyframe = Keyframe.ofObject(0.0F, tempFrom);
                          } else {
                              startKeyframe = Keyframe.ofFloat(0.0F, weight.floatValue());
                          }
                          // easing is still null here, because it is first assigned after this
                          // block, so the start frame uses createInterpolator(null).
                          startKeyframe.setInterpolator(this.createInterpolator(easing));
                          ArrayList<Keyframe> startList = hashMap.get(event);
                          if (startList == null) {
                              startList = new ArrayList<>();
                          }
                          startList.add(startKeyframe);
                          hashMap.put(event, startList);
                          // For weight this is replaced below by the scaled keyframe value, so the
                          // synthesized frame does not leak into the current frame.
                          frameValue = weight;
                      }

                      easing = tempKeyframe.easing;
                      // Maps the property code to its holder name. Every code except weight also
                      // sets useFlex.
                      if(propertyName == 0) {
                          frameValue = tempKeyframe.value;
                          event = "flexHeight";
                          useFlex = 1;
                      } else if((propertyName == 1)) {
                          frameValue = tempKeyframe.value;
                          event = "flexWidth";
                          useFlex = 1;
                      } else if((propertyName == 3)) {
                          frameValue = tempKeyframe.value + 0F;
                          event = "flexTop";
                          useFlex = 1;
                      } else if((propertyName == 4)) {
                          frameValue = tempKeyframe.value + 0F;
                          event = "flexLeft";
                          useFlex = 1;
                      } else if((propertyName == 5)) {
                          frameValue = tempKeyframe.value + 0F;
                          event = "flexBottom";
                          useFlex = 1;
                      } else if((propertyName == 6)) {
                          frameValue = tempKeyframe.value + 0F;
                          event = "flexRight";
                          useFlex = 1;
                      }
                      // A second if chain. Codes 0 to 6, matched above, match none of its
                      // branches, so their event name and value are kept.
                      if((propertyName == 24)) {
                          frameValue = tempKeyframe.value;
                          event = "flexMaxHeight";
                          useFlex = 1;
                      } else if((propertyName == 23)) {
                          frameValue = tempKeyframe.value;
                          event = "flexMinHeight";
                          useFlex = 1;
                      } else if((propertyName == 22)) {
                          frameValue = tempKeyframe.value;
                          event = "flexMaxWidth";
                          useFlex = 1;
                      } else if((propertyName == 21)) {
                          frameValue = tempKeyframe.value;
                          event = "flexMinWidth";
                          useFlex = 1;
                      } else if((propertyName == 25)) {
                          frameValue = tempKeyframe.value;
                          event = "flexCenterX";
                          useFlex = 1;
                      } else if((propertyName == 26)) {
                          frameValue = tempKeyframe.value;
                          event = "flexCenterY";
                          useFlex = 1;
                      } else if((propertyName == 27)) {
                          frameValue = tempKeyframe.value;
                          event = "opacity";
                          useFlex = 1;
                      } else if((propertyName == 28)) {
                          frameValue = tempKeyframe.value;
                          event = "zIndex";
                          useFlex = 1;
                      } else  if (propertyName == 7) {
                          frameValue = lastValue;
                          // A valid TransformState is resolved against the widget while the
                          // keyframes are built. The evaluator resolves it again on every frame.
                          if (ViewTransformUtils.isValidValue(tempKeyframe.objectValue)) {
                              ((TransformState) tempKeyframe.objectValue).resolve(this.widget);
                          }
                          event = "transform";
                          useFlex = 1;
                      } else  if (propertyName == 29) {
                          frameValue = tempKeyframe.objectValue;
                          event = "backgroundColor";
                          useFlex = 1;
                      } else if (propertyName == 30) {
                          frameValue = tempKeyframe.objectValue;
                          event = "anchorPoint";
                          useFlex = 1;
                      } else if (propertyName == 31) {
                          frameValue = tempKeyframe.objectValue;
                          event = "borderColorGradient";
                          useFlex = 1;
                      }else if (propertyName == 32) {
                          frameValue = tempKeyframe.value;
                          event = "borderWidth";
                          useFlex = 1;
                      }else if (propertyName == 33) {
                          frameValue = tempKeyframe.objectValue;
                          event = "borderColor";
                          useFlex = 1;
                      }else if (propertyName == 34) {
                          frameValue = tempKeyframe.value;
                          event = "cornerRadius";
                          useFlex = 1;
                      } else if (propertyName == 2) {
                          // Weight keyframes are percentages of the current weight: a value of 50
                          // with weight 2.0 gives 50 / 100 * 2.0 = 1.0.
                          frameValue = tempKeyframe.value / 100F * this.widget.getWeight();
                          event = "weight";
                      }

                      // Fraction is percent / 100, so 25% gives 0.25. Object frames carry the
                      // whole Keyframe2 so the evaluator can see its value, unit, easing, fallback
                      // and object value.
                      Keyframe frame = type==0 ? Keyframe.ofObject(
                              percent / 100F, tempKeyframe) : Keyframe.ofFloat(
                              percent / 100F, ((Float) frameValue)
                              .floatValue());
                      // Lists are created lazily per property name and put back after each add.
                      ArrayList<Keyframe> frameList = hashMap.get(event);
                      if(frameList == null) {
                          frameList = new ArrayList<>();
                      }

                      frameList.add(frame);
                      hashMap.put(event, frameList);
                  }
              }
          }
          if(hashMap.size() > 0) {
              // A snapshot of the keys is walked so each property's list can be finished and
              // turned into a holder.
              Object[] arrStringKey = hashMap.keySet().toArray();
              for(int i = 0; i < arrStringKey.length; ++i) {
                  String key = (String)arrStringKey[i];
                  // The type is recomputed from the key, because the loop variable only reflects
                  // the last keyframe processed.
                  type = "weight".equals(key) ? 1 : 0;
                  ArrayList<Keyframe> list = hashMap.get(key);
                  if(list.size() > 0) {
                      // Holds the last value until the end: frames at 0 and 0.6 get a copy of the
                      // 0.6 value added at fraction 1.0, so the property stops changing after 60%.
                      if(list.get(list.size() - 1).getFraction() != 1F) {
                          list.add(type == 1 ? Keyframe.ofFloat(1F, (Float) list.get(
                                  list.size() - 1).getValue()) : Keyframe.ofObject(1F, list.get(
                                  list.size() - 1).getValue()));
                      }
                  }
                  Keyframe[] frames = new Keyframe[list.size()];
                  list.toArray(frames);
                  // The key, such as "opacity", becomes the holder's property name on the
                  // ObjectAnimator that targets the widget.
                  PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(key, frames);
                  if(type == 0) {
                      // Object holders are evaluated against this widget. Weight holders keep the
                      // default float evaluation.
                      holder.setEvaluator(new KeyframeEvaluator(this.widget));
                  }
                  // useFlex is shared by all holders of this call, so a call that saw any
                  // non-weight code sends every holder to flexArrayList.
                  if(useFlex != 0) {
                      flexArrayList.add(holder);
                  }
                  else {
                      widgetArrayList.add(holder);
                  }
              }
          }
      }

    /**
     * Applies the keyframes for the given phase only when the fill mode is 1 or 2. Directions 0
     * and 2 pass 1 as the second applyKeyframes argument, directions 1 and 3 pass 0, and other
     * directions do nothing.
     */
    private void playSection(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes, int phase) {
        if ((this.lastAction == 0)
                || (this.lastAction == 2)) {
            if ((this.animationMode == 2)
                    || this.animationMode == 1) {
                this.applyKeyframes(keyframes, 1, phase);
            }
        } else if ((this.lastAction == 1)
                || (this.lastAction == 3)) {
            if ((this.animationMode == 2)
                    || this.animationMode == 1) {
                this.applyKeyframes(keyframes, 0, phase);
            }
        }
    }

      /**
       * Settles the widget once the animation is cleaned. Fill modes 0 and 2 apply the
       * second-phase keyframes. Modes 1 and 3 write back every value saved by onAnimationEvent,
       * and mode 1 also restores the raw attribute tables. Any other mode changes nothing.
       */
      final void applyFill(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes) {
        if (this.animationMode != 3 &&
                this.animationMode != 1) {
            if (this.animationMode == 0 ||
                    this.animationMode == 2) {
                // Direction 0 passes 0 and direction 1 passes 1. The alternating directions pick
                // by whether the iteration count is odd or even.
                if (this.lastAction == 0) {
                    this.applyKeyframes(keyframes, 0, stateSecond);
                } else if (this.lastAction != 1) {
                    if (this.lastAction == 2) {
                        // Direction 2 with a count of 3 gives 3 % 2 = 1 and passes 0, like
                        // direction 0. A count of -1 gives -1 % 2 = -1, which is also non-zero, so
                        // it is treated as odd.
                        if ((this.widgetType % 2) != 0) {
                            this.applyKeyframes(keyframes, 0, stateSecond);
                        } else {
                            this.applyKeyframes(keyframes, 1, stateSecond);
                        }
                    } else if (this.lastAction == 3) {
                        if ((this.widgetType % 2) == 0) {
                            this.applyKeyframes(keyframes, 0, stateSecond);
                        } else {
                            this.applyKeyframes(keyframes, 1, stateSecond);
                        }
                    }
                } else {
                    this.applyKeyframes(keyframes, 1, stateSecond);
                }
            }
        } else {
            // reset, important part, we need to reset all possible situation
            this.widget.setFlexWidth(this.savedFlexWidth, -1L);
            // Each setter gets the -1L mask, the same mask the saved values were read with.
            this.widget.setFlexHeight(this.savedFlexHeight, -1L);
            this.widget.setFlexLeft(this.savedFlexLeft, -1L);
            this.widget.setFlexRight(this.savedFlexRight, -1L);
            this.widget.setFlexTop(this.savedFlexTop, -1L);
            this.widget.setFlexBottom(this.savedFlexBottom, -1L);
            this.widget.setFlexMinHeight(this.savedFlexMinHeight, -1L);
            this.widget.setFlexMaxHeight(this.savedFlexMaxHeight, -1L);
            this.widget.setFlexMinWidth(this.savedFlexMinWidth, -1L);
            this.widget.setFlexMaxWidth(this.savedFlexMaxWidth, -1L);
            this.widget.setFlexCenterY(this.savedFlexCenterY, -1L);
            this.widget.setFlexCenterX(this.savedFlexCenterX, -1L);
            // Opacity, z-index, transform and anchor point are restored without any check. The
            // colour-like properties below are restored only if they were captured or animated.
            this.widget.setOpacity(this.savedOpacity);
            this.widget.setZIndex(this.savedZIndex);
            this.widget.setTransform(this.savedTransform);
            this.widget.setAnchorPointValues(this.savedAnchorPoint);
            if (this.widget.isAnimated(29) || this.savedBackgroundColor != LuaNil.nil) {
                // A LuaTable snapshot is a gradient, so it is split into colours, angle and stops.
                // Otherwise the int parsed in onAnimationEvent is passed on.
                if (this.savedBackgroundColor instanceof LuaTable) {
                    // applying gradient
                    this.widget.setGradientBackground(
                            this.widget.getGradientBackgroundColors(this.savedBackgroundColor),
                            this.widget.getGradientBackgroundAngle(this.savedBackgroundColor),
                            this.widget.getGradientBackgroundColorStops(this.savedBackgroundColor));
                } else {
                    this.widget.setBackgroundColor(this.savedBackgroundColor);
                }
            }

            if (this.widget.isAnimated(32) || this.savedBorderWidth != LuaNil.nil) {
                    this.widget.setBorderWidth(this.savedBorderWidth);
            }

            // The saved gradient border goes through the same split as a gradient background.
            if (this.widget.isAnimated(31) || this.savedGradientBorder != LuaNil.nil) {
               this.widget.setGradientBorder(this.widget.getGradientBackgroundColors(this.savedGradientBorder),
                this.widget.getGradientBackgroundAngle(this.savedGradientBorder),
                this.widget.getGradientBackgroundColorStops(this.savedGradientBorder));
            }

            if (this.widget.isAnimated(33) || this.savedBorderColor != LuaNil.nil) {
                    this.widget.setBorderColor(this.savedBorderColor);
            }

            if (this.widget.isAnimated(34) || this.savedCornerRadius != LuaNil.nil) {
                this.widget.setCornerRadius(this.savedCornerRadius);
            }
        }

        // Runs after the setters above, so the raw attribute tables end up holding what they held
        // before the animation.
        if(this.animationMode == 1){

            this.widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, this.widthTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, this.heightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_TOP, this.topTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, this.bottomTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, this.leftTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, this.rightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, this.maxHeightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, this.minHeightTable);
            // Writes the same attributes a second time with the alternate copies captured from
            // them.
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, this.altMaxHeightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, this.altMinHeightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, this.centerXTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, this.centerYTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, this.opacityTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, this.zIndexTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, this.transformTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, this.backgroundColorTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, this.anchorPointTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, this.gradientBorderTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, this.borderWidthTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, this.borderColorTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, this.cornerRadiusTable);
        }
      }

  /**
   * Called by cleanAnimations while a delayed animator has started. keyframes is the map stored by
   * onAnimationEvent, and lastPhase holds the delay in milliseconds.
   */
  final void resetState() {
      // apply the fill state for the first phase
      playSection(keyframes, stateFirst);
      // then fire the start callback, if any
      if (this.targetValue != null && this.targetValue != LuaNil.nil) {
          sendAnimationMessage(this.targetValue, lastPhase);
      }
  }

  /**
   * Starts or prepares an animation. A null map runs an empty animator on the view. A non-empty
   * map snapshots the widget, reads the options and callbacks, builds the animator and starts it
   * only when start is true. An empty non-null map does nothing.
   */
  @Override
  public final void onAnimationEvent(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes,
          boolean start, Object config, Object callbacks) {
    // With no keyframes, config and callbacks are ignored, and the animator carries only a
    // StartListener.
    if(keyframes == null) {
        // no keyframes given
        view = widget.getWidget();
        animator = ObjectAnimator.ofPropertyValuesHolder(view);

        StartListener animationListener = new StartListener(this);
      animator.addListener(animationListener);
      animator.start();
    } else if(keyframes.size() > 0) {
      // view is taken from the widget in both branches. The parent's measured height and width are
      // read only when the view and the parent's view exist.
      if(this.widget.isParentTypeFlex()) {
        view = widget.getWidget();
        if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
          widget.getParent().getWidget().getMeasuredHeight();
          widget.getParent().getWidget().getMeasuredWidth();
        }
      } else {
        view = widget.getWidget();
        if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
          widget.getParent().getWidget().getMeasuredHeight();
          widget.getParent().getWidget().getMeasuredWidth();
        }
      }

      // Stored for resetState and cleanAnimations, which reuse it after this call returns.
      this.keyframes = keyframes;
      // The snapshot comes before any option parsing, so applyFill in modes 1 and 3 restores the
      // state from before this animation.
      this.savedFlexWidth = this.widget.getFlexWidth(-1L);
      this.savedFlexHeight = this.widget.getFlexHeight(-1L);
      this.originalWeight = this.widget.getWeight();
      this.savedFlexTop = this.widget.getFlexTop(-1L);
      this.savedFlexBottom = this.widget.getFlexBottom(-1L);
      this.savedFlexLeft = this.widget.getFlexLeft(-1L);
      this.savedFlexRight = this.widget.getFlexRight(-1L);
      this.savedFlexMaxHeight = this.widget.getFlexMaxHeight(-1L);
      this.savedFlexMinHeight = this.widget.getFlexMinHeight(-1L);
      this.savedFlexMaxWidth = this.widget.getFlexMaxWidth(-1L);
      this.savedFlexMinWidth = this.widget.getFlexMinWidth(-1L);
      this.savedFlexCenterX = this.widget.getFlexCenterX(-1L);
      this.savedFlexCenterY = this.widget.getFlexCenterY(-1L);
      this.savedOpacity = this.widget.getOpacity();
      this.savedZIndex = this.widget.getZIndex();
      this.savedAnchorPoint = this.widget.getAnchorPointValues();
      this.savedBorderWidth = this.widget.getBorderWidth();
      this.savedGradientBorder = this.widget.getGradientBorder();

        this.savedTransform = this.widget.getTransform();

      // gradient
      if(this.widget.getBackgroundColor()
              != LuaNil.nil) {
          // A gradient table is kept unparsed and a colour string is parsed to an int. Any other
          // type leaves the previous savedBackgroundColor in place.
          if (this.widget.getBackgroundColor() instanceof LuaTable) {
              this.savedBackgroundColor = this.widget.getBackgroundColor();
          } else if (this.widget.getBackgroundColor() instanceof String) {
              this.savedBackgroundColor = ColorUtils.parseColor(this.widget.getBackgroundColor());
          }
      }

      // Any non-nil border colour is parsed with ColorUtils.parseColor, whatever its type.
      if(this.widget.getBorderColor() != LuaNil.nil) {
              this.savedBorderColor = ColorUtils.parseColor(this.widget.getBorderColor());
      }

      this.savedCornerRadius = this.widget.getCornerRadius();

      // Raw tables for fill mode 1, captured in the same call as the values above.
      this.widthTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
      this.heightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
      this.topTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
      this.bottomTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
      this.leftTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
      this.rightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
      this.maxHeightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
      this.minHeightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
      this.altMaxHeightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
      this.altMinHeightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
      this.centerXTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
      this.centerYTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
      this.opacityTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
      this.zIndexTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
      this.transformTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
      this.anchorPointTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
      this.borderWidthTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
      this.gradientBorderTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
      this.borderColorTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
      this.cornerRadiusTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
      this.backgroundColorTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);

      // Base sizes are refreshed only when the widget has a view.
      if (view != null) {
          baseWidth = view.getMeasuredWidth();
          baseHeight = view.getMeasuredHeight();
      }

      // Defaults when an option is absent: duration 0, iteration count -1, direction 0, delay 0,
      // fill mode 3 and no callbacks.
      this.animationDuration = 0;
      this.widgetType = -1;
      this.lastAction = 0;
      this.lastPhase = 0;
      this.animationMode = 3;
      this.targetValue = null;
      this.startValue = null;
      this.originalValue = null;

      Object option;
      Object optionValue;
      // A nil config keeps every default. Otherwise it is used as a LuaTable.
      if(config != LuaNil.nil) {
        LuaTable options = (LuaTable)config;
        option = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
        if(option != LuaNil.nil) {
          optionValue = ValueConverter.convert(option, 1);
          if(optionValue != null) {
            // Durations are given in seconds and stored in milliseconds: 0.25 becomes 250. A
            // negative result is clamped to 0.
            this.animationDuration = (int)(((Double) optionValue).floatValue() * 1000F);
          }
          if(this.animationDuration < 0) {
            this.animationDuration = 0;
          }
        }

        option = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
        if(option != LuaNil.nil) {
          optionValue = ValueConverter.convert(option, 1);
          if(optionValue != null) {
            // The delay is also stored in milliseconds, in lastPhase, and clamped at 0. Both the
            // animator's start delay and the delayed start below use it.
            this.lastPhase = (int)(((Double) optionValue).floatValue() * 1000F);
          }
          if(this.lastPhase < 0) {
            this.lastPhase = 0;
          }
        }

        option = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
        if(option != LuaNil.nil) {
          optionValue = ValueConverter.convert(option, 1);
          if(optionValue != null) {
            // The fill mode is truncated to an int, so 2.7 becomes 2. applyFill and playSection
            // act on 0 to 3 only.
            this.animationMode = (int)((Double) optionValue).floatValue();
          }

        }

        option = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
        if(option != LuaNil.nil) {
          optionValue = ValueConverter.convert(option, 1);
          if(optionValue != null) {
            // Direction codes used here: 1 and 3 play with ReversedInterpolator, and 2 and 3 set
            // REVERSE repeat mode.
            this.lastAction = (int)((Double) optionValue).floatValue();
          }
        }

        option = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
        if(option != LuaNil.nil) {
          optionValue = ValueConverter.convert(option, 1);
          if(optionValue != null) {
            // Any negative count becomes 1. 0 is kept and later means repeat forever.
            this.widgetType = (int)((Double) optionValue).floatValue();
          }

          if(this.widgetType < 0) {
            this.widgetType = 1;
          }
        }
      }

      // The ended callback goes to startValue, the started callback to targetValue, and the
      // iteration-end callback to originalValue. resetState sends targetValue.
      if(callbacks != null && callbacks != LuaNil.nil) {
        LuaTable events = (LuaTable)callbacks;
        this.startValue = events.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
        this.targetValue = events.getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
        this.originalValue = events.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
      }

      ArrayList<PropertyValuesHolder> widgetArray = new ArrayList<>();
      ArrayList<PropertyValuesHolder> flexArray = new ArrayList<>();

      // Each property group is built in its own call, so useFlex is decided per group.
      for(int j = 0;  j < keyframes.size();  ++j){
        buildKeyframes(keyframes.get(keyframes.keyAt(j)), widgetArray, flexArray);
      }

      // Flex holders come first in the array, followed by widget holders.
      flexArray.addAll(widgetArray);
      PropertyValuesHolder[] arrPropertyValuesHolder = new PropertyValuesHolder[flexArray.size()];
      flexArray.toArray(arrPropertyValuesHolder);
      this.animator = null;
      if(arrPropertyValuesHolder.length > 0) {
        // The animator targets the LuaWidget itself, not its view.
        this.animator = ObjectAnimator.ofPropertyValuesHolder(( this.widget), arrPropertyValuesHolder);
        // A count of 3 gives repeat count 2, three plays in all. The default -1 leaves the
        // animator's own repeat count untouched.
        if(this.widgetType == 0) {
          this.animator.setRepeatCount( -1);
        } else if(this.widgetType > 0) {
          this.animator.setRepeatCount( this.widgetType - 1);
        }

        // Alternating directions reverse on each repeat. This only matters when the repeat count
        // is set.
        if(this.lastAction == 2 || this.lastAction == 3) {
          this.animator.setRepeatMode(ValueAnimator.REVERSE);
        }

        this.animator.setStartDelay(this.lastPhase);
      }

      // No holders means no animator, so the listeners, delay handling and start are skipped.
      if(this.animator == null){
        return;
      }
      this.animator.setDuration(this.animationDuration);
      // Reverse directions play through ReversedInterpolator. The evaluator then takes easing from
      // the keyframe the animation moves away from, kTo.
      if(this.lastAction == 1 || this.lastAction == 3) {
        this.animator.setInterpolator(new ReversedInterpolator());
      }else {
        this.animator.setInterpolator(new LinearInterpolator());
      }

      // UpdateListener and EndListener are given this instance. EndListener also gets the keyframe
      // map.
      this.animator.addUpdateListener(new UpdateListener(this));
      this.animator.addListener( new EndListener(this, keyframes));
      // With a delay, the first-phase fill is applied at once and a DelayedStart is posted on the
      // view after the same number of milliseconds.
      if(this.lastPhase > 0) {
        // First we need apply start state to ensure it is before first iteration.
        playSection(keyframes, stateFirst);
        if (view != null) {
          view.postDelayed(new DelayedStart(this), this.lastPhase);
        }
      }
        if(start) {
          this.animator.start();
        }

          // The holders already sit in the array passed to the animator, so the lists can be
          // emptied.
          widgetArray.clear();
          flexArray.clear();
      }
  }

  /**
   * Ends the current animation. If a delayed animator has started, resetState reapplies the first
   * phase and sends the start callback. If apply is true, the fill state is then applied. The
   * animator is cancelled only after that and then dropped.
   */
  @Override
  public final void cleanAnimations(boolean apply) {
    // isStarted is true from start() on, including during the start delay, so this covers an
    // animator that is still waiting.
    if (this.lastPhase > 0 && this.animator != null && this.animator.isStarted()) {
        resetState();
    }
    if (apply) {
        this.animationsCleaned = apply;
        // Without a stored, non-empty keyframe map there is nothing to fill, so only the flag is
        // set.
        if (this.keyframes != null && this.keyframes.size() > 0) {
            applyFill(this.keyframes);
        }
    }
    // Cancelled after the fill, so the fill and any cancel handling both act on the same animator
    // before the reference is cleared.
    if (this.animator != null){
       this.animator.cancel();
        this.animator = null;
    }
  }


    /**
     * Interpolates between two Keyframe2 values and applies the result directly to the widget,
     * according to the property code of the from keyframe. It returns the end keyframe rather than
     * a computed value.
     */
    final class KeyframeEvaluator implements TypeEvaluator {
        private LuaWidget widget;
        /**
         * The enclosing animator. Its direction, saved values, view and transform fields are read
         * and written on every frame.
         */
        private WidgetAnimator2 owner;

        public KeyframeEvaluator(LuaWidget widget) {
            this.owner = WidgetAnimator2.this;
            this.widget = widget;
        }

        /**
         * Turns the fraction into a ratio through the easing, converts numeric values with
         * toPixels and works out NaN fallbacks. It then branches on the property code, so from and
         * to must be Keyframe2 objects of the same property.
         */
        @Override
        public final Object evaluate(float fraction, Object from, Object to) {
            Object interpolator = null;
            Keyframe2 kFrom = (Keyframe2) from;
            Keyframe2 kTo = (Keyframe2) to;
            // Forward directions ease with the starting keyframe's easing. Reverse directions take
            // the target keyframe's easing.
            if (this.owner.lastAction == 0 || this.owner.lastAction == 2) {
                interpolator = kFrom.easing;
            } else {
                interpolator = kTo.easing;
            }

            TimeInterpolator aInterpolator = this.owner.createInterpolator(interpolator);
            // ratio is used for every property below. A plain linear blend of 100 to 200 at ratio
            // 0.25 gives 125.
            float ratio = aInterpolator.getInterpolation(fraction);
            boolean isValueFromNan = Float.isNaN(kFrom.value);
            Number newValue;
            float fromValue = 0;
            float toValue = 0;
            boolean isValueToNan = Float.isNaN(kTo.value);
            // A NaN value means the keyframe has no number. It is left at 0 here and resolved in
            // the branches below.
            if(!isValueFromNan) {
                fromValue = this.owner.toPixels(kFrom.value,kFrom);
            }

            if(!isValueToNan) {
                toValue = this.owner.toPixels(kTo.value,kTo);
            }
            // This mask is passed to the layout setters unless both ends have no value, when -1L
            // is passed together with the NaN bit pattern.
            long mask = 805306368L;
            // 9221120237041090560L is the bit pattern of Double.NaN
            if (this.owner.widget.isParentTypeFlex()) {
                // Under a flex parent a missing end is read from getLayoutValue with the
                // keyframe's fallbackValue, so the animation moves to or from the current layout.
                if (isValueToNan && isValueFromNan) {
                    newValue = 9221120237041090560L;
                    mask  = -1L;
                } else if (isValueFromNan) {
                    fromValue = this.owner.getLayoutValue(kFrom.fallbackValue, kFrom.propertyName);
                    newValue = fromValue + (toValue - fromValue) * ratio;
                } else {
                    if (isValueToNan) {
                        toValue = this.owner.getLayoutValue(kTo.fallbackValue, kTo.propertyName);
                    }
                    newValue = fromValue + (toValue - fromValue) * ratio;
                }
            } else {
                // Outside a flex parent a missing start animates from 0, so to = 80 at ratio 0.5
                // gives 40. A missing end yields NaN for the whole segment.
                if(isValueToNan && isValueFromNan) {
                    newValue = 9221120237041090560L;
                    mask  = -1L;
                } else  if(isValueFromNan) {
                    newValue =  (toValue * ratio);
                }else  if(isValueToNan) {
                    newValue = 9221120237041090560L;
                    mask  = -1L;
                } else {
                    newValue = fromValue + (toValue - fromValue) * ratio;
                }
            }
            // The layout codes all receive the same newValue and mask. Only the setter differs.
            if (kFrom.propertyName == 0) {
                this.widget.setFlexHeight(newValue, mask);
            } else if (kFrom.propertyName == 1) {
                this.widget.setFlexWidth(newValue, mask);
            } else if (kFrom.propertyName == 3) {
                this.widget.setFlexTop(newValue, mask);
            } else if (kFrom.propertyName == 4) {
                this.widget.setFlexLeft(newValue, mask);
            } else if (kFrom.propertyName == 5) {
                this.widget.setFlexBottom(newValue, mask);
            } else if (kFrom.propertyName == 6) {
                this.widget.setFlexRight(newValue, mask);
            } else if (kFrom.propertyName == 24) {
                this.widget.setFlexMaxHeight(newValue, mask);
            } else if (kFrom.propertyName == 23) {
                this.widget.setFlexMinHeight(newValue, mask);
            } else if (kFrom.propertyName == 22) {
                this.widget.setFlexMaxWidth(newValue, mask);
            } else if (kFrom.propertyName == 21) {
                this.widget.setFlexMinWidth(newValue, mask);
            } else if (kFrom.propertyName == 25) {
                this.widget.setFlexCenterX(newValue, mask);
            } else if (kFrom.propertyName == 26) {
                this.widget.setFlexCenterY(newValue, mask);
            }else if (kFrom.propertyName == 27) {
                // A NaN opacity end takes savedOpacity: from NaN to 1.0 with saved 0.2 at ratio
                // 0.5 gives 0.6. Only the from end is replaced when both are NaN.
                float opacityFrom = kFrom.value;
                float opacityTo = kTo.value;
                if(Float.isNaN(opacityFrom)) {
                    opacityFrom = this.owner.savedOpacity;
                } else if(Float.isNaN(opacityTo)) {
                    opacityTo = this.owner.savedOpacity;
                }
                float opacity = opacityFrom + (opacityTo - opacityFrom) * ratio;
                this.owner.widget.setOpacity(opacity);
            }else if (kFrom.propertyName == 28) {
                // an unset value (NaN or -1) falls back to the saved z-index
                float valFrom = kFrom.value;
                float valTo = kTo.value;

                // Only one end is replaced by savedZIndex. If both ends are unset, the from end
                // takes the saved value and the branches below then keep that value.
                if((Float.isNaN(valFrom) || valFrom == -1F)) {
                    valFrom  = owner.savedZIndex;
                } else if((Float.isNaN(valTo) || valTo == -1F)) {
                   valTo = owner.savedZIndex;
                }

                if(valFrom == valTo) {
                    this.owner.widget.setZIndex(valFrom);
                } else {

                    if(valFrom == -1F && valTo == -1F){
                        this.owner.widget.setZIndex(-1F);
                    } else {
                        if(valFrom == -1F && valTo != -1F){
                            this.owner.widget.setZIndex(valTo);
                        }else  if(valTo == -1F && valFrom != -1F){
                            this.owner.widget.setZIndex(valFrom);
                        }   else {
                            float zIndex = valFrom + (valTo - valFrom) * ratio;
                            this.owner.widget.setZIndex(zIndex);
                        }
                    }
                }
            }else if (kFrom.propertyName == 7) {

                // Transform frames are skipped entirely when the owner has no view.
                if (this.owner.view != null) {
                    if (ViewTransformUtils.isValidValue(kFrom.objectValue)) {
                        ((TransformState) kFrom.objectValue).resolve(this.owner.widget);
                        this.owner.startScaleX = ((TransformState) kFrom.objectValue).scaleX;
                        this.owner.startScaleY = ((TransformState) kFrom.objectValue).scaleY;
                        this.owner.startTranslateX = ((TransformState) kFrom.objectValue).translationX;
                        this.owner.startTranslateY = ((TransformState) kFrom.objectValue).translationY;
                        this.owner.startRotation = ((TransformState) kFrom.objectValue).rotation;
                        this.owner.startAnchorX = ((TransformState) kFrom.objectValue).anchorX;
                        this.owner.startAnchorY = ((TransformState) kFrom.objectValue).anchorY;
                        this.owner.startOpacity = ((TransformState) kFrom.objectValue).opacity;
                        this.owner.startZ = ((TransformState) kFrom.objectValue).z;
                    } else {
                        this.owner.startScaleX = 1;
                        this.owner.startScaleY = 1;
                        this.owner.startTranslateX = 0;
                        this.owner.startTranslateY = 0;
                        this.owner.startRotation = 0;
                    }
                    if (ViewTransformUtils.isValidValue(kTo.objectValue)) {
                        ((TransformState) kTo.objectValue).resolve(this.owner.widget);
                        this.owner.endScaleX = ((TransformState) kTo.objectValue).scaleX;
                        this.owner.endScaleY = ((TransformState) kTo.objectValue).scaleY;
                        this.owner.endTranslateX = ((TransformState) kTo.objectValue).translationX;
                        this.owner.endTranslateY = ((TransformState) kTo.objectValue).translationY;
                        this.owner.endRotation = ((TransformState) kTo.objectValue).rotation;
                        this.owner.endAnchorX = ((TransformState) kTo.objectValue).anchorX;
                        this.owner.endAnchorY = ((TransformState) kTo.objectValue).anchorY;
                        this.owner.endOpacity = ((TransformState) kTo.objectValue).opacity;
                        this.owner.endZ = ((TransformState) kTo.objectValue).z;
                    } else {
                        this.owner.endScaleX = 1;
                        this.owner.endScaleY = 1;
                        this.owner.endTranslateX = 0;
                        this.owner.endTranslateY = 0;
                        this.owner.endRotation = 0;
                    }
                    float tempFloat = 0;
                    // Whether the state is enabled is decided only once, when it is created. Later
                    // frames keep that choice even if their keyframes differ.
                    if (this.owner.transformState == null) {
                        this.owner.transformState = new TransformState();
                        if ((ViewTransformUtils.isValidValue(kFrom.objectValue) && ((TransformState) kFrom.objectValue).enabled) ||
                                (ViewTransformUtils.isValidValue(kTo.objectValue) && ((TransformState) kTo.objectValue).enabled)) {
                            this.owner.transformState.enabled = true;
                            ((TransformState) this.owner.savedTransform).enabled = true;
                        }

                    }
                    if (this.owner.transformState != null) {
                        this.owner.transformState.scaleX = this.owner.startScaleX + (this.owner.endScaleX - this.owner.startScaleX) * ratio;
                        this.owner.transformState.scaleY = this.owner.startScaleY + (this.owner.endScaleY - this.owner.startScaleY) * ratio;
                        this.owner.transformState.translationX = this.owner.startTranslateX + (this.owner.endTranslateX - this.owner.startTranslateX) * ratio;
                        this.owner.transformState.translationY = this.owner.startTranslateY + (this.owner.endTranslateY - this.owner.startTranslateY) * ratio;
                        // rotate along the shorter way
                        tempFloat = this.owner.endRotation - this.owner.startRotation;
                        // Rotation takes the shorter way round: start 350 and end 10 give a
                        // difference of -340, which becomes +20, so the angle runs from 350 to
                        // 370.
                        if (tempFloat > 180F) {
                            tempFloat = -(360F - tempFloat);
                        } else if (tempFloat < -180F) {
                            tempFloat = 360F + tempFloat;
                        }
                        this.owner.transformState.rotation = this.owner.startRotation + tempFloat * ratio;
                        this.owner.transformState.anchorX = this.owner.startAnchorX + (this.owner.endAnchorX - this.owner.startAnchorX) * ratio;
                        this.owner.transformState.anchorY = this.owner.startAnchorY + (this.owner.endAnchorY - this.owner.startAnchorY) * ratio;
                        this.owner.transformState.opacity = this.owner.startOpacity +
                                (this.owner.endOpacity - this.owner.startOpacity) * ratio;
                        this.owner.transformState.z = this.owner.startZ +
                                (this.owner.endZ - this.owner.startZ) * ratio;


                        // The same transformState instance is passed every frame, with all of its
                        // components just rewritten.
                        this.owner.widget.setTransform(this.owner.transformState);
                    }
                }
            }else if (kFrom.propertyName == 29) {
                // detect background type, is it gradient or color and apply action depending on type.

                if ((kFrom.objectValue instanceof LuaTable) && (kTo.objectValue instanceof LuaTable)) {
                    this.owner.animateGradient(kFrom, kTo, ratio, 29);
                } else if ((kFrom.objectValue instanceof String) && (kTo.objectValue instanceof String)) {
                    this.owner.animateColor(kFrom, kTo, ratio, 29);
                } else {
                    // Both ends must be gradient tables or both colour strings. A mix, or a null
                    // object value at either end, throws this LuaError.
                    throw new LuaError(605, "Invalid Arguments",
                            "Animations must be either on background color or on gradient throughout");
                }

            } else if (kFrom.propertyName == 30) {

                LuaTable fromTable = null;
                LuaTable toTable = null;
                fromTable = (LuaTable)kFrom.objectValue;
                toTable = (LuaTable)kTo.objectValue;

                // If only one anchor table exists it is applied as is. If neither exists nothing
                // changes.
                if (!(fromTable == null && toTable == null)) {
                    if (toTable == null) {
                        this.owner.widget.setAnchorPointValues(fromTable);
                    } else if (fromTable == null) {
                        this.owner.widget.setAnchorPointValues(toTable);
                    } else {

                        // x and y are converted to numbers and read as Double, so each anchor
                        // table needs both keys.
                        Object fromXValue = ValueConverter.convert(fromTable.getTable("x"), 1);
                        Object fromYValue = ValueConverter.convert(fromTable.getTable("y"),1);


                        Object toXValue = ValueConverter.convert(toTable.getTable("x"),1);
                        Object toYValue = ValueConverter.convert(toTable.getTable("y"),1);

                        Double fromX = (Double) fromXValue;
                        Double newXValue = fromX + ((Double) toXValue - fromX) * (double) ratio;
                        Double fromY = (Double) fromYValue;
                        Double newYValue = fromY + ((Double) toYValue - fromY) * (double) ratio;

                        // Results are stored back as strings. From x 0 to x 1 at ratio 0.5 gives
                        // "0.5".
                        LuaTable finalValue = new LuaTable();
                        finalValue.setTable("x",
                                String.valueOf(newXValue));
                        finalValue.setTable("y",
                                String.valueOf(newYValue));
                        this.owner.widget.setAnchorPointValues(finalValue);
                    }

                }
            } else if (kFrom.propertyName == 31) {
                this.owner.animateGradient(kFrom, kTo, ratio, 31);
            }
              else if (kFrom.propertyName == 32) {
                // Widths are truncated to int before and after blending. From 2.9 to 7 at ratio
                // 0.5 gives 2 + 5 * 0.5 = 4.5, set as 4.0.
                int toIntValue;
                int fromIntValue  = (int) kFrom.value;
                toIntValue  = (int) kTo.value;

                if (!(Float.isNaN((float) fromIntValue) && Float.isNaN((float) toIntValue))) {
                    if (Float.isNaN((float) fromIntValue)) {
                        this.owner.widget.setBorderWidth((double) toIntValue);
                    } else if (Float.isNaN(toIntValue)) {
                        this.owner.widget.setBorderWidth((double) fromIntValue);
                    } else {
                        this.owner.widget.setBorderWidth((double) (int) (fromIntValue + (toIntValue - fromIntValue) * ratio));
                    }
                }
            }
              else if (kFrom.propertyName == 33) {
                  this.owner.animateColor(kFrom, kTo, ratio, 33);

            } else if (kFrom.propertyName == 34) {
                // Same integer blending as border width: 4 to 10 at ratio 0.25 gives 4 + 1.5 =
                // 5.5, applied as 5.0.
                int toIntValue;
                int fromIntValue  = (int) kFrom.value;
                toIntValue  = (int) kTo.value;
                if (!(Float.isNaN((float) fromIntValue) && Float.isNaN((float) toIntValue))) {
                    if (Float.isNaN((float) fromIntValue)) {
                        this.owner.widget.setCornerRadius((double) toIntValue);
                    } else if (Float.isNaN(toIntValue)) {
                        this.owner.widget.setCornerRadius((double) fromIntValue);
                    } else {
                        this.owner.widget.setCornerRadius((double) (int) (fromIntValue + (toIntValue - fromIntValue) * ratio));
                    }
                }
            }

            // Runs after every property branch, so a parent of type "CollectionView" is told about
            // each animated change.
            if (this.owner.widget.getParent() != null && this.owner.widget.getParent().getType().intern() ==
                    "CollectionView") {
                ((CollectionContainer) this.owner.widget.getParent()).onChildChanged(this.owner.widget);
            }

            // The value has already been applied to the widget. The end keyframe is returned as
            // the evaluator result.
            return to;
        }


    }

    /**
     * Interpolates a background (code 29) or border colour (any other code). A single missing end
     * applies the other colour unchanged. Any exception, for example from parsing, is swallowed,
     * so that frame leaves the colour as it was.
     */
    private void animateColor(Keyframe2 kFrom, Keyframe2 kTo, float ratio, int propertyName) {
        try {
            Object fromColorValue = kFrom.objectValue;
            Object toColorValue = kTo.objectValue;

            if (kFrom.objectValue == null && kTo.objectValue == null) {
                // nothing to do...
            } else if (kFrom.objectValue == null && kTo.objectValue != null) {
                int color = ColorUtils.parseColor(toColorValue);
                if (propertyName == 29) {
                    this.widget.setBackgroundColor(color);
                } else {
                    this.widget.setBorderColor(color);
                }
            } else if (kFrom.objectValue != null && kTo.objectValue == null) {
                int color  = ColorUtils.parseColor(fromColorValue);
                if (propertyName == 29) {
                    this.widget.setBackgroundColor(color);
                } else {
                    this.widget.setBorderColor(color);
                }
            } else {

                // Both ends are parsed to ARGB ints and blended channel by channel.
                int result = blendColor(ColorUtils.parseColor(fromColorValue),
                        ColorUtils.parseColor(toColorValue),ratio);
                if (propertyName == 29) {
                    this.widget.setBackgroundColor(result);
                } else {
                    this.widget.setBorderColor(result);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Linearly blends each ARGB channel and truncates toward zero. 0xFF000000 to 0xFFFFFFFF at
     * ratio 0.5 gives alpha 255 and 0 + (int)127.5 = 127 per colour channel, which is 0xFF7F7F7F.
     */
    private static int blendColor(int startColor,int endColor, float ratio){
          // The & 0xff after the shift drops the sign bits that >> copies in for colours with a
          // high alpha.
          int startA = (startColor >> 24) & 0xff;
          int endA = (endColor >> 24) & 0xff;
          int startR = (startColor >> 16) & 0xff;
          int endR = (endColor >> 16) & 0xff;
          int startG = (startColor >> 8) & 0xff;
          int endG = (endColor >> 8) & 0xff;
          int startB = (startColor ) & 0xff;
          int endB = (endColor ) & 0xff;

          return (startA + (int)(ratio*(endA - startA)))<<24 |
                  (startR + (int)(ratio*(endR - startR)))<<16 |
                  (startG + (int)(ratio*(endG - startG)))<<8  |
                  startB + (int)(ratio*(endB - startB));
    }

    /**
     * Interpolates a gradient background (code 29) or gradient border (code 31). When one end is
     * missing, the other end's colours, angle and stops are applied unchanged. When both exist,
     * colours, stops and angle are blended index by index, with gaps filled from the skin or the
     * other end.
     */
    private void animateGradient(Keyframe2 kFrom, Keyframe2 kTo, float ratio, int propertyName) {

        Object fromColor = kFrom.objectValue;
        Object toColor = kTo.objectValue;

        LuaTable fromColorTable = (LuaTable) fromColor;
        LuaTable toColorTable = (LuaTable) toColor;

        // Both ends being null leaves the gradient untouched.
        if (fromColor == null && toColor == null) {
            // nothing to do...
        } else {
            try {
                if (toColor == null) {
                    if (propertyName == 29) {
                        this.widget.setGradientBackground(this.widget.getGradientBackgroundColors(fromColorTable),
                                this.widget.getGradientBackgroundAngle(fromColorTable),
                                this.widget.getGradientBackgroundColorStops(fromColorTable));

                    } else if (propertyName == 31) {
                        this.widget.setGradientBorder(this.widget.getGradientBackgroundColors(fromColorTable),
                                this.widget.getGradientBackgroundAngle(fromColorTable),
                                this.widget.getGradientBackgroundColorStops(fromColorTable));
                    }
                } else if (fromColor == null) {
                    if (propertyName == 29) {
                    this.widget.setGradientBackground(this.widget.getGradientBackgroundColors(toColorTable),
                            this.widget.getGradientBackgroundAngle(toColorTable),
                            this.widget.getGradientBackgroundColorStops(toColorTable));
                    } else if (propertyName == 31) {
                        this.widget.setGradientBorder( this.widget.getGradientBackgroundColors(toColorTable),
                                this.widget.getGradientBackgroundAngle(toColorTable),
                                this.widget.getGradientBackgroundColorStops(toColorTable));
                    }
                } else  {
                    int[] fromColors = this.widget.getGradientBackgroundColors(fromColorTable);
                    int fromAngle = this.widget.getGradientBackgroundAngle(fromColorTable);
                    float[] fromStops = this.widget.getGradientBackgroundColorStops(fromColorTable);
                    int[] toColors = this.widget.getGradientBackgroundColors(toColorTable);
                    int toAngle = this.widget.getGradientBackgroundAngle(toColorTable);
                    float[]  toStops = this.widget.getGradientBackgroundColorStops(toColorTable);

                    // An end that has colours without stops, or stops without colours, throws a
                    // LuaError.
                    if ((fromColors != null && fromStops == null)
                            || (toColors != null && toStops == null)
                            || (fromColors == null && fromStops != null)
                            || (toColors == null && toStops != null)) {

                        throw new LuaError(605, "Invalid Arguments",
                                "Number of colors must be same as part of animation");
                    } else {
                        // Missing colours and stops come from the widget skin for the start and
                        // from the start for the end. An angle of -1 is filled the same way.
                        if (fromColors == null) {
                            fromColors = this.widget.widgetSkin.getGradientColors();
                        }
                        if (toColors == null) {
                            toColors = fromColors;
                        }
                        if (fromStops == null) {
                            fromStops = this.widget.widgetSkin.getGradientColorStops();
                        }
                        if (toStops == null) {
                            toStops = fromStops;
                        }
                        if (fromAngle == -1) {
                            fromAngle = this.widget.widgetSkin.getGradientAngle();
                        }
                        if (toAngle == -1) {
                            toAngle = fromAngle;
                        }

                        // The from colour count sets the length. If the to colours or either stops
                        // array is shorter, the index exception is caught below and that frame is
                        // skipped.
                        int typeLength = fromColors.length;

                        int[] newValues = new int[typeLength];
                        float[] newStopsValues = new float[typeLength];

                        for (int i = 0; i < typeLength; i++) {
                            newValues[i] = blendColor(fromColors[i], toColors[i], ratio);
                            newStopsValues[i] = fromStops[i] + (toStops[i] - fromStops[i]) * ratio;
                        }

                        // The angle is blended and truncated: 0 to 90 at ratio 0.5 gives 45.
                        int newAngle = (int) (fromAngle + (toAngle - fromAngle) * ratio);

                        if (propertyName == 29) {
                            this.widget.setGradientBackground(newValues, newAngle, newStopsValues);
                        } else if (propertyName == 31) {
                            this.widget.setGradientBorder(newValues, newAngle, newStopsValues);
                        }
                    }
                }
            } catch (LuaError e) {
                // A LuaError is rethrown with the same code and messages. Any other exception is
                // swallowed and the frame leaves the gradient as it was.
                throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the current animator, which is null before a keyframe animation is built and after
     * cleanAnimations.
     */
    @Override
    public final Object getValue() {
        return this.animator;
    }
}
