/*
 * Draws a rounded toggle as two paths, a track and a knob, and animates it between off and on.
 * onSizeChanged derives all the geometry from the view size. onDraw lowers sAnim and bAnim by 0.1
 * per frame and redraws until both reach 0. calcBTranslate uses the pair of state and lastState to
 * place the knob. A tap moves ON to ON2 or OFF to OFF2 and calls the listener, whose default calls
 * toggleSwitch to set the opposite final state and start both animations.
 */
package com.solbeno.chaofood.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {
	/* 初始状态：关闭 */
	public static final int STATE_SWITCH_OFF = 1;

	/* 从关闭状态开始动画 */
	public static final int STATE_SWITCH_OFF2 = 2;

	/* 初始状态：打开 */
	public static final int STATE_SWITCH_ON = 4;

	/* 从打开状态开始动画 */
	public static final int STATE_SWITCH_ON2 = 3;

	private int mWidth;

	private int mHeight;

	/**
	 * The values run OFF 1, OFF2 2, ON2 3, ON 4, so state minus lastState tells calcBTranslate
	 * which move is under way.
	 */
	private int state;

	private int lastState;

	private final Paint paint = new Paint();

	/* 开关的边框 */
	private final Path sPath = new Path();

	/* 开关拉动的按钮 */
	private final Path bPath = new Path();

	private float sAnim; // 进度可取值[0,1], 为1表示开关动画刚开始, 变为0表示开关动画结束
	private float sWidth;
	private float sHeight;

	private float sLeft; // 开关左侧X坐标
	@SuppressWarnings("unused")
	private float sTop; // 开关上侧Y坐标
	private float sRight; // 开关右侧X坐标
	private float sBottom; // 开关下侧Y坐标
	private float shadowHeight; // 开关阴影高度
	private float sCenterX; // 开关中心X坐标
	private float sCenterY; // 开关中心Y坐标

	private float bAnim; // 进度可取值[0,1], 为1表示开关动画刚开始, 变为0表示开关动画结束
	private float bWidth;
	@SuppressWarnings("unused")
	private float bTop; // 拉动按钮上侧Y坐标
	private float bLeft; // 拉动按钮左侧X坐标
	@SuppressWarnings("unused")
	private float bBottom; // 拉动按钮下侧Y坐标
	private float bRight; // 拉动按钮右侧X坐标
	private float bStrokeWidth; // 拉动按钮描边宽度
	private float bOffLeftX; // 开关关闭时拉动按钮左侧X坐标
	private float bOnLeftX; // 开关打开时拉动按钮左侧X坐标
	private float bOff2LeftX; // 从关闭状态开始动画时拉动按钮左侧X坐标
	private float bOn2LeftX; // 从打开状态开始动画时拉动按钮左侧X坐标
	private float bRadius; // 拉动按钮圆弧半径
	private float bOffset; // 拉动按钮偏移量

	private float sScale; // 缩放值, 为1减去按钮描边宽度占开关高度的比例

	/* 按钮阴影渐变 */
	private RadialGradient shadowGradient;

	private final RectF bRectF = new RectF();

	/**
	 * A replacement listener must bring the state back to ON or OFF itself, for example through
	 * toggleSwitch(boolean), because taps are ignored while the state is ON2 or OFF2.
	 */
	private OnStateChangedListener listener = new OnStateChangedListener() {
		@Override
		public void toggleToOn() {
			SwitchView.this.toggleSwitch(STATE_SWITCH_ON);
		}

		@Override
		public void toggleToOff() {
			SwitchView.this.toggleSwitch(STATE_SWITCH_OFF);
		}
	};

	public SwitchView(final Context context) {
		this(context, null);
	}

	/**
	 * Create a switch
	 * 
	 * @param context
	 * @param attrs
	 */
	@SuppressLint("NewApi")
	public SwitchView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		state = STATE_SWITCH_OFF;
		lastState = state;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Set the on tap action listener
	 * 
	 * @param listener
	 */
	public void setOnStateChangedListener(final OnStateChangedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("empty listener");
		}
		this.listener = listener;
	}

	/**
	 * Uses the spec sizes as given and ignores the modes.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;

		// 开关边框圆角矩形
		sTop = 0.0f; // 开关上侧Y坐标
		sLeft = 0.0f; // 开关左侧X坐标
		sRight = mWidth; // 开关右侧X坐标
		// The lower 9% of the height lies below the track and gives room for the knob's shadow
		// offset.
		sBottom = (float) mHeight * 0.91f; // 开关下侧Y坐标

		sWidth = sRight - sLeft; // 开关宽度
		sHeight = sBottom - sTop; // 开关高度
		sCenterX = (sRight + sLeft) / 2.0f; // 开关中心X坐标
		sCenterY = (sBottom + sTop) / 2.0f; // 开关中心Y坐标

		shadowHeight = mHeight - sBottom; // 开关阴影高度

		// 拉动按钮圆形
		bTop = 0.0f; // 拉动按钮上侧Y坐标
		bLeft = 0.0f; // 拉动按钮左侧X坐标
		bRight = bBottom = sBottom; // 拉动按钮下侧Y坐标

		bWidth = bRight - bLeft; // 拉动按钮宽度
		// Example for a 180 x 100 view: sHeight 91, bRadius 43.225, bOffset 8.645, bStrokeWidth
		// 4.55, bWidth 91, bOnLeftX 89, bOn2LeftX 80.355 and sScale 0.95.
		bRadius = sHeight / 2.0f;
		bRadius = bRadius * .95f;
		bOffset = bRadius * .2f;
		bStrokeWidth = (sHeight / 2.0f - bRadius) * 2.0f;

		bOnLeftX = sWidth - bWidth;
		bOn2LeftX = bOnLeftX - bOffset;
		bOffLeftX = .0f;
		bOff2LeftX = .0f;

		sScale = 1.0f - (bStrokeWidth / sHeight);

		// 分别得到大小圆矩形
		RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);

		// 设置开关边框圆角矩形
		sPath.reset();
		// A left half circle in the square at x 0 and a right half circle in the square ending at
		// sRight, joined by close(), form the stadium-shaped track.
		sPath.arcTo(sRectF, 90, 180);
		sRectF.left = sRight - sBottom;
		sRectF.right = sRight;
		sPath.arcTo(sRectF, 270, 180);
		sPath.close();

		// 设置拉动按钮路径
		bRectF.left = bLeft;
		bRectF.right = bRight;
		// bRectF's top and bottom are set only here; calcBPath changes just left and right, so it
		// relies on this having run.
		bRectF.top = bTop + bStrokeWidth / 2.0f;
		bRectF.bottom = bBottom - bStrokeWidth / 2.0f;

		// 设置拉动按钮圆影渲染器
		shadowGradient = new RadialGradient(bWidth / 2.0f, bWidth / 2.0f, bWidth / 2.0f, Color.BLACK, 0,
				Shader.TileMode.CLAMP);
	}

	private void calcBPath(final float percent) {
		bPath.reset();

		// 设置拉动按钮路径
		bRectF.left = bLeft + bStrokeWidth / 2.0f;
		bRectF.right = bRight - bStrokeWidth / 2.0f;
		bPath.arcTo(bRectF, 90, 180);
		// The right half circle moves right by bOffset times percent, so at percent 1 the knob is
		// stretched bOffset wider.
		bRectF.left = bLeft + bOffset * percent + bStrokeWidth / 2.0f;
		bRectF.right = bRight + bOffset * percent - bStrokeWidth / 2.0f;
		bPath.arcTo(bRectF, 270, 180);
		bPath.close();
	}

	private float calcBTranslate(final float percent) {
		float translate = 0.0f;
		// Example: a tap from OFF goes to OFF2 and then, through the default listener, to ON,
		// leaving which at 2, so the knob slides from bOff2LeftX at bAnim 1 to bOnLeftX at bAnim
		// 0; a tap from ON ends at -2.
		final int which = state - lastState;
		switch (which) {
			case -3:
				translate = bOffLeftX + (bOnLeftX - bOffLeftX) * percent;
				break;
			case -2:
				if (state == STATE_SWITCH_OFF) {
					translate = bOffLeftX + (bOn2LeftX - bOffLeftX) * percent;
				} else if (state == STATE_SWITCH_OFF2) {
					translate = bOff2LeftX + (bOnLeftX - bOff2LeftX) * percent;
				}
				break;
			case -1:
				if (state == STATE_SWITCH_ON2) {
					translate = bOn2LeftX + (bOnLeftX - bOn2LeftX) * percent;
				} else if (state == STATE_SWITCH_OFF) {
					translate = bOffLeftX + (bOff2LeftX - bOffLeftX) * percent;
				}
				break;
			case 1:
				if (state == STATE_SWITCH_OFF2) {
					translate = bOff2LeftX - (bOff2LeftX - bOffLeftX) * percent;
				} else if (state == STATE_SWITCH_ON) {
					translate = bOnLeftX - (bOnLeftX - bOn2LeftX) * percent;
				}
				break;
			case 2:
				if (state == STATE_SWITCH_ON) {
					translate = bOnLeftX - (bOnLeftX - bOff2LeftX) * percent;
				} else if (state == STATE_SWITCH_ON) {
					translate = bOn2LeftX - (bOn2LeftX - bOffLeftX) * percent;
				}
				break;
			case 3:
				translate = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;
				break;
		}
		return translate - bOffLeftX;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		// 判断当前状态
		boolean isOn = false;
		if (state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2) {
			isOn = true;
		}

		// 绘制开关整体图形
		paint.setStyle(Style.FILL);
		paint.setColor(isOn ? 0xFF4BD763 : 0xFFE3E3E3); // 开关背景颜色
		canvas.drawPath(sPath, paint);

		// Both values lose 0.1 per frame and stop at 0, so an animation started at 1 lasts about
		// ten frames.
		sAnim = sAnim - .1f > 0.0f ? sAnim - .1f : 0.0f;
		bAnim = bAnim - .1f > 0.0f ? bAnim - .1f : 0.0f;
		// Turning on, the white layer shrinks from sScale to nothing and uncovers the green track;
		// turning off, it grows back. Its pivot moves toward the knob's on position by up to
		// bOnLeftX + bRadius - sCenterX.
		float scale = isOn ? sAnim : 1.0f - sAnim;
		scale = sScale * scale;
		float sLocalOffset = isOn ? 1.0f - sAnim : sAnim;
		sLocalOffset = (bOnLeftX + bRadius - sCenterX) * sLocalOffset;

		// 绘制圆口外层白色部分
		canvas.save();
		canvas.scale(scale, scale, sCenterX + sLocalOffset, sCenterY);
		paint.setColor(Color.WHITE);
		canvas.drawPath(sPath, paint);
		canvas.restore();

		// 拉动按钮图形, 做平移动画
		canvas.save();
		canvas.translate(calcBTranslate(bAnim), shadowHeight);
		boolean currentOn = false;
		// In ON2 and OFF2 the knob stretches as bAnim falls; in ON and OFF it shrinks back.
		if (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2) {
			currentOn = true;
		}
		float swAnim = 0.0f;
		if (currentOn) {
			swAnim = 1.0f - bAnim;
		} else {
			swAnim = bAnim;
		}
		calcBPath(swAnim);

		// 绘制拉动按钮图形
		// 设置按钮影子
		paint.setStyle(Style.FILL);
		paint.setColor(0xFF333333);
		// The shadow is the knob shape filled with a black-to-transparent radial gradient, drawn
		// shadowHeight below the body.
		paint.setShader(shadowGradient);
		canvas.drawPath(bPath, paint);

		// 设置按钮主体
		paint.setShader(null);
		canvas.translate(0f, -shadowHeight);
		// The body is drawn back at the top, 2% smaller around its centre, with an outline half as
		// wide as bStrokeWidth.
		canvas.scale(.98f, .98f, bWidth / 2.0f, bWidth / 2.0f);
		paint.setStyle(Style.FILL);
		paint.setColor(0xFFFFFFFF);
		canvas.drawPath(bPath, paint);
		paint.setStyle(Style.STROKE);

		paint.setStrokeWidth(bStrokeWidth * .5f);
		paint.setColor(isOn ? 0xFF4ADA60 : 0xFFbfbfbf);
		canvas.drawPath(bPath, paint);
		canvas.restore();

		// 清除画笔
		paint.reset();

		// 做动画
		if (sAnim > 0.0f || bAnim > 0.0f) {
			// Keeps redrawing while either animation still runs.
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// 只在不去操作动画时可以拖动
		if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) && sAnim * bAnim == .0f) {

			// Touches are handled only in ON or OFF, and only when sAnim or bAnim is 0.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning true on down keeps the gesture on this view, so the up arrives
					// here.
					return true;
				case MotionEvent.ACTION_CANCEL:
					// A gesture taken over by a parent is no tap, so the switch stays as it is.
					break;
				case MotionEvent.ACTION_UP:
					lastState = state;

					if (state == STATE_SWITCH_OFF) {
						// Up enters the intermediate state and plays the knob stretch;
						// the listener then picks the final state, which by default is set at
						// once.
						refreshState(STATE_SWITCH_OFF2);
					} else if (state == STATE_SWITCH_ON) {
						refreshState(STATE_SWITCH_ON2);
					}

					// Starting bAnim at 1 plays the knob stretch of the intermediate state.
					bAnim = 1.0f;
					invalidate();

					if (listener != null) {
						if (state == STATE_SWITCH_OFF2) {
							this.listener.toggleToOn();
						} else if (state == STATE_SWITCH_ON2) {
							this.listener.toggleToOff();
						}
					}
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Update the state and redraw the view.
	 * 
	 * @param newState
	 */
	private void refreshState(final int newState) {
		lastState = state;
		state = newState;
		postInvalidate();
	}

	public int getState() {
		return state;
	}

	/**
	 * Jumps straight to ON or OFF and restarts neither progress value, so an animation already
	 * running carries on toward the new state.
	 */
	public void setState(final boolean isOn) {
		refreshState(isOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
	}

	/**
	 * Switches to ON or OFF after a short delay, playing the switch animation.
	 * 
	 * @param letItOn
	 *            true for ON, false for OFF
	 */
	public void toggleSwitch(final boolean letItOn) {
		// The switch happens 300 ms later, through a runnable posted to this view.
		final int which = letItOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleSwitch(which);
			}
		}, 300l);
	}

	private synchronized void toggleSwitch(final int which) {
		// Only the final states are accepted. sAnim restarts only when the switch crosses to the
		// other side, counting the intermediate state of the side it left, while bAnim restarts
		// every time.
		if (which == STATE_SWITCH_ON || which == STATE_SWITCH_OFF) {
			if ((which == STATE_SWITCH_ON && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2))
					|| (which == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2))) {
				sAnim = 1.0f;
			}
			bAnim = 1.0f;
			refreshState(which);
		}
	}

	/**
	 * interface used to listen toggle actions
	 */

	public interface OnStateChangedListener {
		public void toggleToOn();

		public void toggleToOff();
	}
}
